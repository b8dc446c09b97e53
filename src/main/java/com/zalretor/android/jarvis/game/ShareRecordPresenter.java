/*
 * Turns the current player's record into a shareable image and sends it to WeChat chat, WeChat
 * Moments or the gallery. genRecordImg loads the avatar with Glide, appendUserInfo fills the
 * record layout from ShareRecordCase, and the layout is rendered to a Bitmap and handed to the
 * view through showShareImg. Each share method reads that image back with getShareImg and passes
 * it to ShareManager. It then reacts to the result with a toast, posts a ShareEvent on the default
 * EventBus on success, and recycles the bitmap when the stream ends.
 */
package com.zalretor.android.jarvis.game;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.zalretor.android.jarvis.JarvisApplication;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.account.domain.model.PlayerInfo;
import com.zalretor.android.jarvis.base.GlideApp;
import com.zalretor.android.jarvis.game.domain.usecase.ShareRecordCase;
import com.zalretor.android.jarvis.game.eventbus.ShareEvent;
import com.zalretor.android.jarvis.share.ShareManager;
import com.zalretor.android.jarvis.utils.ToastUtil;
import com.zalretor.android.jarvis.utils.View2Bitmap;

import io.reactivex.observers.DisposableObserver;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

final class ShareRecordPresenter extends GameResultContract.ShareRecordPresenter {

    private ShareRecordCase recordCase;
    private GameResultContract.ShareRecordView recordView;
    /**
     * Trophy drawables indexed by current_rank - 1, so ranks 1 to 4 map to icon_top1 to icon_top4.
     */
    private int[] cupArray;

    ShareRecordPresenter(GameResultContract.ShareRecordView shareRecordView, ShareRecordCase shareRecordCase) {
        this.recordView = shareRecordView;
        this.recordCase = shareRecordCase;
        this.recordView.setPresenter(this);

        cupArray = new int[4];
        cupArray[0] = R.drawable.icon_top1;
        cupArray[1] = R.drawable.icon_top2;
        cupArray[2] = R.drawable.icon_top3;
        cupArray[3] = R.drawable.icon_top4;
    }

    @Override
    void share2WeChat() {
        // A null image means there is nothing to share: the method returns without calling
        // ShareManager or showing a toast.
        final Bitmap bitmap = recordView.getShareImg();
        if (bitmap == null) return;

        ShareManager.get().wxShareImg("WECHAT", new DisposableObserver<SendMessageToWX.Resp>() {
            @Override
            public void onNext(SendMessageToWX.Resp resp) {
                // errCode 0 is the WeChat SDK success code; any other code, such as a cancel, ends
                // with no toast and no event.
                if (resp.errCode == 0) {
                    ToastUtil.showNormalToast("分享图片成功！");
                    // Type 1 marks a chat share, while share2Moment posts 2 and share2Gallery
                    // posts 4, so subscribers can tell the targets apart.
                    EventBus.getDefault().post(new ShareEvent(1));
                }
            }

            @Override
            public void onError(Throwable e) {
                // The bitmap is recycled on either terminal event, error or completion, so it
                // can't be drawn or shared again afterwards.
                bitmap.recycle();
                ToastUtil.showNormalToast("分享图片失败！");
            }

            @Override
            public void onComplete() {
                bitmap.recycle();
            }
        }, bitmap);
    }

    @Override
    void share2Moment() {
        final Bitmap bitmap = recordView.getShareImg();
        if (bitmap == null) return;

        // Same flow as share2WeChat, but the image goes to Moments and the event type is 2.
        ShareManager.get().wxShareImg2Moment("WECHAT", new DisposableObserver<SendMessageToWX.Resp>() {
            @Override
            public void onNext(SendMessageToWX.Resp resp) {
                if (resp.errCode == 0) {
                    ToastUtil.showNormalToast("分享图片成功！");
                    EventBus.getDefault().post(new ShareEvent(2));
                }
            }

            @Override
            public void onError(Throwable e) {
                bitmap.recycle();
                ToastUtil.showNormalToast("分享图片失败！");
            }

            @Override
            public void onComplete() {
                bitmap.recycle();
            }
        }, bitmap);
    }

