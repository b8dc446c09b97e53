/*
 * Binds a thread of replies to a RecyclerView. Rows of view type 1 get a SubHolder, and every
 * other type gets a SubHeadHolder, whose binding always reads data index 0 as the head comment.
 * Every tap is forwarded to the OnItemClickListener set through setViewClick, and no row is bound
 * until that listener exists. Likes are toggled locally first through preUpdateComment. For the
 * head comment, the favorite request is then sent; a LIKE SubmitCommentEvent is posted on success
 * and the toggle is undone on error. The head comment is cached in a field during binding, and
 * reply rows compare against it to choose between plain content and a clickable reply-to prefix
 * built by appendSubCommentStr.
 */
package com.zalretor.comment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.commonlib.AnimationFactory;
import com.lorvidor.lazymelon.commonlib.AuthorLayout;
import com.zalretor.android.foundation.speedy.okhttp.BaseRsp;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.zalretor.android.lib.pip.Pip;
import com.zalretor.android.lib.util.DateUtil;
import com.zalretor.android.lib.util.StringUtil;
import com.zalretor.comment.bean.FeedFavoriteCommentReq;
import com.zalretor.comment.bean.FeedFavoriteCommentRsp;
import com.zalretor.comment.bean.FeedReplyComment;
import com.zalretor.comment.eventbus.SubmitCommentEvent;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * This class defines no getItemViewType of its own; onCreateViewHolder maps type 1 to a reply row
 * and every other type to the head row.
 */
public class CommentSubRvAdapter extends BaseAdapter<FeedReplyComment> {
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Position received from the caller, passed unchanged into every LIKE SubmitCommentEvent
     * posted from the head row.
     */
    private int positionClick;
    /**
     * Video whose author id is compared with each commenter's uid to decide whether the author
     * badge is shown.
     */
    private VideoData videoData;
    /**
     * Head comment, set from data index 0 each time the head row is bound; until then it is null,
     * and every reply row takes the prefixed branch below.
     */
    private FeedReplyComment feedReplyComment;

