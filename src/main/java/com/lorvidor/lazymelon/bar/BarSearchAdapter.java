/*
 * Binds search-result rows of four kinds (bars, users, section titles and chat groups) from a list
 * of CategoryData into a RecyclerView. BarSearchAdapterWrapper supplies each position's view type.
 * onCreateViewHolder turns that type into a layout and holder class, and onBindViewHolder then
 * routes by holder class to one bind method per kind. Text carrying <em>…</em> markers is shown
 * with the markers stripped and the enclosed text coloured, through highlightKeywords and
 * findHighlightRanges. Taps go to the OnSearchActionListener given at construction, and
 * FastClickChecker drops rapid repeat taps on the follow buttons.
 */
package com.lorvidor.lazymelon.bar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.adapter.BaseAdapter;
import com.lorvidor.lazymelon.bar.viewholder.BarViewHolder;
import com.lorvidor.lazymelon.bar.viewholder.ChatGroupViewHolder;
import com.lorvidor.lazymelon.bar.viewholder.TitleViewHolder;
import com.lorvidor.lazymelon.bar.viewholder.UserViewHolder;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.commonlib.ImageLoader2;
import com.lorvidor.lazymelon.commonlib.StringFormatUtils;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.param.CategoryData;
import com.zalretor.android.jarvis.R;
import com.zalretor.libs.glide.ImageLoader;
import com.zalretor.record.util.FastClickChecker;

import java.util.HashMap;
import java.util.Map;

public class BarSearchAdapter extends BaseAdapter<CategoryData> {
    /**
     * Corner radius in dp for the rounded bitmap that is built from the error drawable when an
     * avatar fails to load.
     */
    private static final int AVATAR_RADIUS_DP = 4;

    /**
     * Receives every click callback. Each handler checks it for null, so with a null listener taps
     * do nothing.
     */
    private OnSearchActionListener listener;
    /**
     * A nonzero value selects view_bar_result_loading instead of view_bar_loading for the row
     * shown while the list has no data.
     */
    private int resultLoading = 0;

    private Context context;
    /**
     * 54 dp converted to pixels once, using the application context. loadAvatar resizes every
     * avatar to this square size.
     */
    private int avatarSize = DensityUtil.dp2px(MainApplication.getInstance(), 54);

    public BarSearchAdapter(Context context, OnSearchActionListener listener, int resultLoading) {
        this.context = context;
        this.listener = listener;
        this.resultLoading = resultLoading;
    }