    @Override
    void share2Gallery() {
        final Bitmap bitmap = recordView.getShareImg();
        if (bitmap == null) return;

        ShareManager.get().shareImg2Gallery("GALLERY", new DisposableObserver<File>() {

            @Override
            public void onNext(File file) {
                // Success is judged by the saved file existing; if the file is not there, no toast
                // is shown and no event is posted.
                if (file.exists()) {
                    ToastUtil.showNormalToast("保存图片成功");
                    EventBus.getDefault().post(new ShareEvent(4));
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showNormalToast("保存图片失败！");
                bitmap.recycle();
                // The observer disposes itself after the terminal event, once the bitmap has been
                // recycled.
                dispose();
            }

            @Override
            public void onComplete() {
                bitmap.recycle();
                dispose();
            }
        }, bitmap);
    }

    /**
     * Fills the record layout inside view with the player's data and returns that inner layout,
     * not view itself, so only it is rendered. It reads recordCase.getUserInfo() each time without
     * a null check, so genRecordImg's null guard must run first.
     */
    private View appendUserInfo(View view) {

        View layout = view.findViewById(R.id.share_record_layout_);
        // 昵称
        TextView nickNameView = (TextView) layout.findViewById(R.id.share_user_name);
        // 排名
        TextView rankView = (TextView) layout.findViewById(R.id.share_rank_value);
        // 分数
        TextView scoreView = (TextView) layout.findViewById(R.id.share_score_value);
        // 金币
        TextView goldView = (TextView) layout.findViewById(R.id.share_gold_value);
        // 奖杯
        ImageView cupView = (ImageView) layout.findViewById(R.id.share_user_icon_);

        // 设置属性
        nickNameView.setText(recordCase.getUserInfo().user.getScreen_name());
        // rank counts from zero but is shown counting from one: a rank of 0 displays "1".
        rankView.setText(String.valueOf(recordCase.getUserInfo().user_stat.rank + 1));
        scoreView.setText(String.valueOf(recordCase.getUserInfo().user_stat.right_cnt));
        goldView.setText(String.valueOf(recordCase.getUserInfo().user.getRoom_coin()));
        // current_rank must be 1 to 4, because 0 or 5 would throw ArrayIndexOutOfBoundsException;
        // for example, rank 2 gives cupArray[1], icon_top2.
        cupView.setImageResource(cupArray[recordCase.getUserInfo().user.current_rank - 1]);

        return layout;
    }

    @Override
    void genRecordImg(final DisplayMetrics metrics, final View shareView) {

        final PlayerInfo playerInfo = recordCase.getUserInfo();
        // With no player info, no image is built and showShareImg is not called.
        if (playerInfo == null) return;
        final ImageView userIconView = (ImageView) shareView.findViewById(R.id.share_user_icon);
        // The corner radius and the target width and height are all 20 * 8 = 160 pixels.
        RequestOptions options =
                RequestOptions.bitmapTransform(new RoundedCorners(20 * 8))
                        .override(20 * 8, 20 * 8);

        // The application context is passed, so the load is not tied to an activity's lifecycle.
        GlideApp.with(JarvisApplication.get())
                .load(playerInfo.user.getAvatar())
                .fitCenter()
                .apply(options)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        // The layout is rendered only after the avatar is set, so the bitmap
                        // includes it; rendering before this callback would capture the old icon.
                        userIconView.setImageDrawable(resource);
                        // 拼接用户信息
                        View recordLayout = appendUserInfo(shareView);
                        // view to bitmap
                        Bitmap bitmap = View2Bitmap.view2Bitmap(metrics, recordLayout);
                        // 展示大图
                        recordView.showShareImg(bitmap);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // If the avatar fails to load, the mask drawable is used instead and the
                        // record image is still built and shown.
                        userIconView.setImageResource(R.drawable.index_user_icon_mask);
                        View recordLayout = appendUserInfo(shareView);
                        // This path renders the inner record layout, the same as the success path.
                        Bitmap bitmap = View2Bitmap.view2Bitmap(metrics, recordLayout);
                        // 展示大图
                        recordView.showShareImg(bitmap);
                    }
                });
    }
}
