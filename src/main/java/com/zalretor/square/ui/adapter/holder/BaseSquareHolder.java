/*
 * Binds one square post (ListBean) into a shared card whose header and action row are common to
 * every post type, while each subclass supplies an inner layout through getLayoutId that the
 * constructor inflates into the card's content area. setData stores the bean and fills the avatar,
 * nickname, online dot, counts and topic tag. It also wires the click listeners and reports a show
 * event the first time this holder binds a given post id. Clicks go to the ListActionListener set
 * through setOnSquareClickListener, open activities directly, or open an author profile, and
 * several also report an event through LogReporter using the adapter's tab name and stat params.
 * The praise row is redrawn by refreshPraiseView, which both setData and setPraiseVisible call.
 */
package com.zalretor.square.ui.adapter.holder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.lorvidor.lazymelon.adapter.BaseViewHolder;
import com.lorvidor.lazymelon.commonlib.CommonHelper;
import com.lorvidor.lazymelon.commonlib.ImageLoader2;
import com.lorvidor.lazymelon.log.LogReporter;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.square.callback.ListActionListener;
import com.zalretor.square.network.entity.ListBean;
import com.zalretor.square.ui.PostDetailActivity;
import com.zalretor.square.ui.TopicActivity;
import com.zalretor.square.ui.adapter.SquareListAdapter;
import com.zalretor.square.ui.adapter.item.FlowerItem;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public abstract class BaseSquareHolder extends BaseViewHolder<ListBean> {
    private ImageView avatarView;
    private TextView nicknameView;
    private TextView commentView;
    protected ConstraintLayout rootLayout;
    private ImageView moreView;
    private TextView shareView;
    private View onlineView;

    private FlowerItem flowerItem;

    /**
     * Null until the first setData; refreshPraiseView, setPraiseVisible, the click handlers and
     * the subclasses' audio state helpers all read it, so none of them may run before a bind.
     */
    protected ListBean bean;
    public Context context;
    public View contentContainer;
    private View greetingView;
    protected ListActionListener squareClickListener;
    /**
     * Supplies the tab name, stat params and fragment visibility used for reporting, and the audio
     * controller used by subclasses.
     */
    public SquareListAdapter adapter;
    private TextView praiseView;
    private TextView topicView;
    private LottieAnimationView praiseAnimation;

    /**
     * super inflates the common card first. getLayoutId is then called while the subclass
     * constructor has not run yet, so an override must return a constant and not read its own
     * fields. bindViews runs last because it looks views up in the finished itemView.
     */
    public BaseSquareHolder(ViewGroup parent, Context context, SquareListAdapter adapter) {
        super(parent, R.layout.square_item_base);

        // View.inflate with a root attaches the layout to that root and returns the root, so
        // contentContainer is the cl_square_content view itself, and subclasses find their views
        // inside it.
        contentContainer = View.inflate(context, getLayoutId(),
                itemView.findViewById(R.id.cl_square_content));
        this.context = context;
        this.adapter = adapter;
        bindViews(itemView);
    }

    protected abstract int getLayoutId();

    /**
     * For example, 2 dp at density 3.0 gives 6 px.
     */
    public static float dpToPx(Resources resources, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }


    /**
     * flowerItem is created in bindViews during construction, so it is non-null here. It gets the
     * same listener, and a null listener is tolerated by the click handlers below.
     */
    public void setOnSquareClickListener(ListActionListener listener) {
        this.squareClickListener = listener;
        flowerItem.setOnSquareClickListener(listener);
    }

    /**
     * Post ids this holder instance has already reported as shown. Ids are only ever added, and
     * the set is per holder, so the same post bound in another holder is reported again.
     */
    private HashSet<Long> shownPostIds = new HashSet<>();

    /**
     * With visible true, this shows the raw like count (not formatCount) and plays the Lottie
     * praise animation. When the animation ends or is cancelled, refreshPraiseView restores the
     * formatted count, the like icon and GONE visibility. With false, it refreshes at once and
     * then leaves the animation INVISIBLE, because that call comes after refreshPraiseView's GONE.
     */
    public void setPraiseVisible(boolean visible) {
        if (bean.getDigg_num() > 0) {
            praiseView.setText(String.valueOf(bean.getDigg_num()));
        } else {
            praiseView.setText(AppManger.getInstance().getApp().getString(R.string.square_praise));
        }

        if (visible) {
            praiseAnimation.setVisibility(View.VISIBLE);
            // A call while the animation is already running changes only the text, so repeated
            // taps neither restart it nor add listeners.
            if (!praiseAnimation.isAnimating()) {
                praiseAnimation.playAnimation();

                // Clearing first keeps a single listener on the view; without it, each play would
                // add another and trigger several refreshes.
                praiseAnimation.removeAllAnimatorListeners();
                praiseAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        // The refresh is posted to the view's queue and skipped if the animator is
                        // running again by then, so a restart between the end and the posted run
                        // is not hidden.
                        praiseAnimation.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!animation.isRunning()) {
                                    refreshPraiseView();
                                }
                            }
                        });
                    }

                    @Override
                    public void onAnimationCancel(final Animator animation) {
                        praiseAnimation.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!animation.isRunning()) {
                                    refreshPraiseView();
                                }
                            }
                        });
                    }
                });
            }
        } else {
            refreshPraiseView();
            praiseAnimation.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Rebuilds the praise row from bean. It hides the animation and shows formatCount of digg_num,
     * or the default praise label when the count is zero or less. It picks the red icon only when
     * liked is 1 and sets a click handler that passes the current data position and bean to
     * onLikeClick.
     */
    public void refreshPraiseView() {
        praiseAnimation.setVisibility(View.GONE);

        if (bean.getDigg_num() > 0) {
            praiseView.setText(formatCount(bean.getDigg_num()));
        } else {
            praiseView.setText(AppManger.getInstance().getApp().getString(R.string.square_praise));
        }

        if (bean.getLiked() == 1) {
            praiseView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.square_icon_like_red, 0, 0, 0);
        } else {
            praiseView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.square_icon_like, 0, 0, 0);
        }

        praiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (squareClickListener != null) {
                    squareClickListener.onLikeClick(getDataPosition(), bean);
                }
            }
        });
    }

    /**
     * Counts up to 9999 are printed as is. Above that, integer division by 1000 drops the last
     * three digits before dividing by 10.0, giving units of ten thousand with one truncated
     * decimal: 12345 gives 12, then 1.2, printed "1.2"; 10000 prints "1.0" because the pattern
     * always keeps one decimal.
     */
    public String formatCount(long num) {
        if (num > 9999) {
            DecimalFormat df = new DecimalFormat("#.0");
            return df.format(num/1000 / 10.0);
        }

        return String.valueOf(num);
    }

    /**
     * Each field is written in both branches because the holder is reused for other posts, and a
     * view left unset would still show the previous post.
     */
    @Override
    public void setData(ListBean bean) {
        this.bean = bean;
        praiseAnimation.setVisibility(View.INVISIBLE);

        // The avatar stays an empty string when the post has no user, and loading is skipped
        // entirely when ImageLoader2 reports the context as not alive.
        String avatar = "";
        if (bean.getUser() != null) {
            avatar = bean.getUser().getUser_icon();
        }
        if (ImageLoader2.isContextAlive(context)) {
            ImageLoader2.loadCircleImageInContext(context, avatar, R.drawable.v8_author_avatar_default, avatarView);
        }

        if (bean.getUser() != null) {
            String nickname = bean.getUser().getNick_name();
            // Names longer than 10 chars keep their first 10 plus "...": a 14-char name shows 10
            // chars and the ellipsis. A null or empty name falls back to the default nickname
            // string.
            if (nickname != null && nickname.length() > 10) {
                nickname = nickname.substring(0, 10) + "...";
            }
            if (TextUtils.isEmpty(nickname)) {
                nicknameView.setText(context.getString(R.string.square_default_nickname));
            } else {
                nicknameView.setText(nickname);
            }
            // The online dot shows only when is_online is exactly 1.
            onlineView.setVisibility(bean.getUser().getIs_online() == 1 ? View.VISIBLE : View.GONE);
        } else {
            nicknameView.setText(context.getString(R.string.square_default_nickname));
            onlineView.setVisibility(View.GONE);
        }

        final int drawId = bean.getLiked() == 1 ?
                R.drawable.square_icon_flower_sent : R.drawable.square_icon_flower;

        Drawable drawable = context.getResources().getDrawable(drawId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // Avatar and nickname share one listener; onAuthorClick tells them apart by view id to
        // choose the event name.
        View.OnClickListener listener = (v) -> onAuthorClick(bean, v);
        avatarView.setOnClickListener(listener);
        nicknameView.setOnClickListener(listener);

        // This also sets the praise animation to GONE, overriding the INVISIBLE set at the start
        // of the method.
        refreshPraiseView();

        // Zero or negative counts show a label string instead of a number; positive counts go
        // through formatCount.
        if (bean.getReply_num() > 0) {
            commentView.setText(formatCount(bean.getReply_num()));
        } else {
            commentView.setText(context.getString(R.string.square_comment));
        }

        if (bean.getShare_num() > 0) {
            shareView.setText(formatCount(bean.getShare_num()));
        } else {
            shareView.setText(context.getString(R.string.square_share));
        }

        // 显示话题标签
        if (bean.getContent() != null && bean.getContent().getTopics() != null && !bean.getContent().getTopics().isEmpty()) {
            // Only the first topic's title is shown, and the click handler below also opens the
            // first topic.
            topicView.setText(bean.getContent().getTopics().get(0).getTopic_title());
            topicView.setVisibility(View.VISIBLE);
        } else {
            topicView.setVisibility(View.GONE);
        }

        topicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // When the adapter's fragment is not visible, the handler returns here, which
                    // skips both the event and the TopicActivity launch.
                    if (!adapter.isFragmentVisible()) {
                        return;
                    }
                    LogReporter.getInstance().reportEvent(
                            "square_post_topic_tag_clk",
                            adapter.getTabName(),
                            adapter.buildStatParams(bean));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Navigation has its own try, so a failed report does not stop it; an exception
                // here, for example from null content, is only printed.
                try {
                    TopicActivity.start(context, bean.getContent().getTopics().get(0).getTopic_id());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        commentView.setOnClickListener((v) -> onCommentClick(bean, v));
        shareView.setOnClickListener((v) -> onShareClick(bean, v));
        moreView.setOnClickListener((v) -> onMoreClick(bean, v));
        // A tap anywhere on the card root opens the post detail; MusicViewHolder forwards its
        // widget taps here through performClick.
        rootLayout.setOnClickListener((v) -> onContentClick(bean, v));

        // The show event is reported once per post id in this holder, and the id is recorded even
        // when building the stats or reporting throws.
        if (!shownPostIds.contains(bean.getId())) {
            Map<String, Object> map = new HashMap<>();
            try {
                // The empty map is replaced by the adapter's stat params, and the post type is
                // added under "style".
                map = adapter.buildStatParams(bean);
                map.put("style", bean.getType());
                LogReporter.getInstance().reportEvent("square_post_show", adapter.getTabName(), map);
            } catch (Exception e) {
                e.printStackTrace();
            }

            shownPostIds.add(bean.getId());
        }

        flowerItem.setData(bean);

        // Only the data position is passed to onGreetingClick, and no event is reported for this
        // tap.
        this.greetingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(squareClickListener != null){
                    squareClickListener.onGreetingClick(getDataPosition());

                }
            }
        });

    }

    /**
     * Ignores taps that CommonHelper flags as rapid, reports a name or avatar event by view id,
     * then opens the author's profile; a failed report does not block the navigation.
     */
    private void onAuthorClick(ListBean bean, View v) {
        if (CommonHelper.isRapidClick()) {
            return;
        }

        try {
            if (v.getId() == R.id.tv_square_nickname) {
                LogReporter.getInstance().reportEvent(
                        "square_post_author_name_clk",
                        adapter.getTabName(),
                        adapter.buildStatParams(bean));
            } else if (v.getId() == R.id.iv_square_avatar) {
                LogReporter.getInstance().reportEvent(
                        "square_post_author_avatar_clk",
                        adapter.getTabName(),
                        adapter.buildStatParams(bean));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        gotoAuthorProfile(bean);
    }

    /**
     * The detail screen is opened before reporting, so a reporting failure cannot stop it.
     */
    private void onCommentClick(ListBean bean, View v) {
        PostDetailActivity.start(bean, getDataPosition());

        try {
            LogReporter.getInstance().reportEvent(
                    "square_post_comment_button_clk",
                    adapter.getTabName(),
                    adapter.buildStatParams(bean));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sharing is left to the listener, which gets only the position; when no listener is set, the
     * event is still reported.
     */
    private void onShareClick(ListBean bean, View v) {
        if (squareClickListener != null) {
            squareClickListener.onShareClick(getDataPosition());
        }

        try {
            LogReporter.getInstance().reportEvent(
                    "square_post_share_button_clk",
                    adapter.getTabName(),
                    adapter.buildStatParams(bean));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only filling the map sits inside the try; the report is sent after it either way, with
     * whatever entries were added.
     */
    private void onMoreClick(ListBean bean, View v) {
        if (squareClickListener != null) {
            squareClickListener.onMenuClick(getDataPosition());
        }

        Map<String, Object> map = new HashMap<>();
        try {
            map.put("post_type", bean.getSource());
            map.put("post_id", bean.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogReporter.getInstance().reportEvent("square_post_more", "", map);
    }

    /**
     * Reports with the fixed tab value "blank" instead of the adapter's tab name.
     */
    private void onContentClick(ListBean bean, View v) {
        PostDetailActivity.start(bean, getDataPosition());

        Map<String, Object> map = new HashMap<>();
        try {
            map.put("post_type", bean.getSource());
            map.put("post_id", bean.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogReporter.getInstance().reportEvent("square_landpage_enter", "blank", map);
    }

    /**
     * Reports the author-page event, then passes the post's uid and the holder's context to
     * gotoProfile on the object returned by AppManger's getN().
     */
    private void gotoAuthorProfile(ListBean bean) {
        Map<String, Object> map = new HashMap<>();
        try {
            map.put("post_type", bean.getSource());
            map.put("post_id", bean.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogReporter.getInstance().reportEvent("author_page", "square_page", map);

        AppManger.getInstance().getN().gotoProfile(bean.getUid(), context);
    }

    /**
     * Looks views up in the whole card, which includes the attached content layout. greetingView
     * starts INVISIBLE, and flowerItem binds its own views from the same card.
     */
    private void bindViews(View item) {
        rootLayout = item.findViewById(R.id.cl_square_root);
        avatarView = item.findViewById(R.id.iv_square_avatar);
        nicknameView = item.findViewById(R.id.tv_square_nickname);
        commentView = item.findViewById(R.id.tv_square_comment);
        moreView = item.findViewById(R.id.iv_square_more);
        shareView = item.findViewById(R.id.tv_square_share);
        onlineView = item.findViewById(R.id.view_online);

        greetingView = item.findViewById(R.id.tv_square_greeting);
        greetingView.setVisibility(View.INVISIBLE);

        flowerItem = new FlowerItem(this);
        flowerItem.bindViews(item);

        praiseView = item.findViewById(R.id.tv_square_praise);
        topicView = item.findViewById(R.id.tv_chat_topic);
        praiseAnimation = item.findViewById(R.id.praise_lottie);
    }

    /**
     * Public alias for getDataPosition.
     */
    public int getItemPosition() {
        return getDataPosition();
    }
}
