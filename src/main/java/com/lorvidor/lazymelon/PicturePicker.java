/*
 * Runs a pick-or-capture flow followed by a crop for a square picture, and hands back a PNG file.
 * A Builder fills in the activity, temp name, request code and callback, and launch starts the
 * gallery (3000) or the camera (3001). The host activity must forward its results to
 * onActivityResult. Both sources lead to a crop activity under 3002 that writes to a fixed
 * external file, which is then re-encoded into a picker directory and passed to the callback.
 */
package com.lorvidor.lazymelon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.lorvidor.lazymelon.commonlib.FileUtils;
import com.lorvidor.lazymelon.commonlib.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.UUID;

public class PicturePicker {

  public static class Builder {

    private Activity activity;
    private String tempName;
    private int requestCode;

    private FileCallback callback;

    public Builder(Activity activity) {
      this.activity = activity;
    }

    public Builder setTempName(String tempName) {
      this.tempName = tempName;
      return this;
    }

    public Builder setRequestCode(int requestCode) {
      this.requestCode = requestCode;
      return this;
    }

    public Builder setCallback(FileCallback callback) {
      this.callback = callback;
      return this;
    }

    public PicturePicker build() {
      PicturePicker picker = new PicturePicker();
      picker.activity = activity;
      picker.requestCode = requestCode;
      picker.tempName = tempName;
      picker.callback = callback;
      return picker;
    }
  }

  private Activity activity;

  private String tempName;

  private int requestCode;

  private FileCallback callback;

  public PicturePicker() {

  }

  public interface FileCallback {

    void onResult(File file);
  }

  public static Builder builder(Activity activity) {
    return new Builder(activity);
  }

  public PicturePicker launch() {
    // Only 3000 and 3001 start anything; any other request code returns without launching. The
    // camera writes its full image to the camera temp file rather than returning it in the result.
    if (requestCode == 3001) {
      Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri());
      intent.putExtra("camerasensortype", 2);
      activity.startActivityForResult(intent, requestCode);
    } else if (requestCode == 3000) {
      Intent intent = new Intent(Intent.ACTION_PICK, null);
      intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpeg");
      activity.startActivityForResult(intent, requestCode);
    }
    return this;
  }

  /**
   * Returns true when the result was OK and the code is one of the three handled here. A cancelled
   * or failed result returns false before any callback fires, so the callback only sees finished
   * crops.
   */
  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode != Activity.RESULT_OK) {
      return false;
    }
    switch (requestCode) {
      case 3000:
        try {
          Uri uri = data.getData();
          if (uri != null) {
            cropImage(uri);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        return true;
      case 3001:
        try {
          // The camera result carries no data, so the crop reads the file the capture was told to
          // write to.
          cropImage(cameraUri());
        } catch (Exception e) {
          e.printStackTrace();
        }
        return true;
      case 3002:
        // For a crop result the callback always runs, receiving null when re-encoding fails.
        File file = null;
        try {
          file = compressToCacheFile();
        } catch (Exception ignored) {
        }

        if (callback != null) {
          callback.onResult(file);
        }
        return true;
    }
    return false;
  }

  /**
   * Decodes the cropped album temp file and writes it as PNG under a random name such as
   * uhh_<uuid>.png in the picture_picker directory. Any exception returns null, and both streams
   * are closed in every case.
   */
  private File compressToCacheFile() {
    InputStream inputStream = null;
    FileOutputStream outputStream = null;

    try {
      inputStream = activity.getContentResolver().openInputStream(albumUri());

      File avatarDir = FileUtils.getStoneDir("picture_picker");
      String picName = avatarDir.getAbsolutePath() + File.separator + "uhh_" + UUID.randomUUID()
          .toString() + ".png";
      outputStream = new FileOutputStream(picName);

      Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
      bitmap.compress(Bitmap.CompressFormat.PNG, 50, outputStream);   // 50表示要保存的质量
      bitmap.recycle();
      return new File(picName);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      //关闭流
      IoUtils.closeQuietly(inputStream);
      IoUtils.closeQuietly(outputStream);
    }

    return null;
  }

  private static final String FILE_URI_PREFIX = "file:///"
      + Environment.getExternalStorageDirectory().getPath();

  /**
   * With tempName "avatar" the crop output is temp_avatar_album.jpg in the external storage root,
   * so pickers that share a temp name also share these files.
   */
  private Uri albumUri() {
    return Uri.parse(FILE_URI_PREFIX + "/temp_" + tempName + "_album.jpg");
  }

  private Uri cameraUri() {
    return Uri.parse(FILE_URI_PREFIX + "/temp_" + tempName + "_camera.jpg");
  }

  /**
   * 剪切图片
   *
   * @param uri
   */
  public void cropImage(Uri uri) {
    // 裁剪图片意图
    Intent intent = new Intent("com.android.camera.action.CROP");
    intent.setDataAndType(uri, "image/*");
    intent.putExtra("crop", "true");
    // Asks for a 1:1 crop scaled to 200 by 200 pixels and written to the album temp file instead
    // of being returned in the intent, which is why the 3002 result is read back from that file.
    intent.putExtra("aspectX", 1);
    intent.putExtra("aspectY", 1);
    intent.putExtra("outputX", 200);
    intent.putExtra("outputY", 200);
    intent.putExtra("scale", true);
    intent.putExtra("return-data", false);
    intent.putExtra(MediaStore.EXTRA_OUTPUT, albumUri());
    intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
    intent.putExtra("noFaceDetection", true);
    activity.startActivityForResult(intent, 3002);
  }


}