    public CommentSubRvAdapter(Context context, int positionClick, VideoData videoData) {
        this.mContext = context;
        this.positionClick = positionClick;
        this.videoData = videoData;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // With no listener, nothing is bound, not even text, so setViewClick has to be called
        // before rows are bound.
        if (mOnItemClickListener == null) {
            return;
        }
        if (holder instanceof SubHeadHolder) {
            // The head row always shows data index 0, whatever position it is bound at, and caches
            // it in the field that reply rows compare against.
            feedReplyComment = getDataSet().get(0);
            SubHeadHolder subHeadHolder = (SubHeadHolder) holder;
            subHeadHolder.mainRoots.setVisibility(View.VISIBLE);
            subHeadHolder.mainTitle.setText(feedReplyComment.getNick_name());
            subHeadHolder.mainContent.setText(feedReplyComment.getContent());
            subHeadHolder.mainLikeNum.setText(StringUtil.formatLargeNum(feedReplyComment.getDigg_num()));
            subHeadHolder.mainTime.setText(DateUtil.getCommentTime(getDataSet().get(position).getAdd_time()));
            subHeadHolder.mainLikeView.setSelected(feedReplyComment.isIs_favorite());
            // Taps on the head content and title go to the head-specific callbacks, which take no
            // adapter position.
            subHeadHolder.mainContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onClickMainContent();
                }
            });
            subHeadHolder.mainTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onClickMainHead(feedReplyComment.getUid(), feedReplyComment.getIs_alived());
                }
            });
            // Returning false leaves the long press unconsumed, so the view's click listener can
            // still fire when the finger lifts.
            subHeadHolder.mainContent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickListener.onLongClick(feedReplyComment);
                    return false;
                }
            });
            subHeadHolder.mainRoots.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickListener.onLongClick(feedReplyComment);
                    return false;
                }
            });
            subHeadHolder.mainLikeRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Optimistic toggle: flag and count change and are shown before the request.
                    // For example, 10 likes and not favorited becomes favorited with 11.
                    preUpdateComment(feedReplyComment);
                    ((SubHeadHolder) holder).mainLikeView.setSelected(feedReplyComment.isIs_favorite());
                    ((SubHeadHolder) holder).mainLikeNum.setText(StringUtil.formatLargeNum(feedReplyComment.getDigg_num()));
                    // The request carries the state after the toggle, so it asks for the new
                    // favorite value rather than the old one.
                    FeedFavoriteCommentReq feedFavoriteCommentReq = new FeedFavoriteCommentReq(feedReplyComment.getComment_id(), feedReplyComment.isIs_favorite());
                    Gson gson = new Gson();
                    String params = gson.toJson(feedFavoriteCommentReq);
                    Call<BaseRsp> req = new Pip(AppManger.getInstance().getApp()).getApiReq().favoriteComment(params);
                    RspCall call = new RspCall<RealRsp<FeedFavoriteCommentRsp>>(FeedFavoriteCommentRsp.class) {
                        @Override
                        public void onReturn(RealRsp<FeedFavoriteCommentRsp> rsp) {
                            // Only a successful response posts the LIKE event, carrying the
                            // already toggled comment.
                            EventBus.getDefault().post(new SubmitCommentEvent(SubmitCommentEvent.Type.LIKE, positionClick, feedReplyComment));
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A second preUpdateComment reverts the toggle, for example favorited
                            // with 11 back to not favorited with 10, and the row is redrawn to
                            // match.
                            preUpdateComment(feedReplyComment);
                            ((SubHeadHolder) holder).mainLikeView.setSelected(feedReplyComment.isIs_favorite());
                            ((SubHeadHolder) holder).mainLikeNum.setText(StringUtil.formatLargeNum(feedReplyComment.getDigg_num()));
                        }
                    };
                    new Pip(AppManger.getInstance().getApp()).asyncR(req, call);

                    // The animation is started right after the call is handed to asyncR and does
                    // not wait for the response.
                    ScaleAnimation scale = AnimationFactory.createScaleOut(100L, 0.6f, null);
                    ((SubHeadHolder) holder).mainLikeView.startAnimation(scale);

                }
            });

            // Taps on the head avatar area go to the same profile callback as the head title.
            subHeadHolder.authorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onClickMainHead(feedReplyComment.getUid(), feedReplyComment.getIs_alived());
                }
            });
            subHeadHolder.refreshImage(getDataSet().get(position));
        } else if (holder instanceof SubHolder) {
            SubHolder vh = (SubHolder) holder;
            // Each bind attaches fresh listeners that capture the position of this bind, so they
            // refer to that adapter position until the row is bound again.
            vh.mTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onClickTitle(position);
                }
            });

            vh.likeRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No request is sent from this adapter for reply likes; the listener is told
                    // first through onClickLike, and then the row is toggled locally with
                    // preUpdateComment.
                    mOnItemClickListener.onClickLike(position);
                    ScaleAnimation scale = AnimationFactory.createScaleOut(100L, 0.6f, null);
                    ((SubHolder) holder).likeStatus.startAnimation(scale);
                    // The item is read at click time, not at bind time; this local shadows the
                    // head-comment field.
                    FeedReplyComment feedReplyComment = getDataSet().get(position);
                    preUpdateComment(feedReplyComment);
                    ((SubHolder) holder).likeStatus.setSelected(feedReplyComment.isIs_favorite());
                    ((SubHolder) holder).likeNum.setText(StringUtil.formatLargeNum(feedReplyComment.getDigg_num()));
                }
            });
            vh.authorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onClickHead(position);
                }
            });
            vh.root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickListener.onLongClick(position, v);
                    return false;
                }
            });
            vh.mContent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickListener.onLongClick(position, v);
                    return false;
                }
            });
            // Text and state are filled only for a position inside the data set; the listeners
            // above are attached either way.
            if (getDataSet().size() > 0 && position < getDataSet().size() && holder != null) {
                FeedReplyComment feedReplyComment = getDataSet().get(position);
                vh.likeNum.setText(StringUtil.formatLargeNum(feedReplyComment.getDigg_num()));
                vh.time.setText(DateUtil.getCommentTime(feedReplyComment.getAdd_time()));
                vh.mTitle.setText(feedReplyComment.getNick_name());
                vh.mContent.setText(feedReplyComment.getContent());
                vh.likeStatus.setSelected(feedReplyComment.isIs_favorite());
                vh.refreshImage(feedReplyComment);
                // direct replies to the head comment show plain content, others get a "reply to" prefix
                if (this.feedReplyComment != null && getDataSet().get(position).getReply_to() == this.feedReplyComment.getComment_id()) {
                    vh.mContent.setText(getDataSet().get(position).getContent());
                    vh.mContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mOnItemClickListener.onClickContent(position);
                        }
                    });
                } else {
                    // LinkMovementMethod lets the ClickableSpans in the prefixed text receive
                    // taps; the view's own click listener is cleared so taps on the content reach
                    // only the spans.
                    vh.mContent.setMovementMethod(LinkMovementMethod.getInstance());
                    vh.mContent.setOnClickListener(null);
                    // The colour string is in #AARRGGBB form as read by Color.parseColor.
                    vh.mContent.setText(appendSubCommentStr(position, getDataSet().get(position).getReply_to_nick_name(), getDataSet().get(position).getContent(), "#FF2F4573", getDataSet().get(position).getReply_to_uid()));
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 inflates a reply row; every other type, including 0, inflates the head row.
        if (viewType == 1) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_main_feed_subcomment, parent, false);
            return new SubHolder(v);
        } else {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_main_feed_subcomment_head, parent, false);
            return new SubHeadHolder(v);
        }
    }

    public class SubHolder extends RecyclerView.ViewHolder {
        public TextView mTitle;
        public TextView mContent;
        public TextView time;
        AuthorLayout authorLayout;
        public View likeStatus;
        public TextView likeNum;
        public View likeRoot;
        public View root;

        public SubHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(android.support.v4.R.id.title);
            mContent = (TextView) itemView.findViewById(R.id.content);
            time = (TextView) itemView.findViewById(android.support.v4.R.id.time);
            authorLayout = (AuthorLayout) itemView.findViewById(R.id.sub_author_layout);
            likeStatus = itemView.findViewById(R.id.v_comment_like_status);
            likeNum = (TextView) itemView.findViewById(R.id.tv_comment_like_num);
            likeRoot = itemView.findViewById(R.id.ll_like_root);
            root = itemView.findViewById(R.id.ll_item_root);
        }

        /**
         * Loads the avatar with a default drawable as fallback and sets the certification state.
         * The author badge flag is 1 when the commenter's uid equals the video's author id,
         * otherwise 0.
         */
        public void refreshImage(FeedReplyComment feedReplyComment) {
            authorLayout.loadImage(mContext, feedReplyComment.getUser_icon(), R.drawable.v8_author_avatar_default);
            authorLayout.updateCertification(feedReplyComment.getIs_original(), false, feedReplyComment.getUserRole());
            authorLayout.setVAuthorVisible(feedReplyComment.getUid() == videoData.getAuthorId() ? 1 : 0);
        }
    }

    public class SubHeadHolder extends RecyclerView.ViewHolder {
        public TextView mainTitle;
        public TextView mainContent;
        public TextView mainTime;
        public View mainLikeView;
        public TextView mainLikeNum;
        public View mainLikeRoot;
        public View mainRoots;
        AuthorLayout authorLayout;

        public SubHeadHolder(View itemView) {
            super(itemView);
            mainRoots = itemView.findViewById(R.id.ll_item_roots);
            authorLayout = (AuthorLayout) itemView.findViewById(R.id.sub_head_author_layout);
            mainTitle = (TextView) itemView.findViewById(R.id.titles);
            mainContent = (TextView) itemView.findViewById(R.id.contents);
            mainTime = (TextView) itemView.findViewById(R.id.times);
            mainLikeView = itemView.findViewById(R.id.v_comment_like_statuss);
            mainLikeNum = (TextView) itemView.findViewById(R.id.tv_comment_like_nums);
            mainLikeRoot = itemView.findViewById(R.id.ll_like_roots);
        }

        /**
         * Same steps as SubHolder.refreshImage, applied to the head comment's author layout.
         */
        public void refreshImage(FeedReplyComment feedReplyComment) {
            authorLayout.loadImage(mContext, feedReplyComment.getUser_icon(), R.drawable.v8_author_avatar_default);
            authorLayout.updateCertification(feedReplyComment.getIs_original(), false, feedReplyComment.getUserRole());
            authorLayout.setVAuthorVisible(feedReplyComment.getUid() == videoData.getAuthorId() ? 1 : 0);
        }
    }

    /**
     * Methods taking a position refer to reply rows at the position captured during binding.
     * onClickMainHead, onClickMainContent and the FeedReplyComment overload of onLongClick serve
     * the head row.
     */
    public interface OnItemClickListener {
        void onClickHead(int position);

        void onClickMainHead(long userId, int isAlived);

        void onClickMainContent();

        void onClickTitle(int position);

        void onClickContent(int position);

        void onClickLike(int position);

        void onLongClick(int position, View v);

        void onLongClick(FeedReplyComment feedReplyComment);
    }

    public void setViewClick(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Builds "回复 " + nick + "：" + content. The nick part is coloured and opens the replied-to
     * user's profile, and the part from the colon onward carries a span built with
     * contentListener, which calls onClickContent. For nick "Ann" and content "hi", the text has 9
     * chars; the colour and name spans cover 2 to 7 (the space, Ann and the colon), and the
     * content span covers 6 to 9.
     */
    public SpannableString appendSubCommentStr(final int position, String reply_to_nick_name, String content, String colorStr, final long toUid) {

        // A null or empty nick becomes "", so the span bounds still fit: "回复 ：" gives a colour
        // span from 2 to 4.
        if (reply_to_nick_name == null || TextUtils.isEmpty(reply_to_nick_name)) {
            reply_to_nick_name = "";
        }
        StringBuffer stringBuffer = new StringBuffer("回复 ").append(reply_to_nick_name).append("：").append(content);
        SpannableString spannableString = new SpannableString(stringBuffer.toString());
        // Start 2 skips the two-character prefix word; end nick.length()+4 covers the space, the
        // nick and the colon, that is 3 prefix chars plus 1.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(colorStr)), 2, reply_to_nick_name.length() + 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAuthorInfoReq(toUid);
            }
        };
        View.OnClickListener contentListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClickContent(position);
                }
            }
        };

        // indexOf finds the first full-width colon, so a nick that contains one moves the start of
        // the content span into the name.
        spannableString.setSpan(new CommentRvAdapter.NameClickable(contentListener, true), spannableString.toString().indexOf("：")
                , spannableString.toString().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // The name span is set after the content span and overlaps it at the colon.
        spannableString.setSpan(new NameClickable(clickListener, false), 2, reply_to_nick_name.length() + 4
                , Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    static class NameClickable extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener mListener;
        private boolean isContent;

        public NameClickable(View.OnClickListener listener, boolean isContent) {
            this.mListener = listener;
            this.isContent = isContent;
        }

        @Override
        public void onClick(View view) {
            this.mListener.onClick(view);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            if (isContent) {
                ds.setColor(Color.WHITE);
            } else {
                //设置文字颜色
                ds.setColor(Color.WHITE);
            }
            //去掉下划线
            ds.setUnderlineText(false);
        }
    }

    /**
     * 跳转到用户信息页面
     */
    private void getAuthorInfoReq(long toUid) {
        // Passes the replied-to uid and this adapter's context to gotoProfile.
        AppManger.getInstance().getN().gotoProfile(toUid,mContext);
    }

    /**
     * Flips the favorite flag and moves digg_num by one in the matching direction on the shared
     * item itself, so two calls cancel out: 5 not favorited, then 6 favorited, then 5 not
     * favorited.
     */
    private void preUpdateComment(FeedReplyComment feedReplyComment){
        feedReplyComment.setIs_favorite(!feedReplyComment.isIs_favorite());
        if(feedReplyComment.isIs_favorite()){
            feedReplyComment.setDigg_num(feedReplyComment.getDigg_num() + 1);
        }else{
            feedReplyComment.setDigg_num(feedReplyComment.getDigg_num() - 1);
        }
    }
}
