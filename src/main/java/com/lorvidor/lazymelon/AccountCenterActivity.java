/*
 * Lets a signed-in user view and edit their profile: nickname, gender and avatar, plus either a
 * masked phone number or a bound WeChat name. onResume fills the views from UserInfoManager. A
 * single touch listener on the editable rows opens dialogs, and their buttons either send JSON
 * requests through the Pip API or start avatar capture. Avatar images come from ImagePicker after
 * a permission request, or from the system crop activity via onActivityResult. They are re-encoded
 * to PNG under the usericon directory and uploaded with FileUploader, whose callback stores the
 * returned icon_url. Successful nickname and avatar changes are kept in nickName and iconUrl,
 * which setResultIntent hands back to the caller on each back path.
 */
package com.lorvidor.lazymelon;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.lorvidor.lazymelon.commonlib.AuthorLayout;
import com.lorvidor.lazymelon.commonlib.FileUtils;
import com.lorvidor.lazymelon.commonlib.IoUtils;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.eventbus.EmptyEvent;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.network.user.ChangeNickReq;
import com.zalretor.login.base.ChangeSexReq;
import com.lorvidor.lazymelon.pip.Pip;
import com.lorvidor.lazymelon.uikit.app.BaseActivity;
import com.lorvidor.lazymelon.uikit.dialog.DialogFragment;
import com.lorvidor.lazymelon.uikit.dialog.SimpleDialog;
import com.lorvidor.lazymelon.uikit.dialog.ViewConverter;
import com.lorvidor.lazymelon.uikit.dialog.ViewHolder;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.FileUploader;
import com.lorvidor.lazymelon.util.PermissionUtil;
import com.lorvidor.lazymelon.util.pick.ImagePicker;
import com.zalretor.android.foundation.speedy.CodeThrowable;
import com.zalretor.android.foundation.speedy.okhttp.BaseRsp;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.util.AndroidUtil;
import com.zalretor.login.LoginManager2;
import com.zalretor.login.base.LoginKey;
import com.zalretor.login.listener.LoginListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;

@Route(path = "/act/accountCenterActivity")
public class AccountCenterActivity extends BaseActivity {

    /**
     * Full-window overlay of half-transparent black, added in initViews and left GONE there.
     */
    private View maskView;
    private TextView titleView;
    private TextView phoneView;
    private TextView userNickView;
    private TextView sexView;
    private RelativeLayout headLayout;
    private RelativeLayout nickLayout;

    /**
     * API client from MainApplication, used by both submitNickname and submitSex.
     */
    private Pip pip;

    private LinearLayout.LayoutParams fullScreenParams;
    private static final String storageRootPath =  "file:///" + Environment.getExternalStorageDirectory().
            getPath();
    /**
     * Target that the crop activity writes its 200x200 result to, and the source saveCroppedAvatar
     * reads after request code 2 returns.
     */
    private Uri albumUri = Uri.parse(storageRootPath + "/tempAlbum.jpg");
    /**
     * Image location read by the request-code-0 branch of onActivityResult before cropping.
     */
    private Uri cameraUri = Uri.parse(storageRootPath + "/tempCamera.jpg");

    /**
     * Overwritten by each saveCroppedAvatar or compressToPng call with the path of the newest PNG.
     */
    private String iconPath;
    private RelativeLayout logoutLayout;
    private ImageView backView;

    private TextView wechatView;
    private AuthorLayout authorLayout;
    private RelativeLayout wechatLayout;
    private RelativeLayout phoneLayout;
    private Long lastTime = 0L;
    /**
     * Nickname typed in the dialog; submitNickname's success callback reads this field when the
     * response arrives, not a copy taken at send time.
     */
    private String pendingNick;
    private int pendingSex = 0;
    /**
     * Last phone read in refreshUserInfo; when empty, the account is shown by its bound WeChat
     * name instead.
     */
    private String phone;

