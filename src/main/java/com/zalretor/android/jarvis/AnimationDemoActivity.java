package com.zalretor.android.jarvis;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalretor.android.jarvis.base.ShortCutDialog;
import com.zalretor.android.jarvis.image.GlideUtils;
import com.zalretor.android.jarvis.section.room.LiveUserListAdapter;
import com.zalretor.android.jarvis.section.room.PlayStateFragment;
import com.zalretor.android.jarvis.section.room.PlayStateProvider;
import com.zalretor.android.jarvis.widget.PhraseContainerView;
import com.zalretor.android.lib.jarvis.api.QuestionResponse;
import com.zalretor.android.lib.jarvis.api.UserBean;
import com.umeng.analytics.MobclickAgent;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Live room screen filled with fixed sample data: two users, a pass button that opens a phrase
 * dialog, and the play-state fragment for state 100.
 */
public class AnimationDemoActivity extends AppCompatActivity implements View.OnClickListener {

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_live_room);
    initView();
    // initView must run first, since it assigns mPhraseContainer, mRvLiveUserList and mBtnPass,
    // which are used from here on.
    findViewById(R.id.pfc).setVisibility(View.GONE);
    mPhraseContainer.setVisibility(View.VISIBLE);
    mRvLiveUserList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false));
    mRvLiveUserList.setAdapter(mMatchPeopleAdapter);
    // Item spacing comes from this override: 16dp to the right of every item, the last one
    // included, and nothing on the other sides.
    mRvLiveUserList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.HORIZONTAL) {
      @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, GlideUtils.dip2Px(16), 0);
      }
    });

    // Two sample users with the same screen name and rank 0, told apart only by uid 1 and 2.
    List<UserBean> list = new ArrayList<>();
    UserBean userBean = new UserBean();
    userBean.setScreen_name("2");
    userBean.roomRank = 0;
    userBean.setUid(1);
    list.add(userBean);
    userBean = new UserBean();
    userBean.setScreen_name("2");
    userBean.roomRank = 0;
    userBean.setUid(2);
    list.add(userBean);
    mMatchPeopleAdapter.reset(list);

    // A view keeps one click listener, so this replaces the one set in initView, and the
    // activity's onClick never sees this button.
    mBtnPass.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        ShortCutDialog.newInstance(new String[]{"我等到花儿也谢了",  "快点抢啊~分越来越低啦~", "这个问题很简单啊", "给你们凡人一个机会吧~", "给你们凡人一个机会吧~", "给你们凡人一个机会吧~"}).show(getSupportFragmentManager());
      }
    });

    mPhraseContainer.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
      }
    });

    // Round data with a countdown of 15, passed as the param for state 100.
    QuestionResponse.RoundDataBean dataBean = new QuestionResponse.RoundDataBean();
    dataBean.setCount_down(15);
    updateState(PlayStateProvider.PlayState.ROB_BEFORE, dataBean);
  }

  private int state;

  private PlayStateFragment curFragment;

  // Replaces the current play state fragment with one built for the given state.
  private void updateState(int state, Object param) {
    this.state = state;
    PlayStateFragment playStateFragment = PlayStateProvider.newInstance(this.state, param);
    // The custom animations are set before remove and add so they apply to both.
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.anim_slide_in, R.anim.anim_slide_out);
    if(curFragment == null && getSupportFragmentManager().findFragmentById(R.id.play_state_container) instanceof PlayStateFragment)
      curFragment = (PlayStateFragment) getSupportFragmentManager().findFragmentById(R.id.play_state_container);
    if(curFragment != null)
      transaction.remove(curFragment);
    // commitAllowingStateLoss lets the switch run even after state is saved, but the change can
    // then be lost when the activity is restored.
    transaction.add(R.id.play_state_container, playStateFragment).commitAllowingStateLoss();
    // Holding the last added fragment lets the next call remove it, keeping one fragment from this
    // path in the container.
    curFragment = playStateFragment;
  }


  private FrameLayout mFlLoading;
  private TextView mTvAudioStatus;
  private TextView mTvAudioStatusReply;
  private ImageView mIvCommentHeadReply;
  private TextView mTvAudioNameReply;
  private LinearLayout mLlAudioStatusReply;
  private RecyclerView mRvComment;
  private LinearLayout mLlButton;
  private RecyclerView mRvLiveUserList;
  private ProgressBar mPbDialogProgressHavedata;
  private ImageView mBtnPass;
  private LinearLayout mLlStateContainer;
  private ProgressBar mPbDialogProgressNodata;
  private FrameLayout mRoomContentFl;
  private TextView mTvRoomCountdown;
  private View mVEarphoneIcon;
  private PhraseContainerView mPhraseContainer;
  /**
   * Views given this activity as listener reach the empty onClick. mPhraseContainer is looked up
   * last and gets no listener here.
   */
  private void initView() {
    mTvRoomCountdown = (TextView)findViewById(R.id.tv_room_countdown);
    mRvComment = (RecyclerView)findViewById(R.id.rv_comment);
    mRvLiveUserList = (RecyclerView)findViewById(R.id.rv_live_user_list);
    mBtnPass = (ImageView)findViewById(R.id.btn_pass);
    mVEarphoneIcon = findViewById(R.id.v_earphone_icon);
    mPbDialogProgressNodata = (ProgressBar)findViewById(R.id.pb_dialog_progress_nodata);
    mPbDialogProgressHavedata = (ProgressBar)findViewById(R.id.pb_dialog_progress_havedata);
    mFlLoading = (FrameLayout)findViewById(R.id.fl_loading);
    mTvAudioStatus = (TextView)findViewById(R.id.tv_audio_status);
    mTvAudioStatusReply = (TextView)findViewById(R.id.tv_audio_status_reply);
    mIvCommentHeadReply = (ImageView)findViewById(R.id.iv_comment_head_reply);
    mTvAudioNameReply = (TextView)findViewById(R.id.tv_audio_name_reply);
    mLlAudioStatusReply = (LinearLayout)findViewById(R.id.ll_audio_status_reply);
    mLlButton = (LinearLayout)findViewById(R.id.ll_button);
    mLlStateContainer = (LinearLayout)findViewById(R.id.ll_state_container);
    mRoomContentFl = (FrameLayout)findViewById(R.id.room_content_fl);

    mTvRoomCountdown.setOnClickListener(this);
    mRvComment.setOnClickListener(this);
    mRvLiveUserList.setOnClickListener(this);
    mBtnPass.setOnClickListener(this);
    mVEarphoneIcon.setOnClickListener(this);
    mPbDialogProgressNodata.setOnClickListener(this);
    mPbDialogProgressHavedata.setOnClickListener(this);
    mFlLoading.setOnClickListener(this);
    mTvAudioStatus.setOnClickListener(this);
    mTvAudioStatusReply.setOnClickListener(this);
    mIvCommentHeadReply.setOnClickListener(this);
    mTvAudioNameReply.setOnClickListener(this);
    mLlAudioStatusReply.setOnClickListener(this);
    mLlButton.setOnClickListener(this);
    mLlStateContainer.setOnClickListener(this);
    mRoomContentFl.setOnClickListener(this);

    mPhraseContainer = (PhraseContainerView)findViewById(R.id.phrase_container);
  }

  private LiveUserListAdapter mMatchPeopleAdapter = new LiveUserListAdapter();

  /**
   * Copies the stream into the file at descFilePath in 1444-byte chunks, replacing the file's
   * contents, and closes the given input stream. Any exception is printed and not rethrown, so
   * callers get no failure signal.
   */
  public static void copyAudioFile(InputStream inputStream, String descFilePath) {
    try {
      try {
        FileOutputStream fileOutputStream = new FileOutputStream(descFilePath);
        try {
          byte[] buffer = new byte[1444];
          int byteread = 0;
          while ((byteread = inputStream.read(buffer)) != -1) {
            fileOutputStream.write(buffer, 0, byteread);
          }
        } finally {
          fileOutputStream.close();
        }
      } finally {
        inputStream.close();
      }
    } catch (Exception e) {
      e.printStackTrace();

    }
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {

    }
  }

  /**
   * Umeng session stats need onPause and onResume paired on every screen.
   */
  @Override protected void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }

  @Override protected void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);
  }
}
