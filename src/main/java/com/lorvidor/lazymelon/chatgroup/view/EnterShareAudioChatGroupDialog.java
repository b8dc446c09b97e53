/*
 * Fills the base invite dialog for a shared voice message and turns the enter button into sending
 * a flower to that message. initData shows the sharer's avatar, name and group name, shows the
 * flower icon and hides online info. It also adds the sender and message ids to the report params.
 * playVoice plays the message's file, and onEnter sends a like through ChatRoomApi before
 * reporting the click.
 */
package com.lorvidor.lazymelon.chatgroup.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.chatgroup.model.ChatGroupLikeModel;
import com.lorvidor.lazymelon.chatgroup.model.MsgDetailResponse;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.groupchat.model.GroupDetail;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.pip.api.ChatRoomApi;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.jarvis.R;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class EnterShareAudioChatGroupDialog extends BaseEnterChatGroupDialog<GroupDetail> {


    public EnterShareAudioChatGroupDialog(Context context) {
        super(context);
    }

    @Override
    void initData() {
        authorLayout
                .loadImage(context, info.getUserIcon(), R.drawable.v8_author_avatar_default);
        authorLayout.showIconBorder();
        username.setText(info.getNickName());

        desc.setText(info.getGroupName());
        flowerIcon.setVisibility(View.VISIBLE);
        enterText.setText("点击送花");
        onLineInfo.setVisibility(View.GONE);
        // These ids ride along with every later report from this dialog, because onDismiss and
        // onEnter reuse param.
        param.put("from_uid", info.getUserId());
        param.put("au_message_id", info.getMsgInfo().getMsgId());

        LogReporter.getInstance().reportEvent("group_audio_invite_show", "", param);

    }


    @Override
    public void playVoice(boolean autoPlay) {
        // Returns without playing when there is no message info.
        if (info == null || info.getMsgInfo() == null) {
            return;
        }
        playVoiceImpl(info.getMsgInfo().getFileUrl(), info.getMsgInfo().getDuration(), autoPlay);
    }

    @Override
    void onDismiss() {
        LogReporter.getInstance().reportEvent("group_audio_invite_close", "", param);
    }

    @Override
    void onEnter() {
        // The flower request is only started here and runs asynchronously, so the click is
        // reported before its response arrives.
        sendFlowers();
        LogReporter.getInstance().reportEvent("group_audio_invite_clk", "", param);
    }

    @Override
    String getGroupId() {
        return info.getGroupId();
    }

    @Override
    EMConstant.GroupChatSource getSource() {
        return EMConstant.GroupChatSource.share_audio;
    }

    /**
     * A logged-out user only gets a toast. Otherwise it builds a ChatGroupLikeModel from the group
     * id and the message's id, add time and author uid, serialises it with Gson and posts it on an
     * I/O thread. Any exception while building or sending is printed and swallowed.
     */
    private void sendFlowers() {
        try {
            if (!UserInfoManager.isLogin(context)) {
                Toaster.show(context, "登录后才可送花哦");
                return;
            }

            if (info == null || info.getMsgInfo() == null) {
                return;
            }
            ChatGroupLikeModel likeModel = new ChatGroupLikeModel(
                    info.getGroupId(),
                    info.getMsgInfo().getMsgId(),
                    info.getMsgInfo().getAddTime(),
                    info.getMsgInfo().getUid(),
                    1);
            Speedy.get().appendObservalApi(ChatRoomApi.class).sendLike(new Gson().toJson(likeModel))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<RealRsp<MsgDetailResponse.MsgInfosBean>>() {
                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onNext(RealRsp<MsgDetailResponse.MsgInfosBean> rsp) {
                            // Response code L00002 shows the toast saying this voice has already
                            // received a flower; every other code shows the success toast.
                            if (TextUtils.equals(rsp.code, "L00002")) {
                                Toaster.show(context, "这条语音已经送过花了");
                            } else {
                                Toaster.show(context, "送花成功");
                            }
                        }

                        @Override
                        public void onSubscribe(Disposable d) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
