/*
 * Process-wide holder of the logged-in game user, backed by the "user_info" SharedPreferences
 * file. init rebuilds the user from stored values when a positive uid is saved. Until init or
 * setGameUserInfo runs, getGameUserInfo returns null and isLogin returns false. setGameUserInfo
 * replaces the in-memory user and writes every field. clearGameUserInfo drops the user and wipes
 * the file. Writes use apply, so they are queued asynchronously while the in-memory value changes
 * at once.
 */
package com.zalretor.android.jarvis.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.zalretor.android.jarvis.JarvisApplication;
import com.zalretor.android.jarvis.login.domain.model.GameUserInfo;

public final class UserManager {
    /**
     * The instance is created eagerly at class load, so get never returns null and needs no
     * locking.
     */
    private static final UserManager manager = new UserManager();


    public static UserManager get() {
        return manager;
    }

    private UserManager() {

    }

    private GameUserInfo gameUserInfo;

    public void init(){
        SharedPreferences preferences = JarvisApplication.get().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        if(preferences != null){
            // A default of -1 marks "no uid stored". Only a positive stored uid restores a user.
            long uid = preferences.getLong("uid", -1);
            if(uid > 0){
                gameUserInfo = new GameUserInfo();
                // uid is read a second time here, now with default 0. Since the key exists at this
                // point, the value matches the one checked above.
                gameUserInfo.uid = preferences.getLong("uid", 0);
                gameUserInfo.avatar_url = preferences.getString("avatar_url", "");
                gameUserInfo.nickname = preferences.getString("nickname", "");
                gameUserInfo.userName = preferences.getString("userName", "");
                gameUserInfo.correct_count = preferences.getInt("correct_count", 0);
                gameUserInfo.respond_count = preferences.getInt("respond_count", 0);
                gameUserInfo.round_count = preferences.getInt("round_count", 0);
                gameUserInfo.score = preferences.getInt("score", 0);
            }
        }

    }

    public boolean isLogin(){
        // A user whose uid is 0 counts as logged out even when the object exists.
        return gameUserInfo != null && gameUserInfo.uid != 0;
    }

    public GameUserInfo getGameUserInfo() {
        return gameUserInfo;
    }

    public void setGameUserInfo(@NonNull GameUserInfo gameUserInfo) {
        // The field is assigned before saveUserInfo because saving reads from it.
        this.gameUserInfo = gameUserInfo;
        saveUserInfo();
    }

    public void clearGameUserInfo(){
        gameUserInfo = null;
        // clear removes every key in the file, so the next init finds no uid and restores nobody.
        JarvisApplication.get().getSharedPreferences("user_info", Context.MODE_PRIVATE)
                .edit()
                .clear()
                .apply();
    }


    private void saveUserInfo(){
        // All the fields that init reads are written back under the same keys, so a save followed
        // by init restores the same values.
        JarvisApplication.get().getSharedPreferences("user_info", Context.MODE_PRIVATE)
                .edit()
                .putString("nickname", gameUserInfo.nickname)
                .putString("userName", gameUserInfo.userName)
                .putString("avatar_url", gameUserInfo.avatar_url)
                .putInt("correct_count", gameUserInfo.correct_count)
                .putInt("respond_count", gameUserInfo.respond_count)
                .putInt("round_count", gameUserInfo.round_count)
                .putInt("score", gameUserInfo.score)
                .putLong("uid", gameUserInfo.uid)
                .apply();
    }
}
