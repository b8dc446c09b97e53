/*
 * Shows the header of a live room: the anchor's name and avatar, a star control, a row of
 * overlapping audience avatars, the audience count, the room's hot value and a close view.
 * initViews() inflates the layout and sets up the non-scrolling horizontal avatar list and its
 * adapter. bindListeners() then sends clicks on the close view, the anchor and any audience avatar
 * to the UserGroupCallback. Outside code fills in the data through setAuthor, setUserData,
 * setUserNUm, setRoomHot and initStars. The share getters return fixed defaults when no share info
 * has been set. release() clears the audience list, the callback and the adapter.
 */
package com.zalretor.live.widget.user;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.jarvis.R;
import com.zalretor.libs.glide.ImageLoader2;
import com.zalretor.live.adapter.RoomUsersAdapter;
import com.zalretor.live.network.entity.CommonRoomBean;
import com.zalretor.live.network.entity.RoomAudienceResponse;
import com.zalretor.live.utils.CommonUtils;
import com.zalretor.live.widget.user.star.StarStyleProvider;
import com.zalretor.live.widget.user.star.StarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserGroupLayout extends RelativeLayout {
    private RecyclerView recyclerView;
    private RoomUsersAdapter adapter;
    private View closeView;
    private TextView userNumView;
    private View authorView;
    private TextView anchorNameView;
    private ImageView avatarView;
    private StarView starView;

    /**
     * Shows the room's hot value, formatted by CommonUtils.formatCount.
     */
    private TextView hotView;

    private CommonRoomBean.Anchor anchor;

    /**
     * This layout's own copy of the last list passed to setUserData, in reversed order. It becomes
     * null after release(), which turns setUserData into a no-op.
     */
    private volatile List<RoomAudienceResponse.Audiences> audiences = new ArrayList<>();

    /**
     * Receives every click this layout reports. Each use checks it for null, so clicks are ignored
     * before it is set and after release().
     */
    private UserGroupCallback uiChangeCallback;


    private String shareUrl;
    private String shareTitle;
    private String shareContent;

    public interface UserGroupCallback {

        void onClose();

        void onStarClick(StarView starView, int star);

        void onUserClick(boolean anchor, long userUid, String icon, String nick);

        void onUserNumClick();
    }

    public UserGroupLayout(@NonNull Context context) {
        this(context, null);
    }

    public UserGroupLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserGroupLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    /**
     * Reverses the caller's list in place, so the caller sees the new order too. It then copies
     * the list into audiences and passes the same reversed list to the adapter. With the reversed
     * layout manager from initViews(), adapter position 0 sits at the right end. Example: [A, B,
     * C] becomes [C, B, A], which shows left to right as A, B, C. A null list empties the copy and
     * passes null to the adapter.
     */
    public void setUserData(List<RoomAudienceResponse.Audiences> audiences) {
        if (this.audiences == null)  return;
        this.audiences.clear();
        if (audiences != null) {
            Collections.reverse(audiences);
            // 将需要展示的头像进行反转
            this.audiences.addAll(audiences);
        }
        adapter.setAudiences(audiences);
        adapter.notifyDataSetChanged();
    }


    public void hideStarView() {
       if (starView != null) {
           starView.setVisibility(GONE);
       }
    }

    public void hideCloseView() {
        if (closeView != null) {
            closeView.setVisibility(INVISIBLE);
        }
    }

    public void setAuthor(CommonRoomBean.Anchor anchor) {
        this.anchor = anchor;
        // The anchor is stored even when it is null, so the name and avatar getters fall back to
        // empty strings. The views keep what they already show, and authorView's visibility does
        // not change.
        if (this.anchor == null) return;
        if (anchorNameView != null) {
            anchorNameView.setText(this.anchor.getNick_name());
        }
        if (avatarView != null) {
            // The default avatar shows while the image loads and if it fails, and the loaded image
            // is cropped to a circle.
            ImageLoader2.with(getContext()).asBitmap().placeholder(R.drawable.default_avatar_unlogineds)
                    .error(R.drawable.default_avatar_unlogineds)
                    .transition(BitmapTransitionOptions.withCrossFade(300))
                    .centerCrop().load(this.anchor.getUser_icon()).circleCrop().dontAnimate().into(avatarView);
        }

        // The author block is made visible only once a non-null anchor has been set.
        authorView.setVisibility(VISIBLE);
    }

    public CommonRoomBean.Anchor getAnchor() {
        return anchor;
    }

    public String getAnthorName() {
        return (anchor == null) ? "" : anchor.getNick_name();
    }

    public String getAnthorHead() {
        return (anchor == null) ? "" : anchor.getUser_icon();
    }

    /**
     * Each share getter treats null and empty alike and returns a fixed default in either case.
     * setShareInfo stores values without checking them, so passing empty strings brings the
     * defaults back.
     */
    public String getShareUrl() {
        return TextUtils.isEmpty(shareUrl) ? EMConstant.liveShareBaseUrl : shareUrl;
    }

    public String getShareTitle() {
        return TextUtils.isEmpty(shareTitle) ? "我正在看直播，有料又精彩" : shareTitle;
    }

    public String getShareContent() {
        return TextUtils.isEmpty(shareContent) ? "一起来围观！" : shareContent;
    }

    public void setShareInfo(String url, String title, String content) {
        this.shareUrl = url;
        this.shareTitle = title;
        this.shareContent = content;
    }

    public void initStars(int num) {
        if (starView != null) {
            // The star gets an 11-size label, a gray selector background and the white colour
            // returned by startedTextColor. The other style hooks return 0.
            starView.setCustomerTextSize(11);
            starView.bindStatus(num, new StarStyleProvider() {
                @Override
                public int backgroundSource() {
                    return R.drawable.live_bg_star_gray_selector;
                }

                @Override
                public int defaultSelfBackgroundSource() {
                    return 0;
                }

                @Override
                public int defaultSelfTextColor() {
                    return 0;
                }

                @Override
                public int startedTextColor() {
                    return R.color.white;
                }

                @Override
                public int unStartTextColor() {
                    return 0;
                }
            }, new StarView.StarClickListener() {
                @Override
                public void click(StarView starView, int position) {
                    // Star clicks are only passed on; following or unfollowing is left to the
                    // callback, which can then call updateStar.
                    if (uiChangeCallback != null) {
                        uiChangeCallback.onStarClick(starView, position);
                    }
                }
            });
        }
    }

    public boolean isStarred() {
        if (starView != null) {
            return starView.isStarred();
        }
        return false;
    }

    public void updateStar(boolean checked) {
        if (starView != null) {
            // Keeps the view's current status and changes only the checked flag.
            starView.changeStatus(checked, starView.getCurrentStatus());
        }
    }

    /** A star status as StarView counts it: 1 and 3 are followed. */
    public void updateStar(int status) {
        updateStar(status == 1 || status == 3);
    }

    public void setRoomHot(long hot) {

        if (hotView != null) {
            hotView.setText(CommonUtils.formatCount(hot));
        }
    }

    public void setUserNUm(long num) {
        // The first call shows the view. Each call sets a new click listener that replaces the
        // previous one.
        userNumView.setText(CommonUtils.formatCount(num));
        userNumView.setVisibility(VISIBLE);
        userNumView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (uiChangeCallback != null) {
                    uiChangeCallback.onUserNumClick();
                }
            }
        });
    }

    public void setUIChangeCallBack(UserGroupCallback callback) {
        this.uiChangeCallback = callback;
    }

    private void initViews() {
        final View rootView = LayoutInflater.from(getContext()).inflate(R.layout.live_usergroup_header, this);
        authorView = rootView.findViewById(R.id.ll_author);
        starView = rootView.findViewById(R.id.star_view);

        recyclerView = rootView.findViewById(R.id.rv_header);
        closeView = rootView.findViewById(R.id.v_close);
        userNumView = rootView.findViewById(R.id.tv_user_num);
        anchorNameView = rootView.findViewById(R.id.tv_anthor_name);
        hotView = rootView.findViewById(R.id.tv_watch_hot);
        avatarView = rootView.findViewById(R.id.al_anchor);

        // The layout is horizontal and reversed, so position 0 is placed at the end, which is the
        // right side in left-to-right layouts. Horizontal scrolling is disabled so the row stays
        // fixed.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        recyclerView.setLayoutManager(linearLayoutManager);
        // Nested scrolling is also disabled, so the row takes no part in a scrolling parent's
        // scrolling.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // avatars after the first overlap their neighbour
                if (parent.getChildAdapterPosition(view) != 0) {
                    // A negative right offset makes each avatar except position 0 overlap its
                    // neighbour by a quarter of 40dp, which is 10dp. Example at density 3: 120 *
                    // 10 / 40 = 30px, and integer division rounds down.
                    outRect.right -= DensityUtil.dip2px(getContext(), 40) * 10 / 40;
                }
            }
        });

        adapter = new RoomUsersAdapter(getContext());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        bindListeners();
    }

    private void bindListeners() {
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (uiChangeCallback != null) {
                    uiChangeCallback.onClose();
                }
            }
        });

        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The avatar and the name both report the anchor with the anchor flag set to true.
                // Nothing is sent until setAuthor has stored a non-null anchor.
                if (uiChangeCallback != null && anchor != null) {
                    uiChangeCallback.onUserClick(true, anchor.getUid(), anchor.getUser_icon(), anchor.getNick_name());
                }
            }
        });

        anchorNameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (uiChangeCallback != null && anchor != null) {
                    uiChangeCallback.onUserClick(true, anchor.getUid(), anchor.getUser_icon(), anchor.getNick_name());
                }
            }
        });

        adapter.setListener(new RoomUsersAdapter.OnAudienceClickListener() {
            @Override
            public void onAudienceClick(RoomAudienceResponse.Audiences audiences) {
                // A tap on an audience avatar reports the anchor flag as false, together with that
                // audience's id, icon and nick name.
                if (uiChangeCallback != null && audiences != null) {
                    uiChangeCallback.onUserClick(false, audiences.getAudience_id(), audiences.getUser_icon(), audiences.getNick_name());
                }
            }
        });
    }

    /**
     * After this call, setUserData returns at once and no click reaches a callback. The views keep
     * whatever they last showed.
     */
    public void release() {
        if (audiences != null) {
            audiences.clear();
            audiences = null;
        }
        uiChangeCallback = null;
        adapter = null;
    }
}
