/*
 * Shows a room's opening screen: it inflates one layout, and setData fills the reward, duration
 * and round-goal labels and draws the first idiom without animation.
 */
package com.zalretor.android.jarvis.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.section.room.PhraseLayout;
import com.zalretor.android.lib.jarvis.api.QuestionResponse;
import com.zalretor.android.lib.jarvis.api.RoomResponse;

public class PhraseFirstContainerView extends RelativeLayout {

	public PhraseFirstContainerView(Context context) {
		this(context, null);
	}

	public PhraseFirstContainerView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}
	public PhraseFirstContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		LayoutInflater.from(context).inflate(R.layout.layout_play_main_first, this, true);
		// All later lookups search beneath the inflated root, taken as child 0.
		view = getChildAt(0);
		mLlFir = (LinearLayout) view.findViewById(R.id.ll_fir);
		mPhraseLayout = (PhraseLayout) view.findViewById(R.id.phrase_layout);
		mTvPhGoal = (TextView) view.findViewById(R.id.tv_ph_goal);
		mTvPhDur = (TextView) view.findViewById(R.id.tv_ph_dur);
		mTvPhReward = (TextView) view.findViewById(R.id.tv_ph_reward);
	}
	View view;

	LinearLayout mLlFir;
	PhraseLayout mPhraseLayout;
	TextView mTvPhGoal;
	TextView mTvPhDur;
	TextView mTvPhReward;


	/**
	 * The reward text is fixed. The room duration is divided by 60 before the minutes suffix is
	 * added (for an integer value, 150 gives 2), and the goal shows the total number of rounds.
	 */
	public void setData(RoomResponse roomResponse,QuestionResponse.RoundDataBean roundDataBean) {
		mTvPhReward.setText("150");
		mTvPhDur.setText(roomResponse.getRoom_duration()/60+"分钟");
		mTvPhGoal.setText(roomResponse.getTotal_round()+"");
		mPhraseLayout.setPhrase(roundDataBean.getIdiom(), false, false);
	}
}
