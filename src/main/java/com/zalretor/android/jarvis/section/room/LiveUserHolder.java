/*
 * Binds one room user: the avatar goes to iv_avatar and roomRank is shown as text. Three static
 * tables provide image and colour resources to callers.
 */
package com.zalretor.android.jarvis.section.room;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.image.GlideUtils;
import com.zalretor.android.lib.jarvis.api.UserBean;

import de.hdodenhof.circleimageview.CircleImageView;

public class LiveUserHolder extends RecyclerView.ViewHolder {
    /**
     * Six order images; a caller's index must stay within 0 to 5.
     */
    public static final Integer[] orderRes = new Integer[]{R.mipmap.room_live_order_1, R.mipmap
            .room_live_order_2, R.mipmap.room_live_order_3, R.mipmap.room_live_order_4, R.mipmap
            .room_live_order_5, R.mipmap.room_live_order_6};
    /**
     * Three rank images, at indices 0 to 2.
     */
    public static final int[] mResId = new int[]{R.mipmap.room_rank_1, R.mipmap.room_rank_2, R
            .mipmap.room_rank_3};
    /**
     * Four colour resources, at indices 0 to 3.
     */
    public static final int[] mBoardColor = new int[]{R.color._FFFFFF, R.color._FFD100, R.color
            ._DEF0FF, R.color._FF9300};
    View view;
    CircleImageView mIvAvatar;
    private final TextView rank;

    public LiveUserHolder(View itemView) {
        super(itemView);
        view = itemView;
        mIvAvatar = view.findViewById(R.id.iv_avatar);
        rank = view.findViewById(R.id.rank);
        // An empty listener makes the whole item clickable, so taps are consumed by the row and do
        // nothing.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public void initData(UserBean data) {
        GlideUtils.loadAvatar(mIvAvatar, data);
        // Joining with an empty string turns roomRank into text for setText.
        rank.setText(data.roomRank + "");
    }
}
