package com.zalretor.live.widget.comment;

import com.zalretor.live.network.entity.live_msg.Comment;
import com.zalretor.record.view.RecordView;

/** What the room's comment bar tells its screen. */
public interface CommentCallback {

    void onGiftEntryClick();

    void onShareClick();

    void onCommentSent(Comment comment);

    void onInputVisibilityChanged(boolean visible);

    void onRecordStart(RecordView recordView);

    void onRecordCancel(boolean tooShort);

    void onRecordFinished(RecordView recordView, float duration, String path);

    void onPaidToggle(boolean isChecked);

    void onLevelChanged(int level);
}