    /**
     * Maps a view type to a layout and holder. Types 1011, 1013 and 1020 share the title layout,
     * 1012 is a user row and 1021 a chat-group row. 1014 is a bar row using
     * view_bar_search_item_show, and 0 or any unknown type is a plain bar row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view;
        // The wrapper returns this layout id only when the list holds no data rows. It is checked
        // before the switch so that the resultLoading choice applies to it.
        if (viewType == R.layout.view_bar_loading) {
            view = LayoutInflater.from(context).inflate(resultLoading != 0
                    ? R.layout.view_bar_result_loading
                    : R.layout.view_bar_loading, parent, false);
            return new BarViewHolder(view);
        }
        // view types as returned by BarSearchAdapterWrapper.getItemViewType
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(context).inflate(R.layout.view_bar_search_item, parent, false);
                viewHolder = new BarViewHolder(view);
                break;
            case 1011:
                view = LayoutInflater.from(context).inflate(R.layout.view_result_show_title, parent, false);
                viewHolder = new TitleViewHolder(view);
                break;
            case 1012:
                view = LayoutInflater.from(context).inflate(R.layout.view_result_show_user, parent, false);
                viewHolder = new UserViewHolder(view);
                break;
            case 1013:
                view = LayoutInflater.from(context).inflate(R.layout.view_result_show_title, parent, false);
                viewHolder = new TitleViewHolder(view);
                break;
            case 1014:
                view = LayoutInflater.from(context).inflate(R.layout.view_bar_search_item_show, parent, false);
                viewHolder = new BarViewHolder(view);
                break;
            case 1020:
                view = LayoutInflater.from(context).inflate(R.layout.view_result_show_title, parent, false);
                viewHolder = new TitleViewHolder(view);
                break;
            case 1021:
                view = LayoutInflater.from(context).inflate(R.layout.view_chat_group_search_item, parent, false);
                viewHolder = new ChatGroupViewHolder(view);
                break;
            default:
                view = LayoutInflater.from(context).inflate(R.layout.view_bar_search_item, parent, false);
                viewHolder = new BarViewHolder(view);
                break;
        }
        return viewHolder;
    }

    /**
     * Dispatch goes by holder class, not by view type. The loading row and type 1014 both reach
     * bindBar because they also use BarViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BarViewHolder) {
            bindBar(holder, position);
        } else if (holder instanceof UserViewHolder) {
            bindUser(holder, position);
        } else if (holder instanceof TitleViewHolder) {
            bindTitle(holder, position);
        } else if (holder instanceof ChatGroupViewHolder) {
            bindChatGroup(holder, position);
        }
    }

    /**
     * The size and position guards make binding do nothing for positions past the data, such as
     * the loading row shown when the list is empty.
     */
    void bindTitle(RecyclerView.ViewHolder holder, int position) {
        if (getData().size() > 0 && position < getData().size()) {
            if (holder != null) {
                CategoryData categoryData = getData().get(position);
                ((TitleViewHolder) holder).showTitle.setText(categoryData.getCategory());
            }
        }
    }

