/*
 * Shows a dialog for sharing one audio comment on a video to one of two WX scenes, and logs both
 * the dialog's exposure and each share tap. show() builds a SimpleDialog whose view converter
 * stores the DialogFragment and calls bindViews, which fills the comment row and attaches one
 * touch listener to the close button and both share buttons. A share tap goes to shareByType,
 * which loads a cover bitmap asynchronously and then calls share; share's branch on the
 * audio-share config picks a webpage share or a music share. After the bitmap load succeeds or
 * fails, the dialog is dismissed.
 */
package com.lorvidor.lazymelon.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.log.LogParams;
import com.lorvidor.lazymelon.log.VideoLogEvent;
import com.lorvidor.lazymelon.param.AppData;
import com.lorvidor.lazymelon.pip.Pip;
import com.lorvidor.lazymelon.uikit.dialog.DialogFragment;
import com.lorvidor.lazymelon.uikit.dialog.SimpleDialog;
import com.lorvidor.lazymelon.uikit.dialog.ViewConverter;
import com.lorvidor.lazymelon.uikit.dialog.ViewHolder;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.chocliz.repo.data.model.Chocliz;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.zalretor.comment.eventbus.AudioPauseEvent;
import com.zalretor.comment.util.LogSender;
import com.zalretor.android.lib.util.StringUtil;
import com.zalretor.libs.glide.ImageLoader2;
import com.zalretor.login.wechat.WXShareManager;

import java.net.URLEncoder;

import org.greenrobot.eventbus.EventBus;

public class AudioShareDialog {
    Context context;
    protected Pip pip;
    DialogFragment dialogFragment;
    boolean dismissed = false;

    private RelativeLayout commentLayout;
    private ImageView commentHeadView, commentIconView;
    private TextView commentTimeView;
    private TextView locationView;
    private ImageView closeButton;
    /**
     * Highlight overlays shown on ACTION_DOWN over the matching share button and hidden again on
     * ACTION_UP; they stay null until bindViews has run.
     */
    public ImageView wechatHighlight, momentsHighlight;
    private LinearLayout wechatLayout, momentsLayout;

    private boolean sharing = false;
    /**
     * A single LogParams is used for the exposure log and every click log, so a click log also
     * carries the extra and ab values set in bindViews.
     */
    private LogParams logParams;
    private VideoData video;
    private Chocliz comment;
    /**
     * Stays 0 when the dialog is built with a null video.
     */
    long videoId;

    /**
     * A null video or comment is accepted here; shareByType and bindViews check for null before
     * using either.
     */
    public AudioShareDialog(Context context, VideoData videoData, Chocliz comment) {
        this.context = context;
        this.pip = MainApplication.getInstance().getPipClient();
        this.logParams = new LogParams();
        video = videoData;
        this.comment = comment;
        if (video != null) {
            videoId = video.getVid();
        }
    }

