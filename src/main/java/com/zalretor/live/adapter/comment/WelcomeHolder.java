/*
 * Binds a room-entry row: the sender name with a level tag, then an entry suffix whose text and
 * colour depend on the level. TextSpanBuilder builds the tagged spannable, and formatContent
 * colours the suffix by counting back from its end.
 */
package com.zalretor.live.adapter.comment;

import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.live.network.entity.live_msg.Comment;
import com.zalretor.live.network.entity.live_msg.LiveMsgType;
import com.zalretor.live.utils.ClickListener;
import com.zalretor.live.utils.TextSpanBuilder;

@LiveMsgType("live_welcome")
public class WelcomeHolder extends CommentBaseHolder {

	public WelcomeHolder(View itemView) {
		super(itemView);
	}

	@Override
	public void onBindViewHolder(@NonNull CommentBaseHolder holder, int position, final Comment comment) {
		String name = comment.getName() + "  ";
		String level = comment.getLevel() + "";
		holder.tvComment.setTextColor(AppManger.getInstance().getApp().getResources().getColor(R.color.live_author_yellow));
		String nick = "加入房间";
		int color = R.color.live_author_yellow;
		// Levels 30 to 89 get the second suffix and its own colour resource, and exactly 90 gets
		// the third. Every other level, including those above 90, keeps the default suffix in
		// author yellow.
		if (Integer.valueOf(level) >= 30 && Integer.valueOf(level) <= 89) {
			nick = "大驾光临";
			color = R.color.live_color_59F3FC;
		} else if (Integer.valueOf(level) == 90) {
			nick = "华丽空降";
			color = R.color.live_color_FF6E5A;
		}
		nick = name + nick;
		SpannableString spannableString = TextSpanBuilder.buildTagText(comment.getUid(), 0, level, holder.tvComment, nick, 0, name.length() + level.length(), AppManger.getInstance().getApp().getResources().getColor(R.color.live_author_yellow), "", new ClickListener() {
			@Override
			public void click() {
				enterDetailFragment(comment);
			}
		});

		// Because nick is name plus suffix, len is the suffix length alone. A 5-character name and
		// a 4-character suffix give 9 - 5 = 4, so only the last 4 characters take the level
		// colour.
		holder.tvComment.setText(formatContent(spannableString, nick.length() - name.length(), color));
	}

	private CharSequence formatContent(SpannableString text, int len, int color) {
		ForegroundColorSpan nickSpan = new ForegroundColorSpan(AppManger.getInstance().getApp().getResources().getColor(color));
		text.setSpan(nickSpan, text.length() - len, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		return text;
	}

}
