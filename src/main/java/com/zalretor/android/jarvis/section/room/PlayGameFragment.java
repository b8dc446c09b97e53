/*
 * Drives the in-room game screen. The hosting PlayActivity's RoomManager presenter calls the
 * public methods here as game events arrive, and each one updates the phrase area, the comment
 * list or the player strip, or swaps the panel in the state container. updateState records the
 * current state code in `state`, removes the panel held in `curFragment` and adds a new one built
 * by PlayStateProvider, so one panel is shown at a time. initData must run before any event
 * method, because it binds the views and creates the comment adapter; it also starts a one-second
 * tick that refreshes the countdown. End-of-game methods hide the game content and put a result
 * fragment in game_result.
 */
package com.zalretor.android.jarvis.section.room;

import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.ticket.TicketManager;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.RoomManager;
import com.zalretor.android.jarvis.base.BaseFragment;
import com.zalretor.android.jarvis.base.ShortCutDialog;
import com.zalretor.android.jarvis.game.GameResultActivity;
import com.zalretor.android.jarvis.widget.PhraseContainerView;
import com.zalretor.android.jarvis.widget.PhraseFirstContainerView;
import com.zalretor.android.lib.jarvis.api.AllWrongResponse;
import com.zalretor.android.lib.jarvis.api.AnswerResponse;
import com.zalretor.android.lib.jarvis.api.ChatMsgResponse;
import com.zalretor.android.lib.jarvis.api.ChatResponse;
import com.zalretor.android.lib.jarvis.api.GetMicResponse;
import com.zalretor.android.lib.jarvis.api.QuestionResponse;
import com.zalretor.android.lib.jarvis.api.RoomApi;
import com.zalretor.android.lib.jarvis.api.RoomResponse;
import com.zalretor.android.lib.jarvis.api.UserBean;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PlayGameFragment extends BaseFragment<RoomManager> implements View.OnClickListener {


    private RecyclerView mRvLiveUserList;
    private ImageView mBtnPass;
    private View playStateContainer;
    private PhraseContainerView mPhraseContainer;
    private RecyclerView rvComment;
    private CommentAdapter commentAdapter;
    /**
     * Last state code given to updateState; onClick reads it so the mic can be robbed only while
     * it equals ROB_BEFORE. Starts at READY.
     */
    private int state = PlayStateProvider.PlayState.READY;
    /**
     * Panel currently added to play_state_container; the next updateState removes it before adding
     * its successor.
     */
    private PlayStateFragment curFragment;
    private TextView roomCoin;
    private LinearLayout mLlButton;
    /**
     * Adapter for the horizontal member strip, created with the fragment so that
     * initUserRecyclerView and updateMembers always find it.
     */
    private LiveUserListAdapter mMatchPeopleAdapter = new LiveUserListAdapter();
    /**
     * Intro panel for the first round; showFirst shows it in place of the phrase container until
     * hideStart swaps the two back.
     */
    private PhraseFirstContainerView pfc;
    private ViewGroup gameResult;
    private ViewGroup llGameContent;

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_live_room;
    }

    public void waitResult() {

    }

    /**
     * Casts the host activity, so this works only while the fragment is attached to a
     * PlayActivity; the cast fails on any other host.
     */
    public RoomManager getPresenter() {
        return ((PlayActivity)getActivity()).mPresenter;
    }

    /**
     * Loads the round into both panels but leaves the phrase container GONE, so only the intro
     * panel is visible; hideStart later reveals the already-filled phrase container.
     */
    public void showFirst(RoomResponse roomResponse, QuestionResponse.RoundDataBean roundDataBean) {
        pfc.setData(roomResponse, roundDataBean);
        pfc.setVisibility(View.VISIBLE);
        mPhraseContainer.setData(roundDataBean);
        mPhraseContainer.setVisibility(View.GONE);
    }

    public void hideStart() {
        pfc.setVisibility(View.GONE);
        mPhraseContainer.setVisibility(View.VISIBLE);
        // The container received its data while GONE, so a fresh layout pass is requested once it
        // becomes visible.
        mPhraseContainer.requestLayout();
    }

    public void showQuiz(QuestionResponse.RoundDataBean roundDataBean) {
        newPh(roundDataBean);
    }

    public void gameOver() {
        // Opens the result screen for the current room, passing the room id as text.
        GameResultActivity.showResult(getActivity(), "" + getPresenter().getRoomResponse().getRoom_id());
    }


    public void showComment(ChatResponse.ChatBean chatBean) {
        // The adapter appends the entry and scrolls the comment list to it.
        commentAdapter.updateData(chatBean);
        mRvLiveUserList.smoothScrollBy(0, -200);
    }

    /**
     * Reveals the correct idiom from the response first, then shows the ROUND_FAILED panel with
     * the response as its model.
     */
    public void allWrong(AllWrongResponse allWrongResponse) {
        mPhraseContainer.show(allWrongResponse.getData().getRight_idiom());
        updateState(PlayStateProvider.PlayState.ROUND_FAILED, allWrongResponse);
    }

    public void showRight(AnswerResponse quizSuccEvent) {
        mPhraseContainer.show(quizSuccEvent.getData().getRight_idiom());
        updateState(PlayStateProvider.PlayState.ANSWER_RIGHT, quizSuccEvent);
    }

    /**
     * setWinner always receives ans, but the coin label is updated only when ans is non-null.
     */
    public void showWinner(AnswerResponse ans) {
        mPhraseContainer.setWinner(ans);
        if (ans != null) {
            updateRoomCoin(ans.getData().getUser());
        }
    }

    private void updateRoomCoin(UserBean userBean) {
        // Only the local user's coins are shown; the label is total_coin plus room_coin, e.g. 120
        // and 30 display "150".
        if(RoomManager.isSelf(userBean)){
            roomCoin.setText("" + (userBean.getTotal_coin() + userBean.getRoom_coin()));
        }
    }

    public void showFailed(AnswerResponse quizFailedEvent) {
        updateState(PlayStateProvider.PlayState.QUIZ_FAILED, quizFailedEvent);
    }

    public void startRecording(GetMicResponse getMicResponse) {
        // QUIZ_ON is the one state shown without the slide animation.
        updateState(PlayStateProvider.PlayState.QUIZ_ON,getMicResponse,false);
    }

    public void stopRecording() {
        mMatchPeopleAdapter.notifyDataSetChanged();
    }

    public void gameStart() {
        updateState(PlayStateProvider.PlayState.READY);
        welcomeComments();
        // Any exception while reading the local user's coins is printed and ignored, so the READY
        // panel and the welcome comments set up just before are kept.
        try{updateRoomCoin(getPresenter().getSelf());}catch (Exception e){e.printStackTrace();}
    }

    /**
     * Builds one entry per current member with msg_type 1, which CommentAdapter draws with the
     * welcome layout. Only the city, screen name and avatar are copied into a fresh UserBean. The
     * batch is appended with a full refresh and no scroll.
     */
    public void welcomeComments() {
        List<ChatResponse.ChatBean> comments = new ArrayList<>();
        for (UserBean userBean : getPresenter().getMembers()) {
            ChatResponse.ChatBean bean = new ChatResponse.ChatBean();
            bean.setMsg_type(1);
            UserBean user = new UserBean();
            user.setCity_name(userBean.getCity_name());
            user.setScreen_name(userBean.getScreen_name());
            user.setAvatar(userBean.getAvatar());
            bean.setUser(user);
            comments.add(bean);
        }
        commentAdapter.updateData(comments);
    }

    public void getMic(GetMicResponse getMicResponse) {
        // Shows the ROB_GET panel, then redraws the member strip.
        updateState(PlayStateProvider.PlayState.ROB_GET,getMicResponse);
        mMatchPeopleAdapter.notifyDataSetChanged();
    }

    public void timeout() {
        // Unlike allWrong, this shows ROUND_FAILED with a null model and reveals no idiom.
        updateState(PlayStateProvider.PlayState.ROUND_FAILED);
    }

    /**
     * Append-only list of chat entries. The view type is each entry's msg_type: 1 uses the welcome
     * layout, -1 the alpha layout, and any other value the content layout.
     */
    private class CommentAdapter extends RecyclerView.Adapter{

        List<ChatResponse.ChatBean> data = new ArrayList<>();

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            if(viewType == 1){
                return new LiveCommentWelcomeHolder(View.inflate(viewGroup.getContext(), R.layout.item_comment, null));
            }else if(viewType == -1/*转场*/){
                return new LiveCommentTranHolder(View.inflate(viewGroup.getContext(), R.layout.item_comment_alpha, null));
            }else {
                return new LiveCommentHolder(View.inflate(viewGroup.getContext(), R.layout.item_comment_content, null));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            // Holders of type -1 get no data; only content and welcome holders are bound.
            if(viewHolder instanceof LiveCommentHolder)
                ((LiveCommentHolder)viewHolder).initData(data.get(position));
            else if(viewHolder instanceof LiveCommentWelcomeHolder)
                ((LiveCommentWelcomeHolder)viewHolder).initData(data.get(position));
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        @Override
        public int getItemViewType(int position) {
            return data.get(position).getMsg_type();
        }

        /**
         * Notifies just the new position, which is the old size: with 4 entries the new one lands
         * at index 4, and the list scrolls to that last index.
         */
        void updateData(ChatResponse.ChatBean chatBean){
            int size = data.size();
            data.add(chatBean);
            this.notifyItemInserted(size);
            rvComment.scrollToPosition(rvComment.getAdapter().getItemCount() - 1);
        }

        /**
         * A batch append triggers a full notifyDataSetChanged and leaves the scroll position
         * alone.
         */
        void updateData(List<ChatResponse.ChatBean> comments) {
            data.addAll(comments);
            this.notifyDataSetChanged();
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.play_state_container:
                // A tap on the state container calls rob only in the ROB_BEFORE state; in every
                // other state it is ignored.
                if (state == PlayStateProvider.PlayState.ROB_BEFORE) {
                    getPresenter().rob();
                }
                break;
            case R.id.btn_pass:
                // Fetches the default chat messages with the current token on an io thread, then
                // opens ShortCutDialog on the main thread. An error is only printed, so no dialog
                // appears. The subscription is handed to addDisposable.
                addDisposable(Speedy.get().appendObservalApi(RoomApi.class)
                        .defaultMsg(TicketManager.get().fetchToken().getToken())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableSingleObserver<ChatMsgResponse>() {
                    @Override
                    public void onSuccess(ChatMsgResponse chatMsgResponse) {
                        // The array is sized to the list, so toArray fills it in place.
                        String[] args = new String[chatMsgResponse.default_msg.size()];
                        ShortCutDialog.newInstance(chatMsgResponse.default_msg.toArray(args)).show(getChildFragmentManager());
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                }));
                break;
            case R.id.tv_info_w:
                new InfoDialogFragment().show(getChildFragmentManager());
                break;
            case R.id.setting:
                // The settings button acts as a back press on the activity.
                pop();
                break;
            }
        }

    /**
     * Shorthand that shows the panel with the slide animation.
     */
    private void updateState(int playState,Object model) {
        updateState(playState, model, true);
    }

    /**
     * Shorthand for a panel with no model.
     */
    private void updateState(int playState) {
        updateState(playState,null);
    }


    public void micPrepared(QuestionResponse.RoundDataBean roundDataBean) {
        // Passes the raw state code 100 with the round data; PlayStateProvider decides which panel
        // that code becomes.
        updateState(100,roundDataBean);
    }

    public void updateMembers(List<UserBean> mMembers) {
        mMatchPeopleAdapter.change(mMembers);
    }

    /**
     * INVISIBLE keeps the game content's layout space while game_result shows BingoFragment;
     * commitAllowingStateLoss lets this run even after the state has been saved.
     */
    public void surprise() {
        llGameContent.setVisibility(View.INVISIBLE);
        gameResult.setVisibility(View.VISIBLE);
        getChildFragmentManager().beginTransaction().replace(R.id.game_result,new BingoFragment()).commitAllowingStateLoss();
    }

    /**
     * Same switch as surprise, but game_result shows DragonFinishFragment.
     */
    public void bingo() {
        llGameContent.setVisibility(View.INVISIBLE);
        gameResult.setVisibility(View.VISIBLE);
        getChildFragmentManager().beginTransaction().replace(R.id.game_result,new DragonFinishFragment()).commitAllowingStateLoss();
    }

    public void error() {

    }

    /**
     * Same switch as surprise, but game_result shows TimesupFragment.
     */
    public void timeoutEnd() {
        llGameContent.setVisibility(View.INVISIBLE);
        gameResult.setVisibility(View.VISIBLE);
        getChildFragmentManager().beginTransaction().replace(R.id.game_result,new TimesupFragment()).commitAllowingStateLoss();
    }


    @Override
    public void initData() {
        super.initData();
        mRvLiveUserList = (RecyclerView) rootView.findViewById(R.id.rv_live_user_list);
        playStateContainer = rootView.findViewById(R.id.play_state_container);
        mPhraseContainer = (PhraseContainerView) rootView.findViewById(R.id.phrase_container);
        rvComment = (RecyclerView) rootView.findViewById(R.id.rv_comment);
        pfc = (PhraseFirstContainerView) rootView.findViewById(R.id.pfc);
        roomCoin = (TextView) rootView.findViewById(R.id.room_coin);
        gameResult = (ViewGroup) rootView.findViewById(R.id.game_result);
        llGameContent = (ViewGroup) rootView.findViewById(R.id.ll_game_content);
        rvComment.setLayoutManager(new LinearLayoutManager(getActivity()));
        commentAdapter = new CommentAdapter();
        rvComment.setAdapter(commentAdapter);
        Paint paint = new Paint();
        paint.setColor(Color.TRANSPARENT);
        initUserRecyclerView();
        pfc.setOnClickListener(this);
        rootView.findViewById(R.id.tv_info_w).setOnClickListener(this);
        rootView.findViewById(R.id.setting).setOnClickListener(this);
        playStateContainer.setOnClickListener(this);
        rootView.findViewById(R.id.btn_pass).setOnClickListener(this);

        // Ticks once a second on the main thread to redraw the countdown. Errors are printed, and
        // the completion action is empty.
        addDisposable(Observable.interval(1000, TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        renderTime();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                    }
                }));
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void LazyLoad() {

    }


    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Horizontal strip seeded with the presenter's current members through reset; later lists
     * arrive through updateMembers and change.
     */
    private void initUserRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mRvLiveUserList.setLayoutManager(layoutManager);
        mRvLiveUserList.setAdapter(mMatchPeopleAdapter);
        mMatchPeopleAdapter.reset(getPresenter().getMembers());
    }

    public void pop() {
        getActivity().onBackPressed();
    }


    void renderTime() {
        // The countdown text comes already formatted from the presenter.
        mPhraseContainer.setCountDown(getPresenter().getEndTimeText());
    }


    /**
     * Records the state, builds its panel with PlayStateProvider.newInstance, and in one
     * transaction removes the previous panel and adds the new one, with slide animations when
     * isNeedAnim is true. commitAllowingStateLoss keeps late events from failing after the state
     * has been saved. curFragment is updated last, so the next call removes this panel.
     */
    private void updateState(int state, Object object,boolean isNeedAnim) {
        this.state = state;
        PlayStateFragment playStateFragment = PlayStateProvider.newInstance(this.state, object);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if(isNeedAnim)
            transaction.setCustomAnimations(R.anim.anim_slide_in, R.anim.anim_slide_out);
        if (curFragment != null) {
            transaction.remove(curFragment);
        }
        transaction.add(R.id.play_state_container, playStateFragment).commitAllowingStateLoss();
        curFragment = playStateFragment;

    }

    private void newPh(QuestionResponse.RoundDataBean quiz) {
        mPhraseContainer.newRound(quiz);
    }


}
