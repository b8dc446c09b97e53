/*
 * Lets a chat screen pick a photo from the camera or the gallery and upload it. pickFromCamera or
 * pickFromGallery stores the caller's callback and requests the runtime permissions for that
 * source. Once any permission is granted, ImagePicker is launched; a permanent denial instead
 * shows a dialog that leads to the app's system settings. A picked file is re-encoded to a JPEG
 * copy, measured, run through Luban, then posted to the CDN upload path with a JSON body of md5,
 * uid, width and height. The callback field is reused by every later pick until it is replaced,
 * and it is passed on to FileUploader.
 */
package com.lorvidor.lazymelon.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.lorvidor.lazymelon.commonlib.FileUtils;
import com.lorvidor.lazymelon.commonlib.IoUtils;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.pip.api.BaseUrl;
import com.lorvidor.lazymelon.uikit.dialog.AlertDialogHelper;
import com.lorvidor.lazymelon.uikit.dialog.DialogFragment;
import com.lorvidor.lazymelon.uikit.dialog.DialogHelper;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.AppInfoUtils;
import com.lorvidor.lazymelon.util.FileUploader;
import com.lorvidor.lazymelon.util.pick.ImagePicker;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

import top.zibin.luban.Luban;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class ChatImageUploader {
  /**
   * Adds a veto hook: upload calls startUpload with the source path and its pixel size before
   * compressing, and a false return stops the upload, making upload return false.
   */
  public interface UploadCallback extends FileUploader.UploadCallback {
    boolean startUpload(String path, int width, int height);
  }

  private FragmentActivity activity;

  /**
   * Serves both as the field name passed to FileUploader and as the name of the storage directory
   * that compressImage writes into.
   */
  private String uploadField; // field
  /**
   * Appended to BaseUrl.getCdnUrl() to build the upload URL.
   */
  private String uploadPath; // 上传的路径
  private String roomId;
  /**
   * Decremented on each re-encode, so the file names after the UUID get the suffixes 0, -1, -2 and
   * so on.
   */
  private final AtomicLong fileCounter = new AtomicLong();

  /**
   * No-op default whose startUpload returns true, so uploads go ahead when no caller callback has
   * been supplied; the pick methods replace it only with a non-null argument.
   */
  private UploadCallback callback = new UploadCallback() {
    @Override
    public boolean startUpload(String path, int width, int height) {
      return true;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, String json) {

    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {

    }

    @Override
    public void onProgress(long progress, long total, boolean done) {

    }
  };

  public ChatImageUploader(FragmentActivity activity, String roomId) {
    uploadField = "image";
    uploadPath = "api/chatroom/upload_image/";
    this.roomId = "";
    this.activity = activity;
    this.roomId = roomId;
  }

  private void requestPermissions(final String[] permissions, String denyDesc,
      String settingDesc) {
    // A null or empty permission list makes the request a no-op, so no picker opens.
    if (permissions == null || permissions.length <= 0) {
      return;
    }
    AndPermission.with(activity)
        .runtime().permission(permissions)
        .onDenied(deniedResult -> onPermissionDenied(permissions, deniedResult))
        .onGranted(grantedResult -> {
          onPermissionGranted(permissions, grantedResult);
        })
        .start();
  }

  private void onPermissionGranted(final String[] permissions, List<String> grantedResult) {
    // The picker opens only when the granted list is non-empty; the original array is passed on so
    // pickImage can tell camera from gallery by its first entry.
    if (!grantedResult.isEmpty()) {
      pickImage(permissions);
    }
  }

  private void onPermissionDenied(final String[] permissions, List<String> deniedResult) {
    // A plain denial does nothing; only a permission the user has denied permanently brings up the
    // settings dialog, because the runtime prompt can no longer be shown.
    if (AndPermission.hasAlwaysDeniedPermission(activity, deniedResult)) {
      showSettingsDialog();
    }
  }

  private void showSettingsDialog() {
    // Asks the user to enable camera and storage permissions under the app's entry in system
    // settings; confirm opens that screen and cancel only closes the dialog.
    DialogHelper.createAlert("权限申请",
        "在设置-应用-" + AppInfoUtils.getAppName(activity) + "-权限中\n开启相机权限 和 存储空间权限",
        "取消", "去开启")
        .show(new AlertDialogHelper.AlertListener() {
          @Override
          public void onConfirmClick(View view, DialogFragment dialog) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            intent.setData(uri);
            // The settings screen is started only when some activity handles the intent, which
            // avoids ActivityNotFoundException.
            if (intent.resolveActivity(activity.getPackageManager()) != null)
              activity.startActivity(intent);
          }

          @Override
          public void onCancelClick(View view, DialogFragment dialog) {
          }
        }).showDialog(activity.getSupportFragmentManager());
  }

  /** 上传文件
   *
   * @param originFile  文件
   */
  public boolean upload(File originFile, final UploadCallback callback) {
    // A null or missing file returns false without notifying the callback; this is the path taken
    // when compressImage returned null.
    if (originFile == null || !originFile.exists()) {
      return false;
    }

    try {
      // The dimensions come from the original file, not the Luban output, and they are both
      // offered to startUpload and sent in the JSON body.
      int[] size = getImageSize(originFile.getAbsolutePath());
      int width = size[0];
      int height = size[1];
      if (callback != null && callback.startUpload(originFile.getAbsolutePath(), width, height) == false) {
        return false;
      }
      FileInputSource fileInputSource = new FileInputSource().setPath(originFile.getAbsolutePath());
      // The first file of this result is the one hashed and uploaded; an empty result throws on
      // get(0), and the catch below reports it.
      List<File> files = Luban.with(AppManger.getInstance().getApp())
          .a(fileInputSource).a(100).a();
      fileInputSource.close();

      String url = BaseUrl.getCdnUrl() + uploadPath;

      // Metadata is sent as one JSON string with the file: the md5 of the uploaded file, the
      // current user id, and the original width and height.
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("md5", FileUtils.readFileMd5(files.get(0)));
      jsonObject.put("uid", UserInfoManager.getUserId(AppManger.getInstance().getApp()));
      jsonObject.put("height", height);
      jsonObject.put("width", width);
      if (originFile != null && originFile.exists()) {
        FileUploader.uploadFile(files.get(0), url, uploadField, jsonObject.toString(), callback);
      } else {
        if (callback != null) {
          callback.onFailure(null, new Throwable("上传失败"));
        }
      }
      // True only means the file was handed to FileUploader together with the callback, which
      // receives the actual outcome.
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      if (callback != null) {
        callback.onFailure(null, new Throwable("上传失败"));
      }
      return false;
    }
  }

  private void pickImage(final String[] candidate){
    ImagePicker chatPicker = ImagePicker.from(activity)
        .setCallback(new ImagePicker.ResultCallback() {
          @Override
          public void onResult(int resultCode, File resultFile) {
            // Cancelling ends silently, a failure shows a retry toast, and any other result is
            // re-encoded and uploaded with the current callback field.
            if (resultCode == ImagePicker.RESULT_CANCELED) {
              return;
            }

            if (resultCode == ImagePicker.RESULT_FAILURE) {
              Toaster.show(activity, "选择图片失败，请重试");
              return;
            }

            File originFile = compressImage(resultFile);
            upload(originFile, callback);
          }

        });
    // The camera request lists CAMERA first and the gallery request lists WRITE_EXTERNAL_STORAGE
    // first, so the first entry selects the source.
    if (CAMERA.equals(candidate[0])) {
      chatPicker.useCamera(false);
    } else {
      chatPicker.useGallery(false);
    }
    chatPicker.start();
  }

  /**
   * Decodes the picked file fully and writes a JPEG copy at quality 95 into the uploadField
   * storage directory. It returns null when anything fails, including an undecodable image, for
   * which decodeStream yields null and compress then throws.
   */
  private File compressImage(File originFile) {
    FileInputStream is = null;
    FileOutputStream os = null;
    String output = "";
    try {
      is = new FileInputStream(originFile);
      output = FileUtils.getStoneDir(uploadField).getAbsolutePath() + File.separator
          + "uhh_" + UUID.randomUUID().toString() + fileCounter.getAndDecrement() + ".jpg";
      os = new FileOutputStream(output);
      Bitmap b = BitmapFactory.decodeStream(is);
      b.compress(Bitmap.CompressFormat.JPEG, 95, os);
      // Recycled right after writing, since only the file is kept.
      b.recycle();
    } catch (Exception e) {
      e.printStackTrace();
      output = "";
    } finally {
      // Both streams are closed here whether or not encoding succeeded.
      IoUtils.close(is);
      IoUtils.close(os);
    }

    if (TextUtils.isEmpty(output)) {
      return null;
    }

    return new File(output);
  }

  /**
   * Reads only the header bounds through inJustDecodeBounds, so no pixel memory is allocated, and
   * returns {width, height}.
   */
  public int[] getImageSize(String path) {
    final Options options = new Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, options);
    return new int[]{options.outWidth, options.outHeight};
  }

  /**
   * Uses set 1: requests CAMERA plus both storage permissions, then opens the camera picker once
   * they are granted.
   */
  public void pickFromCamera(UploadCallback callback) {
    if (callback != null) {
      this.callback = callback;
    }
    requestPermissionsFor(1);
  }

  /**
   * Uses set 0: requests only the storage permissions, then opens the gallery.
   */
  public void pickFromGallery(UploadCallback callback) {
    if (callback != null) {
      this.callback = callback;
    }
    requestPermissionsFor(0);
  }

  /**
   * Maps 0 to the gallery permission set and 1 to the camera set; any other value requests
   * nothing.
   */
  private void requestPermissionsFor(int func) {
    switch (func) {
      case 0:
        requestPermissions(
            new String[]{
                WRITE_EXTERNAL_STORAGE,
                READ_EXTERNAL_STORAGE,
            },
            activity.getString(R.string.permission_write_storage_describe),
            activity.getString(R.string.permission_account_hint_title)
        );
        break;

      case 1:
        requestPermissions(
            new String[]{
                CAMERA,
                WRITE_EXTERNAL_STORAGE,
                READ_EXTERNAL_STORAGE,
            },
            activity.getString(R.string.permission_open_camera_describe),
            activity.getString(R.string.permission_account_camera_title)
        );
        break;

      default:
        break;
    }
  }
}
