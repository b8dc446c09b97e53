/*
 * Binds a notice row: when the comment has update-notice text, that text is parsed as HTML into
 * this holder's own text view and given the upgrade background. With empty or null notice text,
 * nothing is changed.
 */
package com.zalretor.live.adapter.comment;

import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.zalretor.android.jarvis.R;
import com.zalretor.live.network.entity.live_msg.Comment;
import com.zalretor.live.network.entity.live_msg.LiveMsgType;

@LiveMsgType("live_notice")
public class NoticeHolder extends CommentBaseHolder implements HolderImp {

	public NoticeHolder(View itemView) {
		super(itemView);
	}

	@Override
	public void onBindViewHolder(@NonNull CommentBaseHolder holder, int position, Comment comment) {
		if (!TextUtils.isEmpty(comment.getUpdateNotice())) {
			// In Android's ARGB colour ints, 0 is fully transparent.
			tvComment.setTextColor(0);
			tvComment.setText(Html.fromHtml(comment.getUpdateNotice()));
			tvComment.setBackgroundResource(R.drawable.live_notice_upgrade_bg);
		}
	}
}
