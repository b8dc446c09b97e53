/*
 * Hosts the profile web page and runs a native avatar-change flow for it. The popup opens either
 * from the page's edit_user_icon action or 2 seconds after each resume. Choice 0 requests storage
 * permissions; choice 1 requests camera plus storage. Once permission is granted, a PicturePicker
 * launches with request code 3001 for camera or 3000 otherwise, and onActivityResult feeds it the
 * result. The picked file is uploaded, the returned icon_url is stored and sent back to the page,
 * and an EmptyEvent is posted. Any failure is reported to the page with code -1.
 */
package com.lorvidor.lazymelon;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.PopupWindow;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.eventbus.EmptyEvent;
import com.lorvidor.lazymelon.jsbridge.action.JsActionHandler;
import com.lorvidor.lazymelon.jsbridge.base.BaseWebActivity;
import com.lorvidor.lazymelon.jsbridge.callback.Callback2;
import com.lorvidor.lazymelon.jsbridge.callback.WebViewBridge;
import com.lorvidor.lazymelon.uikit.dialog.AlertDialogHelper;
import com.lorvidor.lazymelon.uikit.dialog.DialogFragment;
import com.lorvidor.lazymelon.uikit.dialog.DialogHelper;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.AppInfoUtils;
import com.lorvidor.lazymelon.util.FileUploader;
import com.zalretor.android.foundation.speedy.CodeThrowable;
import com.zalretor.android.jarvis.R;
import com.zalretor.login.base.LoginKey;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

