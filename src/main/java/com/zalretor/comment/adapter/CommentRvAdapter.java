/*
 * Binds a video's FeedSubComment list to RecyclerView rows. A row is either a single comment or a
 * comment with up to two reply previews and a reply-count line. onBindViewHolder attaches click
 * handlers that report the row position to the listener set through setViewClick. It then fills
 * the text, like state and avatar from the data set. Tapping like flips the stored favorite flag
 * and count through preUpdateComment and redraws them at once. Reply previews are SpannableStrings
 * whose NameClickable spans open a profile or report onClickMore; release drops the Context, so
 * avatars stop loading.
 */
package com.zalretor.comment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvidor.lazymelon.commonlib.AuthorLayout;
import com.lorvidor.lazymelon.commonlib.AnimationFactory;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.zalretor.android.lib.util.DateUtil;
import com.zalretor.android.lib.util.StringUtil;
import com.zalretor.comment.bean.FeedSubComment;

public class CommentRvAdapter extends BaseAdapter<FeedSubComment> {

    /**
     * View type that selects the single-comment layout. Any other view type selects the layout
     * with reply previews.
     */
    private final int ITEM_TYPE_SINGLE = 0;
    /**
     * Set by setViewClick. Click handlers are only attached on a bind that happens while this is
     * non-null.
     */
    private OnItemClickListener mOnItemClickListener;

    /**
     * Used for inflating rows, loading avatars and opening profiles. release sets it to null, and
     * after that refreshImage does nothing.
     */
    private Context mContext;

    /**
     * Its author id is compared with each comment's uid to decide whether the author badge shows
     * on the avatar.
     */
    private VideoData videoData;

