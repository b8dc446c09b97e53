package com.zalretor.share;

import android.app.Activity;
import android.view.View;

import com.lorvidor.lazymelon.uikit.widget.BasePopup;
import com.zalretor.android.jarvis.R;

/**
 * A video's share menu: WeChat friend, WeChat timeline, QQ, save to album, copy link, and the
 * video actions its mode allows. Mode 1: a feed video (report, not interested); 2: one of the
 * user's own videos (delete); 3: another user's video in a video list (report); 4: a feed video
 * carrying an object, which is not saved to the album (report, not interested).
 */
public class ShareMenuPopup extends BasePopup {

    public interface ShareMenuListener {
        void onWechatShare();

        void onWechatMomentsShare();

        void onQqMomentsShare();

        void onDownloadMomentsShare();

        void onCopyLink();

        void onReport();

        void onDislike();

        void onDelete();
    }

    private final ShareMenuListener listener;
    private int mode;
    private View content;

    public ShareMenuPopup(Activity activity, ShareMenuListener listener, int mode) {
        super(activity);
        this.listener = listener;
        this.mode = mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
        if (content != null) {
            applyMode();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_share_menu;
    }

    @Override
    protected void onContentCreated(View content) {
        this.content = content;
        int[] ids = {R.id.share_wechat, R.id.share_wechat_moments, R.id.share_qq, R.id.share_download,
            R.id.share_copy_link, R.id.share_report, R.id.share_dislike, R.id.share_delete, R.id.share_cancel};
        for (int id : ids) {
            content.findViewById(id).setOnClickListener(this);
        }
        applyMode();
    }

    private void applyMode() {
        content.findViewById(R.id.share_download).setVisibility(mode == 4 ? View.GONE : View.VISIBLE);
        content.findViewById(R.id.share_report).setVisibility(mode == 2 ? View.GONE : View.VISIBLE);
        content.findViewById(R.id.share_dislike).setVisibility(mode == 1 || mode == 4 ? View.VISIBLE : View.GONE);
        content.findViewById(R.id.share_delete).setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        int id = v.getId();
        if (id == R.id.share_wechat) {
            listener.onWechatShare();
        } else if (id == R.id.share_wechat_moments) {
            listener.onWechatMomentsShare();
        } else if (id == R.id.share_qq) {
            listener.onQqMomentsShare();
        } else if (id == R.id.share_download) {
            listener.onDownloadMomentsShare();
        } else if (id == R.id.share_copy_link) {
            listener.onCopyLink();
        } else if (id == R.id.share_report) {
            listener.onReport();
        } else if (id == R.id.share_dislike) {
            listener.onDislike();
        } else if (id == R.id.share_delete) {
            listener.onDelete();
        }
    }
}
