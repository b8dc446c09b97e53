/*
 * Shows one answer-card question for a video and handles answering it. initData reads the
 * VideoData argument, binds three option buttons into a QuestionRadioGroup and loads the answer
 * from AnswerCache or, if missing or unanswered, through AnswerPresenter, which replies via
 * AnswerSheetCallbackImpl into showResult, updateAnswerView or showSubmitFailed. AnswerCache,
 * keyed by the card id as a string, is the shared state that stops repeat submits and fetches once
 * a non-zero state is known. lifecycleShow and lifecycleHide, paired through isShown, start and
 * stop animation, sound, the reward dialog and show and over tracking.
 */
package com.zalretor.vc.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.commonlib.WeakHandler;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.ui.core.FeedLifecycleBridge;
import com.lorvidor.lazymelon.ui.core.LifecycleObserverProvider;
import com.lorvidor.lazymelon.ui.core.LifecycleVisibility;
import com.lorvidor.lazymelon.uikit.app.BaseFragment;
import com.lorvidor.lazymelon.uikit.app.BasePresenter;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.android.lib.core.base.param.feed.VcCardBean;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.zalretor.login.LoginManager2;
import com.zalretor.login.base.LoginKey;
import com.zalretor.vc.answerview.AnswerSheetCallbackImpl;
import com.zalretor.vc.callback.StateListener;
import com.zalretor.vc.network.entity.AnswerDetailResp;
import com.zalretor.vc.presenter.AnswerPresenter;
import com.zalretor.vc.util.AnswerCache;
import com.zalretor.vc.util.FadeController;
import com.zalretor.vc.util.SoundPlayer;
import com.zalretor.vc.wdiget.BravoDialog;
import com.zalretor.vc.wdiget.OptionSelectListener;
import com.zalretor.vc.wdiget.QuestionRadioBtn;
import com.zalretor.vc.wdiget.QuestionRadioGroup;

import java.util.HashMap;

