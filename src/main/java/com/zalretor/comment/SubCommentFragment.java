/*
 * Shows the replies under one main comment of a video and lets the user page through them, reply,
 * like, copy, report and delete. getInstance packs the video, main comment and position into
 * arguments. onCreateView then wires views, reads those arguments and builds the adapter, which
 * fires the first query through the presenter. Every page comes back through onDataLoaded. The
 * first non-empty page puts a copy of the main comment at index 0, and later pages are appended
 * using startId as the cursor. Sending runs from the send button (or the login callback) through
 * sendMessageRequest and sendCommentMessage, which adds a local placeholder that
 * sendReplyCommentRequest then confirms or removes. The shared field clickComment picks the reply
 * target and the comment to delete.
 */
package com.zalretor.comment;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.lorvidor.lazymelon.commonlib.AuthorLayout;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.log.EventDispatcher;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.view.DefaultView;
import com.zalretor.android.foundation.ServiceFetcher;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.android.lib.core.base.param.CommentData;
import com.zalretor.android.lib.core.base.param.ReportItemData;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.zalretor.android.lib.pip.req.report.ReportCateGoryReq;
import com.zalretor.comment.adapter.CommentSubRvAdapter;
import com.zalretor.comment.adapter.ILoadCallback;
import com.zalretor.comment.adapter.LoadSubCommentAdapterWrapper;
import com.zalretor.comment.adapter.OnLoad;
import com.zalretor.comment.bean.FeedCommentAddReq;
import com.zalretor.comment.bean.FeedCommentDeleteReq;
import com.zalretor.comment.bean.FeedFavoriteCommentReq;
import com.zalretor.comment.bean.FeedFavoriteCommentRsp;
import com.zalretor.comment.bean.FeedReplyComment;
import com.zalretor.comment.bean.FeedReplyCommentQueryReq;
import com.zalretor.comment.bean.FeedSubComment;
import com.lorvidor.lazymelon.param.log.CommentCloseLog;
import com.lorvidor.lazymelon.param.log.CommentDeleteLog;
import com.zalretor.comment.bean.log.CommentLikeOptionLog;
import com.zalretor.comment.bean.log.CommentLongClickLog;
import com.zalretor.comment.bean.log.CommentReportLog;
import com.zalretor.comment.bean.log.CommentUserOptionLog;
import com.zalretor.comment.eventbus.CommentNumEvent;
import com.zalretor.comment.eventbus.DeleteCommentEvent;
import com.zalretor.comment.eventbus.SubmitCommentEvent;
import com.zalretor.comment.presenter.ISubCommentPresenter;
import com.zalretor.comment.presenter.SubCommentPresenterImpl;
import com.zalretor.comment.util.NetworkUtils;
import com.zalretor.comment.util.SoftKeyBoardState;
import com.zalretor.comment.view.ISubCommentView;
import com.zalretor.comment.view.PullRecyclerView;
import com.zalretor.login.LoginManager;
import com.zalretor.login.LoginManager2;
import com.zalretor.login.base.LoginKey;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 二级评论页
 */
public class SubCommentFragment extends Fragment implements CommentOptionWindow.IOptionLisener, ISubCommentView {

    /**
     * Page size sent with every reply query. onDataLoaded decides whether more pages exist by
     * comparing the page list size with a literal 10, which matches this value.
     */
    private static final int PAGE_NUM = 10;

    private DefaultView noDataView;
    /**
     * Pull-aware list that also owns the zoom header, the empty view and the input bar set in
     * onCreateView; its scroll-finish callback dismisses the page.
     */
    private PullRecyclerView commentRV;
    private AuthorLayout ownerAuthorLayout;
    private AuthorLayout bottomAuthorLayout;
    /**
     * Bar at the bottom whose tap starts a reply to the main comment.
     */
    private View rl_bottom_input;//点击主楼层进行评论框

    /**
     * Replaced on every successful page, so it holds only that page's replies, plus the
     * main-comment copy on the first page.
     */
    private List<FeedReplyComment> commentDatas = new ArrayList<>();
    private CommentSubRvAdapter commentRvAdapter;
    private ViewGroup rootView;
    private View add, root;
    private View closePage;

    private ImageButton sendMessage;

    private EditText mCommentEditText;
    /**
     * Current reply target: null means a reply to the main comment. It is set by a content tap, a
     * long press or reply(), and cleared by a main-comment tap, the bottom bar or a confirmed
     * send. delete() also reads it as the comment to remove.
     */
    private FeedReplyComment clickComment;//二级评论点击评论区
    /**
     * Main comment read from the arguments. Every query uses its id, and its copy fills row 0 of
     * the list.
     */
    private FeedSubComment mainComment;
    private VideoData videoData;
    /**
     * List position passed in by the caller; it is only forwarded to the adapter constructor.
     */
    private int pos = -1;
    /**
     * Stays -1 until initData finds a video, and load-more refuses to query while it is -1.
     */
    private long vid = -1;
    /**
     * Paging cursor: 0 for the first query, then the comment id of the last reply in the most
     * recent non-empty page.
     */
    private long startId = 0;
    private LoadSubCommentAdapterWrapper adapterWrapper;
    private InputMethodManager mInputMethodManager;
    private ISubCommentPresenter subCommentPresenter;
    private SoftKeyBoardState softKeyBoardState;

