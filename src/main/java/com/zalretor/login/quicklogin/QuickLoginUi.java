/*
 * Builds the configuration for a one-tap login screen from an SDK builder, adding inflated custom
 * views to the builder's own settings. The custom views are a close button, a title, a link to
 * phone-code login, a WeChat button with user-agreement and privacy links, and a footer, each
 * placed with RelativeLayout margins in dip. Taps report numeric results through LoginManager2,
 * and the close, phone-code and WeChat taps also make the SDK's a().d() call. The WeChat path
 * checks installation through WXShareManager, whose init must have run.
 */
package com.zalretor.login.quicklogin;

import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.login.LoginActivity;
import com.zalretor.login.LoginManager2;
import com.zalretor.login.wechat.WXShareManager;
import com.zalretor.login.wechat.WeChatLoginManager;

public class QuickLoginUi {

    public static com.chuanglan.shanyan_sdk.e.a_2 createQuickLoginView(
            Context context, Point size) {

        com.chuanglan.shanyan_sdk.e.a_2.a_3 builder = new com.chuanglan.shanyan_sdk.e.a_2.a_3();
        builder.a(true);
        // 闪验SDK
        int width = size == null ? 360 : size.x;
        // Without a size the width falls back to 360 px before the px-to-dip conversion; e.g. 1080
        // px on a density-3 screen gives 360 dip.
        int dialogWidth = DensityUtil.px2dip(context, width);
        int margin = 40;
        LayoutInflater inflater = LayoutInflater.from(context);
        // 关闭按钮部分
        View top = inflater.inflate(R.layout.activity_quick_login_top, null);
        top.findViewById(R.id.login_img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager2.getInstance().dispatchLoginResult(6);
                com.chuanglan.shanyan_sdk.a_2.a().d();
            }
        });
        View navi = inflater.inflate(R.layout.activity_quick_login_navi, null);
        TextView tips = navi.findViewById(R.id.login_tips);
        tips.setText(R.string.login_tips_title_login);

        // 其他登录方式
        int otherWidth = dialogWidth - margin * 2;
        // otherWidth takes side margins of 40 dip each off the dialog width, e.g. 360 dip leaves
        // 280 dip; the same width is used for the footer and passed to the builder's g().
        RelativeLayout other = (RelativeLayout) inflater.inflate(R.layout.activity_quick_login_other, null);
        // The height follows the inflated layout.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DensityUtil.dip2px(context, otherWidth), RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, DensityUtil.dip2px(context, 252), 0, 0);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        other.setLayoutParams(lp);
        TextView toPhoneLogin = other.findViewById(R.id.to_phone_code_login);
        toPhoneLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the phone-code click with an empty source, makes the SDK call, then starts
                // LoginActivity from the tapped view's context.
                EventLogger.getInstance().logEvent("login_quick_verify_num", "");
                com.chuanglan.shanyan_sdk.a_2.a().d();
                LoginActivity.start(v.getContext());
            }
        });

        // 微信登录和用户协议、隐私政策
        RelativeLayout bottomLayout = (RelativeLayout) inflater.inflate(R.layout.activity_quick_login_blank, null);
        RelativeLayout.LayoutParams bottomLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // A top margin of 383 dip puts this block below the phone-code link, which sits at 252
        // dip.
        bottomLp.setMargins(0, DensityUtil.dip2px(context, 383), 0, 0);
        bottomLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        bottomLayout.setLayoutParams(bottomLp);
        ImageView wx = bottomLayout.findViewById(R.id.login_iv_login_wx);
        wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.chuanglan.shanyan_sdk.a_2.a().d();
                QuickLoginUi.loginWithWeChat();
            }
        });

        // Result code 3 is dispatched for the user-agreement link and 4 for the privacy link;
        // unlike the other taps, these make no SDK call.
        View bottom = bottomLayout.findViewById(R.id.login_tv_user_ment);
        bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager2.getInstance().dispatchLoginResult(3);
            }
        });
        bottom = bottomLayout.findViewById(R.id.login_tv_user_priavcy);
        bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager2.getInstance().dispatchLoginResult(4);
            }
        });

        RelativeLayout footLayout = (RelativeLayout) inflater.inflate(R.layout.activity_quick_login_foot, null);
        RelativeLayout.LayoutParams footLp = new RelativeLayout.LayoutParams(DensityUtil.dip2px(context, otherWidth), RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pinned to the parent bottom with a 15 dip gap, at the same width as the phone-code
        // block.
        footLp.setMargins(0, 0, 0, DensityUtil.dip2px(context, 15));
        footLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        footLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        footLayout.setLayoutParams(footLp);

        // 授权页样式及自定义视图
        builder.a(true)
                .a("")
                .b(true)
                .b(102)
                .c(30)
                .e(false)
                .k(12)
                .l(0xFF333333)
                .j(152)
                .g(otherWidth)
                .d(18)
                .a(15)
                .f(0xFF1C1C1C)
                .a(context.getResources().getDrawable(R.drawable.login_in_quick_sj_yellow_style))
                .e(188)
                .a(
                        "用户协议",
                        AppManger.getInstance().getM().getUserAgreementUrl()
                )
                .b(
                        "隐私政策",
                        AppManger.getInstance().getM().getPrivatePolicyUrl()
                )
                .a("登录即表明同意", "和", "以及", "", "")
                .i(316)
                .h(12)
                .c(true)
                .d(true)
                .a(18, 18)
                .a(0, 0, 4, Gravity.CENTER)
                .c(context.getResources().getDrawable(R.drawable.check_box_icon_login_selected))
                .b(context.getResources().getDrawable(R.drawable.check_box_icon_login_unselected))
                .b(0xFF999999, context.getResources().getColor(R.color.login_v8_style_color))
                .a(top, false, true, null)
                .a(navi, false, false, null)
                .a(other, false, false, null)
                .a(bottomLayout, false, false, null)
                .a(footLayout, false, false, null);

        // The chain above reads the agreement and privacy URLs from getM() on every call of this
        // method and appends the custom views in the order top, navi, other, bottomLayout,
        // footLayout.
        return builder.a();
    }

    /**
     * Logs the WeChat click before anything else, so the event is sent even when WeChat is missing
     * and only a toast is shown. When it is installed, a new WeChatLoginManager's onLoginSuccess
     * runs first, then result 5 is dispatched, then the SDK call is made.
     */
    private static void loginWithWeChat() {
        EventLogger.getInstance().logEvent(EMConstant.loginClickEvent, EMConstant.LoginMethod.WeChat.toString());
        if (!WXShareManager.getInstance().isWXAppInstalled()) {
            Toaster.show("请安装微信");
        } else {
            new WeChatLoginManager().onLoginSuccess();
            LoginManager2.getInstance().dispatchLoginResult(5);
            com.chuanglan.shanyan_sdk.a_2.a().d();
        }
    }
}