public class AnswerSheetFragment extends BaseFragment implements WeakHandler.WeakMessageListener,
        LifecycleVisibility, LifecycleObserverProvider {

    private LottieAnimationView rightAnimView;
    // 答题人数
    private TextView answerTipsView;
    // 答题卡题目
    private TextView answerTitleView;
    // 答题组
    private QuestionRadioGroup radioGroup;
    // 对错提示
    private TextView tipsView;
    // 选项1
    private QuestionRadioBtn radioBtn1;
    // 选项2
    private QuestionRadioBtn radioBtn2;
    // 选项3
    private QuestionRadioBtn radioBtn3;

    private SoundPlayer soundPlayer;

    /**
     * Used only to schedule resetShowState from onPause; handleWeakMessage ignores messages, and
     * onDestroy clears anything pending.
     */
    private WeakHandler handler = new WeakHandler(this);
    private VideoData video;
    private VcCardBean vcCard;
    private BravoDialog bravoDialog;
    /**
     * Set by lifecycleShow and cleared by lifecycleHide and resetShowState; it makes each visible
     * period start tracking and sound once and lets quiz-over tracking fire only after a show.
     */
    private boolean isShown;


    @Override
    public void handleWeakMessage(Message msg) {
    }

    @Override
    protected BasePresenter createPresenter() {
        // Built through createAnswerPresenter so a subclass can supply another AnswerPresenter;
        // the casts of mPresenter elsewhere depend on it being one.
        return createAnswerPresenter();
    }

    /**
     * The video goes in as a Parcelable under "answer_sheet", the key initData reads back.
     */
    public static AnswerSheetFragment newInstance(VideoData video) {
        AnswerSheetFragment fragment = new AnswerSheetFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("answer_sheet", video);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Ignores results for another card, caches and draws the rest, then for state 1 plays the
     * correct sound, fills the reward dialog and reports quiz_click "correct", for state 2 reports
     * "wrong" and plays the error sound; state 0 only redraws.
     */
    public void showResult(AnswerDetailResp answer) {
        if (rootView == null) return;
        if (answer.getQid() != vcCard.getId()) return;
        AnswerCache.getInstance().putAnswer(answer.getQid() + "", answer);
        updateAnswerView(answer);
        if (answer.getState() == 1) {
            soundPlayer.playCorrect();
            bravoDialog.setMessages(answer.getReward_flower(), answer.getExceed_rate());
            // Without a FragmentManager the dialog is skipped, but the sound and the correct event
            // still happen.
            if ((getFragmentManager() != null))
                bravoDialog.showWithTag(getFragmentManager(), bravoDialog.getClass().getName());
            HashMap<String, Object> params = new HashMap<>();
            params.put("vc", 1);
            params.put("vc_id", video.getVc_id());
            LogReporter.getInstance().reportEvent("quiz_click", "correct", params);
        } else if (answer.getState() == 2) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("vc", 1);
            params.put("vc_id", video.getVc_id());
            LogReporter.getInstance().reportEvent("quiz_click", "wrong", params);
            soundPlayer.playError();
        }
    }

    /**
     * A failure for another card is ignored; for this card an answered cached state is redrawn,
     * otherwise the group is made clickable again so the user can pick once more.
     */
    public void showSubmitFailed(long vid) {
        if (rootView == null) return;
        if (vid != vcCard.getId())
            return;
        AnswerDetailResp answerDetail = AnswerCache.getInstance().getAnswer(vid + "");
        if (answerDetail != null && answerDetail.getState() != 0) {
            updateAnswerView(answerDetail);
        } else {
            radioGroup.setGroupClickable(true);
        }
        Toaster.show("答题失败，请重试～");
    }

    /**
     * Cache first: a cached non-zero state is drawn at once; a missing or state-0 entry triggers
     * loadDetail with vcCard's id, whose reply comes back through onDetailReceived.
     */
    public void loadAnswer(long cardId) {
        AnswerDetailResp answerDetail = AnswerCache.getInstance().getAnswer(cardId + "");
        if (answerDetail != null
                && answerDetail.getState() != 0) {
            updateAnswerView(answerDetail);
        } else {
            ((AnswerPresenter) mPresenter).loadDetail(vcCard.getId());
        }

    }

    @Override
    public void initData() {
        super.initData();
        // Must run before the arguments are applied, since setData, loadAnswer and setText use the
        // bound views.
        bindViews();
        if (getArguments() != null) {
            video = getArguments().getParcelable("answer_sheet");
            // Returning early leaves soundPlayer and bravoDialog null. playBackgroundSound, stopSounds,
            // onDestroy and lifecycleHide all check for that.
            if (video == null)
                return;
            vcCard = video.getVcCard();
            if (vcCard != null) {
                radioGroup.setData(vcCard);
                loadAnswer(vcCard.getId());
                answerTitleView.setText(vcCard.getStem());
            }
        }
        // Created after loadAnswer, so an early updateAnswerView calls stopSounds while
        // soundPlayer is still null; stopSounds tolerates that.
        soundPlayer = new SoundPlayer(getActivity());
        setupRadioListener();
        bravoDialog = BravoDialog.newInstance();
    }

    /**
     * Without a group, or when the fragment is unavailable, no listener is set and picking an
     * option does nothing here.
     */
    private void setupRadioListener() {
        if (radioGroup == null || !isAvailable())
            return;
        radioGroup.setOnOptionSelectListener(new OptionSelectListener() {
            @Override
            public boolean onOptionSelected(long cardId, String answer) {
                // Already answered: redraw the stored result and never submit again.
                if (AnswerCache.getInstance().getAnswer(cardId + "") != null
                        && AnswerCache.getInstance().getAnswer(cardId + "").getState() != 0) {
                    updateAnswerView(AnswerCache.getInstance().getAnswer(cardId + ""));
                } else {
                    // Not logged in: open the login dialog and return false; after a successful
                    // login, loadAnswer fetches the card's state and the picked option is not
                    // submitted.
                    if (!UserInfoManager.isLogin(AppManger.getInstance().getApp())) {
                        LoginManager2.getInstance()
                                .setSource(EMConstant.LoginPageSource.card.toString())
                                .loginWithDialog(getActivity(), new LoginKey() {
                                    @Override
                                    public void onLoginSuccess() {
                                        if (mPresenter != null && isAvailable()) {
                                            loadAnswer(cardId);
                                        }
                                    }

                                    @Override
                                    public void onLoginCancel() {
                                    }

                                    @Override
                                    public void onLoginFail(EMConstant.LoginFailEnum loginFailEnum) {
                                    }
                                }).setTitle("登录后才可以答题哦").show();
                        return false;
                    }
                    ((AnswerPresenter) mPresenter).submitAnswer(cardId, answer);
                }
                // True is returned both after redrawing a cached answer and after sending a new
                // one.
                return true;
            }
        });
    }

    /**
     * The answer count always updates; state 0 resets the buttons and hides the tip, any other
     * state marks the parsed option, shows the right text only for 1 (so 2 or any other non-zero
     * value reads as wrong) and stops all sounds.
     */
    public void updateAnswerView(AnswerDetailResp answer) {
        if (rootView == null) return;
        // vc_answer_tips is formatted with the total; a total of 120 fills its placeholder with
        // 120.
        answerTipsView.setText(getString(R.string.vc_answer_tips, answer.getTotal_answer_num()));
        radioGroup.setData(vcCard);
        if (answer.getState() == 0) {
            radioGroup.resetButtons();
            tipsView.setVisibility(View.GONE);
        } else {
            boolean isRight = answer.getState() == 1;
            try {
                // A null or non-numeric answer throws here and is only logged, so the tip below is
                // still shown.
                radioGroup.showResult(Integer.parseInt(answer.getAnswer()), isRight);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!isRight) {
                tipsView.setText(R.string.vc_submit_error);
                tipsView.setVisibility(View.VISIBLE);
            } else {
                tipsView.setText(R.string.vc_submit_right);
                tipsView.setVisibility(View.VISIBLE);
            }
            stopSounds();
        }
    }

    /**
     * The group is emptied, then filled with the three buttons in order, and bindButtons runs only
     * once all are added.
     */
    private void bindViews() {
        rightAnimView = rootView.findViewById(R.id.anim_view_right);
        answerTipsView = rootView.findViewById(R.id.tv_answer_tips);
        answerTitleView = rootView.findViewById(R.id.tv_answer_title);
        radioGroup = rootView.findViewById(R.id.rg);
        tipsView = rootView.findViewById(R.id.tv_tips);
        tipsView.setVisibility(View.GONE);
        radioBtn1 = rootView.findViewById(R.id.radio1);
        radioBtn2 = rootView.findViewById(R.id.radio2);
        radioBtn3 = rootView.findViewById(R.id.radio3);
        radioGroup.clearButtons();
        radioGroup.addButton(radioBtn1);
        radioGroup.addButton(radioBtn2);
        radioGroup.addButton(radioBtn3);
        radioGroup.bindButtons();
        // A tap on this area tells a StateListener parent onLoadSuccess; other parents get
        // nothing.
        rootView.findViewById(R.id.ll_vc_view_right).setOnClickListener(v -> {
            if (getParentFragment() instanceof StateListener) {
                ((StateListener) getParentFragment()).onLoadSuccess();
            }
        });
    }

    protected AnswerPresenter createAnswerPresenter() {
        return new AnswerPresenter();
    }

    @Override
    protected Object getPresenterView() {
        // The presenter's view is a new callback wrapping this fragment, so every reply passes its
        // isAvailable check.
        return new AnswerSheetCallbackImpl(this);
    }

    @Override
    public void lifecycleHide(String from) {
        if (rootView == null) return;
        rightAnimView.pauseAnimation();
        stopSounds();
        // dismissAllowingStateLoss avoids the exception a plain dismiss throws when the hide comes
        // after state was saved.
        if (bravoDialog != null && bravoDialog.isVisible()) {
            bravoDialog.dismissAllowingStateLoss();
        }
        // trackQuizOver is sent only after a recorded show, so a hide with no prior show reports
        // nothing.
        if (video != null && isShown) {
            ((AnswerPresenter) mPresenter).trackQuizOver(video.getVc_id(), from);
        }
        isShown = false;
    }


    @Override
    public void lifecycleShow(String from) {
        if (rootView == null) return;
        // A repeated show while already shown is ignored, so tracking and music start once per
        // visible period.
        if (isShown) return;
        isShown = true;
        FadeController.getInstance().cancelFade();
        FadeController.getInstance().fadeOut();
        FadeController.getInstance().reveal();
        rightAnimView.playAnimation();
        if (vcCard != null) {
            AnswerDetailResp answer = AnswerCache.getInstance().getAnswer(vcCard.getId() + "");
            // Background music plays only while the cache has no answered state; loadAnswer then
            // redraws or fetches it.
            if (answer == null || answer.getState() == 0) playBackgroundSound();
            loadAnswer(vcCard.getId());
        }
        if (video != null) {
            ((AnswerPresenter) mPresenter).trackQuizShow(video.getVc_id(), from);
        }
        // A StateListener parent is told onLoadFail on every accepted show.
        if (getParentFragment() instanceof StateListener)
            ((StateListener) getParentFragment()).onLoadFail();
    }

    private void playBackgroundSound() {
        if (soundPlayer != null)
            soundPlayer.playBgm();
    }

    private void stopSounds() {
        if (soundPlayer != null)
            soundPlayer.stopAll();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.vc_fragment_answer_sheet;
    }

    @Override
    public void onDestroy() {
        if (soundPlayer != null)
            soundPlayer.release();
        // Also drops a queued resetShowState so it cannot run after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public LifecycleVisibility getLifecycleObserver() {
        return this;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only when the feed tab is not showing: earlier posts are cleared so one reset stays
        // pending, then it runs 64 ms later.
        if (!FeedLifecycleBridge.isFeedTabShow(getContext())) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(() -> AnswerSheetFragment.this.resetShowState(), 64);
        }
    }

    /**
     * Clearing isShown lets the next lifecycleShow run in full; unlike lifecycleHide, no quiz-over
     * event is sent.
     */
    private void resetShowState() {
        isShown = false;
        stopSounds();
    }
}
