/*
 * Draws the chat group header bar with back, more and share buttons, the group name and an online
 * count, and passes clicks to a ChatUIChangeCallBack. Widgets are inflated and bound in the
 * constructor, so the setters can run at once. The back button either asks the callback to quit
 * or, when the extra items are hidden, shows them again instead.
 */
package com.lorvidor.lazymelon.chatgroup.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvidor.lazymelon.chatgroup.ChatUserBean;
import com.zalretor.android.jarvis.R;

import java.util.ArrayList;
import java.util.List;

public class ChatGroupLayout extends RelativeLayout {

    private final List<ChatUserBean> list = new ArrayList<>();
    private ImageView ivBack, ivMore;
    private TextView tvXgroupName, ivShare, tvWatchVideo, tvPlayerNum;
    /**
     * Starts true; only setItemVisible flips it, and it decides whether back quits or restores the
     * hidden items.
     */
    private volatile boolean allViewVisible = true;
    private ChatUIChangeCallBack callBack;
    /**
     * 0 means no count is shown at all.
     */
    private long userNum = 0;

    /**
     * Returns this so calls can be chained.
     */
    public ChatGroupLayout setUserData(long num, String groupName) {
        setUserNum(num);
        tvXgroupName.setText(groupName);
        return this;
    }

    public ChatGroupLayout setUserNum(long num) {
        userNum = num;
        refreshPlayerNum();
        return this;
    }

    public void setUIChangeCallBack(ChatUIChangeCallBack callBack) {
        this.callBack = callBack;
    }

    public ChatGroupLayout(@NonNull Context context) {
        this(context, null);
    }

    public ChatGroupLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatGroupLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Only shareVisibility is applied; false removes the button from the layout with GONE, not
     * just hides it.
     */
    public void setShareVisibility(boolean shareVisibility, boolean adminVisibility) {
        if (shareVisibility) {
            ivShare.setVisibility(VISIBLE);
        } else {
            ivShare.setVisibility(GONE);
        }
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.chatgroup_header, this);
        tvXgroupName = view.findViewById(R.id.tv_xgroup_name);
        ivBack = view.findViewById(R.id.iv_back);
        ivMore = view.findViewById(R.id.iv_more);
        ivShare = view.findViewById(R.id.iv_share);
        tvWatchVideo = view.findViewById(R.id.tv_watch_video);
        tvPlayerNum = view.findViewById(R.id.tv_player_num);
        ivBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three buttons do nothing until a callback is set.
                if (callBack != null) {
                    if (allViewVisible) {
                        callBack.quit();
                    } else {
                        setItemVisible();
                    }
                }
            }
        });
        ivMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.more();
                }
            }
        });
        ivShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.share();
                }
            }
        });
        // userNum is still 0 here, so the count starts hidden.
        refreshPlayerNum();
    }

    /**
     * Toggles the flag and applies it to the more button and the watch-video label together.
     */
    private void setItemVisible() {
        allViewVisible = !allViewVisible;
        int visibility = allViewVisible ? VISIBLE : GONE;
        ivMore.setVisibility(visibility);
        tvWatchVideo.setVisibility(visibility);
    }

    private void refreshPlayerNum() {
        if (userNum == 0) {
            tvPlayerNum.setVisibility(GONE);
        } else {
            // For example, 12 shows as "12人在线"; any nonzero value is shown, negative ones
            // included.
            tvPlayerNum.setText(userNum + "人在线");
            tvPlayerNum.setVisibility(VISIBLE);
        }
    }

    /**
     * chatUIInvisible and chatUIVisible are not called anywhere in this class; quit, more and
     * share each map to one button.
     */
    public interface ChatUIChangeCallBack {
        void chatUIInvisible();

        void chatUIVisible();

        void quit();

        void more();

        void share();
    }
}
