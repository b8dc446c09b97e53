package com.zalretor.square.ui;

import com.zalretor.square.model.BeanHolder;
import com.zalretor.square.network.entity.ListBean;

/**
 * The square list shown on its own page (/square/trend), where a post sent from the page goes to
 * the top of the list.
 */
public class SquareTrendFragment extends SquareFragment {

  @Override
  public void onResume() {
    super.onResume();
    lifecycleShow("trend");
  }

  @Override
  public void onPause() {
    lifecycleHide("trend");
    super.onPause();
  }

  /**
   * Back is never consumed here; the page closes.
   */
  public boolean handleBackPressed() {
    return false;
  }

  public void onPostSuccess(ListBean bean) {
    onSquareUgcPublished(new BeanHolder(bean));
  }

  public void onPostError(Throwable e) {
    showToast("发布失败，请重试");
  }

  public void onAudioUploadFailed() {
    showToast("语音上传失败，请重试");
  }

  public void onAudioUploaded(long commentId) {
  }
}
