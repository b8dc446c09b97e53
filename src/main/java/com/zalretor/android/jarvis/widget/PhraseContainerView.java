/*
 * Shows a chain of four-letter idioms as stacked rows of letter views and animates each new round
 * by sliding every row up one slot. The list data holds the idioms in order, and refresh reads its
 * last three entries into the top row (mTv0x), the second row (mTv1x) and the current phrase
 * layout, then resets every letter to its rest position. newRound appends an idiom and either
 * refreshes at once or, through render, animates the rows into the slot above before refresh
 * redraws them with the shifted text. setData seeds the list and must come before show, which
 * overwrites the last entry.
 */
package com.zalretor.android.jarvis.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.image.GlideUtils;
import com.zalretor.android.jarvis.section.room.PhraseLayout;
import com.zalretor.android.lib.jarvis.api.AnswerResponse;
import com.zalretor.android.lib.jarvis.api.IdiomBean;
import com.zalretor.android.lib.jarvis.api.QuestionResponse;

import java.util.ArrayList;
import java.util.List;

public class PhraseContainerView extends RelativeLayout {

	/**
	 * Shared deltas for the move(Move, ...) overload; first() sets it to null when its cascade
	 * ends.
	 */
	public Move move;
	/**
	 * Translation and scale deltas that move(Move, View, ...) adds to a view's current state
	 * rather than measuring views.
	 */
	public class Move {
		float hTranslate;
		float WTranslate;
		float wScale;
		float hScale;
		int[] outLocation;
		int[] outLocation1;
	}


	/**
	 * Top row: letters of the idiom two before the current one, data[size-3].
	 */
	TextView mTv00;
	TextView mTv01;
	TextView mTv02;
	TextView mTv03;

	/**
	 * Second row: letters of the idiom before the current one, data[size-2].
	 */
	TextView mTv10;
	TextView mTv11;
	TextView mTv12;
	TextView mTv13;

	PhraseLayout mPhraseLayout;

	/**
	 * Letter views inside the first four children of mPhraseLayout, showing the newest idiom in
	 * data.
	 */
	private TextView firstRowLetter0;
	private TextView firstRowLetter1;
	private TextView firstRowLetter2;
	private TextView firstRowLetter3;
	private final View dummyView;
	private View circleIdiom;
	private View llIdiom;

	PhraseLayout mPhraseLayoutNew;

	public PhraseContainerView(Context context) {
		this(context, null);
	}

	public PhraseContainerView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	LinearLayout mLlFir;
	LinearLayout mLlSec;
	TextView mTvRoomCountdown;
	private final TextView tvIdiomFirst;
	private final TextView previousPh;

	public PhraseContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		LayoutInflater.from(context).inflate(R.layout.layout_play_main, this, true);

		mTv00 = (TextView) findViewById(R.id.tv_0_0);
		mTv01 = (TextView) findViewById(R.id.tv_0_1);
		mTv02 = (TextView) findViewById(R.id.tv_0_2);
		mTv03 = (TextView) findViewById(R.id.tv_0_3);

		mTv10 = (TextView) findViewById(R.id.tv_1_0);
		mTv11 = (TextView) findViewById(R.id.tv_1_1);
		mTv12 = (TextView) findViewById(R.id.tv_1_2);
		mTv13 = (TextView) findViewById(R.id.tv_1_3);
		previousPh = (TextView) findViewById(R.id.previous_ph);
		tvRewardHis = (TextView) findViewById(R.id.tv_reward_his);

		tolRound = (TextView) findViewById(R.id.tv_tolround);
		curRound = (TextView) findViewById(R.id.tv_curround);

