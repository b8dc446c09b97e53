/*
 * Fragment for the chat room's bottom input, hosting an AudioCommentView. The chained setters only
 * store the comment callback and the audio indicator view; initData hands both to the comment
 * view, so they must be set before the fragment's view is created.
 */
package com.lorvidor.lazymelon.chatgroup.fragment;

import android.view.View;

import com.lorvidor.lazymelon.uikit.app.BaseFragment;
import com.zalretor.android.jarvis.R;
import com.zalretor.comment.view.AudioCommentView;

public class ChatGroupInputFragment extends BaseFragment {

  private AudioCommentView commentView;
  private AudioCommentView.CommentImp commentImp;
  private View view;

  @Override
  protected int getContentViewId() {
    return R.layout.fragment_chat_room_bottom;
  }

  @Override
  public void initData() {
    super.initData();
    commentView = rootView.findViewById(R.id.vw_audio_comment);
    commentView.setCommentImp(commentImp);
    commentView.initAudio(view);
  }

  /**
   * The stored value is read only in initData; setting it later does not reach the comment view.
   */
  public ChatGroupInputFragment setCommentImp(AudioCommentView.CommentImp commentImp) {
    this.commentImp = commentImp;
    return this;
  }

  public ChatGroupInputFragment setAudioIndicator(View view) {
    this.view = view;
    return this;
  }

  /**
   * commentView is assigned in initData, so this and dismissReply need the view to exist; it
   * switches to record mode, then opens the reply with the given content.
   */
  public void popReply(String content) {
    commentView.showRecord();
    commentView.popReplay(true, content);
  }

  public void dismissReply() {
    // Closes the reply state, passing null as the content.
    commentView.popReplay(false, null);
  }
}
