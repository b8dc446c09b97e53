/*
 * Shows a user's profile as a web page: initData parses a uid from the launching intent,
 * loadAuthorInfo fetches that author's info through the Pip client, and loadProfileWeb turns the
 * result into a long query-string URL for the web view. Bridge actions sent back by the page go
 * through the handler from initSelfAction, which can open account settings, answer a userInfo
 * request from the cached authorInfo, start an avatar edit, store a new nickname or open a flower
 * list. An avatar edit runs popup, runtime permission request, image picker, JPEG re-encode,
 * upload and then a JS response. A static field tracks the latest instance and finishes the
 * previous one when a new one is created.
 */
package com.lorvidor.lazymelon;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.lorvidor.lazymelon.activity.CampaignActivity;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.commonlib.FileUtils;
import com.lorvidor.lazymelon.commonlib.IoUtils;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.eventbus.EmptyEvent;
import com.lorvidor.lazymelon.jsbridge.base.BaseWebActivity;
import com.lorvidor.lazymelon.jsbridge.action.JsActionHandler;
import com.lorvidor.lazymelon.jsbridge.callback.Callback2;
import com.lorvidor.lazymelon.jsbridge.callback.WebViewBridge;
import com.lorvidor.lazymelon.jsbridge.config.JsConfig;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.network.AuthorInfo.AuthorInfoReq;
import com.lorvidor.lazymelon.pip.Pip;
import com.lorvidor.lazymelon.uikit.dialog.AlertDialogHelper;
import com.lorvidor.lazymelon.uikit.dialog.DialogFragment;
import com.lorvidor.lazymelon.uikit.dialog.DialogHelper;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.AppInfoUtils;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.FileUploader;
import com.lorvidor.lazymelon.util.PackageChecker;
import com.lorvidor.lazymelon.util.pick.ImagePicker;
import com.zalretor.android.foundation.speedy.CodeThrowable;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.core.base.param.feed.AuthorInfoRsp;
import com.zalretor.login.base.LoginKey;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.List;
import java.util.UUID;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

@Route(path = "/act/userprofile")
public class UserProfileActivity extends BaseWebActivity implements PickPicturePopup.PickListener {



