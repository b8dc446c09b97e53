/*
 * Binds a share row: the truncated sender name with a level tag and a tap-to-detail span, followed
 * by a fixed share suffix. TextSpanBuilder builds the spannable, then formatContent colours the
 * suffix by counting back from the end of the text.
 */
package com.zalretor.live.adapter.comment;

import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.live.network.entity.live_msg.Comment;
import com.zalretor.live.network.entity.live_msg.LiveMsgType;
import com.zalretor.live.utils.ClickListener;
import com.zalretor.live.utils.TextSpanBuilder;

@LiveMsgType("live_share")
public class ShareHolder extends CommentBaseHolder {

	public ShareHolder(View itemView) {
		super(itemView);
	}

	@Override
	public void onBindViewHolder(@NonNull CommentBaseHolder holder, int position, final Comment comment) {
		String level = comment.getLevel() + "";
		holder.tvComment.setTextColor(AppManger.getInstance().getApp().getResources().getColor(R.color.live_author_yellow));
		String name = comment.getName() == null ? "" : comment.getName();
		// A null name is treated as empty, and names over 5 characters keep the first 5 plus
		// "...".
		if (!TextUtils.isEmpty(name) && name.length() > 5) {
			name = name.substring(0, 5) + "...";
		}
		// Two spaces separate the name from the suffix.
		String nick = name + "  " + "分享了直播间";
		SpannableString spannableString = TextSpanBuilder.buildTagText(comment.getUid(), 0, level, holder.tvComment, nick, 0, name.length() + level.length(), AppManger.getInstance().getApp().getResources().getColor(R.color.live_author_yellow), "", new ClickListener() {
			@Override
			public void click() {
				enterDetailFragment(comment);
			}
		});

		holder.tvComment.setText(formatContent(spannableString, "分享了直播间".length(), R.color.live_color_eeeeee));
	}

	private CharSequence formatContent(SpannableString text, int len, int color) {
		ForegroundColorSpan nickSpan = new ForegroundColorSpan(AppManger.getInstance().getApp().getResources().getColor(color));
		// The span covers the last len characters. With the 6-character suffix and a 20-character
		// text it spans 14 to 20, so it stays on the suffix whatever TextSpanBuilder puts in
		// front.
		text.setSpan(nickSpan, text.length() - len, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		return text;
	}

}