    String iconUrl;   // 通过 setResult 回传给调用方
    String nickName;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_center);
        // The Pip client must be set before any submit call, since both profile requests go
        // through it.
        pip = MainApplication.getInstance().getPipClient();

        initViews();

        permissionUtil = new PermissionUtil();
    }

    /**
     * Binds views, routes the head, sex, nick and logout rows to touchListener and adds the hidden
     * mask over the window. When no user is logged in, it also starts LoginManager2's login flow.
     */
    private void initViews() {

        fullScreenParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        maskView = new View(this);
        backView = (ImageView) findViewById(R.id.layout_back);
        titleView = (TextView) findViewById(R.id.account_center_tv_title);
        AndroidUtil.setTouchDelegate(backView, 100);
        // Alpha 128 of 255 gives roughly 50% black.
        maskView.setBackgroundColor(Color.argb(128, 0, 0, 0));
        maskView.setVisibility(View.GONE);
        // addContentView stacks the mask over the layout with MATCH_PARENT both ways, so once
        // visible it covers the whole content area.
        getWindow().addContentView(maskView, fullScreenParams);
        headLayout = (RelativeLayout) findViewById(R.id.layout_edit_head);
        headLayout.setOnTouchListener(touchListener);
        authorLayout = (AuthorLayout) findViewById(R.id.account_author_layout);
        RelativeLayout sexLayout = (RelativeLayout) findViewById(R.id.layout_edit_user_sex);
        sexLayout.setOnTouchListener(touchListener);
        userNickView = (TextView) findViewById(R.id.account_center_tv_user_nick);
        nickLayout = (RelativeLayout) findViewById(R.id.layout_edit_user_nick);
        nickLayout.setOnTouchListener(touchListener);
        phoneView = (TextView) findViewById(R.id.account_center_tv_user_phone);
        sexView = (TextView) findViewById(R.id.account_center_tv_user_sex);
        wechatView = (TextView) findViewById(R.id.account_center_tv_wechat);
        wechatLayout = (RelativeLayout)findViewById(R.id.layout_edit_user_wechat);
        phoneLayout = (RelativeLayout)findViewById(R.id.layout_edit_user_phone);
        logoutLayout = (RelativeLayout) findViewById(R.id.account_center_ll_logout);
        logoutLayout.setOnTouchListener(touchListener);

        // Only a logged-out user triggers login; the success override just defers to the base
        // behaviour, and initialisation carries on without waiting for the result.
        if (!UserInfoManager.isLogin(AccountCenterActivity.this)) {
            LoginManager2.getInstance().login((LoginListener) new LoginKey() {
                @Override
                public void onLoginSuccess() {
                    super.onLoginSuccess();
                }
            });
        }

        afterInit();
    }

    /**
     * Serializes a ChangeNickReq of mUdid and pendingNick to JSON and sends it asynchronously;
     * pendingNick must already hold a non-empty value, as the nickname dialog ensures.
     */
    private void submitNickname(){
        String info = new Gson().toJson(new ChangeNickReq(mUdid, pendingNick));
        Call<BaseRsp> call = pip.getApi().changeNick(info);
        // RspCall is built for Object.class, so onReturn gets an untyped RealRsp and casts it;
        // only code and msg are read from it.
        RspCall callback = new RspCall(Object.class) {
            @Override
            public void onReturn(Object obj) {
                @SuppressWarnings("unchecked")
                RealRsp<Object> rsp = (RealRsp<Object>) obj;
                handleResponse(rsp);
            }

            public void handleResponse(RealRsp<Object> rsp) {
                // "A0000" is the success code. Only then are the label, the stored nickname and
                // the nickName result field updated together; otherwise the server's msg is shown.
                if ("A0000".equals(rsp.code)) {
                    userNickView.setText(pendingNick);
                    UserInfoManager.setNickName(AccountCenterActivity.this, pendingNick);
                    Toaster.show(AccountCenterActivity.this, "修改成功");
                    nickName = pendingNick;
                } else {
                    Toaster.show(AccountCenterActivity.this, rsp.msg);
                }
            }

            @Override
            public void onError(Throwable error) {
                // A CodeThrowable carries a message meant for display. Every other error is shown
                // as a generic failure.
                if (error instanceof CodeThrowable) {
                    Toaster.show(AccountCenterActivity.this, error.getMessage());
                } else {
                    Toaster.show(AccountCenterActivity.this, "修改失败，请重试");
                }
            }
        };
        pip.asyncRequest(call, callback);
        // The confirm event is reported as soon as the request is queued, before its outcome is
        // known.
        LogReporter.getInstance().reportEvent(MainApplication.getInstance(), "nickname_edit_confirm","");
    }

    /**
     * Called from onResume, so the views reflect UserInfoManager each time the screen comes back
     * to the front.
     */
    private void refreshUserInfo() {
        String nick;
        String wechat;
        nick = UserInfoManager.getNickName(AccountCenterActivity.this);
        wechat = UserInfoManager.getBindNickName(AccountCenterActivity.this);
        // An empty or null stored nickname falls back to the default string resource.
        if (!TextUtils.isEmpty(nick)) {
            userNickView.setText(nick);
        } else {
            userNickView.setText(getString(R.string.user_nick_name_default));
        }
        authorLayout.loadImage(this, UserInfoManager.getUserIcon(this), R.drawable.default_avatar_unlogineds);
        phone = UserInfoManager.getPhone(AccountCenterActivity.this);
        // Accounts without a phone show the WeChat row instead; afterwards exactly one of the two
        // rows is visible.
        if (TextUtils.isEmpty(phone)){
            wechatView.setText(wechat);
            phoneLayout.setVisibility(View.GONE);
            wechatLayout.setVisibility(View.VISIBLE);
        }else {
            // Masks the middle digits: for 13812345678, substring(0, 3) gives 138 and substring(7)
            // gives 5678, so 138****5678 is shown. substring(7) needs at least 7 characters.
            phoneView.setText(phone.substring(0, 3) + "****" + phone.substring(7));
            phoneLayout.setVisibility(View.VISIBLE);
            wechatLayout.setVisibility(View.GONE);
        }
        int sex = UserInfoManager.getSex(MainApplication.getInstance());
        // Gender codes 1 and 2 map to 男 and 女; any other value, such as 0, shows blank.
        sexView.setText(sex == 1 ? "男" : sex == 2 ? "女" : "");
    }

    /**
     * Sets the result before finish, because finish closes the activity that carries it.
     */
    public void backOff(View view) {
        setResultIntent();
        finish();
    }

    @Override
    public void onBackPressed() {
        setResultIntent();
        super.onBackPressed();
    }

    /**
     * Always reports RESULT_OK, even when nothing changed. icon_url and nick_name are added only
     * if this session produced non-empty values, so the caller sees both extras as optional.
     */
    private void setResultIntent() {

        Intent intent = new Intent();
        if (!TextUtils.isEmpty(iconUrl)) {
            intent.putExtra("icon_url", iconUrl);
        }

        if (!TextUtils.isEmpty(nickName)) {
            intent.putExtra("nick_name", nickName);
        }
        setResult(RESULT_OK,intent);
    }

    /**
     * Drives the editable rows from raw touches: ACTION_DOWN tints the row gray as pressed
     * feedback, and ACTION_UP runs the row's action and restores white. Returning true consumes
     * every event, so these rows need no click listeners; other actions leave the row unchanged.
     */
    private OnTouchListener touchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 设置点击状态
                    if (v.getId() != R.id.layout_back) {
                        v.setBackgroundColor(getResources().getColor(R.color.gray_E0E0E0));
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    switch (v.getId()) {
                        case R.id.layout_back:
                            setResultIntent();
                            finish();
                            break;

                        case R.id.layout_edit_head:

                            // Bottom sheet with take-photo, album and cancel options; each choice
                            // dismisses the dialog right after starting its permission request.
                            SimpleDialog.newInstance().setLayoutRes(R.layout.popup_upate_head)
                                    .setViewConverter(new ViewConverter() {
                                        @Override
                                        protected void convertView(ViewHolder holder, DialogFragment dialog) {
                                            holder.findView(R.id.head_layout_take).setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // CAMERA must stay first, since
                                                    // requestPermissionsThen and pickImage look only at
                                                    // permissions[0] to choose the camera over the
                                                    // gallery.
                                                    String camera[] = {
                                                            Manifest.permission.CAMERA,
                                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                            Manifest.permission.READ_EXTERNAL_STORAGE
                                                    };
                                                    requestPermissionsThen(camera, getString(R.string
                                                                    .permission_open_camera_describe),
                                                            getString(R.string.permission_account_camera_title));
                                                    dismissDialog(dialog);
                                                }
                                            });

                                            holder.findView(R.id.head_layout_album).setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // With no CAMERA in slot 0, this list leads to the
                                                    // gallery source and the open_album operator.
                                                    String pickImage[] = {
                                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                            Manifest.permission.READ_EXTERNAL_STORAGE
                                                    };
                                                    requestPermissionsThen(pickImage, getString(R.string
                                                                    .permission_write_storage_describe),
                                                            getString(R.string.permission_account_hint_title));
                                                    dismissDialog(dialog);
                                                }
                                            });

                                            holder.findView(R.id.head_layout_cancel).setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dismissDialog(dialog);
                                                }
                                            });
                                        }
                                    }).setShowBottom(true).setAnimStyle(R.style.EnterExitAnimation).setDimAmount(0.3f)
                                    .showDialog(getSupportFragmentManager());
                            LogReporter.getInstance().reportEvent(MainApplication.getInstance(), "avatar_edit","");
                            break;

                        case R.id.layout_edit_user_nick:

                            SimpleDialog.newInstance().setLayoutRes(R.layout.popup_upate_nick)
                                    .setViewConverter(new ViewConverter() {
                                        @Override
                                        protected void convertView(ViewHolder holder, DialogFragment dialog) {
                                            // Pre-fills the stored nickname and puts the cursor at
                                            // its end.
                                            final EditText editText = (EditText) holder.findView(R.id.pop_user_nick);
                                            editText.setText(UserInfoManager.getNickName(AccountCenterActivity.this));
                                            editText.setSelection(editText.getText().length());
                                            holder.findView(R.id.btn_continue_update).setOnClickListener(
                                                    new OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            // An empty entry keeps the dialog open with a toast;
                                                            // a non-empty one is sent, and the dialog closes
                                                            // without waiting for the server.
                                                            pendingNick = editText.getText().toString();
                                                            if (!TextUtils.isEmpty(pendingNick)) {
                                                                submitNickname();
                                                                dismissDialog(dialog);
                                                            } else {
                                                                Toaster.show(AccountCenterActivity.this, "昵称不能为空");
                                                            }
                                                        }
                                                    });
                                            holder.findView(R.id.btn_cancel_update).setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dismissDialog(dialog);
                                                }
                                            });
                                        }
                                    }).setShowBottom(false).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                                    .setAnimStyle(R.style.EnterExitAnimation).setDimAmount(0.3f)
                                    .showDialog(getSupportFragmentManager());
                            LogReporter.getInstance().reportEvent(MainApplication.getInstance(), "nickname_edit","");
                            break;
                        case R.id.layout_edit_user_sex:

                            SimpleDialog.newInstance().setLayoutRes(R.layout.popup_upate_sex)
                                    .setViewConverter(new ViewConverter() {
                                        @Override
                                        protected void convertView(ViewHolder holder, DialogFragment dialog) {
                                            holder.findView(R.id.layout_sex_boy).setOnClickListener(
                                                    new OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            // 1 and 2 are the only codes submitSex accepts, and
                                                            // the same ones refreshUserInfo maps to labels.
                                                            submitSex(1, dialog);
                                                        }
                                            });
                                            holder.findView(R.id.layout_sex_girl).setOnClickListener(
                                                    new OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            submitSex(2, dialog);
                                                        }
                                                    });
                                            holder.findView(R.id.layout_cancel).setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dismissDialog(dialog);
                                                }
                                            });
                                        }
                                    }).setShowBottom(true).setAnimStyle(R.style.EnterExitAnimation).setDimAmount(0.3f)
                                    .showDialog(getSupportFragmentManager());
                            LogReporter.getInstance().reportEvent(MainApplication.getInstance(), "gender_edit","");
                            break;
                    }
                    // The reset runs after whichever action fired, so the row is white again once
                    // its dialog is up.
                    if (v.getId() != R.id.layout_back) {
                        v.setBackgroundColor(getResources().getColor(R.color.white));
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * Null-safe, so callbacks can pass whatever dialog reference they hold.
     */
    private void dismissDialog(DialogFragment dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Rejects any code other than 1 or 2 with a prompt and keeps the dialog open. Valid codes
     * close the dialog first, then send a ChangeSexReq as JSON.
     */
    private void submitSex(final int sex, DialogFragment dialog) {
        if (sex != 1 && sex != 2) {
            Toaster.show(this, "请选择性别");
            return;
        }
        dismissDialog(dialog);
        String info = new Gson().toJson(new ChangeSexReq(mUdid, sex));
        Call<BaseRsp> call = pip.getApi().changeSex(info);
        // sex is final and captured, so the callback stores and shows exactly the value that was
        // sent.
        RspCall callback = new RspCall(Object.class) {
            @Override
            public void onReturn(Object obj) {
                @SuppressWarnings("unchecked")
                RealRsp<Object> rsp = (RealRsp<Object>) obj;
                handleResponse(rsp);
            }

            public void handleResponse(RealRsp<Object> rsp) {
                // Unlike submitNickname, every failure, including a non-success code, shows the
                // same generic message rather than the server's msg.
                if ("A0000".equals(rsp.code)) {
                    UserInfoManager.setSex(AccountCenterActivity.this, sex);
                    sexView.setText(sex == 1 ? "男" : sex == 2 ? "女" : "");
                    Toaster.show(AccountCenterActivity.this, "修改成功");
                } else {
                    Toaster.show(AccountCenterActivity.this, "修改失败，请重试");
                }
            }

            @Override
            public void onError(Throwable error) {
                Toaster.show(AccountCenterActivity.this, "修改失败，请重试");
            }
        };
        pip.asyncRequest(call, callback);
        LogReporter.getInstance().reportEvent(MainApplication.getInstance(), "gender_edit_confirm","");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Refreshing here rather than in onCreate also picks up values changed while the screen was
     * hidden.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshUserInfo();
    }

    /**
     * Request code 0 crops the image at cameraUri, 1 crops the URI returned in data, and 2 takes
     * the cropped result from albumUri and uploads it. A non-OK result leaves its branch with
     * nothing done, and each branch prints and swallows exceptions so one bad image does not crash
     * the screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 调用相机拍照
            case 0:
                if (resultCode != RESULT_OK) {
                    break;
                }
                try {
                    cropImage(cameraUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // 直接从相册获取
            case 1:
                if (resultCode != RESULT_OK) {
                    break;
                }
                try {
                    // 从相册返回的数据
                    Uri pickedUri = data.getData();
                    if (pickedUri == null) {
                        break;
                    }
                    cropImage(pickedUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // 取得裁剪后的图片
            case 2:
                if (resultCode != RESULT_OK) {
                    break;
                }
                try {
                    // A null file from any failure in saveCroppedAvatar skips the upload, yet the
                    // confirm event is still reported.
                    File file = saveCroppedAvatar();
                    if (file != null) {
                        FileUploader.uploadFileOrIcon(file, "icon", "{}", false,
                                uploadCallback);
                    }
                    LogReporter.getInstance().reportEvent(MainApplication.getInstance(), "avatar_edit_confirm","");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        // super is called after the handling, so the base class still receives every result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Re-encodes the crop output at albumUri to a new uhh_<UUID>.png in the usericon directory and
     * returns it, or null on any error. Both streams are closed in finally either way.
     */
    private File saveCroppedAvatar() {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = getContentResolver().openInputStream(albumUri);
            File iconDir = FileUtils.getStoneDir("usericon");
            String dirPath = iconDir.getAbsolutePath();
            iconPath = dirPath + File.separator + "uhh_"
                    + UUID.randomUUID().toString() + ".png";
            outputStream = new FileOutputStream(iconPath);
            // decodeStream returns null for data it cannot decode, which makes compress throw and
            // the method return null. The quality of 50 has no effect, because PNG is lossless.
            final Bitmap bmp = BitmapFactory.decodeStream(inputStream);
            bmp.compress(CompressFormat.PNG, 50, outputStream);
            bmp.recycle();
            return new File(iconPath);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(inputStream);
            IoUtils.closeQuietly(outputStream);
        }
        return null;
    }

    /**
     * Same PNG re-encoding as saveCroppedAvatar, but reads from a File the picker produced; each
     * call writes a fresh UUID name, so earlier avatars are not overwritten.
     */
    private File compressToPng(File file) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(file);
            File iconDir = FileUtils.getStoneDir("usericon");
            String dirPath = iconDir.getAbsolutePath();
            iconPath = dirPath + File.separator + "uhh_"
                    + UUID.randomUUID().toString() + ".png";
            outputStream = new FileOutputStream(iconPath);
            final Bitmap bmp = BitmapFactory.decodeStream(inputStream);
            bmp.compress(CompressFormat.PNG, 50, outputStream);
            bmp.recycle();
            return new File(iconPath);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(inputStream);
            IoUtils.closeQuietly(outputStream);
        }
        return null;
    }

    /**
     * Asks the system crop activity for a 1:1 crop scaled to 200x200 px and written to albumUri as
     * PNG instead of returned as bitmap data; the result arrives as request code 2.
     */
    public void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, albumUri);
        intent.putExtra("outputFormat", CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, 2);
    }

    private PermissionUtil permissionUtil;

    /**
     * A null or empty list does nothing. The operator tag is take_photo when permissions[0] is
     * CAMERA and open_album otherwise.
     */
    private void requestPermissionsThen(String[] permissions, String title, String describe) {

        if (permissions == null || permissions.length <= 0) {
            return;
        }

        String operator = "open_album";
        if (Manifest.permission.CAMERA.equals(permissions[0])) {
            operator = "take_photo";
        }

        // A new PermissionUtil is created for each request; the granted lambda captures the same
        // array, so pickImage sees the same order.
        new PermissionUtil().requestPermissions(
                this,
                () -> onPermissionGranted(permissions),
                () -> onPermissionDenied(),
                operator,
                describe,
                "",
                getString(R.string.user_icon_update_fail_describe), false, permissions);

    }

    private void onPermissionGranted(String[] permissions) {
        pickImage(permissions);

    }

    /**
     * Denial takes no action in this class.
     */
    private static void onPermissionDenied() {

    }

    /**
     * Starts ImagePicker on the camera when permissions[0] is CAMERA, else on the gallery. The
     * callback ignores cancellation, toasts on failure, and otherwise converts the file to PNG and
     * uploads it.
     */
    private void pickImage(@NonNull String[] permissions) {
        ImagePicker.ResultCallback callback = new ImagePicker.ResultCallback() {
            @Override
            public void onResult(int resultCode, File imageFile) {
                if (resultCode == ImagePicker.RESULT_CANCELED) {
                    return;
                }

                if (resultCode == ImagePicker.RESULT_FAILURE) {
                    Toaster.show(AccountCenterActivity.this,"修改失败，请重试");
                    return;
                }

                // compressToPng returns null on any failure; the exists check also covers a
                // returned path with no file behind it.
                File pngFile = compressToPng(imageFile);
                if (pngFile != null && pngFile.exists()) {
                    FileUploader.uploadFileOrIcon(pngFile, "icon",
                            "{}", false, uploadCallback);
                    LogReporter.getInstance().reportEvent(MainApplication.getInstance(), "avatar_edit_confirm","");
                } else {
                    Toaster.show(AccountCenterActivity.this,"修改失败，请重试");
                }
            }
        };

        ImagePicker picker = ImagePicker.from(this).setCallback(callback);
        if (Manifest.permission.CAMERA.equals(permissions[0])) {
            picker.useCamera(true);
        } else {
            picker.useGallery(true);
        }
        picker.start();

    }

    /**
     * Shared by both avatar paths. If the response is not JSON or lacks icon_url, parsing throws,
     * so the stored icon stays unchanged and a retry prompt is shown.
     */
    private FileUploader.UploadCallback uploadCallback = new FileUploader.UploadCallback() {
        @Override
        public void onResponse(Call<ResponseBody> call, String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // The URL is saved in UserInfoManager, kept in iconUrl for setResultIntent, and
                // reloaded from storage into the avatar view; the EmptyEvent then notifies any
                // EventBus subscriber.
                UserInfoManager.setUserIcon(AccountCenterActivity.this, jsonObject.getString("icon_url"));
                iconUrl = jsonObject.getString("icon_url");
                authorLayout.loadImage(AccountCenterActivity.this,
                        UserInfoManager.getUserIcon(AccountCenterActivity.this), R.drawable.default_avatar_unlogineds);
                Toaster.show(AccountCenterActivity.this,"头像修改成功");
                EventBus.getDefault().post(new EmptyEvent());
            } catch (Exception e) {
                e.printStackTrace();
                Toaster.show(AccountCenterActivity.this,"网络异常，请重新上传头像");
            }

        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            // CodeThrowable messages are shown as they are; other failures get the network retry
            // text.
            if (t instanceof CodeThrowable) {
                Toaster.show(AccountCenterActivity.this, t.getMessage());
            } else {
                Toaster.show(AccountCenterActivity.this, "网络异常，请重新上传头像");
            }
        }

        @Override
        public void onProgress(long bytesRead, long contentLength, boolean done) {

        }
    };

    private void afterInit() {

    }

}