    /**
     * The uid is stored as a string because initData reads it with getStringExtra and parses it
     * back, and NEW_TASK lets callers pass a non-Activity context.
     */
    public static void start(Context context, long uid) {
        Intent intent = new Intent(context, UserProfileActivity.class);
        intent.putExtra("uid", String.valueOf(uid));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Stays null until loadAuthorInfo's response arrives, so getUid and the URL building depend on
     * that response having been received.
     */
    private AuthorInfoRsp authorInfo;

    /**
     * Passed to startActivityForResult for the account center, while onActivityResult only
     * forwards to super.
     */
    int requestCode = 2001;

    /**
     * Rewritten on each compressIcon call with a new UUID-based file name, so earlier icon files
     * are not overwritten.
     */
    private String iconPath;

    /**
     * Non-null only while the popup is showing; the dismiss listener resets it so
     * showIconEditPopup can open a new one.
     */
    private PickPicturePopup iconPopup;
    private boolean isSelf = false;

    /**
     * Appended as the last query value of the profile URL, replaced by the "profile_type" extra
     * when that extra is non-empty.
     */
    private String profileType = "profile";


    /**
     * Holds the most recently created instance so that opening another profile closes the one
     * before it.
     */
    public static UserProfileActivity current;

    public static void setCurrent(UserProfileActivity activity) {
        // Finishes the earlier instance before replacing it, so at most one registered profile
        // page stays in the back stack.
        if (current != null) current.finish();
        current = activity;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCurrent(this);
    }

    @Override
    protected void initData() {
        String type = getIntent().getStringExtra("profile_type");
        if(!TextUtils.isEmpty(type)){
            profileType = type;
        }
        // A missing extra gives null, and Long.parseLong(null) throws NumberFormatException, so a
        // missing or non-numeric uid ends in the toast and finish below.
        String uid = getIntent().getStringExtra("uid");
        try{
            long uidLong = Long.parseLong(uid);
            loadAuthorInfo(uidLong);
        }catch (Exception e){
            showToast("用户信息错误～");
            finish();
        }
    }

    @Override
    public int getCommonAudioResId() {
        return R.id.comment_audio_root;
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_web;
    }

    @Override
    protected void loadPageStart() {

    }

    @Override
    protected String initLoginFrom() {
        return EMConstant.LoginPageSource.focus.toString();
    }

    @Override
    protected LoginKey initLoginCallback() {
        return new LoginKey() {
            @Override
            public void onLoginSuccess() {
                super.onLoginSuccess();
                Log.d("LM", "登录成功------");
                // After a login the page is rebuilt after a 200 ms delay, and the rebuilt URL then
                // carries the logged-in user's id from UserInfoManager.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadProfileWeb();
                    }
                }, 200);
            }
        };
    }

    @Override
    protected void userLogined() {
    }

    @Override
    protected void userUnLogin() {
    }

    @Override
    protected void loadDataError() {
        finish();
    }

    @Override
    protected JsActionHandler initSelfAction() {
        return new JsActionHandler() {
            // Returning true marks the bridge action as handled, but several branches below act
            // and still fall through to return false.
            @Override
            public boolean chain(
                Activity activity,
                JSONObject actionObject,
                String schemaHost,
                Callback2<String> completion,
                String currentUrl,
                LoginKey loginKey,
                WebViewBridge bridge) throws JSONException {
                String url = actionObject.optString("url");
                if (!TextUtils.isEmpty(url)) {
                    // Drops the first slash so "/edit_user_icon" matches as "edit_user_icon";
                    // because replaceFirst takes a regex, a slash in the middle is removed too
                    // when the string has no leading one.
                    String action = url.replaceFirst("/", "");
                    if (action.equals(JsConfig.ActionNames.goSetting)) {
                        openAccountCenter();
                        return true;
                    } else if (action.equals(JsConfig.ActionNames.userInfo)) {
                        JSONObject response = new JSONObject();
                        try {
                            JSONObject res = new JSONObject();
                            // With no author info yet, nothing is sent to the page, but the action
                            // is still reported as handled.
                            if(authorInfo != null){
                                res.put("favoriteNum", authorInfo.getUser_favorite_count());
                                res.put("focusNum", authorInfo.getFocus_count());
                                res.put("fansNum", authorInfo.getFollowers_count());
                                res.put("newFollowsNum", authorInfo.getNew_followers_count());
                                res.put("isFollow", authorInfo.getIs_follow());
                                res.put("is_alived", authorInfo.getIs_alived());
                                res.put("user_flower_count", authorInfo.getUserFlowerCount());
                                res.put("city", authorInfo.getLocation());

                                response.put("action", "request");
                                response.put("url", url);
                                response.put("code", "A0000");
                                response.put("msg", "ok");
                                response.put("data", res);

                                // Answers the page's request in the same action/url/code/msg/data
                                // envelope that sendIconEditResult uses, with "A0000" meaning
                                // success.
                                mWebView.callJs("response", new Object[]{response});
                            }
                            return true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return false;
                    } else if("edit_user_icon".equals(action)){
                        showIconEditPopup();
                    } else if ("user_info_changed".equals(action)) {
                        // Only a non-empty nick_name inside a "data" object updates the stored
                        // nickname; anything else returns false and changes nothing.
                        JSONObject data = actionObject.optJSONObject("data");
                        if (data == null) {
                            return false;
                        }
                        String nickName = data.optString("nick_name", "");
                        if (TextUtils.isEmpty(nickName)) {
                            return false;
                        }
                        UserInfoManager.setNickName(UserProfileActivity.this, nickName);
                    } else if ("go_to_flower_list".equals(action)) {
                        openFlowerList();
                    }
                }
                return false;
            }
        };
    }

    private void openFlowerList() {
        String url;
        if (PackageChecker.isJarvis()) {
            url = "http://h5.webhost.example/flower-ranking/ranking/?status_bar_height=%d&vapp=%d&uid=%s";
        } else {
            url = "http://h5.webhost.example/flowerlist/?status_bar_height=%d&vapp=%d&uid=%s";
        }
        // Fills the three placeholders with the status bar height in dp, the app version code and
        // the logged-in user's id (not the viewed profile's), for example 24, 120 and "1001".
        String format = String.format(url,
            DensityUtil.dpFromPx(this, DensityUtil.statusBarHeight(this)),
            MainApplication.getInstance().getVersionCode(),
            UserInfoManager.getUserId(this));
        CampaignActivity.start(format, EMConstant.LoginPageSource.mine);
    }

    private void loadProfileWeb() {
        Log.d("LM", "登录成功----authorInfoRsp --" + authorInfo);
        // A missing nickname or icon is treated like a failed load: the loading dialog is closed
        // and the page finishes, because both values go into the URL.
        if(authorInfo == null || TextUtils.isEmpty(authorInfo.getNickName()) || TextUtils.isEmpty(authorInfo.getUserIcon())){
            Toaster.show("用户信息错误～");
            dismissDialog();
            finish();
            return;
        }
        //进入的主页是自己的，userSettings的值为1
        if(String.valueOf(authorInfo.getUid()).equals(UserInfoManager.getUserId(this))){
            isSelf = true;
        } else {
            isSelf = false;
        }
        // The format has thirteen placeholders, and the arguments below must stay in the same
        // order and count, or String.format fails or fills the wrong fields.
        String urlFormat = getWebUrl("profileGC5.0",
            "webhost.example/profileGC5.0/",
            "?nick_name=%s&user_icon=%s&is_follow=%d&add_time=%d&video_count=%d&follow_category_count=%d&status_bar_height=%d&userSettings=%d&is_original=%d&vapp=%d&user_role=%d&time=%s&" +
                "profile_type=%s&brand=v82");

        // Nickname and icon URL are URL-encoded so characters such as "&" or spaces cannot break
        // the query string; a time value in milliseconds is also appended.
        String url = String.format(urlFormat, URLEncoder.encode(authorInfo.getNickName()),
            URLEncoder.encode(authorInfo.getUserIcon()),
            authorInfo.getIs_follow(),
            authorInfo.getAddTime(),
            authorInfo.getVideoCount(),
            authorInfo.getFollowCategoryCount(),
            DensityUtil.dpFromPx(this, getStatusBarHeight()), isSelf ? 1 : 0, authorInfo.getIs_original(), MainApplication.getInstance().getVersionCode(), authorInfo.getUser_role(), System.currentTimeMillis() + "", profileType);
        // uid is always the viewer and focusuid the profile owner; on one's own profile both are
        // the same, for example "&uid=1001&focusuid=1001".
        if (String.valueOf(authorInfo.getUid()).equals(UserInfoManager.getUserId(this))) {
            url += String.format("&uid=%s&focusuid=%s", String.valueOf(authorInfo.getUid()), String.valueOf(authorInfo.getUid()));
        } else {
            url += String.format("&uid=%s&focusuid=%s", UserInfoManager.getUserId(this), String.valueOf(authorInfo.getUid()));
        }
        if (mWebView != null) {
            mWebView.loadUrl(url);
        }
    }

    private void openAccountCenter() {
        Intent i = new Intent(this, AccountCenterActivity.class);
        startActivityForResult(i, requestCode);
    }

    public long getUid() {
        // Throws a NullPointerException if called before the author info has loaded or when the
        // response carried no data.
        return authorInfo.getUid();
    }

    @Override
    protected void onDestroy() {
        // Clearing before super.onDestroy is guarded by identity, so an older instance finished by
        // setCurrent cannot clear the newer one that replaced it.
        clearCurrent();
        super.onDestroy();
    }

    public void clearCurrent() {
        if (this == current) {
            current = null;
        }
    }

    private void showIconEditPopup(){
        // Ignores repeated edit_user_icon actions while a popup is already open.
        if(iconPopup != null){
            return;
        }
        iconPopup = new PickPicturePopup(this);
        iconPopup.show();
        // The popup reports the chosen source through onPicked, where 0 means gallery and 1 means
        // camera.
        iconPopup.setListener(this);
        iconPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iconPopup = null;
            }
        });
    }

    private FileUploader.UploadCallback avatarUploadCallback = new FileUploader.UploadCallback() {
        @Override
        public void onProgress(long current, long total, boolean done) {
        }

        @Override
        public void onResponse(Call<ResponseBody> call, String response) {
            try {
                // A body that isn't JSON or has no icon_url throws, which lands in the catch and
                // reports failure to the page; the stored icon is updated only when icon_url is
                // present.
                JSONObject object = new JSONObject(response);
                UserInfoManager.setUserIcon(getApplicationContext(), object.getString("icon_url"));
                String iconUrl = object.getString("icon_url");
                sendIconEditResult("A0000", "ok", iconUrl);
                showToast("头像修改成功");
                // Posts an EmptyEvent after a successful avatar change.
                EventBus.getDefault().post(new EmptyEvent());
            } catch (Exception e) {
                sendIconEditResult("A0001", "网络异常，请重新上传头像", null);
                showToast("网络异常，请重新上传头像");
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable e) {
            sendIconEditResult("A0001", "网络异常，请重新上传头像", null);
            // A CodeThrowable's own message is shown to the user; any other failure shows the
            // generic network message.
            if (e instanceof CodeThrowable) {
                showToast(e.getMessage());
            } else {
                showToast("网络异常，请重新上传头像");
            }
        }
    };

    /**
     * On failure newIcon is null, and putting null into a JSONObject removes the key, so the page
     * receives an empty data object.
     */
    private void sendIconEditResult(String code, String msg, String newIcon) {
        JSONObject response = new JSONObject();
        try {
            response.put("action", "edit_user_icon");
            response.put("code", code);
            response.put("msg", msg);
            JSONObject data = new JSONObject();
            data.put("iconUrl", newIcon);
            response.put("data", data);
            // JSON errors and failures of the JS call are swallowed, so the page may get no answer
            // at all.
            mWebView.callJs("response", new Object[]{response});
        } catch (Exception e) {
        }
    }

    @Override
    public void onPicked(int type) {
        // Any type other than 0 or 1 is ignored.
        switch (type) {
            case 0: {
                // 相册
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    getString(R.string.permission_write_storage_describe),
                    getString(R.string.permission_account_hint_title));
                break;

            }
            case 1: {
                // 相机
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    getString(R.string.permission_open_camera_describe),
                    getString(R.string.permission_account_camera_title));
                break;
            }
        }

    }

    private void requestPermissions(String[] permissions, String message, String title) {
        // A null or empty permission list returns without prompting, so no picker opens.
        if(permissions==null || permissions.length<=0) return;
        AndPermission.with(this)
            .runtime()
            .permission(permissions)
            .onDenied(listener -> {
                onPermissionDenied(permissions, listener);
            })
            .onGranted(listener -> {
                onPermissionGranted(permissions, listener);
            })
            .start();
    }

    private void onPermissionDenied(String[] permissions, List<String> listener) {
        // The explanation dialog appears only when a denied permission was refused with "don't ask
        // again"; an ordinary denial ends silently.
        boolean hasPermissionDenied = AndPermission.hasAlwaysDeniedPermission(this, listener);
        if (hasPermissionDenied) {
            showPermissionDeniedDialog();
        }
    }

    private void onPermissionGranted(String[] permissions, List<String> listener) {
        // The list holds the granted permissions, and the picker opens only when it has at least
        // one entry.
        if (!listener.isEmpty()) {
            openImagePicker(permissions);
        }
    }

    private void openImagePicker(String[] permissions) {
        ImagePicker picker = ImagePicker.from(this)
            .setCallback(new ImagePicker.ResultCallback() {
                @Override
                public void onResult(int resultType, File resultFile) {
                    // Cancelling exits without a message, while a picker failure or a failed
                    // re-encode shows the retry toast and uploads nothing.
                    if (resultType == ImagePicker.RESULT_CANCELED) {
                        return;
                    }
                    if (resultType == ImagePicker.RESULT_FAILURE) {
                        Toaster.show(UserProfileActivity.this, "修改失败，请重试");
                        return;
                    }
                    File file = compressIcon(resultFile);
                    if (file == null || !file.exists()) {
                        Toaster.show(UserProfileActivity.this, "修改失败，请重试");
                        return;
                    }
                    // The upload result arrives asynchronously in avatarUploadCallback, so the
                    // analytics event below is sent as soon as the upload starts, whatever its
                    // outcome.
                    FileUploader.uploadFileOrIcon(file,
                        "icon",
                        "{}",
                        false,
                        avatarUploadCallback);
                    LogReporter.getInstance().reportEvent(MainApplication.getInstance(),
                        "avatar_edit_confirm",
                        "");
                }
            });
        if (Manifest.permission.CAMERA.equals(permissions[0])) {
            picker.useCamera(true);
        } else {
            picker.useGallery(true);
        }
        picker.start();
    }
    /**
     * Decodes the picked image into a full bitmap and writes it again as JPEG at quality 95 into
     * the usericon directory; the output file is opened before decoding.
     */
    private File compressIcon(File file) {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(file);
            iconPath = FileUtils.getStoneDir("usericon").getAbsolutePath() + File.separator + "uhh_" + UUID.randomUUID().toString() + ".jpg";
            outputStream = new FileOutputStream(iconPath);
            // decodeStream returns null for data it cannot decode, so the compress call then
            // throws, the catch logs it, and the method returns null.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, outputStream);
            bitmap.recycle();
            return new File(iconPath);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Both streams are closed on success and failure alike, and a stream that is still
            // null is passed along unopened.
            IoUtils.closeQuietly(inputStream);
            IoUtils.closeQuietly(outputStream);
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showPermissionDeniedDialog() {
        // Lists both camera and storage permissions in the message, whichever source was chosen,
        // because the same dialog serves both paths.
        DialogHelper.createAlert("权限申请",
            "在设置-应用-" + AppInfoUtils.getAppName(this) + "-权限中\n开启相机权限 和 存储空间权限",
            "取消",
            "去开启")
            .show(new AlertDialogHelper.AlertListener() {
                @Override
                public void onConfirmClick(View view, DialogFragment dialog) {
                    Intent appDetailSettingIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    appDetailSettingIntent.setData(Uri.fromParts("package", getPackageName(), null));
                    // Opens the app's settings page only when some activity can handle the intent,
                    // so startActivity never gets an unresolvable intent.
                    if (appDetailSettingIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(appDetailSettingIntent);
                    }
                }

                @Override
                public void onCancelClick(View view, DialogFragment dialog) {

                }
            })
            .showDialog(getSupportFragmentManager());
    }

    /****************
     * api layer 部分
     *********************/

    public void loadAuthorInfo(long uid) {
        // The loading dialog shown here is closed by the error path or by loadProfileWeb's failure
        // branch.
        showLoadingDialog();
        AuthorInfoReq body = new AuthorInfoReq(uid);
        // Gson serializes the request object into a JSON string, which getAuthorInfo sends as the
        // body.
        String reqBody = new Gson().toJson(body);
        Pip pip = MainApplication.getInstance().getPipClient();
        pip.asyncRequest(
            pip.getApi().getAuthorInfo(reqBody),
            new RspCall<RealRsp<AuthorInfoRsp>>(AuthorInfoRsp.class) {
                @Override public void onReturn(RealRsp<AuthorInfoRsp> resp) {
                    // A response without data leaves authorInfo null, and loadProfileWeb then
                    // shows an error and finishes.
                    authorInfo = resp.data;
                    loadProfileWeb();
                }

                @Override
                public void onError(Throwable t) {
                    dismissDialog();
                    // Any network or parsing error ends the same way as a bad uid: toast, then
                    // finish.
                    showToast("用户信息错误～");
                    finish();
                }
            }
        );
    }

}
