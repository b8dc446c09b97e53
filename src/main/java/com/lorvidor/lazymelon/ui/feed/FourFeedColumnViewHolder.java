/*
 * Holds one column of the feed: a FourFeedRowViewPager that pages through rows, two title bars (a
 * plain bar and a video collection bar, each with background, icon, title, video index and arrow),
 * and the author avatar. Taps on either bar's icon, title or background open the hot topic
 * service, tagged by whether an icon was tapped. When the bottom bar is hidden, the icons and the
 * author avatar move down by the navigation bar height. columnIndex ties the holder to
 * FeedPositionTracker, so corner views are looked up in the fragment on the column's current row.
 */
package com.lorvidor.lazymelon.ui.feed;

import android.content.Context;
import android.support.constraint.Group;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvidor.lazymelon.feed.api.VideoHotTopicService;
import com.lorvidor.lazymelon.route.ServiceLocator;
import com.lorvidor.lazymelon.ui.feed.view.FourFeedRowViewPager;
import com.lorvidor.lazymelon.ui.feed.wrapper.FeedAvatarView;
import com.lorvidor.lazymelon.ui.feed.wrapper.FeedVideoUtils;
import com.lorvidor.lazymelon.uikit.config.BottomBarConfig;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

public class FourFeedColumnViewHolder extends RecyclerView.ViewHolder {

    public FourFeedRowViewPager rowViewPager;

    /**
     * Stays -1 until assigned; findCornerView uses it as the column key in FeedPositionTracker,
     * where an untracked column reads as row 0.
     */
    public int columnIndex = -1;

    public View normalBg;
    public TextView normalIcon;
    public TextView normalVideoIndex;
    public Group normalGroup;
    public ImageView normalIndicator;
    public View vcBg;
    public TextView vcIcon;
    public TextView vcVideoIndex;
    public TextView vcTitle;
    public Group vcGroup;
    public ImageView vcIndicator;
    public TextView normalTitle;
    private ImageView authorIcon;
    private FeedAvatarView authorAvatarWrapper;
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Icon taps give "bar_title_icon"; title and background taps give "bar_title_text".
            String barId =
                    v.getId() == R.id.normal_icon || v.getId() == R.id.vc_icon ? "bar_title_icon"
                            : "bar_title_text";

            // hotTopicService is set by a field initializer, which runs before the constructor
            // body attaches this listener, so it is set before any click arrives.
            hotTopicService.showTopic(barId);
        }
    };

    public FourFeedColumnViewHolder(View itemView) {
        super(itemView);
        rowViewPager = itemView.findViewById(R.id.feed_item_row_view);
        authorIcon = itemView.findViewById(R.id.author_icon);
        normalBg = itemView.findViewById(R.id.normal_bg);
        normalIcon = itemView.findViewById(R.id.normal_icon);
        normalIcon.setOnClickListener(clickListener);
        normalTitle = itemView.findViewById(R.id.normal_title);
        normalTitle.setOnClickListener(clickListener);
        normalVideoIndex = itemView.findViewById(R.id.normal_video_index);
        normalGroup = itemView.findViewById(R.id.normal_group);
        normalIndicator = itemView.findViewById(R.id.normal_indicator);
        normalBg.setOnClickListener(clickListener);
        vcBg = itemView.findViewById(R.id.vc_bg);
        vcIcon = itemView.findViewById(R.id.vc_icon);
        vcIcon.setOnClickListener(clickListener);
        vcVideoIndex = itemView.findViewById(R.id.vc_video_index);
        vcTitle = itemView.findViewById(R.id.vc_title);
        vcTitle.setOnClickListener(clickListener);
        vcGroup = itemView.findViewById(R.id.vc_group);
        vcIndicator = itemView.findViewById(R.id.vc_indicator);
        vcBg.setOnClickListener(clickListener);
        // Gives the pager a back reference to this holder.
        rowViewPager.setViewHolder(this);
        // Must run after the icons and author icon are found, since it changes their layout
        // params.
        applyStatusBarMargins();

        // Built last, wrapping the author icon found above.
        authorAvatarWrapper = new FeedAvatarView(rowViewPager.getContext(), authorIcon);
    }

    private void applyStatusBarMargins() {
        // Margins grow with +=, so each call adds the height again; the constructor calls this
        // once. Example: top margin 24 and navigation bar 48 give 72.
        if (!BottomBarConfig.getInstance().isBottomBarShown()) {
            Context context = rowViewPager.getContext();
            ((ViewGroup.MarginLayoutParams) normalIcon.getLayoutParams()).topMargin +=
                    BottomBarConfig.getInstance().getNavigationBarHeight(context);
            ((ViewGroup.MarginLayoutParams) vcIcon.getLayoutParams()).topMargin +=
                    BottomBarConfig.getInstance().getNavigationBarHeight(context);
            ((ViewGroup.MarginLayoutParams) authorIcon.getLayoutParams()).topMargin +=
                    BottomBarConfig.getInstance().getNavigationBarHeight(context);
        }
    }

    private VideoHotTopicService hotTopicService =
            ServiceLocator.getService(VideoHotTopicService.class);

    public void setNormalGroupVisibility(int visibility) {
        normalGroup.setVisibility(visibility);
    }

    public void setVcGroupVisibility(int visibility) {
        vcGroup.setVisibility(visibility);
    }

    public void setAuthorIconVisibility(int visibility) {
        authorIcon.setVisibility(visibility);
    }

    public void refreshAvatar() {
        // Reads the current video from VideoFeedCache and loads an avatar only when it has a valid
        // vid, with the default drawable as placeholder.
        VideoData item = VideoFeedCache.getInstance().getCurrentVideo();
        if (FeedVideoUtils.hasValidVid(item)) {
            authorAvatarWrapper.loadAvatar(item.getIcon(), R.drawable.v8_author_avatar_default);
        }
    }

    public void bindAvatar(VideoData item) {
        // Skips null items but, unlike refreshAvatar, does not check the vid.
        if (item != null) {
            authorAvatarWrapper.loadAvatar(item.getIcon(), R.drawable.v8_author_avatar_default);
        }
    }

    public View getNormalIcon() {
        return normalIcon;
    }

    public View getNormalIndicator() {
        return normalIndicator;
    }

    public View getVcIcon() {
        return vcIcon;
    }

    public View getVcIndicator() {
        return vcIndicator;
    }

    public View getVideoCorner1() {
        return findCornerView(R.id.video_corner1);
    }

    private View findCornerView(int corner) {
        // Finds the current row for this column in the tracker and asks the pager for that row's
        // fragment. Example: columnIndex 2 at row 4 searches fragment 4's view. Returns null when
        // there is no fragment or its view is not created yet.
        Fragment fragment = rowViewPager.getFragment(FeedPositionTracker.getInstance()
                .getRowPosition(columnIndex));
        return fragment == null || fragment.getView() == null ? null
                : fragment.getView().findViewById(corner);
    }

    public View getVideoCorner2() {
        return findCornerView(R.id.video_corner2);
    }

    // The hot topic sheet: the views HotTopicPresenter bounces, rotates and fades; primary is
    // the plain bar title row, secondary the video collection row
    public View getPrimaryTopicView() {
        return normalBg;
    }

    public View getSecondaryTopicView() {
        return vcBg;
    }

    public View getPrimaryArrowView() {
        return normalIndicator;
    }

    public View getSecondaryArrowView() {
        return vcIndicator;
    }

    /**
     * The fade views are the video index labels of the plain and collection bars.
     */
    public View getFirstFadeView() {
        return normalVideoIndex;
    }

    public View getSecondFadeView() {
        return vcVideoIndex;
    }
}
