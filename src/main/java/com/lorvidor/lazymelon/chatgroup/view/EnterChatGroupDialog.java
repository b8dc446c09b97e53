/*
 * Fetches the current chat room and, when the result is marked as shown, passes its group info to
 * the inherited showDialog with audio as the entry source. showDialog only starts enterChatRoom,
 * which requests the room on an I/O thread, handles it on the main thread and logs each stage
 * through EventLogger. The base class hooks are filled in here: initData fills the admin, topic
 * and online members and reports the appearance. playVoice plays the topic audio, and onDismiss
 * and onEnter report close and click with the same param map. The fetch's Disposable is kept so
 * that a new request or the dialog's dismissal cancels it.
 */
package com.lorvidor.lazymelon.chatgroup.view;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.lorvidor.lazymelon.chatgroup.ChatManager;
import com.lorvidor.lazymelon.chatgroup.log.GroupBannerRequestFail;
import com.lorvidor.lazymelon.chatgroup.log.GroupChatPrepare;
import com.lorvidor.lazymelon.chatgroup.log.GroupChatRequest;
import com.lorvidor.lazymelon.chatgroup.model.ChatGroup;
import com.lorvidor.lazymelon.chatgroup.model.ChatRoom;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.ui.feed.VideoFeedCache;
import com.lorvidor.lazymelon.uikit.dialog.OnDismissListener;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.EventLogger;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class EnterChatGroupDialog extends BaseEnterChatGroupDialog<ChatGroup.GroupInfosBean> {


    /**
     * Subscription of the latest room fetch; replaced in onSubscribe and cleared by doDispose.
     */
    private Disposable disposable;

    public EnterChatGroupDialog(Context context) {
        super(context);
    }

    public void showDialog(FragmentManager fragmentManager) {
        enterChatRoom(fragmentManager);
    }

    @Override
    void initData() {
        try {
            // A null group admin falls back to empty strings for both the avatar URL and the
            // nickname.
            authorLayout.loadImage(context, info.getGroup_admin() == null ? ""
                    : info.getGroup_admin().getUser_icon(), R.drawable.v8_author_avatar_default);
            authorLayout.showIconBorder();
            username.setText(info.getGroup_admin() == null ? ""
                    : info.getGroup_admin().getNick_name());

            desc.setText(info.getTopic().getText());
            flowerIcon.setVisibility(View.GONE);
            enterText.setText("进群聊聊");

            // Online info appears only for a non-empty user list; the label text is built from
            // getTotal_user_cnt, not from the list.
            if (null == info.getUsers() || info.getUsers().isEmpty()) {
                onLineInfo.setVisibility(View.GONE);
            } else {
                usersIcon.setSize(
                        context.getResources().getDimensionPixelSize(R.dimen.size_28dp));
                usersIcon.setData(info.getUsers(), 3);
                onlineNum.setText(info.getTotal_user_cnt() + "人热聊中");
                onLineInfo.setVisibility(View.VISIBLE);
            }

            // This try is nested so that a failure reading the current video skips only the vid
            // entry; the other params and the report still go through.
            try {
                if(VideoFeedCache.getInstance().getCurrentVideo() != null)
                    param.put("vid", VideoFeedCache.getInstance().getCurrentVideo().getVid());
            }catch (Exception e){
                e.printStackTrace();
            }

            param.put("group_id",info.getGroup_id());
            param.put("group_impression_id",info.getImpr_id());
            param.put("member_count",info.getTotal_user_cnt());
            LogReporter.getInstance().reportEvent("group_pop_up_appear", "", param);
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Plays only when the topic has a non-empty audio URL and a non-zero duration; otherwise
     * returns without playing.
     */
    @Override
    public void playVoice(boolean autoPlay) {
        if (info == null || info.getTopic() == null ||
                TextUtils.isEmpty(info.getTopic().getAudio()) || info.getTopic().getDuration() == 0) {
            return;
        }
        playVoiceImpl(info.getTopic().getAudio(),  info.getTopic().getDuration(), autoPlay);
    }

    @Override
    void onDismiss() {
        LogReporter.getInstance().reportEvent("group_pop_up_close", "", param);
    }

    @Override
    void onEnter() {
        LogReporter.getInstance().reportEvent("group_pop_up_clk", "", param);
    }

    @Override
    String getGroupId() {
        return info.getGroup_id();
    }

    @Override
    EMConstant.GroupChatSource getSource() {
        return EMConstant.GroupChatSource.audio;
    }

    /**
     * Logs the request start; the matching end event is logged in both onNext and onError.
     * doOnDispose logs a "dispose" prepare event whenever this subscription is cancelled, for
     * example by a second call or by dismissing the dialog.
     */
    public void enterChatRoom(final FragmentManager fragmentManager) {
        EventLogger.getInstance().logEvent(new GroupChatRequest("start"));
        ChatManager.get()
                .fetch(String.valueOf(0))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() ->
                        EventLogger.getInstance().logEvent(
                new GroupChatPrepare("NO", "dispose")))
                .subscribe(new Observer<ChatRoom>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Cancels a fetch still running from an earlier call before keeping the
                        // new one.
                        doDispose();
                        disposable = d;
                    }

                    @Override
                    public void onError(Throwable e) {
                        EventLogger.getInstance().logEvent(new GroupChatRequest("end"));
                        EventLogger.getInstance().logEvent(
                                new GroupChatPrepare("NO", "failed " + e.getMessage()));
                        EventLogger.getInstance().logEvent(new GroupBannerRequestFail(e.getMessage()));
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(ChatRoom merge) {
                        try {
                            VideoData videoData = getCurrentVideoData();
                            String videoId = String.valueOf(videoData.getVid());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        EventLogger.getInstance().logEvent(new GroupChatRequest("end"));
                        // When isShow is false nothing is displayed, and only the "deactive"
                        // prepare event is logged.
                        if (!merge.isShow()) {
                            EventLogger.getInstance().logEvent(new GroupChatPrepare("YES", "deactive"));
                        } else {
                            try {
                                // Any exception while showing, such as a null chat group, is
                                // logged as a failed prepare event instead of reaching the stream.
                                showDialog(fragmentManager, merge.getChatGroup().getGroup_infos(),
                                        new OnDismissListener() {
                                            @Override
                                            public void onDismiss() {
                                                // Dismissing the dialog cancels the room
                                                // subscription.
                                                doDispose();
                                            }
                                        });
                            } catch (Exception e) {
                                EventLogger.getInstance().logEvent(
                                        new GroupChatPrepare("NO", "failed " + e.getMessage()));
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Returns early when nothing is stored or it is already disposed. The field is nulled after
     * disposing, so later calls return early.
     */
    private void doDispose() {
        if (disposable == null || disposable.isDisposed()) {
            return;
        }

        disposable.dispose();
        disposable = null;
    }

    /**
     * Can return null when no video is current; its only caller wraps the use in a try block.
     */
    private VideoData getCurrentVideoData() {
        VideoData data = null;
        data = VideoFeedCache.getInstance().getCurrentVideo();
        return data;
    }
}
