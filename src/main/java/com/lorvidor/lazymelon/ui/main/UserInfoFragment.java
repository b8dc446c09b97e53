/*
 * Shows the logged-in user's summary in a side panel: avatar, nickname, location and four counts,
 * with taps leading to the account center, the follower and focus lists, a flower dialog or the
 * user's profile. Every onResume asks the UserInfoPresenter to load the author. showUserInfo fills
 * the views from an AuthorInfoRsp, keeps the flower count for the dialog, passes the response to a
 * parent UserFragment and writes the nickname and icon back through UserInfoManager. Edits made in
 * AccountCenterActivity return through onActivityResult under request code 1023 and update the
 * nickname and avatar without a reload.
 */
package com.lorvidor.lazymelon.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvidor.lazymelon.AccountCenterActivity;
import com.lorvidor.lazymelon.commonlib.ImageLoader2;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.jsbridge.base.UserMsgActivity;
import com.lorvidor.lazymelon.ui.mine.UserFragment;
import com.lorvidor.lazymelon.ui.mine.logevent.AuthorPageEvent;
import com.lorvidor.lazymelon.ui.mine.presenter.UserInfoPresenter;
import com.lorvidor.lazymelon.uikit.app.BaseFragment;
import com.lorvidor.lazymelon.uikit.app.BasePresenter;
import com.lorvidor.lazymelon.uikit.dialog.AlertDialogHelper;
import com.lorvidor.lazymelon.uikit.dialog.DialogFragment;
import com.lorvidor.lazymelon.uikit.dialog.DialogHelper;
import com.lorvidor.lazymelon.util.EventLogger;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.core.base.param.feed.AuthorInfoRsp;
import com.zalretor.android.lib.util.StringUtil;

/**
 * @desc 左侧滑导航栏用户部分
 */
