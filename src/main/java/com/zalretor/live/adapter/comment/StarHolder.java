/*
 * Binds a follow row: the sender name with a level tag, a fixed follow suffix in a second colour,
 * and a StarView follow button. A tap on the button flips the comment's stored star status and
 * posts a StarEvent on the default EventBus. The event carries the status as it was before the
 * tap.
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
import com.zalretor.live.network.entity.event.StarEvent;
import com.zalretor.live.network.entity.live_msg.Comment;
import com.zalretor.live.network.entity.live_msg.LiveMsgType;
import com.zalretor.live.utils.ClickListener;
import com.zalretor.live.utils.TextSpanBuilder;
import com.zalretor.live.widget.user.star.StarView;
import com.zalretor.live.widget.user.star.StarStyleProvider;

import org.greenrobot.eventbus.EventBus;

@LiveMsgType("live_star")
public class StarHolder extends CommentBaseHolder {

	public StarHolder(View itemView) {
		super(itemView);
	}

	@Override
	public void onBindViewHolder(@NonNull CommentBaseHolder holder, int position, final Comment comment) {
		// The comment decides whether the follow button shows at all.
		starView.setVisibility(comment.isHideStarView() ? View.GONE : View.VISIBLE);
		String name = comment.getName();
		if (!TextUtils.isEmpty(name) && name.length() > 5) {
			name = name.substring(0, 5) + "...";
		}
		// The tag length uses the truncated name, or 0 when the original name is empty. For
		// example, "abcdefgh" becomes "abcde..." (8 characters), and at level 12 the range is 0 to
		// 10.
		int count = TextUtils.isEmpty(comment.getName()) ? 0 : name.length();
		name = name + "  ";

		String level = comment.getLevel() + "";
		holder.tvComment.setTextColor(AppManger.getInstance().getApp().getResources().getColor(R.color.live_author_yellow));
		String nick = name + "关注了主播";
		SpannableString spannableString = TextSpanBuilder.buildTagText(comment.getUid(), 0, level, holder.tvComment, nick, 0, count + level.length(), AppManger.getInstance().getApp().getResources().getColor(R.color.live_author_yellow), "", new ClickListener() {
			@Override
			public void click() {
				enterDetailFragment(comment);
			}
		});

		holder.tvComment.setText(formatContent(spannableString, "关注了主播".length(), R.color.live_color_eeeeee));
		initStarView(holder.starView, comment);
	}

	private void initStarView(StarView starView, Comment comment) {
		starView.setCustomerTextSize(11);
		// The status is kept on the comment so a rebound row shows the flipped state. The provider
		// fixes the gray selector background and the white text for the followed state.
		starView.bindStatus(comment.getStarStatus(), new StarStyleProvider() {
			@Override
			public int backgroundSource() {
				return R.drawable.live_bg_star_gray_selector;
			}

			@Override
			public int startedTextColor() {
				return R.color.white;
			}

			@Override
			public int unStartTextColor() {
				return 0;
			}

			@Override
			public int defaultSelfBackgroundSource() {
				return 0;
			}

			@Override
			public int defaultSelfTextColor() {
				return 0;
			}
		}, new StarView.StarClickListener() {

			@Override
			public void click(StarView view, int startStatus) {
				// Statuses 0 and 2 make the tap a follow, and 1 and 3 an unfollow. Any other
				// status takes the unfollow branch and is stored as 2.
				boolean isFollow = startStatus == 0 || startStatus == 2;

				// Flip the stored status: 0 <-> 1, 2 <-> 3
				if (isFollow) {
					if (startStatus == 0) {
						comment.setStarStatus(1);
					} else {
						comment.setStarStatus(3);
					}
				} else {
					if (startStatus == 1) {
						comment.setStarStatus(0);
					} else {
						comment.setStarStatus(2);
					}
				}
				// The event carries the status from before the flip, not the newly stored one.
				EventBus.getDefault().post(new StarEvent(view, startStatus));
			}
		});

	}

	private CharSequence formatContent(SpannableString text, int len, int color) {
		ForegroundColorSpan nickSpan = new ForegroundColorSpan(AppManger.getInstance().getApp().getResources().getColor(color));
		// Colours the last len characters, which is the follow suffix, counted from the end of the
		// spannable.
		text.setSpan(nickSpan, text.length() - len, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		return text;
	}

}