    public CommentRvAdapter(Context context, VideoData videoData) {
        mContext = context;
        this.videoData = videoData;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // A viewType of 0 inflates item_main_feed_comment with CommentViewHolder. Every other
        // value inflates item_main_feed_comments with CommentsViewHolder.
        if (viewType == ITEM_TYPE_SINGLE) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_main_feed_comment, parent, false);
            return new CommentViewHolder(itemView);
        } else {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_main_feed_comments, parent, false);
            return new CommentsViewHolder(itemView);
        }
    }

    /**
     * Chooses the branch by holder class. Each branch first wires listeners, then copies data only
     * when position is inside the data set.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CommentViewHolder) {
            if (mOnItemClickListener != null) {
                CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
                // Holders are recycled, so the like state and count are reset before the data for
                // this position overwrites them.
                commentViewHolder.likeStatus.setSelected(false);
                commentViewHolder.likeNum.setText("0");
                // Each listener captures the position of this bind. Clicks therefore report the
                // index the row had when it was last bound.
                commentViewHolder.likeRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The outside listener is notified before preUpdateComment runs, so it
                        // sees the favorite flag and count as they were before the tap.
                        mOnItemClickListener.onClickLike(position);
                        ScaleAnimation animation = AnimationFactory.createScaleOut(100L, 0.6f, null);
                        ((CommentViewHolder) holder).likeStatus.startAnimation(animation);
                        // The list may have shrunk since this row was bound. The bounds check
                        // stops a stale position from reading past the end.
                        if (position < getDataSet().size()) {
                            FeedSubComment subComment = getDataSet().get(position);
                            // Optimistic update: the flag and count change in the data set and on
                            // screen without waiting on the listener. Example: count 5, not liked,
                            // becomes liked with 6.
                            preUpdateComment(subComment);
                            ((CommentViewHolder) holder).likeStatus.setSelected(subComment.isIs_favorite());
                            ((CommentViewHolder) holder).likeNum.setText(StringUtil.formatLargeNum(subComment.getDigg_num()));
                        }
                    }
                });
                commentViewHolder.name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onClickTitle(position);
                    }
                });
                commentViewHolder.mContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onClickContent(position);
                    }
                });
                commentViewHolder.mContent.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        mOnItemClickListener.onLongClick(position, v);
                        // Returning false leaves the long press unconsumed, so the system's
                        // default long-press handling can still run.
                        return false;
                    }
                });
                commentViewHolder.authorLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onClickHead(position);
                    }
                });
                // The whole row and the content text both forward long presses with the row
                // position and the pressed view.
                commentViewHolder.root.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        mOnItemClickListener.onLongClick(position, v);
                        return false;
                    }
                });
            }
            // Copies the comment's like state, formatted like count, relative time, nickname and
            // content into the holder. refreshImage then updates the avatar.
            if (getDataSet().size() > 0 && position < getDataSet().size()) {
                if (holder != null) {
                    FeedSubComment feedSubComment = getDataSet().get(position);
                    ((CommentViewHolder) holder).likeStatus.setSelected(feedSubComment.isIs_favorite());
                    if (getDataSet().get(position).isIs_favorite()) {
                        ((CommentViewHolder) holder).likeNum.setText(StringUtil.formatLargeNum(feedSubComment.getDigg_num()));
                    } else {
                        ((CommentViewHolder) holder).likeNum.setText(StringUtil.formatLargeNum(feedSubComment.getDigg_num()));
                    }
                    ((CommentViewHolder) holder).time.setText(DateUtil.getCommentTime(feedSubComment.getAdd_time()));
                    ((CommentViewHolder) holder).name.setText(feedSubComment.getNick_name());
                    ((CommentViewHolder) holder).mContent.setText(feedSubComment.getContent());
                    ((CommentViewHolder) holder).refreshImage(feedSubComment);
                }
            }

        } else if (holder instanceof CommentsViewHolder) {
            // Same wiring as the single-comment row, plus commentMore, which reports onClickMore.
            if (mOnItemClickListener != null) {
                CommentsViewHolder commentsViewHolder = (CommentsViewHolder) holder;
                commentsViewHolder.likeNum.setText("0");
                commentsViewHolder.likeStatus.setSelected(false);
                commentsViewHolder.likeRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onClickLike(position);
                        ScaleAnimation animation = AnimationFactory.createScaleOut(100L, 0.6f, null);
                        ((CommentsViewHolder) holder).likeStatus.startAnimation(animation);
                        if (position < getDataSet().size()) {
                            FeedSubComment subComment = getDataSet().get(position);
                            preUpdateComment(subComment);
                            ((CommentsViewHolder) holder).likeStatus.setSelected(subComment.isIs_favorite());
                            ((CommentsViewHolder) holder).likeNum.setText(StringUtil.formatLargeNum(subComment.getDigg_num()));
                        }
                    }
                });

                commentsViewHolder.name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onClickTitle(position);
                    }
                });
                commentsViewHolder.mContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onClickContent(position);
                    }
                });
                commentsViewHolder.mContent.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        mOnItemClickListener.onLongClick(position, v);
                        return false;
                    }
                });
                // The "more replies" area reports the parent comment's position, as do the content
                // spans built for the reply previews.
                commentsViewHolder.commentMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onClickMore(position);
                    }
                });
                commentsViewHolder.commentsAuthorLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onClickHead(position);
                    }
                });
                commentsViewHolder.root.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        mOnItemClickListener.onLongClick(position, v);
                        return false;
                    }
                });
            }
            // After the base fields are bound, LinkMovementMethod is set on both preview
            // TextViews. That lets their ClickableSpans receive taps.
            if (getDataSet().size() > 0 && position < getDataSet().size()) {
                if (holder != null) {
                    FeedSubComment feedSubComment = getDataSet().get(position);
                    ((CommentsViewHolder) holder).likeStatus.setSelected(feedSubComment.isIs_favorite());
                    ((CommentsViewHolder) holder).name.setText(feedSubComment.getNick_name());
                    ((CommentsViewHolder) holder).mContent.setText(feedSubComment.getContent());
                    if (getDataSet().get(position).isIs_favorite()) {
                        ((CommentsViewHolder) holder).likeNum.setText(StringUtil.formatLargeNum(feedSubComment.getDigg_num()));
                    } else {
                        ((CommentsViewHolder) holder).likeNum.setText(StringUtil.formatLargeNum(feedSubComment.getDigg_num()));
                    }
                    ((CommentsViewHolder) holder).time.setText(DateUtil.getCommentTime(feedSubComment.getAdd_time()));
                    ((CommentsViewHolder) holder).refreshImage(feedSubComment);
                    ((CommentsViewHolder) holder).commentFirst.setMovementMethod(LinkMovementMethod.getInstance());
                    ((CommentsViewHolder) holder).commentSecond.setMovementMethod(LinkMovementMethod.getInstance());
                    // The total-replies line only appears when there are more than the two replies
                    // that can be previewed. Example: 5 replies shows the count formatted by
                    // formatCommentNum in "共%s条回复".
                    if (getDataSet().get(position).getReply_count() <= 2) {
                        ((CommentsViewHolder) holder).llCommentNum.setVisibility(View.GONE);
                    } else {
                        ((CommentsViewHolder) holder).llCommentNum.setVisibility(View.VISIBLE);
                        ((CommentsViewHolder) holder).commentNum.setText(String.format("共%s条回复", StringUtil.formatCommentNum(feedSubComment.getReply_count())));
                    }
                    // Expects reply_comments to be non-empty. Exactly one entry shows only the
                    // first preview line; otherwise entries 0 and 1 fill both lines.
                    if (feedSubComment.getReply_comments().size() == 1) {
                        ((CommentsViewHolder) holder).commentSecond.setVisibility(View.GONE);
                        // A reply whose reply_to equals this comment's id answers the comment
                        // directly and renders as "name：content". Otherwise it answers another
                        // reply and renders as "name 回复 target：content".
                        if (feedSubComment.getReply_comments().get(0).getReply_to() == feedSubComment.getComment_id()) {
                            ((CommentsViewHolder) holder).commentFirst.setText(appendCommentStr(position, feedSubComment.getReply_comments().get(0).getNick_name(), feedSubComment.getReply_comments().get(0).getContent(), "#FF2F4573", feedSubComment.getReply_comments().get(0).getUid()));
                        } else {
                           ((CommentsViewHolder) holder).commentFirst.setText(appendCommentReplyStr(position, feedSubComment.getReply_comments().get(0).getNick_name(), feedSubComment.getReply_comments().get(0).getReply_to_nick_name(), feedSubComment.getReply_comments().get(0).getContent(),
                                   "#FF2F4573", feedSubComment.getReply_comments().get(0).getUid(), feedSubComment.getReply_comments().get(0).getReply_to_uid()));
                        }
                    } else {
                        ((CommentsViewHolder) holder).commentSecond.setVisibility(View.VISIBLE);
                        if (feedSubComment.getReply_comments().get(0).getReply_to() == feedSubComment.getComment_id()) {
                            ((CommentsViewHolder) holder).commentFirst.setText(appendCommentStr(position, feedSubComment.getReply_comments().get(0).getNick_name(), feedSubComment.getReply_comments().get(0).getContent(), "#FF2F4573", feedSubComment.getReply_comments().get(0).getUid()));
                        } else {
                            ((CommentsViewHolder) holder).commentFirst.setText(appendCommentReplyStr(position, feedSubComment.getReply_comments().get(0).getNick_name(), feedSubComment.getReply_comments().get(0).getReply_to_nick_name(), feedSubComment.getReply_comments().get(0).getContent(),
                                    "#FF2F4573", feedSubComment.getReply_comments().get(0).getUid(), feedSubComment.getReply_comments().get(0).getReply_to_uid()));
                        }

                        // The second preview applies the same direct-or-nested test to entry 1.
                        if (feedSubComment.getReply_comments().get(1).getReply_to() == feedSubComment.getComment_id()) {
                            ((CommentsViewHolder) holder).commentSecond.setText(appendCommentStr(position, feedSubComment.getReply_comments().get(1).getNick_name(), feedSubComment.getReply_comments().get(1).getContent(), "#FF2F4573", feedSubComment.getReply_comments().get(1).getUid()));
                        } else {
                            ((CommentsViewHolder) holder).commentSecond.setText(appendCommentReplyStr(position, feedSubComment.getReply_comments().get(1).getNick_name(), feedSubComment.getReply_comments().get(1).getReply_to_nick_name(), feedSubComment.getReply_comments().get(1).getContent(),
                                    "#FF2F4573", feedSubComment.getReply_comments().get(1).getUid(), feedSubComment.getReply_comments().get(1).getReply_to_uid()));
                        }
                    }
                }
            }
        }
    }

    /**
     * Flips the favorite flag and moves digg_num one step in the matching direction. Example:
     * liked with 6 becomes unliked with 5.
     */
    private void preUpdateComment(FeedSubComment comment) {
        comment.setIs_favorite(!comment.isIs_favorite());
        if (comment.isIs_favorite()) {
            comment.setDigg_num(comment.getDigg_num() + 1);
        } else {
            comment.setDigg_num(comment.getDigg_num() - 1);
        }
    }

    /**
     * Holder for the single-comment layout. Views are looked up once here and reused across binds.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {
        public TextView name, mContent, time;
        public View root, likeRoot, likeStatus;
        public TextView likeNum;
        AuthorLayout authorLayout;

        public CommentViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(android.support.v4.R.id.title);
            mContent = (TextView) itemView.findViewById(R.id.content);
            time = (TextView) itemView.findViewById(android.support.v4.R.id.time);
            authorLayout = (AuthorLayout) itemView.findViewById(R.id.comment_author_layout);
            root = itemView.findViewById(R.id.ll_item_root);
            likeStatus = itemView.findViewById(R.id.v_comment_like_status);
            likeNum = (TextView) itemView.findViewById(R.id.tv_comment_like_num);
            likeRoot = itemView.findViewById(R.id.ll_like_root);
        }

        /**
         * Loads the avatar, falling back to the default drawable. It passes 1 to setVAuthorVisible
         * when the commenter is the video's author and 0 otherwise, and updates the certification
         * from is_original and the user role.
         */
        public void refreshImage(FeedSubComment feedSubComment) {
            if (mContext != null) {
                authorLayout.loadImage(mContext, feedSubComment.getUser_icon(), R.drawable.v8_author_avatar_default);
                authorLayout.setVAuthorVisible(feedSubComment.getUid() == videoData.getAuthorId() ? 1 : 0);
                authorLayout.updateCertification(feedSubComment.getIs_original(), false, feedSubComment.getUserRole());
            }
        }
    }

    /**
     * Holder for the layout with reply previews. It adds the two preview TextViews, the
     * reply-count row and the "more" area.
     */
    public class CommentsViewHolder extends RecyclerView.ViewHolder {
        public TextView name, mContent, time, likeNum;
        public TextView commentNum;
        public TextView commentFirst, commentSecond;
        public View root, commentMore, likeRoot, likeStatus;
        public LinearLayout llCommentNum;
        AuthorLayout commentsAuthorLayout;

        public CommentsViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(android.support.v4.R.id.title);
            mContent = (TextView) itemView.findViewById(R.id.content);
            time = (TextView) itemView.findViewById(android.support.v4.R.id.time);
            root = itemView.findViewById(R.id.ll_item_root);
            likeStatus = itemView.findViewById(R.id.v_comment_like_status);
            commentsAuthorLayout = (AuthorLayout) itemView.findViewById(R.id.comments_author_layout);
            commentMore = itemView.findViewById(R.id.ll_comment_more);
            likeNum = (TextView) itemView.findViewById(R.id.tv_comment_like_num);
            commentFirst = (TextView) itemView.findViewById(R.id.tv_comment_more_first);
            commentSecond = (TextView) itemView.findViewById(R.id.tv_comment_more_second);
            commentNum = (TextView) itemView.findViewById(R.id.tv_ll_comment_num);
            llCommentNum = (LinearLayout) itemView.findViewById(R.id.ll_comment_num);
            likeRoot = itemView.findViewById(R.id.ll_like_root);
        }

        public void refreshImage(FeedSubComment feedSubComment) {
            if (mContext != null) {
                commentsAuthorLayout.loadImage(mContext, feedSubComment.getUser_icon(), R.drawable.v8_author_avatar_default);
                commentsAuthorLayout.updateCertification(feedSubComment.getIs_original(), false, feedSubComment.getUserRole());
                commentsAuthorLayout.setVAuthorVisible(feedSubComment.getUid() == videoData.getAuthorId() ? 1 : 0);
            }
        }

    }

    /**
     * Must be called before rows are bound for the click handlers to be attached.
     */
    public void setViewClick(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Builds "name：reply" with the full-width colon. The name span covers [0, name.length()+1),
     * which is the name plus the colon. The content span runs from the first colon to the end.
     * Example: name "ab", reply "hi" gives "ab：hi"; the name span covers 0–3 ("ab："), the content
     * span covers 2–5 ("：hi"), and they overlap on the colon.
     */
    public SpannableString appendCommentStr(int position, String name, String reply, String playButtonColor, final long uid) {
        // A null or empty name becomes "", so the name span shrinks to just the colon.
        if (name == null || TextUtils.isEmpty(name)) {
            name = "";
        }
        StringBuffer text = new StringBuffer(name).append("：").append(reply);
        SpannableString spannableString = new SpannableString(text.toString());
        // This color span sets the name color. The NameClickable spans added below also set the
        // draw color in updateDrawState.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(playButtonColor)), 0, name.length() + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // Tapping the name in a direct reply does nothing.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
        // Tapping the reply text reports onClickMore for the parent comment's position.
        // mOnItemClickListener is checked at tap time, not at build time.
        View.OnClickListener reminderListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClickMore(position);
                }
            }
        };
        spannableString.setSpan(new NameClickable(listener, false), 0, name.length() + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // indexOf finds the first full-width colon, so a name that contains one would move the
        // start of this span into the name.
        spannableString.setSpan(new NameClickable(reminderListener, true), spannableString.toString().indexOf("："), spannableString.toString().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    /**
     * Builds "name 回复 target：reply". " 回复 " is 4 characters, so the target starts at
     * name.length()+4. The target span ends at name.length()+5+replyToName.length(), which
     * includes the colon. Example: "ab" replying to "cd" with "x" gives "ab 回复 cd：x"; the sender
     * span covers 0–2, the target span covers 6–9 ("cd："), and the content span covers 8–10.
     */
    public SpannableString appendCommentReplyStr(int position, String name, String replyToName, String reply, String playButtonColor, final long fromUid, final long toUid) {
        if (name == null || TextUtils.isEmpty(name)) {
            name = "";
        }
        if (replyToName == null || TextUtils.isEmpty(replyToName)) {
            replyToName = "";
        }
        StringBuffer text = new StringBuffer(name).append(" 回复 ").append(replyToName).append("：").append(reply);
        SpannableString spannableString = new SpannableString(text.toString());
        // The first color span covers only the sender name. The second covers the target name plus
        // the colon.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(playButtonColor)), 0, name.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(playButtonColor)), name.length() + 4, name.length() + 5 + replyToName.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // The sender and target names open the profile of fromUid or toUid respectively, through
        // getAuthorInfoReq.
        View.OnClickListener fromListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAuthorInfoReq(fromUid);
            }
        };
        View.OnClickListener toListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAuthorInfoReq(toUid);
            }
        };
        spannableString.setSpan(new NameClickable(fromListener, false), 0, name.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new NameClickable(toListener, false), name.length() + 4, name.length() + 5 + replyToName.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        View.OnClickListener reminderListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClickMore(position);
                }
            }
        };
        // The content span starts at the first full-width colon and runs to the end. It reports
        // onClickMore for the parent comment's position.
        spannableString.setSpan(new NameClickable(reminderListener, true), spannableString.toString().indexOf("："), spannableString.toString().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    /**
     * Passes the uid and the current Context to gotoProfile on the object returned by AppManger's
     * getN().
     */
    private void getAuthorInfoReq(long uid) {
        AppManger.getInstance().getN().gotoProfile(uid, mContext);
    }


    /**
     * A ClickableSpan that delegates taps to a View.OnClickListener. isContent picks the draw
     * color: 0xFF333333 for content text, 0xFF2F4573 for names, which is the same value as the
     * "#FF2F4573" passed to the builders.
     */
    static class NameClickable extends ClickableSpan implements View.OnClickListener {

        private final View.OnClickListener mListener;
        private boolean isContent;

        public NameClickable(View.OnClickListener listener, boolean isContent) {
            mListener = listener;
            this.isContent = isContent;
        }

        @Override
        public void onClick(View widget) {
            mListener.onClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            if (isContent) {
                ds.setColor(0xFF333333);
            } else {
                ds.setColor(0xFF2F4573);
            }
            // Removes the underline that ClickableSpan draws by default, so names and content look
            // like plain colored text.
            ds.setUnderlineText(false);
        }
    }

    /**
     * Callbacks for the row's clickable parts. Each receives the adapter position captured when
     * the row was bound.
     */
    public interface OnItemClickListener {
        void onClickLike(int postion);
        void onClickTitle(int position);
        void onClickHead(int position);
        void onClickContent(int position);
        void onClickMore(int position);
        void onClickFirst(FeedSubComment commentsBean);
        void onClickSecond(FeedSubComment commentsBean);
        void onLongClick(int position, View v);
    }

    /**
     * Drops the Context reference. Later binds skip avatar loading in refreshImage.
     */
    public void release() {
        mContext = null;
    }
}
