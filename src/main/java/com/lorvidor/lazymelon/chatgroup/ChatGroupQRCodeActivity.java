/*
 * Shows a group's admin avatar, topic text and a QR code for the group's share URL, and shares the
 * group to a WeChat session. start puts the GroupInfosBean into the intent as a Serializable
 * extra. onCreate binds the views and then reads that extra. If the data check fails, the views
 * are left empty.
 */
package com.lorvidor.lazymelon.chatgroup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lorvidor.lazymelon.chatgroup.model.ChatGroup;
import com.lorvidor.lazymelon.chatgroup.view.GroupShareViewHelper;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.uikit.app.BaseMVPActivity;
import com.lorvidor.lazymelon.uikit.density.StatusBarUtils;
import com.lorvidor.lazymelon.util.QrCodeUtils;
import com.zalretor.android.jarvis.R;
import com.zalretor.libs.glide.ImageLoader2;
import com.zalretor.login.wechat.WXShareManager;

/**
 * Opened only through start, which supplies the group data.
 */
public class ChatGroupQRCodeActivity extends BaseMVPActivity implements View.OnClickListener {


    private static final String KEY_ROOM_DATA = "room_data";
    private ImageView ivBack;
    private TextView btShare;
    private ImageView ivHeader;
    private ImageView ivQrCode;
    private TextView tvGroupName;
    private ChatGroup.GroupInfosBean groupInfosBean;

    /**
     * The bean travels as a Serializable extra under KEY_ROOM_DATA; initData reads it back under
     * the same key.
     */
    public static void start(Context context, ChatGroup.GroupInfosBean groupInfosBean) {
        Intent intent = new Intent(context, ChatGroupQRCodeActivity.class);
        intent.putExtra(KEY_ROOM_DATA, groupInfosBean);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_group_qrcode);
        setStatusBarTransparent();
        StatusBarUtils.setDarkStatusBar(getWindow());
        // initView must run before initData, because initData writes into the views it finds.
        initView();
        initData();
    }

    private void initData() {
        groupInfosBean = (ChatGroup.GroupInfosBean) getIntent().getSerializableExtra(KEY_ROOM_DATA);
        // Returns early if the bean, its admin or its topic is missing, or if share_info exists
        // but has no URL. A null share_info passes the check and only skips the QR code.
        if (groupInfosBean == null || groupInfosBean.getGroup_admin() == null || groupInfosBean.getTopic() == null
                || (groupInfosBean.getShare_info() != null && groupInfosBean.getShare_info().getShare_url() == null)) {
            return;
        }

        // Avatar corners are rounded to 4dp.
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtil.dpToPx(this, 4)));
        ImageLoader2.with(this).load(groupInfosBean.getGroup_admin().getUser_icon())
                .placeholder(R.drawable.v8_author_avatar_default)
                .apply(options)
                .into(ivHeader);
        tvGroupName.setText(groupInfosBean.getTopic().getText());
        if (groupInfosBean.getShare_info() != null) {
            // The share URL is encoded as a square 240dp QR bitmap.
            Bitmap qrcodeIcon = QrCodeUtils.createQrCode(groupInfosBean.getShare_info().getShare_url(),
                    DensityUtil.dpToPx(this, 240), DensityUtil.dpToPx(this, 240));
            ivQrCode.setImageBitmap(qrcodeIcon);
        }


    }

    private void initView() {
        ivBack = findViewById(R.id.iv_back);
        btShare = findViewById(R.id.bt_share);
        ivHeader = findViewById(R.id.iv_header);
        tvGroupName = findViewById(R.id.tv_group_name);
        ivQrCode = findViewById(R.id.iv_qr_code);
        ivBack.setOnClickListener(this);
        btShare.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back finishes the screen; share sends the group's share info.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_share:
                shareGroup();
                break;
        }
    }

    private void shareGroup() {
        // Nothing is shared when share_info is null. Otherwise the friend title, description and
        // URL go to the WeChat session scene.
        if (groupInfosBean.getShare_info() == null) return;
        GroupShareViewHelper.getInstance().shareText(getApplicationContext(),
                WXShareManager.ShareType.SCENESESSION,
                groupInfosBean.getShare_info().getShare_friend_title(),
                groupInfosBean.getShare_info().getShare_friend_desc(),
                groupInfosBean.getShare_info().getShare_url(),
                "group_share_succ", null);
    }
}
