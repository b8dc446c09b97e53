/*
 * Process-wide entry point held in a lazily created singleton. It owns one MQTTClient, starts
 * listening by handing off to the Donator singleton's combined Captain notices, and on destroy
 * releases both singletons.
 */
package com.zalretor.android.lib.jarvis;

import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Pair;

import com.zalretor.android.lib.jarvis.compat.Singleton;
import com.zalretor.android.lib.jarvis.message.impl.MQTTClient;
import com.zalretor.android.lib.jarvis.module.Role;
import com.zalretor.android.lib.jarvis.module.RoomInfo;

import io.reactivex.Observable;

public final class Camp implements Camping{
    private static final Singleton<Camp> singleton = new Singleton<Camp>() {
        @Override
        protected Camp create() {
            return new Camp();
        }
    };
    private MQTTClient client = new MQTTClient();
    private Pair<Role, Cup> normalMember;

    public static Camp get(){
        return singleton.get();
    }

    private Camp(){}

    public MQTTClient getClient() {
        return client;
    }

    /**
     * Returns Donator's zipped stream, so it emits only after every registered Captain has emitted
     * at least once.
     */
    public Observable<Object> attach(){
        // 初始化监听器
        return Donator.get().initCaptain();
    }

    /**
     * Releases this class's singleton holder first and then Donator's, whose destroy also empties
     * its Captain list.
     */
    public void destroy(){
        singleton.destory();
        Donator.get().destroy();
    }

    @NonNull
    public Pair<Role, Cup> getNormalMember() {
        return normalMember;
    }

    @Override
    public void request(Message message) {
    }

    @Override
    public void enroll(Role role, Cup captain) {
    }

    @Override
    public void flee() {
    }

    @Override
    public RoomInfo getAvailableRoom() {
        return null;
    }

}
