/*
 * Feeds the live hall grid from LiveHallItem entries of two view types: 0 for a room card and 1
 * for a banner carousel that fills a whole row. A room card can start an inline preview through
 * PreviewController, guarded by the static previewActive flag, and detaching a previewed card
 * pauses it. Banner holders are tracked through weak references, so the host can pause or resume
 * every live carousel at once. releasePreview releases the preview, pauses banners and drops the
 * activity. Adapter positions include header rows, so data indexes subtract headers.size().
 */
package com.zalretor.live.business.pullstream.livehall;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvidor.lazymelon.adapter.BaseViewHolder;
import com.lorvidor.lazymelon.adapter.RecyclerArrayAdapter;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.util.CollectionUtil;
import com.lorvidor.lazymelon.view.GradientBackgroundBuilder;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.libs.glide.ImageLoader2;
import com.zalretor.live.log.StreamEventLog;
import com.zalretor.live.log.push.StreamLogHelper;
import com.zalretor.live.network.entity.BannerBean;
import com.zalretor.live.network.entity.BannerResponse;
import com.zalretor.live.network.entity.RoomListResp;
import com.zalretor.live.preview.PreviewController;
import com.zalretor.live.utils.CommonUtils;
import com.zalretor.live.utils.LiveConfig;
import com.zalretor.live.utils.LiveIntentUtil;
import com.zalretor.live.widget.banner.LiveBannerView;
import com.zalretor.live.widget.marqueue.MarqueueRecycler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 直播大厅 adapter
 */
public class LiveHallAdapter extends RecyclerArrayAdapter<LiveHallItem> {

    private Activity activity;

    /**
     * Computed once, from the application context, when the class loads: 15 dp in pixels, used to
     * round the right corners of room tags.
     */
    private static float bannerRadius = DensityUtil.dipToPx(AppManger.getInstance().getApp(), 15);

    /**
     * Weak references let discarded banner holders be collected; cleared references are removed in
     * updateBanners.
     */
    private List<WeakReference<BannerHolder>> bannerHolders = new ArrayList<>();

    /**
     * Static, so all adapters share it. Once a card sets it, only releasePreview clears it, so
     * startPreview is called at most once between releases.
     */
    public static boolean previewActive = false;
    public LiveHallAdapter(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        if (viewType == 1) {
            BannerHolder bannerHolder = new BannerHolder(parent, activity);
            holder = bannerHolder;
            bannerHolders.add(new WeakReference<>(bannerHolder));
        } else {
            holder = new LiveItemHolder(parent, activity);
        }
        return holder;
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull BaseViewHolder holder) {
        releaseHolder(holder);
    }

    /**
     * Banner holders are only paused and skip the superclass detach; all other holders go through
     * it. For a room card whose show has is_preview 1, the shared preview is paused, its position
     * is set to -1, and the card's comment and preview views are hidden.
     */
    public void releaseHolder(@NonNull BaseViewHolder holder) {
        if (!(holder instanceof BannerHolder)) {
            if (holder instanceof LiveItemHolder) {
                // The adapter position counts header rows, e.g. position 5 with 2 headers is data
                // index 3; values out of range, such as -1 for a holder with no position, are
                // skipped.
                int position = holder.getAdapterPosition() - headers.size();
                List<LiveHallItem> list = getAllData();
                if (position >= 0 && position < list.size()) {
                    Object itemData = list.get(position).getData();
                    if (itemData instanceof RoomListResp.ShowsBean) {
                        if (((RoomListResp.ShowsBean) itemData).getIs_preview() == 1) {
                            PreviewController.getInstance().pause(true);
                            PreviewController.getInstance().setPosition(-1);
                            ((LiveItemHolder) holder).comment.setVisibility(View.GONE);
                            ((LiveItemHolder) holder).preview.setVisibility(View.GONE);
                        }
                    }
                }
            }
            super.onViewDetachedFromWindow(holder);
        } else {
            ((BannerHolder) holder).pauseBanner();
        }
    }

    public void resumeBanners() {
        updateBanners(true);
    }

    public void pauseBanners() {
        updateBanners(false);
    }