@Route(path = "/act/editUserProfile")
public class EditUserProfileActivity extends BaseWebActivity implements PickPicturePopup.PickListener,
        PicturePicker.FileCallback {

    private static final String TAG = "EditUserProfileActivity";

    /**
     * Non-null only while the popup is showing. It is cleared on dismiss, which keeps a second
     * popup from opening on top.
     */
    private PickPicturePopup picturePopup;
    /**
     * The most recently launched picker. It is the only receiver of activity results.
     */
    private PicturePicker photoPicker;

    /**
     * All delayed tasks on this handler are cleared in onDestroy.
     */
    private Handler handler = new Handler();

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume schedules the popup after 2000 ms. The guard in showPickerPopup keeps this
        // from stacking popups when one is already open.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showPickerPopup();
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending popup and login task, so none of them runs on a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_web;
    }

    @Override
    protected void loadPageStart() {

    }

    @Override
    protected void loadDataError() {

    }

    @Override
    public int getCommonAudioResId() {
        return 0;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void userLogined() {

    }

    @Override
    protected void userUnLogin() {

    }

    @Override
    protected LoginKey initLoginCallback() {
        return new LoginKey() {
            @Override
            public void onLoginSuccess() {
                super.onLoginSuccess();
                // After a successful login, onLoginFinished runs 200 ms later through the same
                // handler.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onLoginFinished();
                    }
                }, 200);
            }
        };
    }

    @Override
    protected String initLoginFrom() {
        return null;
    }

    @Override
    protected JsActionHandler initSelfAction() {
        return new JsActionHandler() {
            @Override
            public boolean chain(Activity activity, JSONObject params, String action,
                    Callback2<String> responseCallback, String loginFrom,
                    LoginKey loginKey, WebViewBridge webViewBridge) throws JSONException {
                // 更换头像
                if ("edit_user_icon".equals(action)) {
                    showAvatarPicker();
                }
                // Returns false for every action, including edit_user_icon after the picker has
                // been shown.
                return false;
            }
        };
    }

    private void showAvatarPicker() {
        showPickerPopup();
    }

    private void showPickerPopup() {
        if (picturePopup != null) {
            return;
        }
        picturePopup = new PickPicturePopup(this);
        picturePopup.show();
        picturePopup.setListener(this);
        picturePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Resetting the field on dismiss lets the next resume or JS action open a fresh
                // popup.
                picturePopup = null;
            }
        });
    }

    private void onLoginFinished() {
    }

    private void logDebug(String msg) {
    }

    /**
     * Builds {action, code, msg, data:{iconUrl}} and passes it to the page's response function.
     * With a null iconUrl, org.json drops the key, so failure replies carry an empty data object.
     */
    private void sendResultToJs(int code, String msg, String iconUrl) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "edit_user_icon");
            jsonObject.put("code", code);
            jsonObject.put("msg", msg);
            JSONObject iconDataJson = new JSONObject();
            iconDataJson.put("iconUrl", iconUrl);
            jsonObject.put("data", iconDataJson);
            mWebView.callJs("response", new Object[]{jsonObject});
        } catch (Exception e) {

        }
    }

    @Override
    public void onPicked(int what) {
        // Case 0 asks for storage permissions only, case 1 for camera plus storage, and any other
        // value does nothing.
        switch (what) {
            case 0:
                requestPermissionsWithRationale(new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        },
                        getString(R.string.permission_write_storage_describe),
                        getString(R.string.permission_account_hint_title));
                break;
            case 1:
                requestPermissionsWithRationale(new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        },
                        getString(R.string.permission_open_camera_describe),
                        getString(R.string.permission_account_camera_title));
                break;
            default:
        }
    }

    private void requestPermissionsWithRationale(String[] permissions, String rationale, String
            title) {
        if (permissions == null || permissions.length <= 0) {
            return;
        }
        // Both callbacks receive the original permission array, so openPicker can tell which
        // choice was made from its first entry.
        AndPermission.with(this)
                .runtime()
                .permission(permissions)
                .onDenied(deniedList -> onPermissionDenied(permissions, deniedList))
                .onGranted(grantedList -> onPermissionGranted(permissions, grantedList))
                .start();
    }

    private void onPermissionDenied(String[] permissions, List<String> permissionsList) {
        // The settings dialog appears only if a denial is permanent. An ordinary denial just
        // leaves the popup's choice unfulfilled.
        if (AndPermission.hasAlwaysDeniedPermission(this,
                permissionsList)) {
            showPermissionSettingsDialog();
        }
    }

    private void onPermissionGranted(String[] permissions, List<String> permissionsList) {
        // The picker opens only when the granted list is non-empty.
        if (!permissionsList.isEmpty()) {
            openPicker(permissions);
        }
    }

    private void openPicker(String[] permissions) {
        // The camera request lists CAMERA first, which leads to request code 3001. The
        // storage-only request starts with WRITE_EXTERNAL_STORAGE and falls through to 3000.
        switch (permissions[0]) {
            case Manifest.permission.CAMERA:
                photoPicker = PicturePicker.builder(this).setTempName("user")
                        .setRequestCode(3001)
                        .setCallback(this)
                        .build()
                        .launch();
                break;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
            default:
                photoPicker = PicturePicker.builder(this).setTempName("user")
                        .setRequestCode(3000)
                        .setCallback(this)
                        .build()
                        .launch();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are dropped until a picker has been launched. After that, each result goes to
        // the last one.
        if (photoPicker != null) {
            photoPicker.onActivityResult(requestCode, resultCode, data);
        }
    }
    @Override
    public void onResult(File photo) {
        logDebug("onPicturePicked " + photo.getAbsolutePath());
        FileUploader.uploadFileOrIcon(photo, "icon", "{}", false, uploadCallback);
    }

    private FileUploader.UploadCallback uploadCallback = new FileUploader.UploadCallback() {
        @Override
        public void onProgress(long totalBytes, long currentBytes, boolean done) {

        }

        @Override
        public void onResponse(Call<ResponseBody> call, String s) {
            try {
                // If the body has no icon_url, getString throws. The catch sends that to
                // onFailure, so the page gets code -1 instead of a success.
                JSONObject jsonObject = new JSONObject(s);
                String iconUrl = jsonObject.getString("icon_url");
                UserInfoManager.setUserIcon(getApplicationContext(), iconUrl);
                iconUrl = jsonObject.getString("icon_url");
                sendResultToJs(0, "ok", iconUrl);

                Toaster.show(getApplicationContext(), "头像修改成功");

                // EmptyEvent is posted to tell other subscribers that the user's icon has changed.
                EventBus.getDefault().post(new EmptyEvent());
            } catch (Exception e) {
                onFailure(call, e);
            }

        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            sendResultToJs(-1, "网络异常，请重新上传头像", null);
            // A CodeThrowable's own message is shown as is; every other failure shows the generic
            // network message.
            if (t instanceof CodeThrowable) {
                Toaster.show(getApplicationContext(), t.getMessage());
            } else {
                Toaster.show(getApplicationContext(), "网络异常，请重新上传头像");
            }
        }
    };


    private void showPermissionSettingsDialog() {
        DialogHelper
                .createAlert("权限申请",
                        "在设置-应用-" + AppInfoUtils.getAppName(this) + "-权限中\n" +
                                "开启相机权限 和 存储空间权限", "取消", "去开启")
                .show(new AlertDialogHelper.AlertListener() {

                    @Override
                    public void onConfirmClick(View v, DialogFragment dlgFragment) {
                        // Opens this app's system details screen. The resolveActivity check skips
                        // startActivity when no activity can handle the intent.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onCancelClick(View v, DialogFragment dlgFragment) {

                    }
                })
                .showDialog(getSupportFragmentManager());
    }


}
