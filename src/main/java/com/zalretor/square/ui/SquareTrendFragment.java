package com.zalretor.square.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvidor.lazymelon.uikit.app.BaseFragment;
import com.zalretor.android.jarvis.R;
import com.zalretor.comment.view.RecordViewCommon;
import com.zalretor.record.a.RecordActionListener;
import com.zalretor.square.model.BeanHolder;
import com.zalretor.square.network.entity.ListBean;
import com.zalretor.square.presenter.impl.CommentSendPresenter;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

/**
 * The page for a new square post (/square/trend): its text, the option to hide one's location, and
 * a voice recorded on the hold-to-talk bar and held until the post is sent (uploaded first, then
 * posted with its text). A sent post goes to the top of the square list (SquareFragment takes its
 * BeanHolder) and the page closes.
 */
public class SquareTrendFragment extends BaseFragment<CommentSendPresenter> {

  private EditText textInput;
  private CheckBox hideLocation;
  private RecordViewCommon recordView;
  private TextView voiceView;
  /** The recorded voice not yet sent, and its length in seconds; null when none is held. */
  private File heldVoice;
  private int heldSeconds;

  @Override
  protected CommentSendPresenter createPresenter() {
    return new CommentSendPresenter();
  }

  @Override
  protected int getContentViewId() {
    return R.layout.square_trend_fragment;
  }

  @Override
  public void initData() {
    textInput = rootView.findViewById(R.id.square_trend_text);
    hideLocation = rootView.findViewById(R.id.square_trend_hide_location);
    voiceView = rootView.findViewById(R.id.square_trend_voice);
    recordView = rootView.findViewById(R.id.square_trend_record);
    recordView.setDefaultText("按住 录音");
    recordView.setTextColor(R.color.white);
    recordView.setListener(recordListener);
    recordView.setAudioFinishRecorderListener(this::holdVoice);
    rootView.findViewById(R.id.square_trend_send).setOnClickListener(v -> send());
  }

  private void holdVoice(float seconds, String path) {
    recordView.enable();
    // Moved aside, as the next recording goes to the same file.
    File recorded = new File(path);
    heldVoice = new File(recorded.getParent(), "square_trend.amr");
    if (!recorded.renameTo(heldVoice)) {
      heldVoice = recorded;
    }
    heldSeconds = Math.round(seconds);
    voiceView.setText("语音 " + heldSeconds + "\"");
    voiceView.setVisibility(View.VISIBLE);
  }

  private void send() {
    if (heldVoice != null) {
      mPresenter.uploadAudio(heldVoice, heldSeconds, textInput.getText().toString());
    } else {
      mPresenter.sendText(textInput.getText().toString(), hideLocation.isChecked());
    }
  }

  /**
   * Back drops a held voice first; with none, the page closes.
   */
  public boolean handleBackPressed() {
    if (heldVoice == null) {
      return false;
    }
    heldVoice = null;
    voiceView.setVisibility(View.GONE);
    return true;
  }

  public void onPostSuccess(ListBean bean) {
    EventBus.getDefault().post(new BeanHolder(bean));
    if (getActivity() != null) {
      getActivity().finish();
    }
  }

  public void onPostError(Throwable e) {
    showToast("发布失败，请重试");
  }

  public void onAudioUploadFailed() {
    showToast("语音上传失败，请重试");
  }

  public void onAudioUploaded(long commentId) {
    mPresenter.sendComment(textInput.getText().toString(), commentId, hideLocation.isChecked());
  }

  @Override
  public void onDestroyView() {
    recordView.release();
    super.onDestroyView();
  }

  private final RecordActionListener recordListener = new RecordActionListener() {
    @Override
    public void startRecording() {
      recordView.setShowText("松开结束", false, false);
    }

    @Override
    public void stopRecording() {
    }

    @Override
    public void onRecording(int volume, double duration, int remainSeconds) {
    }

    @Override
    public void cancel(boolean tooShort) {
      recordView.enable();
      if (tooShort) {
        showToast("说话时间太短");
      }
    }

    @Override
    public void pullToCancel() {
      recordView.changeCancelBtn(true, "松开手指 取消发送");
    }

    @Override
    public void pullToRestore() {
      recordView.changeCancelBtn(false, "松开结束");
    }
  };
}