    /**
     * Inserts the banner into the backing list at the configured position, or appends it when that
     * position is past the end; with 4 items and bannerPos 6 it lands at index 4. An empty list
     * gets no banner.
     */
    public void addBanner(BannerResponse response) {
        List<LiveHallItem> list = items;
        if (CollectionUtil.isCollectionEmpty(list)) {
            return;
        }
        LiveHallItem item = new LiveHallItem();
        item.setData(response);
        int bannerPos = LiveConfig.getBannerPos();
        int pos;
        if (bannerPos >= list.size()) {
            pos = list.size();
            list.add(item);
        } else {
            list.add(bannerPos, item);
            pos = bannerPos;
        }
        // Header rows are added back to turn the list index into an adapter position.
        notifyItemInserted(pos + headers.size());
    }

    /**
     * Walks backwards, so removing a cleared reference does not shift the entries still to be
     * visited.
     */
    private void updateBanners(boolean resume) {
        for (int i = bannerHolders.size() - 1; i >= 0; i--) {
            BannerHolder holder = bannerHolders.get(i).get();
            if (holder != null) {
                if (resume) {
                    holder.resumeBanner();
                } else {
                    holder.pauseBanner();
                }
            } else {
                bannerHolders.remove(i);
            }
        }

    }

    static class BannerHolder extends BaseViewHolder<LiveHallItem> {
        private LiveBannerView<BannerBean> banner;

        private Activity activity;


        public BannerHolder(ViewGroup parent, Activity activity) {
            super(parent, R.layout.live_layout_banner);
            this.activity = activity;
            banner = (LiveBannerView<BannerBean>) itemView.findViewById(R.id.live_banner);
        }

        /**
         * The item's data must be a BannerResponse. A page click opens that page's URL when the
         * position is in range, and every click is reported with a one-based position. Looping is
         * on only with more than one page, and the indicator is hidden when there is exactly one
         * page.
         */
        @Override
        public void setData(LiveHallItem liveHallItem) {
            super.setData(liveHallItem);
            BannerResponse response = (BannerResponse)liveHallItem.getData();
            List<BannerBean> banners = response.getBanner_list();
            banner.setBannerPageClickListener(new LiveBannerView.BannerPageClickListener() {
                @Override
                public void onPageClick(View view, int position) {
                    if (banners != null && position < banners.size()) {
                        openUrl(banners.get(position).getOpen_url());
                    }
                    StreamLogHelper.reportBannerClick(position + 1);
                }
            });
            banner.setCanLoop(banners.size() > 1);
            banner.setPages(banners, LiveHallFragment.BannerHolder::new);

            if (banners.size() == 1) {
                banner.setIndicatorVisible(false);
            } else {
                banner.setIndicatorVisible(true);
            }
            banner.start();
        }

        /**
         * Pauses this carousel; resumeBanner restarts it with start.
         */
        public void pauseBanner() {
            banner.pause();

        }

        public void resumeBanner() {
            banner.start();
        }

        /**
         * Opens the URL through LiveIntentUtil and logs stream_recruit_show with the source
         * banner.
         */
        private void openUrl(String url) {
            LiveIntentUtil.startIntentSafely(activity, url);
            StreamLogHelper.reportWithSource(0, 0,"stream_recruit_show", "banner");
        }

        @Override
        protected <T extends View> T $(int id) {
            return super.$(id);
        }
    }

    static class LiveItemHolder extends BaseViewHolder<LiveHallItem> {

        private Context context;

        private RelativeLayout itemLayout;
        private ImageView cover;

        private TextureView preview;
        private TextView description;

        private TextView location;
        private MarqueueRecycler comment;

        private TextView tag;
        private TextView audienceCount;

        public LiveItemHolder(ViewGroup parent, Context context) {
            super(parent, R.layout.live_item_live_hall_list);
            this.context = context;
            cover = $(R.id.iv_live_hall_item);
            preview = $(R.id.live_preview);
            comment = $(R.id.mr_comment);
            description = $(R.id.tv_description);
            itemLayout = $(R.id.rl_live_hall_item);
            tag = $(R.id.v_live_tag);
            audienceCount = $(R.id.tv_user_num);
            location = $(R.id.tv_location);
        }