		mPhraseLayout = (PhraseLayout) findViewById(R.id.phrase_layout);
		{
			// The phrase layout needs at least four children, each holding a tv_phrase_letter
			// view; if one is missing, a NullPointerException occurs here or later.
			firstRowLetter0 = (TextView) mPhraseLayout.getChildAt(0).findViewById(R.id.tv_phrase_letter);
			firstRowLetter1 = (TextView) mPhraseLayout.getChildAt(1).findViewById(R.id.tv_phrase_letter);
			firstRowLetter2 = (TextView) mPhraseLayout.getChildAt(2).findViewById(R.id.tv_phrase_letter);
			firstRowLetter3 = (TextView) mPhraseLayout.getChildAt(3).findViewById(R.id.tv_phrase_letter);
			dummyView = mPhraseLayout.getChildAt(0).findViewById(R.id.dummy);
		}

		mPhraseLayoutNew = (PhraseLayout) findViewById(R.id.phrase_layout_new);
		line = findViewById(R.id.line);
		line1 = findViewById(R.id.line1);
		{
			newRowLetter0 = (TextView) mPhraseLayoutNew.getChildAt(0).findViewById(R.id.tv_phrase_letter);
			newRowLetter1 = (TextView) mPhraseLayoutNew.getChildAt(1).findViewById(R.id.tv_phrase_letter);
			newRowLetter2 = (TextView) mPhraseLayoutNew.getChildAt(2).findViewById(R.id.tv_phrase_letter);
			newRowLetter3 = (TextView) mPhraseLayoutNew.getChildAt(3).findViewById(R.id.tv_phrase_letter);
		}
		circleIdiom = findViewById(R.id.circle_idiom);
		llIdiom = findViewById(R.id.ll_idiom_first);
		mLlFir = (LinearLayout) findViewById(R.id.ll_fir);
		mLlSec = (LinearLayout) findViewById(R.id.ll_sec);
		mPhraseLayout = (PhraseLayout) findViewById(R.id.phrase_layout);
		mPhraseLayoutNew = (PhraseLayout) findViewById(R.id.phrase_layout_new);
		mTvRoomCountdown = (TextView) findViewById(R.id.tv_room_countdown);
		tvIdiomFirst = (TextView) findViewById(R.id.tv_idiom_first);
		{
			// Rest state: the incoming row is invisible and the top row is fully shown, the same
			// state that restore and restoreHidden recreate after each refresh.
			newRowLetter0.setAlpha(0f);
			newRowLetter1.setAlpha(0f);
			newRowLetter2.setAlpha(0f);
			newRowLetter3.setAlpha(0f);


			mTv00.setAlpha(1f);
			mTv01.setAlpha(1f);
			mTv02.setAlpha(1f);
			mTv03.setAlpha(1f);
			mPhraseLayoutNew.setPure(true);
		}


	}

	private final TextView tolRound;
	private final TextView curRound;
	private final TextView tvRewardHis;
	private IdiomBean buffer;

	/**
	 * Slides the coin until it is centred on the button over 5 s, then snaps it back to its
	 * laid-out place, fully opaque and unscaled, so the next call starts from the same origin.
	 */
	public void flyToUser(final View button) {
		final View coin = findViewById(R.id.coin_iv);
		flyWithDuration(button
						, coin
						, 1f
						, new Animator.AnimatorListener() {
							@Override
							public void onAnimationStart(Animator animation) {
							}

							@Override
							public void onAnimationEnd(Animator animation) {
								coin.setTranslationX(0);
								coin.setTranslationY(0);
								coin.setAlpha(1f);
								coin.setScaleX(1f);
								coin.setScaleY(1f);
								coin.setVisibility(View.VISIBLE);
								coin.invalidate();
							}

							@Override
							public void onAnimationCancel(Animator animation) {
							}

							@Override
							public void onAnimationRepeat(Animator animation) {
							}
						}
						, 5_000
		);
	}

	/**
	 * Idiom history, oldest first; only the last three entries are drawn, and the list is only
	 * emptied by setData, never trimmed.
	 */
	private List<IdiomBean> data = new ArrayList<>();

	/**
	 * Stores the same idiom twice, so the second row and the current phrase both show it; with two
	 * entries the top-row lookup in refresh throws and is caught, leaving the top row as it was.
	 */
	public void setData(QuestionResponse.RoundDataBean data) {
		IdiomBean idiom = data.getIdiom();
		this.data.clear();
		this.data.add(idiom);
		this.data.add(idiom);
		refresh(false);
		setRoomInfo(data);
	}

	public void setRoomInfo(QuestionResponse.RoundDataBean roomInfoBean) {
		// A round of 0 or less is shown as 1.
		int round = Math.max(roomInfoBean.getRound(), 1);
		curRound.setText(String.valueOf(round));
		tolRound.setText("/" + String.valueOf(roomInfoBean.getTotal_round()));
		((TextView) findViewById(R.id.tv_live_coin)).setText("" + roomInfoBean.getCoin());
	}

	public void newRound(QuestionResponse.RoundDataBean data) {
		try {
			// Shows the pinyin of the fourth letter of the newest idiom, before the new one is
			// added; an empty list or a shorter word list lands in the catch and hides the label.
			previousPh.setText("(" + this.data.get(this.data.size() - 1).getWords().get(3).getPinyin() + ")");
			previousPh.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
			previousPh.setVisibility(View.INVISIBLE);
		}
		IdiomBean idiom = data.getIdiom();
		this.data.add(idiom);
		mPhraseLayoutNew.setPhrase(idiom, true, true);
		// Rounds below 3 redraw at once with refresh(true); later rounds run the shift-up
		// animation, which calls refresh itself when it finishes.
		if (data.getRound() < 3) {
			notifyData();
		} else {
			render(idiom);

		}

		setRoomInfo(data);
	}

	public void setWinner(AnswerResponse winner) {
		// A null winner hides the reward block; otherwise the winner's screen name and avatar fill
		// it.
		if (winner == null) {
			findViewById(R.id.ll_reward).setVisibility(INVISIBLE);
		} else {
			findViewById(R.id.ll_reward).setVisibility(VISIBLE);
			((TextView) findViewById(R.id.tv_reward_his)).setText(winner.getData().getUser().getScreen_name());
			GlideUtils.loadAvatar((ImageView) (findViewById(R.id.winner_ava)), winner.getData().getUser());

		}

	}

	public void setReward() {
	}

	public void setCountDown(String countDown) {
		mTvRoomCountdown.setText(countDown);
	}

	/**
	 * Exactly three entries gets its own layout: the top row becomes transparent and
	 * tv_idiom_first replaces the circle marker. Otherwise the top row takes data[size-3]. The two
	 * try blocks are separate, so a short list, such as the two entries after setData, still fills
	 * the lower rows.
	 */
	private void refresh(boolean needAnim) {
		if (data.size() == 3) {
			mTv00.setAlpha(data.size() == 3 ? 0f : 1f);
			mTv01.setAlpha(data.size() == 3 ? 0f : 1f);
			mTv02.setAlpha(data.size() == 3 ? 0f : 1f);
			mTv03.setAlpha(data.size() == 3 ? 0f : 1f);
			mPhraseLayoutNew.setPhrase(data.get(data.size() - 1), true, false);
			line.setBackgroundColor(Color.BLACK);
			line1.setBackgroundColor(Color.BLACK);
			tvIdiomFirst.setVisibility(VISIBLE);
			circleIdiom.setVisibility(INVISIBLE);
			llIdiom.setVisibility(INVISIBLE);
		} else {
			try {
				restore(mTv00, String.valueOf((data.get(data.size() - 3).getWords().get(0)).getText()));
				restore(mTv01, String.valueOf((data.get(data.size() - 3).getWords().get(1)).getText()));
				restore(mTv02, String.valueOf((data.get(data.size() - 3).getWords().get(2)).getText()));
				restore(mTv03, String.valueOf((data.get(data.size() - 3).getWords().get(3)).getText()));
				line.setBackgroundColor(Color.BLACK);
				line1.setBackgroundColor(Color.BLACK);
				tvIdiomFirst.setVisibility(INVISIBLE);
				circleIdiom.setVisibility(VISIBLE);
				llIdiom.setVisibility(VISIBLE);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		{
			try {
				restore(mTv10, String.valueOf(data.get(data.size() - 2).getWords().get(0).getText()));
				restore(mTv11, String.valueOf(data.get(data.size() - 2).getWords().get(1).getText()));
				restore(mTv12, (data.get(data.size() - 2).getWords().get(2).getText()));
				restore(mTv13, (data.get(data.size() - 2).getWords().get(3).getText()));

				restore(firstRowLetter0, (data.get(data.size() - 1).getWords().get(0).getText()));
				restore(firstRowLetter1, (data.get(data.size() - 1).getWords().get(1).getText()));
				restore(firstRowLetter2, (data.get(data.size() - 1).getWords().get(2).getText()));
				restore(firstRowLetter3, (data.get(data.size() - 1).getWords().get(3).getText()));

				// Incoming letters are reset hidden with a placeholder, so they stay invisible
				// until the next render fades them in.
				restoreHidden(newRowLetter0, "一");
				restoreHidden(newRowLetter1, "一");
				restoreHidden(newRowLetter2, "一");
				restoreHidden(newRowLetter3, "一");

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Outside the try blocks, so an empty list throws here. needAnim reaches only
		// mPhraseLayout, so only the current phrase animates on early rounds.
		IdiomBean currentPhraseInside = data.get(data.size() - 1);
		mPhraseLayoutNew.setPure(true);
		mPhraseLayoutNew.setPhrase(currentPhraseInside, true, false);
		mPhraseLayout.setPhrase(currentPhraseInside, false, needAnim);


	}

	/**
	 * Overwrites the newest idiom in place and redraws without animation; the list must not be
	 * empty.
	 */
	public void show(IdiomBean data) {
		this.data.set(this.data.size() - 1, data);
		refresh(false);
	}

	/**
	 * Clears the translation, scale and alpha left by the slide animations, so the next
	 * getLocationInWindow reading starts from the laid-out position.
	 */
	private void restore(TextView view, String text) {
		view.setTranslationX(0);
		view.setTranslationY(0);
		view.setAlpha(1f);
		view.setScaleX(1f);
		view.setScaleY(1f);
		view.setText(text);
		view.setVisibility(View.VISIBLE);
		view.invalidate();
	}

	/**
	 * Same reset as restore but with alpha 0, for the incoming row that must stay hidden.
	 */
	private void restoreHidden(TextView view, String text) {
		view.setTranslationX(0);
		view.setTranslationY(0);
		view.setAlpha(0f);
		view.setScaleX(1f);
		view.setScaleY(1f);
		view.setText(text);
		view.setVisibility(View.VISIBLE);
		view.invalidate();
	}

	/**
	 * Scale is see's size divided by move's size. The translation subtracts half the shrink so
	 * that, with the default centre pivot, the scaled edge meets see's edge. Example: see at
	 * x=100, width 60, and move at x=300, width 80, give scale 0.75, (80-60)/2=10 and
	 * dW=100-300-10=-210. The box then starts at 90, and scaling about its centre puts the visible
	 * edge at 100. translationXBy adds to any translation already present.
	 */
	private void move(View see, View move, float resultAlpha, Animator.AnimatorListener animatorListener) {
		float dWScale = see.getMeasuredWidth() / (float) move.getMeasuredWidth();
		float dHScale = see.getMeasuredHeight() / (float) move.getMeasuredHeight();
		int seeLocation[] = new int[2];
		see.getLocationInWindow(seeLocation); // 获取在窗口内的绝对坐标
		int moveLocation[] = new int[2];
		move.getLocationInWindow(moveLocation); // 获取在窗口内的绝对坐标

		float dW = seeLocation[0] - moveLocation[0] - (move.getMeasuredWidth() - move.getMeasuredWidth() * dWScale) / 2;
		float dH = seeLocation[1] - moveLocation[1] - (move.getMeasuredHeight() - move.getMeasuredHeight() * dHScale) / 2;
		move.animate()
						.setDuration(DURATION)
						.translationYBy(dH)
						.translationXBy(dW)
						.alpha(resultAlpha)
						.scaleX(dWScale)
						.scaleY(dHScale)
						.setListener(animatorListener)
						.start();
	}

	/**
	 * Same as the four-argument move, but the caller chooses the duration instead of DURATION.
	 */
	private void move(View see, View move, float resultAlpha, Animator.AnimatorListener animatorListener, long durationMillis) {
		float dWScale = see.getMeasuredWidth() / (float) move.getMeasuredWidth();
		float dHScale = see.getMeasuredHeight() / (float) move.getMeasuredHeight();
		int seeLocation[] = new int[2];
		see.getLocationInWindow(seeLocation); // 获取在窗口内的绝对坐标
		int moveLocation[] = new int[2];
		move.getLocationInWindow(moveLocation); // 获取在窗口内的绝对坐标

		float dW = seeLocation[0] - moveLocation[0] - (move.getMeasuredWidth() - move.getMeasuredWidth() * dWScale) / 2;
		float dH = seeLocation[1] - moveLocation[1] - (move.getMeasuredHeight() - move.getMeasuredHeight() * dHScale) / 2;
		move.animate()
						.setDuration(durationMillis)
						.translationYBy(dH)
						.translationXBy(dW)
						.alpha(resultAlpha)
						.scaleX(dWScale)
						.scaleY(dHScale)
						.setListener(animatorListener)
						.start();
	}

	/**
	 * Only translates, so the scale-based term centres move on see. Example: button at x=100,
	 * width 60, and coin at x=300, width 20, give dW=100-300-(20-60)/2=-180. The coin then spans
	 * 120..140 and the button 100..160, so both are centred at 130.
	 */
	private void flyWithDuration(View see, View move, float resultAlpha, Animator.AnimatorListener animatorListener, long durationMillis) {
		float dWScale = see.getMeasuredWidth() / (float) move.getMeasuredWidth();
		float dHScale = see.getMeasuredHeight() / (float) move.getMeasuredHeight();
		int seeLocation[] = new int[2];
		see.getLocationInWindow(seeLocation); // 获取在窗口内的绝对坐标
		int moveLocation[] = new int[2];
		move.getLocationInWindow(moveLocation); // 获取在窗口内的绝对坐标

		float dW = seeLocation[0] - moveLocation[0] - (move.getMeasuredWidth() - move.getMeasuredWidth() * dWScale) / 2;
		float dH = seeLocation[1] - moveLocation[1] - (move.getMeasuredHeight() - move.getMeasuredHeight() * dHScale) / 2;
		move.animate()
						.setDuration(durationMillis)
						.translationYBy(dH)
						.translationXBy(dW)
						.setListener(animatorListener)
						.start();
	}

	/**
	 * The Move deltas are relative, so they must be computed while the view is at the position
	 * they assume.
	 */
	private void move(Move move, View view, float resultAlpha, Animator.AnimatorListener animatorListener) {
		view.animate()
						.setDuration(DURATION)
						.translationYBy(move.hTranslate)
						.translationXBy(move.WTranslate)
						.alpha(resultAlpha)
						.scaleX(move.wScale)
						.scaleY(move.hScale)
						.setListener(animatorListener)
						.start();
	}

	/**
	 * Slides and scales move onto see at full opacity; its listener does nothing, so callers that
	 * need a completion hook use moveViewWithAlpha.
	 */
	private void moveAndFadeIn(View see, View move) {
		move(see, move, 1f, new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});

	}



	/**
	 * Also fades the whole new phrase layout to opaque over DURATION+200 ms (650 ms), which
	 * outlasts the 450 ms letter slide.
	 */
	private void moveViewWithAlpha(View see, View move, int resultAlpha, Animator.AnimatorListener listener) {
		mPhraseLayoutNew.animate().alpha(1f).setDuration(DURATION + 200).start();
		move(see, move, resultAlpha, listener);
	}

	private void moveByMoveWithAlpha(Move move, View view, int resultAlpha, Animator.AnimatorListener animatorListener) {
		mPhraseLayoutNew.animate().alpha(1f).setDuration(DURATION + 200).start();
		move(move, view, resultAlpha, animatorListener);
	}

	/**
	 * Fades over DURATION-200 ms (250 ms), so the top row is gone before the rows below finish
	 * sliding into its place.
	 */
	private void fadeOutText(TextView move) {
		move.animate().setDuration(DURATION - 200).alpha(0f).start();
	}

	private void notifyData() {
		refresh(true);
	}


	public void translate(final Rect bounds, final Rect ds) {
	}



	private View line;
	private final View line1;

	/**
	 * Each row slides and scales onto the row above, the top row fades out, and the incoming
	 * letters fade in over the current row. Only the last incoming letter's listener calls
	 * notifyData; the other slides share DURATION and start at the same moment. refresh then snaps
	 * every view back and redraws the shifted text. With exactly four entries, first() fades in
	 * the first-row container before running the same cascade.
	 */
	private void render(IdiomBean data) {
		if (this.data.size() == 4) {
			first(mLlFir);
		} else {
			this.buffer = data;

			moveAndFadeIn(mTv00, mTv10);
			moveAndFadeIn(mTv01, mTv11);
			moveAndFadeIn(mTv02, mTv12);
			moveAndFadeIn(mTv03, mTv13);


			moveAndFadeIn(mTv10, firstRowLetter0);
			moveAndFadeIn(mTv11, firstRowLetter1);
			moveAndFadeIn(mTv12, firstRowLetter2);
			moveAndFadeIn(mTv13, firstRowLetter3);


			moveViewWithAlpha(firstRowLetter0, newRowLetter0, 1, null);
			moveViewWithAlpha(firstRowLetter1, newRowLetter1, 1, null);
			moveViewWithAlpha(firstRowLetter2, newRowLetter2, 1, null);
			moveViewWithAlpha(firstRowLetter3, newRowLetter3, 1, new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					notifyData();
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});
			fadeOutText(mTv00);
			fadeOutText(mTv01);
			fadeOutText(mTv02);
			fadeOutText(mTv03);
		}
	}

	/**
	 * Fades the container in over DURATION by setting alpha to the animator's integer value
	 * divided by 30, so 15 gives 0.5 and the end value 30 gives 1. The cascade starts only after
	 * this fade ends.
	 */
	private void first(final LinearLayout llSec) {
		final ValueAnimator valueAnimator = ValueAnimator.ofInt(30).setDuration(DURATION);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (int) animation.getAnimatedValue();
				llSec.setAlpha(value / 30f);
			}
		});
		valueAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Lets letters draw outside the container while they slide between rows.
				llSec.setClipChildren(false);

				moveAndFadeIn(mTv00, mTv10);
				moveAndFadeIn(mTv01, mTv11);
				moveAndFadeIn(mTv02, mTv12);
				moveAndFadeIn(mTv03, mTv13);


				moveAndFadeIn(mTv10, firstRowLetter0);
				moveAndFadeIn(mTv11, firstRowLetter1);
				moveAndFadeIn(mTv12, firstRowLetter2);
				moveAndFadeIn(mTv13, firstRowLetter3);


				moveViewWithAlpha(firstRowLetter0, newRowLetter0, 1, null);
				moveViewWithAlpha(firstRowLetter1, newRowLetter1, 1, null);
				moveViewWithAlpha(firstRowLetter2, newRowLetter2, 1, null);
				moveViewWithAlpha(firstRowLetter3, newRowLetter3, 1, new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {
						notifyData();
						// Clears the shared Move once the cascade is done.
						move = null;
					}

					@Override
					public void onAnimationCancel(Animator animation) {

					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}
				});

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		valueAnimator.start();
	}

	private int pendingWidth;

	/**
	 * Base animation length in ms; the text fade uses 200 less and the phrase-layout fade 200
	 * more.
	 */
	private int DURATION = 450;
	private TextView newRowLetter1;
	private TextView newRowLetter2;
	private TextView newRowLetter0;
	private TextView newRowLetter3;
}
