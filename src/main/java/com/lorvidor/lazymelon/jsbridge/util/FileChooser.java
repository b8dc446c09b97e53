/*
 * A singleton that lets web pages get an image from the gallery and passes camera results to
 * WebView file-chooser callbacks. requestPicture asks for storage permissions, then starts the
 * picker with request code 2. The hosting activity must forward onActivityResult, which decodes
 * the chosen image and hands it to the stored callback. Request code 1 delivers cameraUri to
 * whichever upload callback outside code has set.
 */
package com.lorvidor.lazymelon.jsbridge.util;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.BitmapUtil;
import com.lorvidor.lazymelon.util.PermissionUtil;

public class FileChooser {
  /**
   * Set by outside code; each is answered once in onActivityResult and then nulled so it is not
   * reused.
   */
  public ValueCallback<Uri> uploadMessage;
  public ValueCallback<Uri[]> uploadMessageAboveL;
  public Uri cameraUri;

  /**
   * Saved when the picker opens and kept until clearCallback drops it.
   */
  private SelectPicCallback callback;

  public static FileChooser getInstance() {
    return InstanceHolder.INSTANCE;
  }

  private static class InstanceHolder {
    static final FileChooser INSTANCE = new FileChooser();
  }

  public void requestPicture(Activity activity, SelectPicCallback callback) {
    if (activity == null) {
      return;
    }
    String[] permissions = {
        WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE
    };

    // When permission is granted the picker opens; when it is denied noOp runs, so the caller's
    // callback is never invoked.
    new PermissionUtil().requestPermissions(activity, () -> {
      openPicker(callback, activity);
    }, FileChooser::noOp, PermissionUtil.PERMISSION_POP_ENUM.h5_pic_option.toString(), "", "开启权限上传图片", "没有权限则无法操作", false, permissions);
  }

  private void openPicker(SelectPicCallback callback, Activity activity) {
    this.callback = callback;
    Intent intent;
    // Devices before KitKat use a generic content request; newer ones pick from MediaStore images.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      intent = new Intent();
      intent.setAction(Intent.ACTION_GET_CONTENT);
      intent.setType("image/*");
    } else {
      intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
      intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
    }
    activity.startActivityForResult(intent, 2);
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // On success the camera branch sends cameraUri to the array callback if it is set, otherwise
    // to the single one. On cancel the array callback gets parseResult (Lollipop and up), while
    // the single callback still gets cameraUri.
    if (requestCode == 1) {
      if (resultCode == Activity.RESULT_OK) {
        // 拍照成功
        if (uploadMessageAboveL != null) {
          Uri[] uri = new Uri[]{cameraUri};
          uploadMessageAboveL.onReceiveValue(uri);
          uploadMessageAboveL = null;
        } else if (null != uploadMessage) {
          uploadMessage.onReceiveValue(cameraUri);
          uploadMessage = null;
        }
      } else {
        if (uploadMessageAboveL != null) {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            uploadMessageAboveL.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
          }
          uploadMessageAboveL = null;
        } else if (uploadMessage != null) {
          uploadMessage.onReceiveValue(cameraUri);
          uploadMessage = null;
        }
      }
    } else if (requestCode == 2) {
      // A missing intent or a non-OK result ends here without calling the callback.
      Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
      if (result != null) {
        // The DATA column yields a file path, which is decoded to a sampled bitmap before it
        // reaches the callback.
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        ContentResolver resolver = MainApplication.getInstance().getContentResolver();
        Cursor cursor = resolver.query(result, filePathColumn, null, null, null);

        if (cursor != null) {
          cursor.moveToFirst();
          int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
          String path = cursor.getString(columnIndex);
          cursor.close();

          Bitmap bitmap = BitmapUtil.decodeSampled(path);
          if (callback != null) {
            callback.selectPic(bitmap);
          }
        }
      }
    }
  }

  public void clearCallback() {
    if (callback != null) {
      callback = null;
    }
  }

  private static void noOp() {

  }

  public interface SelectPicCallback {
    void selectPic(Bitmap bitmap);
  }

}