        /**
         * Only type 0 items are bound. The views are reset first: comment and preview hidden,
         * texts cleared, tag hidden and the placeholder cover set, so a recycled card never keeps
         * the previous show. Binding stops after the reset when the show has no anchor.
         */
        @Override
        public void setData(LiveHallItem item) {
            if (item.getType() != 0) {
                return;
            }
            comment.setVisibility(View.GONE);
            preview.setVisibility(View.GONE);
            RoomListResp.ShowsBean showsBean = (RoomListResp.ShowsBean) item.getData();
            // The first preview show bound while previewActive is false starts the shared preview
            // at this card's data position; later preview shows are ignored until releasePreview.
            if (showsBean.getIs_preview() == 1) {
                if (!previewActive) {
                    previewActive = true;
                    PreviewController.getInstance().startPreview(getDataPosition(), showsBean, comment, preview);
                }
            }

            description.setText("");
            location.setText("");
            audienceCount.setText("");
            tag.setVisibility(View.INVISIBLE);
            cover.setImageDrawable(context.getResources().getDrawable(R.drawable.live_bg_e6e6e6));
            if (showsBean.getAnchor() == null) {
                return;
            }

            description.setText(showsBean.getName());
            location.setText(showsBean.getLocation());
            audienceCount.setText(CommonUtils.formatCount(showsBean.getAudience_count()));

            if (showsBean.getTag() != null && !TextUtils.isEmpty(showsBean.getTag().getContent())) {
                tag.setText(showsBean.getTag().getContent());

                // The gradient is used only with exactly two colors, start and end, from left to
                // right; the corner radii keep the left corners square and round the right ones by
                // bannerRadius.
                if (showsBean.getTag().getColor() != null && showsBean.getTag().getColor().size() == 2) {
                    GradientBackgroundBuilder builder = new GradientBackgroundBuilder();
                    GradientDrawable gradientDrawable
                            = (GradientDrawable) builder.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT)
                            .setCornerRadii(new float[]{0, 0, bannerRadius, bannerRadius, bannerRadius, bannerRadius, 0, 0})
                            .setStartColor(showsBean.getTag().getColor().get(0))
                            .setEndColor(showsBean.getTag().getColor().get(1)).buildGradientDrawable(false);
                    tag.setBackground(gradientDrawable);
                }
                tag.setVisibility(View.VISIBLE);
            }
            // The cover is loaded only while the context is alive; otherwise the placeholder set
            // above stays.
            if (com.lorvidor.lazymelon.commonlib.ContextUtil.isContextAlive(context)) {
                ImageLoader2.with(context)
                        .asBitmap()
                        .skipMemoryCache(false)
                        .centerCrop()
                        .placeholder(R.drawable.live_bg_e6e6e6)
                        .load(showsBean.getCover_img())
                        .into(cover);
            }

            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams)itemLayout.getLayoutParams();
            // The card height is half of the screen width minus 2 dp, e.g. (1080 - 6) / 2 = 537 px
            // at 3x density.
            params.height = (DensityUtil.getScreenWidth(context) - DensityUtil.dipToPx(context, 2)) / 2;
            itemLayout.setLayoutParams(params);

            // Logs the card impression with its data position, preview flag, whether a tag is
            // shown (1 or 0), and the room, show, anchor and impression ids.
            StreamEventLog.authorMainShow(getDataPosition(), showsBean.getIs_preview(),
                    showsBean.getTag() != null && !TextUtils.isEmpty(showsBean.getTag().getContent()) ? 1 : 0,
                    showsBean.getRoom_id(), showsBean.getShow_id(), showsBean.getAnchor().getUid(), showsBean.getImpression_id());
        }
    }

    /**
     * Returns the type that LiveHallItem.setData derived from the data's class.
     */
    @Override
    public int getViewType(int position) {
        LiveHallItem item = getItem(position);
        return item.getType();
    }

    /**
     * Header rows, footer rows and banners take all size spans; room cards and any other type take
     * one span.
     */
    @Override
    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup(int size) {
        return new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                // header、footer 和 banner 占满一整行
                if (headers.size() != 0 && position < headers.size()) {
                    return size;
                }

                if (getFooterCount() != 0) {
                    // Positions from headers plus items onward are footers, e.g. with 2 headers
                    // and 10 items, position 12 is the first footer.
                    if (position - headers.size() - LiveHallAdapter.this.items.size() >= 0) {
                        return size;
                    }
                }

                // Headers were handled above, so subtracting them gives the data index.
                LiveHallItem item = LiveHallAdapter.this.getItem(position - headers.size());
                if (item.getType() == 1) {
                    return size;
                }

                if (item.getType() == 0) {
                    return 1;
                }

                return 1;
            }
        };
    }

    /**
     * Releases the shared preview and pauses all tracked banners. It clears the static
     * previewActive flag so that a later bind can start a preview again, and drops the activity
     * reference.
     */
    public void releasePreview() {
        PreviewController.getInstance().release();
        pauseBanners();
        previewActive = false;
        activity = null;
    }

}
