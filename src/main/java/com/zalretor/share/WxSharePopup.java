package com.zalretor.share;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvidor.lazymelon.uikit.widget.BasePopup;
import com.zalretor.android.jarvis.R;
import com.zalretor.login.wechat.WXShareManager;

/**
 * Bottom popup that asks where to share: a WeChat friend, the WeChat timeline, or (when asked for)
 * a QR code shown face to face. The choice goes to the OnShareListener; the popup closes after it.
 */
public class WxSharePopup implements View.OnClickListener {

    public interface OnShareListener {
        void onShare(WXShareManager.ShareType type);
    }

    private OnShareListener shareListener;
    private String title;
    private boolean showQrCode;
    private final BasePopup popup;

    private WxSharePopup(Activity activity) {
        popup = new BasePopup(activity) {
            @Override
            protected int getLayoutId() {
                return R.layout.popup_wx_share;
            }

            @Override
            protected void onContentCreated(View content) {
                bindViews(content);
            }
        };
    }

    public static WxSharePopup create(Context context) {
        return new WxSharePopup((Activity) context);
    }

    public WxSharePopup setTitle(String title) {
        this.title = title;
        return this;
    }

    public WxSharePopup setShowQrCode(boolean showQrCode) {
        this.showQrCode = showQrCode;
        return this;
    }

    public WxSharePopup setShareListener(OnShareListener listener) {
        this.shareListener = listener;
        return this;
    }

    public WxSharePopup setOnShareListener(OnShareListener listener) {
        return setShareListener(listener);
    }

    /**
     * False keeps the popup open on a tap outside it; only a choice or cancel closes it.
     */
    public WxSharePopup setCancelable(boolean cancelable) {
        popup.setOutsideTouchable(cancelable);
        return this;
    }

    public WxSharePopup setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popup.setOnDismissListener(listener);
        return this;
    }

    public WxSharePopup build() {
        return this;
    }

    public void show() {
        popup.show();
    }

    public void dismiss() {
        popup.dismiss();
    }

    private void bindViews(View content) {
        if (title != null) {
            ((TextView) content.findViewById(R.id.title)).setText(title);
        }
        content.findViewById(R.id.share_qr_code).setVisibility(showQrCode ? View.VISIBLE : View.GONE);
        content.findViewById(R.id.share_wechat).setOnClickListener(this);
        content.findViewById(R.id.share_wechat_moments).setOnClickListener(this);
        content.findViewById(R.id.share_qr_code).setOnClickListener(this);
        content.findViewById(R.id.share_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        WXShareManager.ShareType type;
        if (v.getId() == R.id.share_wechat) {
            type = WXShareManager.ShareType.SCENESESSION;
        } else if (v.getId() == R.id.share_wechat_moments) {
            type = WXShareManager.ShareType.SCENETIMELINE;
        } else if (v.getId() == R.id.share_qr_code) {
            type = WXShareManager.ShareType.QR;
        } else {
            return;
        }
        if (shareListener != null) {
            shareListener.onShare(type);
        }
    }
}