    /**
     * Written only by the global layout listener, so its clearing branch runs once per keyboard
     * close rather than on every layout pass.
     */
    private boolean isShowSoft = false;//软键盘是否显示
    /**
     * Makes the type_comment log fire once per keyboard session; hideSoftInput resets it.
     */
    private boolean isReport = false; // 是否已上报 type_comment

    /**
     * Accumulates only server replies, without the main-comment copy or local placeholders.
     * Load-more runs only while it is non-empty, so an empty first page ends all paging.
     */
    private List<FeedReplyComment> commentList;

    /**
     * Keeps the send button in step with the edit box and logs the first typed character.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence currentText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            currentText = s;
            // Any non-empty text counts, including whitespace only; the send handler trims and
            // rejects blank text afterwards.
            if (currentText != null && currentText.length() > 0) {
                sendMessage.setImageResource(R.drawable.btn_comment_send_normal);
                sendMessage.setEnabled(true);
            } else {
                sendMessage.setImageResource(R.drawable.btn_comment_send_disabled);
                sendMessage.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // s is the full current text, so once the box has text the log fires a single time
            // until hideSoftInput clears isReport.
            if (!isReport && videoData != null && s.toString().length() > 0) {
                isReport = true;
                EventDispatcher.getInstance().dispatch(new CommentUserOptionLog("second",
                        "type_comment", videoData));
            }
        }
    };
    private View topviews;

    /**
     * The three keys here must match the ones initData reads back; the video is stored as a
     * Parcelable and the comment as a Serializable.
     */
    public static SubCommentFragment getInstance(FeedSubComment comments, VideoData videoData, int position) {
        SubCommentFragment fragment = new SubCommentFragment();
        Bundle args = new Bundle();
        args.putParcelable("vid_key", videoData);
        args.putSerializable("comment_key", comments);
        args.putInt("comment_pos_key", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The input method manager is looked up first because every show and hide of the keyboard
        // below goes through it.
        mInputMethodManager = (InputMethodManager) ServiceFetcher.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Inflated without a parent, so no parent layout params apply to the root view.
        View view = inflater.inflate(R.layout.fragment_main_feed_subcomment, null);
        noDataView = view.findViewById(R.id.tv_nodata);
        rootView = view.findViewById(R.id.ll_bottom_sheet);
        topviews = view.findViewById(R.id.topviews);
        rl_bottom_input = view.findViewById(R.id.rl_bottom_input);
        root = view.findViewById(R.id.layout_comment_root);
        add = view.findViewById(R.id.layout_comment_add);
        closePage = view.findViewById(R.id.v_close);
        mCommentEditText = view.findViewById(R.id.comment_submit_edit);
        ownerAuthorLayout = view.findViewById(R.id.owner_author_layout);
        bottomAuthorLayout = view.findViewById(R.id.bottom_author_layout);
        sendMessage = view.findViewById(R.id.comment_submit_button);
        mCommentEditText.addTextChangedListener(mTextWatcher);
        commentRV = view.findViewById(R.id.rv_comment);

        // The tappable header is fixed at a third of the screen height; for example, a 1920 px
        // screen gives a 640 px header.
        topviews.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DensityUtil.getScreenHeight(getContext()) / 3));
        noDataView.setCanTouch(true);
        commentRV.setZoomView(topviews);
        commentRV.setEmptyView(noDataView);
        commentRV.setInputView(rl_bottom_input);
        // Starts disabled; the text watcher enables it once the box has text.
        sendMessage.setEnabled(false);