    /**
     * Fills a user row with a highlighted name, a compact follower count with a 粉丝 suffix and a
     * circular avatar. The follow button's text, colour, icon and background follow getIsFollowed.
     */
    void bindUser(RecyclerView.ViewHolder holder, int position) {
        if (getData().size() > 0 && position < getData().size()) {
            if (holder != null) {
                CategoryData categoryData = getData().get(position);
                highlightKeywords(categoryData.getCategory(), ((UserViewHolder) holder).userTitle);

                ((UserViewHolder) holder).userFocusNum.setText(StringFormatUtils.formatCountCompact(categoryData.getFollower()) + "粉丝");
                ImageLoader2.loadCircleImage(categoryData.getAvatarUri(), R.drawable.default_avatar_logined, ((UserViewHolder) holder).userIcon);
                // A followed user gets a disabled button, so only users who are not yet followed
                // can trigger onAuthorFollowClick.
                if (categoryData.getIsFollowed()) {
                    ((UserViewHolder) holder).userJoinButton.setText("已关注");
                    ((UserViewHolder) holder).userJoinButton.setTextColor(0xFF999999);
                    ((UserViewHolder) holder).userJoinButton.setEnabled(false);
                    ((UserViewHolder) holder).userJoinButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    ((UserViewHolder) holder).userThirdLayout.setBackground(context.getResources().getDrawable(R.drawable.bar_search_btn_joined_bg));
                } else {
                    ((UserViewHolder) holder).userJoinButton.setText("关注");
                    ((UserViewHolder) holder).userJoinButton.setEnabled(true);
                    ((UserViewHolder) holder).userJoinButton.setTextColor(Color.WHITE);
                    ((UserViewHolder) holder).userJoinButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.channel_add, 0, 0, 0);
                    ((UserViewHolder) holder).userJoinButton.setCompoundDrawablePadding(2);
                    ((UserViewHolder) holder).userThirdLayout.setBackground(context.getResources().getDrawable(R.drawable.bar_search_btn_join_bg));
                }
                ((UserViewHolder) holder).userJoinButton.setTag(categoryData.getCategoryId());
                ((UserViewHolder) holder).userTitle.setTag(categoryData.getCategoryId());
                ((UserViewHolder) holder).userThirdLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Drops any tap that FastClickChecker reports as coming too soon after the
                        // previous one.
                        if (FastClickChecker.isFastClick()) {
                            return;
                        }
                        if (listener != null) {
                            // Passes the negated follow state, which is the state being requested.
                            // It is true when the user is not yet followed.
                            listener.onAuthorFollowClick(categoryData.getBarAuthorId(), !categoryData.getIsFollowed());
                        }
                    }
                });
                ((UserViewHolder) holder).userFirstLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // categoryData and position are captured at bind time. Listeners are
                        // reattached on every bind, so a recycled holder reports the row it was
                        // last bound to.
                        if (listener != null) {
                            listener.onAuthorClick(categoryData.getBarAuthorId(), position);
                        }
                    }
                });
                ((UserViewHolder) holder).userSecondLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAuthorClick(categoryData.getBarAuthorId(), position);
                        }
                    }
                });
            }
        }
    }

    /**
     * Fills a bar row with the title, a member count with a 人加入 suffix and a rounded avatar. It
     * shows the announcement, or a fixed fallback when that is empty, and styles the join button
     * by both follow state and symbol.
     */
    void bindBar(RecyclerView.ViewHolder holder, int position) {
        if (getData().size() > 0 && position < getData().size()) {
            if (holder != null) {
                final CategoryData categoryData = getData().get(position);
                // Symbol 0 titles are shown verbatim. Any other symbol has its title parsed for
                // <em> markers.
                if (categoryData.getSymbol() == 0) {
                    ((BarViewHolder) holder).barTitle.setText(categoryData.getCategory());
                } else {
                    highlightKeywords(categoryData.getCategory(), ((BarViewHolder) holder).barTitle);
                }
                ((BarViewHolder) holder).barFocusNum.setText(StringFormatUtils.formatCountCompact(categoryData.getFollower()) + "人加入");
                ((BarViewHolder) holder).barIntro.setText(TextUtils.isEmpty(categoryData.getAnnouncement()) ? "此吧并没有公告" : categoryData.getAnnouncement());
                loadAvatar(((BarViewHolder) holder).barIcon, categoryData.getAvatarUri());
                if (categoryData.getIsFollowed()) {
                    ((BarViewHolder) holder).barJoinButton.setText("已关注");
                    ((BarViewHolder) holder).barJoinButton.setEnabled(false);
                    // Symbol 4 rows (view type 1014) put the ori backgrounds on the button itself,
                    // with grey or orange text. Other rows put the background on barThirdLayout
                    // and use white text with a plus icon when not followed.
                    if (categoryData.getSymbol() == 4) {
                        ((BarViewHolder) holder).barJoinButton.setTextColor(0xFF999999);
                        ((BarViewHolder) holder).barJoinButton.setBackground(context.getResources().getDrawable(R.drawable.bar_search_btn_ori_joined_bg));
                    } else {
                        ((BarViewHolder) holder).barJoinButton.setTextColor(0x99FFFFFF);
                        ((BarViewHolder) holder).barJoinButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        ((BarViewHolder) holder).barThirdLayout.setBackground(context.getResources().getDrawable(R.drawable.bar_search_btn_joined_bg));
                    }
                } else {
                    ((BarViewHolder) holder).barJoinButton.setText(categoryData.getSymbol() == 4 ? "+关注" : "关注");
                    ((BarViewHolder) holder).barJoinButton.setEnabled(true);
                    ((BarViewHolder) holder).barJoinButton.setTextColor(categoryData.getSymbol() == 4 ? 0xFFFF9F00 : Color.WHITE);
                    if (categoryData.getSymbol() == 4) {
                        ((BarViewHolder) holder).barJoinButton.setBackground(context.getResources().getDrawable(R.drawable.bar_search_btn_ori_join_bg));
                    } else {
                        ((BarViewHolder) holder).barJoinButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.channel_add, 0, 0, 0);
                        ((BarViewHolder) holder).barJoinButton.setCompoundDrawablePadding(2);
                        ((BarViewHolder) holder).barThirdLayout.setBackground(context.getResources().getDrawable(R.drawable.bar_search_btn_join_bg));
                    }

                }
                ((BarViewHolder) holder).barJoinButton.setTag(categoryData.getCategoryId());
                ((BarViewHolder) holder).barIcon.setTag(categoryData.getCategoryId());
                ((BarViewHolder) holder).barTitle.setTag(categoryData.getCategoryId());
                ((BarViewHolder) holder).barIntro.setTag(categoryData.getCategoryId());
                ((BarViewHolder) holder).barThirdLayout.setOnClickListener((View v) -> onJoinClick(categoryData, position, v));
                ((BarViewHolder) holder).barFirstLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onCategoryClick(categoryData.getCategoryId(), position);
                        }
                    }
                });
                ((BarViewHolder) holder).barSecondLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onCategoryClick(categoryData.getCategoryId(), position);
                        }
                    }
                });
            }
        }
    }

    /**
     * Shared click path for the join area. It debounces like the user follow button, then reports
     * the category id, the requested follow state (the negation of the current one), the bound
     * position and the item itself.
     */
    private void onJoinClick(CategoryData content, int position, View v) {
        if (FastClickChecker.isFastClick()) {
            return;
        }
        if (listener != null) {
            listener.onFollowClick(content.getCategoryId(), !content.getIsFollowed(), position, content);
        }
    }

    /**
     * Loads an avatar through Glide with 10 dp rounded corners, resized to avatarSize, into a
     * custom target that sets the ImageView directly. On failure, the error drawable's bitmap is
     * wrapped in a RoundedBitmapDrawable with AVATAR_RADIUS_DP corners instead.
     */
    private void loadAvatar(ImageView imageView, String url) {
        RequestOptions requestOptions = RequestOptions.bitmapTransform(
                new RoundedCorners(DensityUtil.dp2px(MainApplication.getInstance(), 10)))
                .override(avatarSize, avatarSize);
        ImageLoader.with(MainApplication.getInstance())
                .load(url)
                .apply(requestOptions)
                .placeholder(R.drawable.img_bg_default)
                .into(new SimpleTarget() {

                          @Override
                          public void onResourceReady(Object resource, Transition transition) {
                              onImageReady((Drawable) resource, transition);
                          }

                          @Override
                          public void onLoadFailed(@Nullable Drawable errorDrawable) {
                              // The cast requires the error drawable to be a BitmapDrawable.
                              RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(),
                                      ((BitmapDrawable) errorDrawable).getBitmap());
                              circularBitmapDrawable.setCornerRadius(DensityUtil.dp2px(MainApplication.getInstance(), AVATAR_RADIUS_DP));
                              imageView.setImageDrawable(circularBitmapDrawable);
                          }

                          @Override
                          public void onLoadCleared(@Nullable Drawable placeholder) {
                              super.onLoadCleared(placeholder);
                          }

                          public void onImageReady(Drawable resource, Transition<? super Drawable> transition) {
                              imageView.setImageDrawable(resource);
                          }
                      }

                );

    }

    /**
     * Strips every <em> and </em> tag, then colours each range from findHighlightRanges. Those
     * ranges are found in the tagged string but already shifted to positions in the stripped text.
     * For example, "a<em>bc</em>d" becomes "abcd" with the range 1 to 3 ("bc") coloured.
     */
    private void highlightKeywords(String keywords, TextView textView) {
        Map<Integer, Integer> highlights = findHighlightRanges(keywords);     //关键词在过滤了标签之后的位置信息
        String text = keywords.replace("<em>", "");
        text = text.replace("</em>", "");
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);  //过滤后的文本
        // Each key is an inclusive start and its value an exclusive end, matching
        // SPAN_EXCLUSIVE_EXCLUSIVE. A string without tags yields no spans and shows as plain text.
        for (int index : highlights.keySet()) {
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFAE28")), index, highlights.get(index),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
    }

    /**
     * Fills a chat-group row. The group name comes from getAnnouncement and the owner name (after
     * the 群主： prefix) from getCategory, so these fields mean different things than in bar rows.
     * The member count gets a 人在线 suffix.
     */
    void bindChatGroup(RecyclerView.ViewHolder holder, int position) {
        if (getData().size() > 0 && position < getData().size()) {
            if (holder != null) {
                final CategoryData categoryData = getData().get(position);
                // Symbol 0 shows the name verbatim. Any other symbol has the name parsed for <em>
                // markers.
                if (categoryData.getSymbol() == 0) {
                    ((ChatGroupViewHolder) holder).groupTitle.setText(categoryData.getAnnouncement());
                } else {
                    highlightKeywords(categoryData.getAnnouncement(), ((ChatGroupViewHolder) holder).groupTitle);
                }
                ((ChatGroupViewHolder) holder).groupFocusNum.setText(StringFormatUtils.formatCountCompact(categoryData.getFollower()) + "人在线");
                ((ChatGroupViewHolder) holder).groupIntro.setText("群主：" + categoryData.getCategory());
                loadAvatar(((ChatGroupViewHolder) holder).groupIcon, categoryData.getAvatarUri());
                ((ChatGroupViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // getOfficial_describe is passed as the listener's url argument and is
                            // also logged as group_id.
                            listener.onGroupClick(categoryData.getOfficial_describe(), position);
                            // The bar_search/group_clk analytics event is reported only when a
                            // listener is set.
                            Map<String, Object> map = new HashMap<>();
                            map.put("group_id", categoryData.getOfficial_describe());
                            LogReporter.getInstance().reportEvent(MainApplication.getInstance(), "bar_search", "group_clk", map);
                        }
                    }
                });
            }
        }
    }

    /**
     * 获取关键词应高亮的范围
     */
    private Map<Integer, Integer> findHighlightRanges(String s) {
        // Walks the tagged string one tag pair at a time. count is the 1-based index of the
        // current pair, and each earlier pair shifts later positions left by 9 characters (4 for
        // <em> plus 5 for </em>).
        Map<Integer, Integer> highlights = new HashMap<>();
        int fromIndex = -1;
        int count = 1;
        int start;
        int end;
        while (true) {
            // Searching from just after the previous </em> finds the next opening tag.
            start = s.indexOf("<em>", fromIndex + 1);
            // Example: in "a<em>bc</em>d<em>e</em>", the second <em> sits at 13. Subtracting 1 × 9
            // gives 4, the position of "e" in "abcde".
            start -= (count - 1) * ("<em>".length() + "</em>".length()); //"<em>"与"</em>"高亮字符串去除后的位置偏移量
            fromIndex = s.indexOf("</em>", fromIndex + 1);
            // The end removes this pair's own <em> plus all earlier pairs. The second </em> at 18
            // minus (8 + 5) gives 5, the exclusive end after "e". For the first pair, 7 − 4 gives
            // 3.
            end = fromIndex - ("<em>".length() * count + "</em>".length() * (count - 1)); //同上
            // When no further <em> exists, indexOf returns −1 and the subtraction keeps the value
            // negative, which ends the loop. The pairing relies on each <em> being followed by its
            // own </em>.
            if (start > -1) {
                highlights.put(start, end);
            } else {
                return highlights;
            }
            count++;
        }
    }

    /**
     * Callbacks for row taps. Bars are identified by int ids, authors by long ids and groups by a
     * string.
     */
    public interface OnSearchActionListener {
        void onCategoryClick(int catId, int pos);

        void onFollowClick(int id, boolean isFollow, int position, CategoryData content);

        void onAuthorClick(long authorId, int pos);

        /**
         * Receives the requested follow state. The adapter does not change the item itself, so the
         * item must be updated and rebound to show the new state.
         */
        void onAuthorFollowClick(long authorId, boolean isFollow);

        void onGroupClick(String url, int position);
    }
}
