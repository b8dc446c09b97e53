/*
 * Shows one leaderboard entry: it inflates rank_top into itself and binds its child views once,
 * then setData fills in the rank number, name, coin total and avatar and picks the medal, border
 * and badge drawables by position. Positions 0 to 2 each get their own artwork. Position 0 alone
 * gets the first background, and every other position gets the second.
 */
package com.zalretor.android.jarvis.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.account.domain.model.PlayerInfo;
import com.zalretor.android.jarvis.image.GlideUtils;

import de.hdodenhof.circleimageview.CircleImageView;

public class RankTopView extends RelativeLayout {

    View view;

    CircleImageView mIvRankSec;
    RelativeLayout mRlRankSecCircle;
    TextView mRank;
    RelativeLayout mRlRankConFir;
    TextView mTvRankNameSrc;
    TextView mTvRankRateSec;

    private ImageView ivRankHead;
    private ImageView ivRankBorder;
    private ViewGroup root;

    public RankTopView(Context context) {
        this(context, null);
    }

    public RankTopView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public RankTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Lets the children of the inflated layout draw outside this layout's bounds instead of
        // being cut off.
        this.setClipChildren(false);
        // attachToRoot true makes this view the parent of the inflated tree, so initView must run
        // after this line to find its children.
        LayoutInflater.from(context).inflate(R.layout.rank_top, this, true);

        initView();
    }

    /**
     * pos is zero-based. data.user must be set, because each text is read from it.
     */
    public void setData(PlayerInfo data, int pos) {

        // Numeric addition happens before concatenation, so pos 2 shows 3.
        mRank.setText(pos + 1 + "");
        mTvRankNameSrc.setText(data.user.getScreen_name() + "");
        mTvRankRateSec.setText(data.user.getTotal_coin() + "");
        GlideUtils.loadAvatar(mIvRankSec, data.user.getAvatar());

        switch (pos) {
            case 0:
                ivRankHead.setImageResource(R.drawable.rank_head_1);
                ivRankBorder.setImageResource(R.drawable.circle_yellow);
                mRank.setBackgroundResource(R.drawable.circle_yellow);
                break;
            case 1:
                ivRankHead.setImageResource(R.drawable.rank_head_2);
                ivRankBorder.setImageResource(R.drawable.circle_white);
                mRank.setBackgroundResource(R.drawable.circle_white);
                break;
            case 2:
                ivRankHead.setImageResource(R.drawable.rank_head_3);
                ivRankBorder.setImageResource(R.drawable.circle_yellow_dark);
                mRank.setBackgroundResource(R.drawable.circle_yellow_dark);
                break;
            // Positions 3 and above leave the head, border and badge drawables as they were, so a
            // reused view keeps whatever an earlier call set.
            default:
                break;
        }

        // The root is looked up again on every call rather than cached in initView.
        if (pos == 0) {
            this.findViewById(R.id.rl_rank_root).setBackgroundResource(R.drawable.img_rank_bg1);
        } else {
            this.findViewById(R.id.rl_rank_root).setBackgroundResource(R.drawable.img_rank_bg2);
        }
    }

    private void initView() {
        mIvRankSec = findViewById(R.id.iv_rank_sec);
        mRlRankSecCircle = findViewById(R.id.rl_rank_sec_cicle);
        mRank = findViewById(R.id.rank);
        mRlRankConFir = findViewById(R.id.rl_rank_con_fir);
        mTvRankNameSrc = findViewById(R.id.tv_rank_name_src);
        mTvRankRateSec = findViewById(R.id.tv_rank_rate_sec);
        ivRankHead = (ImageView) findViewById(R.id.iv_rank_head);
        ivRankBorder = (ImageView) findViewById(R.id.iv_rank_border);
    }

}