    /**
     * Raw touches are handled here instead of click listeners. Returning true on ACTION_DOWN
     * consumes the gesture, so the matching ACTION_UP reaches this listener, and the highlight is
     * toggled by hand between the two events.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    switch (view.getId()) {
                        case R.id.layout_share_wechat:
                            wechatHighlight.setVisibility(View.VISIBLE);
                            return true;
                        case R.id.layout_share_wechat_moments:
                            momentsHighlight.setVisibility(View.VISIBLE);
                            return true;
                    }
                    // The close button lands here on ACTION_DOWN; it must still return true, or
                    // its ACTION_UP, which dismisses the dialog, would never arrive.
                    return true;
                case MotionEvent.ACTION_UP:
                    switch (view.getId()) {
                        case R.id.login_img_close:
                            dismissDialog();
                            break;
                        case R.id.layout_share_wechat:
                            wechatHighlight.setVisibility(View.GONE);
                            shareByType(WXShareManager.ShareType.SCENESESSION);
                            logParams.setEventType("share_audio_clk");
                            logParams.setSource("wechat");
                            if (comment != null) logParams.setAuMessageId("" + comment.comment_id);
                            LogSender.getInstance().send(new VideoLogEvent(logParams, video));
                            // Posted on every share tap, even when shareByType returned early
                            // because the WX app is missing or the video or comment is null.
                            EventBus.getDefault().post(new AudioPauseEvent());
                            break;
                        case R.id.layout_share_wechat_moments:
                            momentsHighlight.setVisibility(View.GONE);
                            shareByType(WXShareManager.ShareType.SCENETIMELINE);
                            logParams.setEventType("share_audio_clk");
                            logParams.setSource("moments");
                            if (comment != null) logParams.setAuMessageId("" + comment.comment_id);
                            LogSender.getInstance().send(new VideoLogEvent(logParams, video));
                            EventBus.getDefault().post(new AudioPauseEvent());
                            break;
                        default:
                            break;
                    }
                    // Runs for every ACTION_UP, the close button included, and resets the touched
                    // view's background to white.
                    view.setBackgroundColor(context.getResources().getColor(R.color.white));
                    break;
            }
            return true;
        }
    };


    /**
     * Stops with a toast when the WX app is missing and stops silently when video or comment is
     * null. Otherwise it stores the scene, the video and the shared LogParams in WXShareManager's
     * static fields before the image load starts, so they are already set when share runs.
     */
    private void shareByType(final WXShareManager.ShareType shareType) {
        final WXShareManager wxShareManager = WXShareManager.getInstance();
        if (!wxShareManager.isWXAppInstalled()) {
            Toaster.show(MainApplication.getInstance(), "请安装微信");
            return;
        }
        if (video == null || comment == null) {
            return;
        }
        WXShareManager.shareType = shareType;
        WXShareManager.videoData = video;
        WXShareManager.currentLog = logParams;
        // With audio-share config "0" the cover is the video logo, and with any other value it is
        // the commenter's icon; share later branches on the same config value.
        ImageLoader2.with(context)
                .asBitmap()
                .load("0".equals(ClientConfig.getAudioShareIsOn
                        (MainApplication.getInstance())) ? video.getLogo() : comment.user_icon)
                .into(new SimpleTarget() {
                    @Override
                    public void onResourceReady(Object o, Transition transition) {
                         applyBitmap((Bitmap) o, transition);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        share(BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.default_avatar_unlogineds), shareType, wxShareManager);
                        dismissDialog();
                        return;
                    }

                    public void applyBitmap(Bitmap bitmap, Transition transition) {
                        // Exceptions from share are printed and swallowed, and the finally block
                        // dismisses the dialog whether the share succeeded or threw.
                        try {
                            share(bitmap, shareType, wxShareManager);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            dismissDialog();
                        }
                    }
                });
    }

    /**
     * Reads the audio-share config again instead of reusing the value from shareByType. For "0" it
     * sends a webpage share whose title names the sharing user and the app. For any other value it
     * sends a music share that points at the comment's mp3, with title and description from
     * ClientConfig. Both branches use the link from buildShareUrl with an empty share code.
     * comment is non-null here because shareByType checked it.
     */
    private void share(Bitmap bitmap, WXShareManager.ShareType shareType, WXShareManager wxShareManager) {
        String field = ClientConfig.getAudioShareIsOn(MainApplication.getInstance());
        if ("0".equals(field)) {
            wxShareManager.shareWebpageWithBitmap(
                    buildShareUrl(""),
                    "你的好友" + getUserName() + "在" + getAppName() + "发现了一个精彩视频，快看看吧",
                    "意想不到的实拍小视频，全部都是真实的。",
                    bitmap,
                    shareType,
                    WXShareManager.videoShareCallback);
        } else {
            wxShareManager.shareMusic(bitmap, buildShareUrl(""),
                    comment.mp3_url,
                    ClientConfig.getAudioShareTitle(MainApplication.getInstance()),
                    ClientConfig.getAudioShareDesc(MainApplication.getInstance()),
                    shareType,
                    WXShareManager.audioShareCallback);
        }
    }

    private String getAppName() {
        return context.getString(R.string.app_name);
    }

    /**
     * 创建语音分享链接, 链接末尾附带 comment_id
     */
    private String buildShareUrl(String shareCode) {
        // Returns an empty string when video or comment is null.
        if (video == null || comment == null) {
            return "";
        }
        String vId = String.valueOf(video.getVid());
        String vName = AppData.getInstance(MainApplication.getInstance()).getvName();
        String vApp = AppData.getInstance(MainApplication.getInstance()).getvApp();
        String ab = video.getAb();
        String pcId = AppData.getInstance(MainApplication.getInstance()).getPcId();
        String cId = String.valueOf(video.getCid());
        String iid = video.getImpressionId();

        // String.format fills %s slots left to right from the twelve arguments. comment_id reaches
        // the appended slot only when the configured template holds exactly eleven placeholders.
        // The user name and icon are URL-encoded before they go into the query string.
        String url = String.format(EMConstant.getShareStoreBrandUrl(MainApplication.getInstance()) + "&comment_id=%s",
                vId, vName, vApp, ab, pcId, cId, iid, URLEncoder.encode(getUserName()),
                UserInfoManager.getUserId(MainApplication.getInstance()),
                URLEncoder.encode(UserInfoManager.getUserIcon(MainApplication.getInstance())),
                shareCode, comment.comment_id);
        return url;
    }

    /**
     * Prefers the bound nickname and falls back to the plain nickname when the bound one is null
     * or empty. It returns an empty string instead of null, so callers can concatenate or encode
     * the result.
     */
    private String getUserName() {
        String name = UserInfoManager.getBindNickName(MainApplication.getInstance());
        if (TextUtils.isEmpty(name)) {
            name = UserInfoManager.getNickName(MainApplication.getInstance());
        }
        if (name == null) {
            return "";
        }
        return name;
    }

    /**
     * The view converter runs when the dialog builds its view, and it is the only place
     * dialogFragment is set; until then dismissDialog does nothing.
     */
    public void show(FragmentManager fragmentManager) {
        SimpleDialog dialog = SimpleDialog.newInstance();
        dialog.setLayoutRes(R.layout.activity_audio_share)
                .setViewConverter(new ViewConverter() {
                    @Override
                    protected void convertView(ViewHolder viewHolder, DialogFragment dialogFragment) {
                        AudioShareDialog.this.dialogFragment = dialogFragment;
                        bindViews(viewHolder);
                    }
                })
                .setShowBottom(false)
                .setSoftInputMode(16)
                .setAnimStyle(R.style.AnimScale)
                .setDimAmount(0.5f)
                .showDialog(fragmentManager);
    }

    /**
     * dismissAllowingStateLoss lets the dialog close from an image-load callback even after the
     * host has saved its instance state, where a plain dismiss would throw.
     */
    private void dismissDialog() {
        if (dialogFragment != null) {
            dialogFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * The listeners are attached before the null-comment return, so the close and share buttons
     * respond even when there is no comment to display.
     */
    private void bindViews(ViewHolder holder) {
        commentLayout = holder.findView(R.id.share_audio_rl_comment);
        commentHeadView = holder.findView(R.id.share_audio_iv_comment_head);
        commentIconView = holder.findView(R.id.share_audio_iv_comment_icon);
        commentTimeView = holder.findView(R.id.share_audio_tv_comment_time);
        locationView = holder.findView(R.id.share_audio_tv_location);
        closeButton = holder.findView(R.id.login_img_close);
        closeButton.setOnTouchListener(touchListener);

        TextView title = holder.findView(R.id.audio_share_tv_title);
        title.setText(context.getResources().getString(R.string.audio_share_title));

        wechatLayout = holder.findView(R.id.layout_share_wechat);
        wechatLayout.setOnTouchListener(touchListener);
        momentsLayout = holder.findView(R.id.layout_share_wechat_moments);
        momentsLayout.setOnTouchListener(touchListener);
        wechatHighlight = holder.findView(R.id.share_video_wechat_gone);
        momentsHighlight = holder.findView(R.id.share_video_wechat_moments_gone);
        if (comment == null) {
            return;
        }

        /**
         * 设置城市, 城市为空时隐藏城市名称
         */
        if (TextUtils.isEmpty(comment.city)) {
            locationView.setVisibility(View.GONE);
        } else {
            locationView.setVisibility(View.VISIBLE);
            locationView.setText(StringUtil.subNickName(comment.city, 4));
        }

        if (comment != null) {
            // The exposure log is sent once per view binding with event type share_audio. The
            // click handlers later overwrite only the event type, the source and the message id.
            logParams.setExtra(comment.extra);
            logParams.setAb(comment.ab);
            logParams.setAuMessageId("" + comment.comment_id);
            logParams.setEventType("share_audio");
            LogSender.getInstance().send(new VideoLogEvent(logParams, video));
        }

        // Shows the duration followed by a double-quote mark; a duration of 12 displays as 12".
        commentTimeView.setText(comment.duration + "\"");
        ImageLoader2.with(context).load(comment.user_icon).placeholder(R.drawable.v8_author_avatar_default).circleCrop().into(commentHeadView);
        setThumbWidth(commentLayout, comment.duration);
    }

    /*按语音时长设置评论条宽度*/
    private void setThumbWidth(View thumb, int duration) {
        if (duration >= 2 && duration <= 4) {//时长2-4秒时固定为72dp
            thumb.getLayoutParams().width = DensityUtil.dp2px(MainApplication.getInstance(), 72f);
        } else {
            // The arithmetic is integer and truncates toward zero. A duration of 12 gives 72 + 8 /
            // 4 = 74dp, 20 gives 76dp, 1 gives 72dp because -3 / 4 is 0, and 0 gives 71dp. The dp
            // value is converted to pixels before it is assigned.
            int width = 72 + (duration - 4) * 1 / 4; //其余时长以72dp为基准按时长调整
            thumb.getLayoutParams().width = DensityUtil.dp2px(MainApplication.getInstance(), width);
        }
    }
}