        // Order matters: initData must come before initAdapter, because the adapter constructor
        // takes pos and videoData and the first query needs vid and mainComment. initHeadView
        // comes last because it reads videoData.
        initViewListener();
        controlKeyboardLayout(root, add);
        initSoftKeyBoardState();
        initData();
        initAdapter();
        initHeadView();
        return view;
    }

    /**
     * Fills both avatar views, the one by the list and the one by the input box, the same way. A
     * logged-in user gets their icon and certification, plus the author badge set to 1 when their
     * id equals the video author id. Otherwise a default avatar is shown with everything cleared.
     * It runs again after a login completes.
     */
    private void initHeadView() {
        if (UserInfoManager.isLogin(getActivity())) {
            ownerAuthorLayout.loadImage(getActivity(), UserInfoManager.getUserIcon(getActivity()), R.drawable.v8_author_avatar_default);
            ownerAuthorLayout.updateCertification(UserInfoManager.getIsOriginal(getActivity()), false, UserInfoManager.getUserRole(getActivity()));
            // Long.valueOf unboxes against the long author id, so the comparison is numeric. A
            // user id string of "42" against author id 42 gives 1.
            ownerAuthorLayout.setVAuthorVisible(Long.valueOf(UserInfoManager.getUserId(getActivity())) == videoData.getAuthorId() ? 1 : 0);

            bottomAuthorLayout.loadImage(getActivity(), UserInfoManager.getUserIcon(getActivity()), R.drawable.v8_author_avatar_default);
            bottomAuthorLayout.updateCertification(UserInfoManager.getIsOriginal(getActivity()), false, UserInfoManager.getUserRole(getActivity()));
            bottomAuthorLayout.setVAuthorVisible(Long.valueOf(UserInfoManager.getUserId(getActivity())) == videoData.getAuthorId() ? 1 : 0);
        } else {
            ownerAuthorLayout.setIconDrawable(getActivity(), R.drawable.default_avatar_unlogineds);
            ownerAuthorLayout.updateCertification(0, false, 0);
            ownerAuthorLayout.setVAuthorVisible(0);

            bottomAuthorLayout.setIconDrawable(getActivity(), R.drawable.default_avatar_unlogineds);
            bottomAuthorLayout.updateCertification(0, false, 0);
            bottomAuthorLayout.setVAuthorVisible(0);
        }
    }

    /**
     * Binds every click listener. Closing and dismissing go to the parent fragment, which these
     * casts require to be a CommentFragment.
     */
    private void initViewListener() {
        commentRV.setIScrollState(new PullRecyclerView.IScrollState() {
            @Override
            public void scrollFinish() {
                // Skips the call when the fragment is no longer attached to an activity.
                if (getActivity() != null) {
                    ((CommentFragment) getParentFragment()).dismissFragment();
                }
            }
        });
        topviews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the close only when a video is known, but closes the page either way.
                if (getActivity() != null) {
                    if (videoData != null) {
                        EventDispatcher.getInstance().dispatch(
                                new CommentCloseLog("second", videoData)
                        );
                    }
                    ((CommentFragment) getParentFragment()).closePage();
                }
            }
        });
        // Tapping the input overlay or the sheet background only hides the keyboard, and
        // hideSoftInput also discards the draft.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftInput();
            }
        });
        rl_bottom_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //给出键盘
                showSoftInput();
                // Clears the reply target so the next send goes to the main comment.
                clickComment = null;
                mCommentEditText.setHint("说点什么吧...");
            }
        });
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
            }
        });
        // Logs the post attempt before any check, then takes one of three paths. A logged-in user
        // who must bind a phone is sent to binding. A logged-in user with non-blank text sends the
        // untrimmed text. A user who is not logged in has the text kept in loginSendMessage, and
        // login starts with the same callback.
        sendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoData != null) {
                    EventDispatcher.getInstance().dispatch(
                            new CommentUserOptionLog(
                                    "second",
                                    "post_comment",
                                    videoData));
                }
                if (UserInfoManager.isLogin(getActivity())) {
                    if (LoginManager.getInstance().isBindPhoneRequired()) {      // 已登录需要绑定手机号啊
                        LoginManager.getInstance().setCallback(wrapper)
                                .startBindPhone(getActivity());
                    } else {
                        // Only blank text is rejected here. The sent text keeps its surrounding
                        // spaces because trim is used only for this check.
                        if (TextUtils.isEmpty(mCommentEditText.getText().toString().trim())) {
                            Toaster.show(getContext(), "输入内容不能为空");
                            return;
                        }
                        sendMessageRequest(mCommentEditText.getText().toString());
                    }
                } else {
                    // Saved because login leaves this screen, and onLoginSuccess sends it when the
                    // user returns.
                    loginSendMessage = mCommentEditText.getText().toString();
                    LoginManager2.getInstance().setSource(EMConstant.LoginPageSource.Comment.toString()).login(wrapper);
                }
            }
        });
        closePage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    ((CommentFragment) getParentFragment()).dismissFragment();
                }
            }
        });
    }

    private void sendMessageRequest(String message) {
        // The button stays disabled until preUpdateView runs, or until sendCommentMessage refuses
        // the send.
        sendMessage.setEnabled(false);
        sendCommentMessage(message);
    }

    /**
     * Text typed before login, sent and then cleared by onLoginSuccess.
     */
    private String loginSendMessage = "";
    /**
     * One callback object shared by the bind flow and the login flow started from the send button.
     */
    LoginKey wrapper = new LoginKey() {

        @Override
        public void onLoginBindSkip() {
            onBindSkip();
        }

        private void onBindSkip() {
            String msg = getResources().getString(R.string.logined_not_bind);
            Toaster.show(msg);
        }

        // If binding is still required, this only shows a toast, and the saved text and avatars
        // stay as they were. Otherwise it sends the saved text when it is not blank and refreshes
        // both avatar views to the new user.
        @Override
        public void onLoginSuccess() {
            if (LoginManager.getInstance().isBindPhoneRequired()) {
                Toaster.show(getResources().getString(R.string.login_not_bind));
            } else {
                if (TextUtils.isEmpty(loginSendMessage.trim())) {
                    Toaster.show(getContext(), "输入内容不能为空");
                } else {
                    sendMessageRequest(loginSendMessage);
                    loginSendMessage = "";
                }
                initHeadView();
            }
        }
    };

    /**
     * When the helper watching root reports the keyboard hidden, hideSoftInput runs. So closing
     * the keyboard by any means drops the draft and the input overlay.
     */
    private void initSoftKeyBoardState() {
        softKeyBoardState = new SoftKeyBoardState(root);
        softKeyBoardState.setOnSoftKeyBoardStateChangeListener(new SoftKeyBoardState.OnSoftKeyBoardStateChangeListener() {
            @Override
            public void onChange(boolean shown, int realHeight) {
                if (!shown) { // 隐藏键盘
                    hideSoftInput();
                }
            }
        });
    }

    /**
     * Builds the inner adapter and the load-more wrapper, sends the first query, and then binds
     * the item callbacks. Positions those callbacks receive index the adapter's data set, where
     * row 0 is the main-comment copy.
     */
    private void initAdapter() {
        commentList = new ArrayList<>();
        commentRvAdapter = new CommentSubRvAdapter(getActivity(), pos, videoData);
        // The wrapper's page index and size, and its callback, are ignored. Each load sends
        // PAGE_NUM with the current startId cursor and reports back through onDataLoaded.
        adapterWrapper = new LoadSubCommentAdapterWrapper(commentRvAdapter, new OnLoad() {
            @Override
            public void load(int pageIndex, int pageSize, ILoadCallback iLoadCallback) {
                // With no video, no main comment or no reply loaded yet, this returns without
                // starting a request.
                if (vid != -1 && mainComment != null && commentList.size() > 0) {
                    FeedReplyCommentQueryReq req = new FeedReplyCommentQueryReq(vid,
                            mainComment.getComment_id(),
                            PAGE_NUM,
                            startId);
                    onDataLoaded(req);
                }
            }

        });

        commentRV.setAdapter(adapterWrapper);

        // 请求子评论列表数据
        if (mainComment != null) {
            FeedReplyCommentQueryReq req = new FeedReplyCommentQueryReq(vid,
                    mainComment.getComment_id(),
                    PAGE_NUM,
                    startId);
            onDataLoaded(req);
        }
        commentRvAdapter.setViewClick(new CommentSubRvAdapter.OnItemClickListener() {
            @Override
            public void onClickTitle(int position) {
                FeedReplyComment feedReplyComment = commentRvAdapter.getDataSet().get(position);
                openUserProfile(feedReplyComment.getUid(), feedReplyComment.getIs_alived());
            }

            @Override
            public void onClickContent(int position) {
                // Makes the tapped reply the target; the hint shows whose comment is being
                // answered.
                clickComment = commentRvAdapter.getDataSet().get(position);
                mCommentEditText.setHint("回复：" + clickComment.getNick_name());
                showSoftInput();
            }

            @Override
            public void onClickMainContent() {
                //给出键盘
                showSoftInput();
                clickComment = null;
                mCommentEditText.setHint("说点什么吧...");
            }

            @Override
            public void onClickHead(int position) {
                FeedReplyComment feedReplyComment = commentRvAdapter.getDataSet().get(position);
                openUserProfile(feedReplyComment.getUid(), feedReplyComment.getIs_alived());
            }

            @Override
            public void onClickMainHead(long uid,int is_alive) {
                openUserProfile(uid,is_alive);
            }

            @Override
            public void onClickLike(int position) {
                // The request asks for the opposite of the current favorite flag. Nothing in this
                // method changes the row; on success it only logs, and on failure it shows the
                // error.
                final FeedReplyComment subComment = commentRvAdapter.getDataSet().get(position);
                FeedFavoriteCommentReq req = new FeedFavoriteCommentReq(subComment.getComment_id(),
                        !subComment.isIs_favorite());

                if (subCommentPresenter != null) {
                    subCommentPresenter.likeComment(req, new SubCommentPresenterImpl.ICommentLikeRequestLisenter() {
                        @Override
                        public void onSuccess(RealRsp<FeedFavoriteCommentRsp> realRsp) {
                            if (videoData != null) {
                                EventDispatcher.getInstance().dispatch(
                                        new CommentLikeOptionLog("second",
                                                subComment.isIs_favorite(),
                                                "like_comment",
                                                videoData));
                            }
                        }

                        @Override
                        public void onFailure(String errorMsg) {
                            Toaster.show(getContext(), errorMsg);
                        }
                    });
                }
            }

            @Override
            public void onLongClick(int position, View view) {
                // Stored so that delete() can read the comment id of this long-pressed row.
                clickComment = commentRvAdapter.getDataSet().get(position);

                // The false flag and the real position mark a reply row; copy, report, delete and
                // reply receive that position back.
                CommentOptionWindow optionWindow = new CommentOptionWindow(getContext(), false,
                        commentRvAdapter.getDataSet().get(position).getUid(), position,
                        SubCommentFragment.this);
                if (getActivity() != null && !getActivity().isFinishing()) {
                    optionWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                }
                if (videoData != null) {
                    EventDispatcher.getInstance().dispatch(
                            new CommentLongClickLog("second", videoData));
                }
            }

            // Long press on the main comment: the window gets the true flag and position 0, which
            // is the main-comment copy, and clickComment is left unchanged.
            @Override
            public void onLongClick(FeedReplyComment comment) {
                if (comment != null) {
                    CommentOptionWindow optionWindow = new CommentOptionWindow(getContext(), true,
                            comment.getUid(), 0,
                            SubCommentFragment.this);
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        optionWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                    }
                }
                if (videoData != null) {
                    EventDispatcher.getInstance().dispatch(
                            new CommentLongClickLog("second", videoData));
                }
            }
        });

    }

    /**
     * 显示键盘
     */
    private void showSoftInput() {
        // Shows the input overlay, gives the edit box focus and a cursor, and then asks for the
        // keyboard 150 ms later on this thread's Handler rather than right after requestFocus.
        // Each call logs write_comment.
        root.setVisibility(View.VISIBLE);
        mCommentEditText.setFocusable(true);
        mCommentEditText.setFocusableInTouchMode(true);
        mCommentEditText.requestFocus();
        mCommentEditText.setCursorVisible(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mInputMethodManager.showSoftInput(mCommentEditText, 0);
            }
        }, 150);
        if (videoData != null) {
            EventDispatcher.getInstance().dispatch(
                    new CommentUserOptionLog("second",
                            "write_comment",
                            videoData));
        }
    }

    /**
     * Acts only while the input method manager reports it is active. It hides the keyboard, clears
     * the text and hint, hides the overlay and re-arms the type_comment log. The reply target in
     * clickComment is kept.
     */
    private void hideSoftInput() {
        if (mInputMethodManager.isActive()) {
            mInputMethodManager.hideSoftInputFromWindow(mCommentEditText.getWindowToken(), 0);
            mCommentEditText.setCursorVisible(false);
            mCommentEditText.setText("");
            mCommentEditText.setHint("说点什么吧...");
            root.setVisibility(View.GONE);
            isReport = false;
        }
    }

    private void initData() {
        // The presenter is created even without arguments, so the later request methods still pass
        // their null checks.
        subCommentPresenter = new SubCommentPresenterImpl(this);
        //获取二级评论数据
        Bundle bun = getArguments();
        // Without arguments, vid stays -1 and mainComment stays null, so initAdapter sends no
        // query and load-more never runs.
        if (bun != null) {
            videoData = bun.getParcelable("vid_key");
            pos = bun.getInt("comment_pos_key");
            if (videoData != null) {
                vid = videoData.getVid();
            }
            mainComment = (FeedSubComment) bun.getSerializable("comment_key");
        }
    }

    /**
     * Logs the profile visit only when a video is known, then always opens the profile. The log
     * value is 1 when uid is the logged-in user and followStatus otherwise; for example, uid 42
     * with user id "42" gives 1. The ids are compared as strings.
     */
    private void openUserProfile(long uid,int followStatus) {
        if (videoData != null) {
            boolean isCurrent = false;
            if(UserInfoManager.isLogin(getActivity())) {
                isCurrent = TextUtils.equals(""+uid, UserInfoManager.getUserId(getActivity()));
            }
            int isCurrentInt = isCurrent ? 1 : followStatus;
            LogReporter.getInstance().reportAuthorPageVideo(getActivity(), "com_layer", videoData, uid, isCurrentInt);
        }
        AppManger.getInstance().getN().gotoProfile(uid, getContext());
    }

    /**
     * Watches every layout pass of root and compares the root view's height with the bottom of the
     * visible window frame. A gap over 100 px counts as the keyboard being open. For example, a
     * 2000 px root with r.bottom at 1200 gives 800 and marks it shown, while a gap of 0 takes the
     * closed branch.
     */
    protected void controlKeyboardLayout(final View root, View needToScrollView) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        //r will be populated with the coordinates of your view that
                        // area still visible.
                        root.getWindowVisibleDisplayFrame(r);
                        final int heightDiff = root.getRootView().getHeight()
                                - (r.bottom);
                        if (Math.abs(heightDiff) > 100) { // if more than 100 pixels,
                            // its probably a keyboard
                            getContext();
                            isShowSoft = true;
                        } else {
                            // Each layout pass with the keyboard closed resets the scroll. The
                            // clearing below runs only on the first such pass after the keyboard
                            // was seen open.
                            root.scrollTo(0, 0);
                            //先判断，保证只隐藏一次
                            if (isShowSoft) {
                                mCommentEditText.setCursorVisible(false);
                                mCommentEditText.setText("");
                                mCommentEditText.setHint("说点什么吧...");
                                root.setVisibility(View.GONE);
                                getContext();
                                isShowSoft = false;
                            }
                        }
                    }
                });
    }

    @Override
    public void onDataLoadStart() {
    }

    @Override
    public void onDataLoaded(FeedReplyCommentQueryReq req) {
        if (subCommentPresenter != null) {
            subCommentPresenter.loadComment(req, new SubCommentPresenterImpl.ICommentRequestLisenter() {
                @Override
                public void onSuccess(RealRsp<FeedReplyComment[]> realRsp) {
                    FeedReplyComment[] data = realRsp.data;
                    if (data != null && data.length > 0) {
                        commentDatas = new ArrayList<>();
                        // 添加二级楼层子评论数据
                        for (int i = 0; i < data.length; i++) {
                            commentDatas.add(data[i]);
                            // Only the last element moves the cursor, so startId ends up as the id
                            // of the page's final reply.
                            if (i == (data.length - 1)) {
                                startId = (data[(data.length - 1)].getComment_id());
                            }
                        }
                        commentList.addAll(commentDatas);
                        // isInitData stays false until a page has data, so the main-comment copy
                        // is inserted exactly once.
                        if (!isInitData) {
                            // 添加二级楼层主评论
                            commentDatas.add(0, cloneComment(mainComment));
                            commentRvAdapter.setData(commentDatas);
                            isInitData = true;
                        } else {
                            commentRvAdapter.appendData(commentDatas);
                        }
                        // On the first page the prepended main copy is counted. With 9 replies the
                        // list holds 10 and paging continues, while later pages need 10 replies of
                        // their own. A smaller page tells the wrapper there is nothing more.
                        if (commentDatas.size() < 10) {
                            adapterWrapper.getILoadCallBack().onFailure();
                        } else {
                            adapterWrapper.getILoadCallBack().onSuccess();
                        }
                        noDataView.setVisibility(View.GONE);
                    } else {
                        // An empty page after the first one tells the wrapper paging is over. An
                        // empty first page skips this, since load-more is already blocked by the
                        // empty commentList.
                        if (isInitData) {
                            adapterWrapper.getILoadCallBack().onFailure();
                        }
                        noDataView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(String errorMsg) {
                    Toaster.show(getContext(), errorMsg);
                    noDataView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Copies the main comment into the reply type so it can sit in the same adapter list. The main
     * flag lets the adapter tell this row apart from replies.
     */
    private FeedReplyComment cloneComment(FeedSubComment mainComment) {
        FeedReplyComment mainCommentTmp = new FeedReplyComment();
        mainCommentTmp.setDigg_num(mainComment.getDigg_num());
        mainCommentTmp.setUid(mainComment.getUid());
        mainCommentTmp.setUdid(mainComment.getUdid());
        mainCommentTmp.setNick_name(mainComment.getNick_name());
        mainCommentTmp.setComment_id(mainComment.getComment_id());
        mainCommentTmp.setUser_icon(mainComment.getUser_icon());
        mainCommentTmp.setContent(mainComment.getContent());
        mainCommentTmp.setAdd_time(mainComment.getAdd_time());
        mainCommentTmp.setView_num(mainComment.getView_num());
        mainCommentTmp.setComment_type(mainComment.getComment_type());
        mainCommentTmp.setReply_count(mainComment.getReply_count());
        mainCommentTmp.setReply_to(mainComment.getReply_to());
        mainCommentTmp.setIs_favorite(mainComment.isIs_favorite());
        mainCommentTmp.setIs_original(mainComment.getIs_original());
        mainCommentTmp.setUserRole(mainComment.getUserRole());
        mainCommentTmp.setMain(true); // 表明数据是一级楼层数据

        return mainCommentTmp;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Starts a send. With no network it shows a toast, re-enables the button and stops before any
     * row is added. Otherwise it builds the request and a local placeholder row. Replying to
     * clickComment names that comment and its author as the target, and replying to the main
     * comment names it for both. Either request carries the main comment id and the value 1. A
     * target id of 0 removes the placeholder again and re-enables the button; a valid one goes on
     * to preUpdateView.
     */
    private void sendCommentMessage(String message) {
        if (!NetworkUtils.isAvailable(getContext())) {
            Toaster.show(getActivity(), "请检查网络设置～");
            sendMessage.setEnabled(true);
            return;
        }
        if (TextUtils.isEmpty(message)) {
            return;
        }
        FeedCommentAddReq req;
        FeedReplyComment subCommentTmp;
        if (clickComment != null) {
            // 本地预生成评论列表数据,并且更新到列表上
            req = new FeedCommentAddReq(vid,
                    message,
                    clickComment.getComment_id(),
                    clickComment.getUid(),
                    mainComment.getComment_id(),
                    1);
            // The placeholder for a reply to another reply goes in at index 1, just below the
            // main-comment copy. A placeholder for the main comment is appended at the end
            // instead.
            subCommentTmp = preCreateReplyComment(getPreCommentData(), message);

        } else {
            // 本地预生成评论列表数据,并且更新到列表上
            req = new FeedCommentAddReq(vid,
                    message,
                    mainComment.getComment_id(),
                    mainComment.getUid(),
                    mainComment.getComment_id(),
                    1);

            subCommentTmp = preCreateSubComment(getPreCommentData(), message);
        }

        // 是否回复了某条二级评论
        if (clickComment != null) {
            // 判断点击的二级评论是否有效
            if ((clickComment.getComment_id()) != 0) {
                preUpdateView(req, subCommentTmp);
            } else {
                removePreComment(subCommentTmp);
                Toaster.show(getActivity(), "操作失败，请稍后重试～");
                sendMessage.setEnabled(true);
            }
        } else { // 评论真实一级楼层主评论
            // 判断一级主评论是否有效
            if (mainComment != null && (mainComment.getComment_id()) != 0) {
                preUpdateView(req, subCommentTmp);
            } else {
                removePreComment(subCommentTmp);
                Toaster.show(getActivity(), "操作失败，请稍后重试～");
                sendMessage.setEnabled(true);
            }
        }
    }

    /**
     * Refreshes the list so the placeholder shows, and tells the wrapper there are no more pages,
     * which stops paging after a local post. It then hides the keyboard, which clears the
     * already-captured text, scrolls to the top and sends the request.
     */
    private void preUpdateView(FeedCommentAddReq req, FeedReplyComment subCommentTmp) {
        sendMessage.setEnabled(true);
        commentRvAdapter.notifyDataSetChanged();

        adapterWrapper.getILoadCallBack().onFailure();

        hideSoftInput();
        commentRV.smoothScrollToPosition(0);

        sendReplyCommentRequest(req, subCommentTmp); // 发送二级评论数据
    }

    /**
     * Takes the placeholder object out of the adapter's list and refreshes through the wrapper.
     */
    private void removePreComment(FeedReplyComment subCommentTmp) {
        commentRvAdapter.getDataSet().remove(subCommentTmp);
        adapterWrapper.notifyDataSetChanged();
    }

    /**
     * Finishes a send. When the server returns data, the placeholder takes the real comment id so
     * later copy, report or delete act on it. The count event and a SubmitCommentEvent filled with
     * the reply target's fields are posted, and the reply target is cleared. A response with no
     * data, or a failure, removes the placeholder and logs comment_fail; a failure also shows the
     * error.
     */
    private void sendReplyCommentRequest(FeedCommentAddReq req, FeedReplyComment subCommentTmp) {
        final FeedReplyComment replyTarget = clickComment;
        if (subCommentPresenter != null) {
            subCommentPresenter.addComment(req, new SubCommentPresenterImpl.ICommentAddRequestLisenter() {
                @Override
                public void onSuccess(RealRsp<CommentData> realRsp) {
                    CommentData data = realRsp.data;
                    if (data != null) {
                        subCommentTmp.setComment_id(data.getCommentId());
                        // The comment count event is posted once the server confirms the comment.
                        EventBus.getDefault().post(new CommentNumEvent(false));
                        // The reply target is taken when the request is sent. clickComment is
                        // cleared after success, so the next send goes to the main comment.
                        if (replyTarget == null) {
                            // 回复主楼评论
                            data.setReply_to(mainComment.getComment_id());
                            data.setReply_to_nick_name(mainComment.getNick_name());
                            data.setReply_to_user_icon(mainComment.getUser_icon());
                            data.setReply_to_uid(mainComment.getUid());
                            EventBus.getDefault().post(new SubmitCommentEvent(SubmitCommentEvent.Type.SUBCOMMENT, null, data));
                        } else {
                            data.setReply_to(replyTarget.getComment_id());
                            data.setReply_to_nick_name(replyTarget.getNick_name());
                            data.setReply_to_user_icon(replyTarget.getUser_icon());
                            data.setReply_to_uid(replyTarget.getUid());
                            EventBus.getDefault().post(new SubmitCommentEvent(SubmitCommentEvent.Type.SUBCOMMENT, null, data));
                        }
                        clickComment = null;
                        if (videoData != null) {
                            EventDispatcher.getInstance().dispatch(
                                    new CommentUserOptionLog("second",
                                            "comment_success",
                                            videoData));
                        }
                    } else {
                        removePreComment(subCommentTmp);
                        if (videoData != null) {
                            EventDispatcher.getInstance().dispatch(
                                    new CommentUserOptionLog("second",
                                            "comment_fail",
                                            videoData));
                        }
                    }
                }

                @Override
                public void onFailure(String errorMsg) {
                    removePreComment(subCommentTmp);
                    Toaster.show(getContext(), errorMsg);
                    if (videoData != null) {
                        EventDispatcher.getInstance().dispatch(
                                new CommentUserOptionLog("second",
                                        "comment_fail",
                                        videoData));
                    }
                }
            });
        }
    }

    private CommentData getPreCommentData() {
        CommentData commentData = new CommentData();
        commentData.setAddTime(System.currentTimeMillis() / 1000);
        commentData.setUdid(AppManger.getInstance().getM().getUdid_());
        // 用户身份信息
        commentData.setIs_original(UserInfoManager.getIsOriginal(AppManger.getInstance().getApp()));
        return commentData;
    }

    /**
     * 本地预生成回复评论数据，并且更新评论列表
     *
     * @param commentData 评论实体
     * @param message     评论正文
     */
    private FeedReplyComment preCreateReplyComment(CommentData commentData, String message) {
        // Builds a placeholder that replies to clickComment, which must be non-null here, with the
        // current user's profile fields, and inserts it at index 1 of the adapter's list.
        FeedReplyComment subCommentTmp = new FeedReplyComment();
        subCommentTmp.setDigg_num(0);
        subCommentTmp.setUid(Long.valueOf(UserInfoManager.getUserId(getActivity())));
        subCommentTmp.setUdid(commentData.getUdid());
        subCommentTmp.setNick_name(UserInfoManager.getNickName(getActivity()));
        subCommentTmp.setComment_id(commentData.getCommentId());
        subCommentTmp.setUser_icon(UserInfoManager.getUserIcon(getActivity()));
        subCommentTmp.setReply_to(clickComment.getComment_id());
        subCommentTmp.setReply_to_user_icon(clickComment.getUser_icon());
        subCommentTmp.setReply_to_nick_name(clickComment.getNick_name());
        subCommentTmp.setReply_to_uid(clickComment.getUid());
        subCommentTmp.setContent(message);
        subCommentTmp.setAdd_time(commentData.getAddTime());
        subCommentTmp.setIs_favorite(false);
        subCommentTmp.setIs_original(commentData.getIs_original());
        subCommentTmp.setUserRole(UserInfoManager.getUserRole(getActivity()));
        // Same numeric author check as initHeadView: 1 when the poster is the video's author.
        subCommentTmp.setIs_author(Long.valueOf(UserInfoManager.getUserId(getActivity())) == videoData.getAuthorId() ? 1 : 0);
        commentRvAdapter.getDataSet().add(1, subCommentTmp);
        return subCommentTmp;
    }

    /**
     * Set by the first non-empty page; it chooses between setData and appendData in onDataLoaded.
     */
    private boolean isInitData = false;

    /**
     * 本地预存储回复子评论数据
     */
    private FeedReplyComment preCreateSubComment(CommentData commentData, String message) {
        // Builds a placeholder that replies to the main comment and appends it to the end of the
        // adapter's list when that list exists.
        FeedReplyComment replyComment = new FeedReplyComment();
        replyComment.setDigg_num(0);
        replyComment.setUid(Long.valueOf(UserInfoManager.getUserId(getActivity())));
        replyComment.setUdid(commentData.getUdid());
        replyComment.setNick_name(UserInfoManager.getNickName(getActivity()));
        replyComment.setComment_id(commentData.getCommentId());
        replyComment.setUser_icon(UserInfoManager.getUserIcon(getActivity()));
        replyComment.setReply_to(mainComment.getComment_id());
        replyComment.setReply_to_user_icon(mainComment.getUser_icon());
        replyComment.setReply_to_nick_name(mainComment.getNick_name());
        replyComment.setContent(message);
        replyComment.setAdd_time(commentData.getAddTime());
        replyComment.setIs_favorite(false);
        replyComment.setIs_original(commentData.getIs_original());
        replyComment.setUserRole(UserInfoManager.getUserRole(getActivity()));
        replyComment.setIs_author(Long.valueOf(UserInfoManager.getUserId(getActivity())) == videoData.getAuthorId() ? 1 : 0);
        List<FeedReplyComment> replyCommentList = commentRvAdapter.getDataSet();
        if (replyCommentList != null) {
            replyCommentList.add(replyComment);
        }
        return replyComment;
    }

    @Override
    public void copy(int commentPos) {
        // commentPos indexes the adapter's list, so the main comment's option window, which passes
        // 0, copies the main-comment row.
        ClipboardManager cmb = (ClipboardManager) ServiceFetcher.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(commentRvAdapter.getDataSet().get(commentPos).getContent());
        Toaster.show(getActivity(), "复制成功");
    }

    @Override
    public void report(final int position) {
        long reportCommentId = commentRvAdapter.getDataSet().get(position).getComment_id();
        if (videoData != null) {
            EventDispatcher.getInstance().dispatch(new CommentReportLog("comment",
                    videoData, reportCommentId));
        }
        if (subCommentPresenter != null) {
            subCommentPresenter.reportComment(new ReportCateGoryReq(1), new SubCommentPresenterImpl.ICommentReportRequestLisenter() {
                @Override
                public void onSuccess(RealRsp<ReportItemData[]> realRsp) {
                    ReportItemData data[] = realRsp.data;
                    if (data == null) {
                        return;
                    }
                    List<ReportItemData> reportItems = new ArrayList<>(Arrays.asList(data));
                    if (reportItems.size() > 0) {
                        AppManger.getInstance().getN().gotoReport(
                                reportItems,
                                commentRvAdapter.getDataSet().get(position).getComment_id(),
                                1,
                                getContext());
                    }
                }

                @Override
                public void onFailure(String errorMsg) {
                    Toaster.show(getContext(), errorMsg);
                }
            });
        }
    }

    @Override
    public void delete(final int pos) {
        Long[] id = {clickComment.getComment_id()};
        FeedCommentDeleteReq req = new FeedCommentDeleteReq(id);

        if (subCommentPresenter != null) {
            subCommentPresenter.deleteComment(req, new SubCommentPresenterImpl.ICommentDeleteRequestLisenter() {
                @Override
                public void onSuccess(RealRsp<Object> realRsp) {
                    if (realRsp != null) {
                        Toaster.show(getActivity(), ClientConfig.getCommentDeleteSucc(getActivity()));
                        commentRvAdapter.getDataSet().remove(pos);
                        commentRvAdapter.notifyDataSetChanged();
                        adapterWrapper.getILoadCallBack().onFailure();
                        if (clickComment != null && mainComment != null) {
                            EventBus.getDefault().post(new DeleteCommentEvent(mainComment.getComment_id(),
                                    clickComment.getComment_id(),
                                    false));
                        }
                        if (videoData != null && clickComment != null) {
                            EventDispatcher.getInstance().dispatch(
                                    new CommentDeleteLog(videoData, clickComment.getComment_id()));
                        }
                    } else {
                        Toaster.show(getActivity(), ClientConfig.getCommentDeleteFail(getActivity()));
                    }
                }

                @Override
                public void onFailure(String errorMsg) {
                    // Only an error message of exactly "0" produces a toast; any other failure is
                    // silent.
                    if ("0".equals(errorMsg)) {
                        Toaster.show(getActivity(), ClientConfig.getCommentDeleteFail(getActivity()));
                    }
                }
            });
        }
    }

    @Override
    public void reply(int position) {
        clickComment = commentRvAdapter.getDataSet().get(position);
        if (clickComment != null) {
            mCommentEditText.setHint("回复 " + clickComment.getNick_name());
            showSoftInput();
        }
    }
}
