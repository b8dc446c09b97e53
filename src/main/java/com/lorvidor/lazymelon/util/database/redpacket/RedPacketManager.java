/*
 * Runs red packet database work off the main thread through a single-thread executor, delivering
 * results on the Android main thread. saveStatus and clear are fire-and-forget, while
 * fillRedPacketStatus returns an Observable that does nothing until subscribed and then stamps
 * stored statuses onto chat messages. Because every task runs on the same single thread, the
 * count-then-write in saveStatus cannot interleave with another task from this manager.
 */
package com.lorvidor.lazymelon.util.database.redpacket;

import com.lorvidor.lazymelon.chatgroup.model.ChatMessage;
import com.zalretor.android.jarvis.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RedPacketManager {
    private static RedPacketManager instance = new RedPacketManager();
    RedPacketDao dao = RedPacketDatabase.getInstance();
    ExecutorService executor = Executors.newSingleThreadExecutor();

    private RedPacketManager() {

    }

    public static RedPacketManager getInstance() {
        return instance;
    }

    public void clear() {
        // The observable never emits; subscribing only triggers dao.clear on the executor.
        Observable.create(new ObservableOnSubscribe<Long>() {
            @Override
            public void subscribe(ObservableEmitter<Long> e) throws Exception {
                dao.clear();
            }
        }).subscribeOn(Schedulers.from(executor)).observeOn(AndroidSchedulers.mainThread()).subscribe();
    }

    /**
     * Inserts when no row exists for this red id and uid, otherwise updates that row.
     */
    public void saveStatus(final long redId, final String uid, final int status) {
        Observable.create(new ObservableOnSubscribe<Long>() {
            @Override
            public void subscribe(ObservableEmitter<Long> e) throws Exception {
                // A count of 0 means no row for this pair yet, so insert; 1 or more updates every
                // matching row.
                if (dao.count(redId, uid) == 0) {
                    dao.insert(redId, uid, status);
                } else {
                    dao.updateStatus(redId, uid, status);
                }
            }
        }).subscribeOn(Schedulers.from(executor)).observeOn(AndroidSchedulers.mainThread()).subscribe();
    }

    public Observable<List<ChatMessage>> fillRedPacketStatus(final List<ChatMessage> messages, final String uid) {
        return Observable.create(new ObservableOnSubscribe<List<ChatMessage>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ChatMessage>> e) throws Exception {
                List<ChatMessage> list = new ArrayList<>();
                for (ChatMessage message : messages) {
                    try {
                        // Red packet messages are kept only when they carry redPacketInfo; all
                        // other layouts pass through unchanged.
                        if (message.layoutType == R.layout.view_chat_group_red_packet) {
                            if (message.redPacketInfo != null) {
                                // Sets the status on the caller's message object in place; with no
                                // stored row the status becomes 0.
                                message.redPacketInfo.setRed_packet_status(dao.queryStatus(
                                        message.redPacketInfo.getRed_envelope_id(), uid
                                ));
                                list.add(message);
                            }
                        } else {
                            list.add(message);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Emits the filtered list once, on the main thread.
                e.onNext(list);
            }
        }).subscribeOn(Schedulers.from(executor)).observeOn(AndroidSchedulers.mainThread());

    }

}