public class UserInfoFragment extends BaseFragment implements View.OnClickListener {
    private ImageView avatarView;
    private TextView nickNameView;
    private TextView locationView;
    private ImageView locationIconView;
    private TextView flowersView;
    private TextView focusView;
    private TextView followersView;
    private TextView worksView;
    /**
     * Stays -1 until showUserInfo runs; buildFlowerText treats any value not above 0 as no
     * flowers.
     */
    private int flowerCount = -1;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_user_info;
    }

    @Override
    protected BasePresenter createPresenter() {
        // Delegates to newPresenter so a subclass can supply its own UserInfoPresenter; the casts
        // of mPresenter elsewhere depend on that type.
        return newPresenter();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The avatar uses the support library's icon id, which is also the case onClick matches to
        // open the profile.
        avatarView = (ImageView) view.findViewById(android.support.v4.R.id.icon);
        avatarView.setOnClickListener(this);
        view.findViewById(R.id.edit).setOnClickListener(this);
        view.findViewById(R.id.flowers_container).setOnClickListener(this);
        view.findViewById(R.id.followers_container).setOnClickListener(this);
        view.findViewById(R.id.focus_container).setOnClickListener(this);
        view.findViewById(R.id.works_container).setOnClickListener(this);

        nickNameView = (TextView) view.findViewById(R.id.nick_name);
        locationView = (TextView) view.findViewById(R.id.location);
        locationIconView = (ImageView) view.findViewById(R.id.location_icon);

        flowersView = (TextView) view.findViewById(R.id.flowers);
        focusView = (TextView) view.findViewById(R.id.focus);
        followersView = (TextView) view.findViewById(R.id.followers);
        worksView = (TextView) view.findViewById(R.id.works);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the counts are refreshed after returning from the lists or
        // the profile.
        loadUserInfo();
    }

    /**
     * Unlike onLowMemory, this does not check mPresenter for null, so it must only run once the
     * presenter exists.
     */
    public void loadUserInfo() {
        ((UserInfoPresenter) mPresenter).loadAuthor();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // The presenter's cache is cleared only if a presenter was created.
        if(mPresenter != null){
            ((UserInfoPresenter) mPresenter).clearCache();
        }
    }

    public void showUserInfo(AuthorInfoRsp authorInfoRsp) {
        nickNameView.setText(authorInfoRsp.getNickName());
        focusView.setText(StringUtil.formatLargeNum(authorInfoRsp.getFocus_count()));
        followersView.setText(StringUtil.formatLargeNum(authorInfoRsp.getFollowers_count()));
        flowersView.setText(StringUtil.formatLargeNum(authorInfoRsp.getUserFlowerCount()));
        worksView.setText(StringUtil.formatLargeNum(authorInfoRsp.getVideoCount()));
        // Kept as an int for the flower dialog text.
        flowerCount = (int) authorInfoRsp.getUserFlowerCount();
        // An empty location hides the text and the icon with INVISIBLE, so both keep their space
        // in the layout.
        if (TextUtils.isEmpty(authorInfoRsp.getLocation())) {
            locationView.setVisibility(View.INVISIBLE);
            locationIconView.setVisibility(View.INVISIBLE);
        } else {
            locationView.setVisibility(View.VISIBLE);
            locationIconView.setVisibility(View.VISIBLE);
            locationView.setText(authorInfoRsp.getLocation());
        }
        loadAvatar(authorInfoRsp.getUserIcon());
        // When nested, the parent must be a UserFragment; it receives the whole response for its
        // nickname.
        if (getParentFragment() != null) {
            ((UserFragment) getParentFragment()).setNickname(authorInfoRsp);
        }
        // Persists the nickname and icon through UserInfoManager, using the activity as context.
        syncUserInfoToPrefs(authorInfoRsp);
    }

    private void syncUserInfoToPrefs(AuthorInfoRsp authorInfoRsp){
        UserInfoManager.setNickName(getActivity(), authorInfoRsp.getNickName());
        UserInfoManager.setUserIcon(getActivity(), authorInfoRsp.getUserIcon());
    }

    private void loadAvatar(String imageUrl) {
        // Loading is skipped once the fragment is detached, since ImageLoader2 is given the
        // activity; default_avatar_unlogineds is passed along with the URL.
        if (getActivity() != null) {
            ImageLoader2.loadCircleImageInContext(getActivity(), imageUrl, R.drawable.default_avatar_unlogineds, avatarView);
        }
    }

    protected UserInfoPresenter newPresenter() {
        return new UserInfoPresenter();
    }

    public void noop(){}

    @Override
    public void onClick(@NonNull View v) {
        switch (v.getId()) {
            case R.id.edit:
                openAccountCenter();
                break;
            // Shows the flower text with only a confirm button. Both listener methods are empty,
            // so confirming adds nothing beyond the dialog's own handling. The event is logged
            // after the dialog is requested.
            case R.id.flowers_container:
                DialogHelper.newOptions()
                        .setContent(buildFlowerText())
                        .setCancelVisibility(View.GONE)
                        .setConfirmText("确认")
                        .show(new AlertDialogHelper.AlertListener() {
                            @Override
                            public void onCancelClick(View view, DialogFragment fragment) {
                            }

                            @Override
                            public void onConfirmClick(View view, DialogFragment fragment) {
                            }
                        }).showDialog(getChildFragmentManager());

                EventLogger.getInstance().logEvent(AuthorPageEvent.receiveFlower());
                break;
            case R.id.followers_container:
                //跳转粉丝列表
                Intent followersIntent = new Intent(getActivity(), UserMsgActivity.class);
                followersIntent.putExtra("isStoredList", true);
                followersIntent.putExtra("uid", UserInfoManager.getUserId(getActivity()));
                followersIntent.putExtra("focusuid", UserInfoManager.getUserId(getActivity()));
                followersIntent.putExtra("source", "follow");
                followersIntent.putExtra("from", "left_bar");
                startActivity(followersIntent);

                EventLogger.getInstance().logEvent(AuthorPageEvent.follow());
                break;
            case R.id.focus_container:
                //跳转关注列表
                Intent focusIntent = new Intent(getActivity(), UserMsgActivity.class);
                focusIntent.putExtra("isStoredList", true);
                focusIntent.putExtra("uid", UserInfoManager.getUserId(getActivity()));
                focusIntent.putExtra("focusuid", UserInfoManager.getUserId(getActivity()));
                focusIntent.putExtra("source", "focus");
                focusIntent.putExtra("from", "left_bar");
                startActivity(focusIntent);

                EventLogger.getInstance().logEvent(AuthorPageEvent.fan());
                break;
            case R.id.works_container:
                // Works only records the event; no screen opens.
                EventLogger.getInstance().logEvent(AuthorPageEvent.work());
                break;

            case android.support.v4.R.id.icon://打开个人主页
                loadUserInfoById();
                EventLogger.getInstance().logEvent(AuthorPageEvent.ofMyself());
                break;
        }
    }

    private String buildFlowerText() {
        String tip;
        // 12 flowers give 我总共收到%s朵鲜花 with 12 passed through StringUtil.formatLargeNum; 0 or the
        // initial -1 give 你暂未收到鲜花哦.
        if (flowerCount > 0) {
            tip = String.format("我总共收到%s朵鲜花", StringUtil.formatLargeNum(flowerCount));
        } else {
            tip = "你暂未收到鲜花哦";
        }
        return tip;
    }

    /**
     * 处理 AccountCenterActivity 返回的结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1023 matches the request code used by openAccountCenter. data is null when the activity
        // returns no intent; the exception this raises is caught and the views stay as they were.
        // If at least one extra is non-empty, both values are applied as returned.
        if (requestCode == 1023) {
            try {
                String nickname = data.getStringExtra("nick_name");
                String icon = data.getStringExtra("icon_url");
                if (TextUtils.isEmpty(nickname) && TextUtils.isEmpty(icon)) {
                    return;
                }
                nickNameView.setText(nickname);
                loadAvatar(icon);
            } catch (Exception ignored) {

            }
        }
    }

    public void loadUserInfoById() {
        // Needs a stored user id that Long.valueOf can parse: an empty id does nothing, and a
        // non-numeric one throws NumberFormatException.
        if (!TextUtils.isEmpty(UserInfoManager.getUserId(getActivity()))){
            ((UserInfoPresenter) mPresenter).openProfile(Long.valueOf(UserInfoManager.getUserId(getActivity())));
        }
    }

    private void openAccountCenter() {
        Intent intent = new Intent(getActivity(), AccountCenterActivity.class);
        // 1023 ties this launch to the branch in onActivityResult that applies the returned
        // nickname and icon.
        startActivityForResult(intent, 1023);
    }
}
