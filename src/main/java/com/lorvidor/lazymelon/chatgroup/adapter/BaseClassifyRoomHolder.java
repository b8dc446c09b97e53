/*
 * Base RecyclerView holder for one room card in a category list. The constructor looks up every
 * child view from the item layout once. bindData stores the item, loads the header image and group
 * name through the subclass getters, then hands off to initData for the remaining fields.
 * Subclasses supply the image URL, the name, the per-position binding and a pair of start and end
 * colour strings. bindData assigns roomInfo before calling any of these, so subclass getters can
 * read the new item.
 */
package com.lorvidor.lazymelon.chatgroup.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvidor.lazymelon.chatgroup.model.MarqueeModel;
import com.lorvidor.lazymelon.chatgroup.view.flowlayout.FlowLayout;
import com.lorvidor.lazymelon.chatgroup.view.RecentMsgMarqueeView;
import com.lorvidor.lazymelon.view.VoiceStatusView;
import com.zalretor.android.jarvis.R;
import com.zalretor.libs.glide.ImageLoader2;

/**
 * 各个分类的房间
 */
public abstract class BaseClassifyRoomHolder<T> extends RecyclerView.ViewHolder {

    protected ImageView mIvHeader;
    protected TextView tvGroupTitle;
    protected VoiceStatusView vsVoice;
    protected TextView mTvDayFlowersStr;
    protected TextView mTvDayFlowers;
    protected TextView mTvGroupName;
    protected LinearLayout llGroupTag;
    protected ImageView mIvGroupTagIcon;
    protected TextView mTvGroupTag;
    protected FlowLayout mFlGroupLable;
    public RecentMsgMarqueeView<MarqueeModel> mvRecent;

    /**
     * Item set by the most recent bindData; null until the first bind.
     */
    protected T roomInfo;
    protected View view;

    public BaseClassifyRoomHolder(View itemView) {
        super(itemView);
        view = itemView;
        mIvHeader = (ImageView) view.findViewById(R.id.iv_header);
        tvGroupTitle = (TextView) view.findViewById(R.id.tv_group_title);
        vsVoice = (VoiceStatusView) view.findViewById(R.id.vs_voice);
        mTvDayFlowersStr = (TextView) view.findViewById(R.id.tv_day_flowers_str);
        mTvDayFlowers = (TextView) view.findViewById(R.id.tv_day_flowers);
        mTvGroupName = (TextView) view.findViewById(R.id.tv_group_name);
        llGroupTag = (LinearLayout) view.findViewById(R.id.ll_group_tag);
        mIvGroupTagIcon = (ImageView) view.findViewById(R.id.iv_group_tag_icon);
        mTvGroupTag = (TextView) view.findViewById(R.id.tv_group_tag);
        mFlGroupLable = (FlowLayout) view.findViewById(R.id.fl_group_lable);
        // The raw RecentMsgMarqueeView cast is an unchecked conversion into the MarqueeModel-typed
        // field.
        mvRecent = (RecentMsgMarqueeView) view.findViewById(R.id.mv_recent);
    }

    public void bindData(final T model, int position) {
        this.roomInfo = model;
        // The header image goes through ImageLoader2 with the default options and the header
        // transform; getHeaderIcon is called after roomInfo is set, so it sees the item being
        // bound.
        ImageLoader2.with(view.getContext()).load(getHeaderIcon()).applyDefaultOptions().applyHeaderTransform().into(mIvHeader);

        mTvGroupName.setText(getGroupName());

        // initData runs last, so subclass binding can overwrite anything set above for this
        // position.
        initData(position);

    }

    public abstract String getHeaderIcon();

    public abstract String getGroupName();

    public abstract void initData(int position);

    /**
     * Start and end colour strings; how they are applied is left to subclasses.
     */
    public abstract String getTypeStartColor();

    public abstract String getTypeEndColor();

}
