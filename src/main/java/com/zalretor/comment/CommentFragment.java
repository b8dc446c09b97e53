/*
 * Shows a video's comments in a full-height bottom-sheet dialog, pages them in through a
 * presenter, and lets the user post, reply to, like, copy, report and delete comments. initData
 * reads the arguments that fix the video and an optional comment to scroll to. initAdapter then
 * sends the first query, and the load-more wrapper asks for later pages using the startId cursor
 * and the exclude ids from the first response. Posting is optimistic: the new comment or reply
 * goes into the adapter's data set and the count before the request, gets its server id on
 * success, and is taken out again by removePreComment on failure. The click handlers set
 * targetComment, targetSubComment, isSubCommit and isClickFirst, and these decide which send path
 * and reply target a post uses, while EventBus events from the reply page keep the list and count
 * in step.
 */
package com.zalretor.comment;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.lorvidor.lazymelon.commonlib.AuthorLayout;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.log.EventDispatcher;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.view.DefaultView;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.android.lib.core.base.param.CommentData;
import com.zalretor.android.lib.core.base.param.ReportItemData;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.zalretor.android.lib.pip.req.report.ReportCateGoryReq;
import com.zalretor.android.lib.util.StringUtil;
import com.zalretor.comment.adapter.CommentRvAdapter;
import com.zalretor.comment.adapter.ILoadCallback;
import com.zalretor.comment.adapter.LoadMoreCommentAdapterWrapper;
import com.zalretor.comment.adapter.OnLoad;
import com.zalretor.comment.bean.FeedCommentAddReq;
import com.zalretor.comment.bean.FeedCommentDeleteReq;
import com.zalretor.comment.bean.FeedCommentQueryReq;
import com.zalretor.comment.bean.FeedCommentQueryRsp;
import com.zalretor.comment.bean.FeedFavoriteCommentReq;
import com.zalretor.comment.bean.FeedFavoriteCommentRsp;
import com.zalretor.comment.bean.FeedReplyComment;
import com.zalretor.comment.bean.FeedSubComment;
import com.lorvidor.lazymelon.param.log.CommentClikeMoreLog;
import com.lorvidor.lazymelon.param.log.CommentCloseLog;
import com.lorvidor.lazymelon.param.log.CommentDeleteLog;
import com.zalretor.comment.bean.log.CommentLikeOptionLog;
import com.zalretor.comment.bean.log.CommentLongClickLog;
import com.zalretor.comment.bean.log.CommentPullLog;
import com.zalretor.comment.bean.log.CommentReportLog;
import com.zalretor.comment.bean.log.CommentUserOptionLog;
import com.zalretor.comment.eventbus.CommentAcFinishEvent;
import com.zalretor.comment.eventbus.CommentNumEvent;
import com.zalretor.comment.eventbus.DeleteCommentEvent;
import com.zalretor.comment.eventbus.MainOnResumeEvent;
import com.zalretor.comment.eventbus.MyVideoOnResumeEvent;
import com.zalretor.comment.eventbus.SingleVideoCommentEvent;
import com.zalretor.comment.eventbus.SubmitCommentEvent;
import com.zalretor.comment.presenter.CommentPresenterImpl;
import com.zalretor.comment.presenter.ICommentPresenter;
import com.zalretor.comment.util.NetworkUtils;
import com.zalretor.comment.util.SoftKeyBoardState;
import com.zalretor.comment.view.ICommentView;
import com.zalretor.login.LoginManager;
import com.zalretor.login.base.LoginKey;
import com.zalretor.login.LoginManager2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is also the option-window listener, whose copy, report, delete and reply callbacks
 * act on a list position, and the view that the presenter is built with in onViewCreated.
 */
public class CommentFragment extends BottomSheetDialogFragment implements CommentOptionWindow.IOptionLisener, ICommentView {
    private CommentRvAdapter commentRvAdapter;
    private RecyclerView commentRV;
    /**
     * Each loaded page is appended here. The load-more callback asks for another page only while
     * this list is non-empty. onDestroyView sets it to null, so a response that arrives late stops
     * before it touches the adapter.
     */
    private List<FeedSubComment> commentList;
    private ICommentPresenter commentPresenter;
    /**
     * Holds only the latest page returned to onDataLoaded and is replaced on each non-null
     * response.
     */
    private List<FeedSubComment> commentDatas = new ArrayList<>();
    /**
     * Read from "comment_source_key"; it picks which pull-log source initData dispatches.
     */
    private boolean isClickFloatComment = false;
    private long vid;
    /**
     * Read from "intent_from". A value of 1 routes a new top-level comment to
     * SingleVideoCommentEvent instead of posting the plain CommentData, and sendResumeEvent
     * switches on it.
     */
    private int intentFromAty;
    private LoadMoreCommentAdapterWrapper adapterWrapper;
    /**
     * Chooses which of the first two shown replies a nested reply answers: index 0 when true,
     * index 1 when false. onClickFirst and onClickSecond set it.
     */
    private boolean isClickFirst = true;
    /**
     * When true, sendMessageRequest takes the nested-reply path,
     * sendCommentMessage(FeedSubComment, String). It is cleared when a target is picked through
     * the input bar, onClickContent or reply, and after a successful post.
     */
    private boolean isSubCommit = false;
    /**
     * The top-level comment being replied to. When it is null, the plain send path posts a new
     * top-level comment.
     */
    private FeedSubComment targetComment;
    /**
     * The item whose reply list receives a nested reply, and also SUBCOMMENT events from the reply
     * page. onClickMore, onClickFirst and onClickSecond set it.
     */
    private FeedSubComment targetSubComment;
    /**
     * Starts from the server's comment_count. Every local insert, rollback and delete then moves
     * it, so the header label can be redrawn without a new query.
     */
    private int totalCommentNum = 0;
    /**
     * True from onCreate until sendResumeEvent first posts a MainOnResumeEvent.
     */
    private boolean isFromCreate = false;
    //已经展示的楼中楼页面
    private SubCommentFragment subCommentFragment;
    private FragmentTransaction fragmentTransaction;
    /**
     * Overlay that holds the input bar. showSoftInput shows it, and it is hidden again when the
     * keyboard closes.
     */
    private View rootContent;
    private View add;
    private EditText mCommentEditText;
    private SoftKeyBoardState softKeyBoardState;
    private ImageButton sendMessage;
    private InputMethodManager mInputMethodManager;
    private LottieAnimationView commentLoadingView;
    private TextView commentNum;
    private AuthorLayout ownerAuthorLayout;
    private AuthorLayout bottomAuthorLayout;

    /**
     * Top strip that onViewCreated sizes to a third of the screen height; any touch on it
     * dismisses the sheet.
     */
    private View zoomView;
    private VideoData videoData;
    private View view;
    private DefaultView emptyView;
    /**
     * Obtained in onStart from a posted runnable, so it is null until that runnable has run.
     */
    private BottomSheetBehavior<View> mBottomSheetBehavior;
    /**
     * Read from "unique_key" and passed on in MyVideoOnResumeEvent.
     */
    private int uniqueId;
    /**
     * In BottomSheetBehavior, slideOffset runs from -1 (hidden) through 0 (collapsed) to 1
     * (expanded). Reaching -1 means the sheet was dragged fully away, so the dialog is dismissed
     * rather than left open with nothing visible.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            if (slideOffset == -1) {
                dismissAllowingStateLoss();
            }
        }
    };

    /**
     * Callback shared by the login and phone-bind flows. On success it sends the text stashed in
     * loginSendMessage, but only while no reply page is open. The stash is cleared whether or not
     * it was sent, and the avatars are refreshed for the user who just logged in. If binding is
     * still required, a toast shows and nothing is sent.
     */
    LoginKey wrapper = new LoginKey() {
        @Override
        public void onLoginSuccess() {
            if (LoginManager.getInstance().isBindPhoneRequired()) {
                Toaster.show(getResources().getString(R.string.login_not_bind));
            } else {
                if (subCommentFragment == null) {
                    if (TextUtils.isEmpty(loginSendMessage.trim())) {
                        Toaster.show(getContext(), "输入内容不能为空");
                    } else {
                        sendMessageRequest(loginSendMessage);
                    }
                    loginSendMessage = "";
                }
                setHeadImage();
            }
        }

        @Override
        public void onLoginBindSkip() {
            onBindSkip();
        }

        private void onBindSkip() {
            Toaster.show(getResources().getString(R.string.logined_not_bind));
        }
    };
    /**
     * Text typed before a login or bind flow started, kept so the wrapper callback can post it
     * when the flow returns.
     */
    private String loginSendMessage = "";
    /**
     * Page number sent with each query. The load-more callback raises it by one after each request
     * it sends.
     */
    private int pageIndex = 1;
    private static final int PAGE_NUM = 10;
    /**
     * Page size for queries. onDataLoaded treats a page of fewer than 10 comments as the last one.
     */
    private int page_Size = PAGE_NUM;
    /**
     * Ids from the first response's exclude list, sent with every later query. It stays empty when
     * that list is null or empty.
     */
    private Long[] exclude = new Long[0];
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Stays false until the first non-empty page arrives. That page fills the adapter with setData
     * and captures the exclude ids; later pages are appended instead.
     */
    private boolean isInitHotIds = false;
    /**
     * Makes the typing log fire once per input session; hideSoftInput resets it.
     */
    private boolean isReport = false;
    /**
     * onTextChanged enables the send button for any non-empty text, even text that is only spaces.
     * The trimmed-empty check happens at send time.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence currentText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            currentText = s;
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
            if (s.toString().length() > 0 && videoData != null  && !isReport) {
                isReport = true;
                if (mCommentEditText.getHint().toString().contains("回复")) {
                    EventDispatcher.getInstance().dispatch(new CommentUserOptionLog(
                            "main", "type_comment", videoData));
                } else {
                    EventDispatcher.getInstance().dispatch(new CommentUserOptionLog(
                            "main", "type_comment", videoData));
                }
            }
        }
    };
    /**
     * Set by the global-layout listener while the keyboard is judged to be open, so the input
     * reset runs only on a change from shown to hidden.
     */
    private boolean isShowSoft = false;

    /**
     * The bundle must hold the keys initData reads: "comment_source_key", "intent_from",
     * "unique_key", "vid_key" (a parcelable VideoData) and "commentId_key". initData calls
     * getArguments() without a null check, so a bundle must always be passed.
     */
    public static CommentFragment createFragment(Bundle args) {
        CommentFragment commentFragment = new CommentFragment();
        commentFragment.setArguments(args);
        return commentFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field so onLongClick can anchor the option window on this layout's bottom
        // sheet.
        view = inflater.inflate(R.layout.fragment_main_feed_comment, container, false);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A transparent window background lets the layout draw its own shape.
        // SOFT_INPUT_ADJUST_RESIZE makes the window resize for the soft keyboard instead of
        // panning.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Forces the standard bottom-sheet container to full height, so the peek height set
            // below can open the sheet over the whole screen.
            View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            bottomSheet.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        final View view = getView();
        // Posted so it runs after the view is attached to the sheet container. The parent's
        // CoordinatorLayout params carry the BottomSheetBehavior, and they cannot be reached
        // before that point.
        view.post(new Runnable() {
            @Override
            public void run() {
                View parent = (View) view.getParent();
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
                CoordinatorLayout.Behavior behavior = params.getBehavior();
                mBottomSheetBehavior = (BottomSheetBehavior) behavior;
                mBottomSheetBehavior.setBottomSheetCallback(mBottomSheetBehaviorCallback);
                // With the peek height equal to the screen height and the state set to expanded,
                // the sheet opens fully instead of stopping at a partial height.
                mBottomSheetBehavior.setPeekHeight(DensityUtil.getScreenHeight(getContext()));
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The EventBus registration below pairs with the unregister in onDestroyView.
        setStyle(BottomSheetDialogFragment.STYLE_NO_FRAME,
                R.style.CustomBottomSheetDialogTheme);

        EventBus.getDefault().register(this);
        isFromCreate = true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mInputMethodManager =
                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The presenter must exist before initAdapter sends the first query; onDataLoaded does
        // nothing while it is null.
        commentPresenter = new CommentPresenterImpl(this);

        rootContent = view.findViewById(R.id.layout_comment_root);
        add = view.findViewById(R.id.layout_comment_add);
        commentNum = view.findViewById(R.id.tv_comment_allnum);
        mCommentEditText = view.findViewById(R.id.comment_submit_edit);
        ownerAuthorLayout = view.findViewById(R.id.owner_author_layout);
        bottomAuthorLayout = view.findViewById(R.id.bottom_author_layout);
        commentLoadingView = view.findViewById(R.id.loading_anim_comment);
        sendMessage = view.findViewById(R.id.comment_submit_button);
        emptyView = view.findViewById(R.id.tv_nodata);
        // Clears the default empty-state content; pageNoNet and pageNoData fill it in later.
        emptyView.setText("");
        emptyView.setImgResId(0);
        emptyView.setCanTouch(false);

        // Stays disabled until the text watcher sees input.
        sendMessage.setEnabled(false);

        zoomView = view.findViewById(R.id.v_comment_zoom);
        commentRV = view.findViewById(R.id.rv_comment);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        commentRV.setLayoutManager(layoutManager);

        mCommentEditText.addTextChangedListener(mTextWatcher);

        // Tapping the input bar starts a new top-level comment. It clears targetComment and
        // isSubCommit before opening the keyboard, so sendMessageRequest takes the plain path with
        // no reply target.
        view.findViewById(R.id.rl_bottom_input).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                targetComment = null;
                isSubCommit = false;
                mCommentEditText.setHint("说点什么吧...");
                showSoftInput();
            }
        });

        view.findViewById(R.id.v_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closePage();
            }
        });
        // The strip is a third of the screen height, so a 1920 px screen gives 640 px. Returning
        // false leaves the touch unconsumed after the dismiss has been started.
        zoomView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                DensityUtil.getScreenHeight(getContext()) / 3));
        zoomView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                dismissAllowingStateLoss();
                return false;
            }
        });

        // Logs the post, then takes one of three paths. A logged-in user who must still bind a
        // phone has the text stashed and the bind flow started. A logged-in user has the text sent
        // after a trimmed-empty check. A logged-out user has the text stashed and login started.
        // In both stash paths the wrapper callback does the send later.
        sendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoData != null) {
                    if (mCommentEditText.getHint().toString().contains("回复")) {
                        EventDispatcher.getInstance().dispatch(new CommentUserOptionLog(
                                "main", "post_comment", videoData));
                    } else {
                        EventDispatcher.getInstance().dispatch(new CommentUserOptionLog(
                                "main", "post_comment", videoData));
                    }
                }

                if (UserInfoManager.isLogin(getContext())) {
                    if (LoginManager.getInstance().isBindPhoneRequired()) {
                        loginSendMessage = mCommentEditText.getText().toString();
                        LoginManager.getInstance().setCallback(wrapper).startBindPhone(getActivity());
                    } else {
                        if (TextUtils.isEmpty(mCommentEditText.getText().toString().trim())) {
                            Toaster.show(getContext(), "输入内容不能为空");
                            return;
                        }
                        sendMessageRequest(mCommentEditText.getText().toString());
                    }
                } else {
                    loginSendMessage = mCommentEditText.getText().toString();
                    // An exception from the login call is only printed, and the click does nothing
                    // more.
                    try {
                        LoginManager2.getInstance().setSource(EMConstant.LoginPageSource.Comment.toString())
                                .login(wrapper);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        view.findViewById(R.id.ll_bottom_sheet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closePage();
            }
        });
        initSwitchButtonListener();

        // Both listeners watch the overlay: the global-layout one clears the input when the
        // keyboard goes away, and SoftKeyBoardState calls hideSoftInput on close.
        controlKeyboardLayout(rootContent, add);
        initSoftKeyBoardState();

        // initData must run first: setHeadImage needs videoData, the first query in initAdapter
        // needs vid, and the scroll after the first page needs commentId.
        initData();
        setHeadImage();
        initAdapter();
    }

    /**
     * Disables send until a path re-enables it. isSubCommit chooses between the top-level or reply
     * path and the nested-reply path, which answers targetSubComment.
     */
    private void sendMessageRequest(String message){
        sendMessage.setEnabled(false);
        if (!isSubCommit) {
            sendCommentMessage(message);
        } else {
            sendCommentMessage(targetSubComment, message);
        }
    }
    private void initSwitchButtonListener() {
        // Taps on the overlay outside the input close the keyboard and reset the input.
        rootContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftInput();
            }
        });

    }

    /**
     * Wires the keyboard-state helper to the overlay, so a close it reports also runs
     * hideSoftInput.
     */
    private void initSoftKeyBoardState() {
        softKeyBoardState = new SoftKeyBoardState(rootContent);
        softKeyBoardState.setOnSoftKeyBoardStateChangeListener(new SoftKeyBoardState.OnSoftKeyBoardStateChangeListener() {
            @Override
            public void onChange(boolean open, int keyboardHeight) {
                if (!open) {
                    hideSoftInput();
                }
            }
        });

    }

    /**
     * Acts only while the input method is active. Besides hiding the keyboard, it discards the
     * typed text, restores the default hint, hides the overlay and re-arms the typing log.
     */
    private void hideSoftInput() {
        if (mInputMethodManager.isActive()) {
            mInputMethodManager.hideSoftInputFromWindow(mCommentEditText.getWindowToken(), 0);
            mCommentEditText.setCursorVisible(false);
            mCommentEditText.setText("");
            mCommentEditText.setHint("说点什么吧...");
            rootContent.setVisibility(View.GONE);
            isReport = false;
        }
    }


    /**
     * Builds the adapter, wraps it for load-more, wires the item clicks, and then sends the first
     * query or shows the no-network page. The load-more callback ignores its total, pagesize and
     * callback arguments. It sends nothing until at least one page has arrived, and then uses the
     * current startId cursor.
     */
    private void initAdapter() {
        commentList = new ArrayList<>();
        commentRvAdapter = new CommentRvAdapter(getContext(), videoData);
        adapterWrapper = new LoadMoreCommentAdapterWrapper(commentRvAdapter, new OnLoad() {
            @Override
            public void load(int total, int pagesize, ILoadCallback callback) {
                if (commentList != null && commentList.size() > 0) {
                    FeedCommentQueryReq req = new FeedCommentQueryReq(vid, 10, startId, exclude, page_Size, pageIndex);
                    onDataLoaded(req);
                    pageIndex++;
                }
            }
        });
        commentRV.setAdapter(adapterWrapper);
        commentRvAdapter.setViewClick(new CommentRvAdapter.OnItemClickListener() {
            @Override
            public void onClickTitle(int pos) {
                // Each handler checks pos against the data set first, because the list may have
                // shrunk since the row was bound.
                if (pos >= commentRvAdapter.getDataSet().size()) return;
                FeedSubComment feedSubComment = commentRvAdapter.getDataSet().get(pos);
                openUserProfile(feedSubComment.getUid(), feedSubComment.getIs_alived());
            }

            @Override
            public void onClickContent(int pos) {
                // Replying to a top-level comment clears the nested target, so
                // sendCommentMessage(String) takes its reply branch with targetComment set.
                targetSubComment = null;
                isSubCommit = false;
                if (pos >= commentRvAdapter.getDataSet().size()) return;
                targetComment = commentRvAdapter.getDataSet().get(pos);
                if (targetComment != null) {
                    mCommentEditText.setHint("回复 " + targetComment.getNick_name());
                    showSoftInput();
                }
            }

            @Override
            public void onClickMore(int pos) {
                // Opens the reply page. targetSubComment is set to this item so that SUBCOMMENT
                // events from the page land in it, and the page gets a copy made by cloneComment
                // plus the position. commitAllowingStateLoss avoids the exception that commit
                // would throw after state is saved.
                if (pos < commentRvAdapter.getDataSet().size()) {
                    targetSubComment = commentRvAdapter.getDataSet().get(pos);
                    FeedSubComment clone = cloneComment(commentRvAdapter.getDataSet().get(pos));
                    subCommentFragment = SubCommentFragment.getInstance(clone, videoData, pos);
                    fragmentTransaction = getChildFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.anim_comment_dialog_in, R.anim.anim_comment_dialog_out);
                    fragmentTransaction.add(R.id.ll_sub_comment_root, subCommentFragment, "subCommentFragment");
                    fragmentTransaction.commitAllowingStateLoss();
                    if (null != videoData) {
                        EventDispatcher.getInstance().dispatch(new CommentClikeMoreLog(videoData));
                    }
                }
            }

            @Override
            public void onClickHead(int pos) {
                if (pos >= commentRvAdapter.getDataSet().size()) return;
                FeedSubComment feedSubComment = commentRvAdapter.getDataSet().get(pos);
                openUserProfile(feedSubComment.getUid(), feedSubComment.getIs_alived());
            }

            @Override
            public void onClickLike(int pos) {
                if (pos >= commentRvAdapter.getDataSet().size()) return;
                FeedSubComment feedSubComment = commentRvAdapter.getDataSet().get(pos);
                if (videoData != null && feedSubComment != null) {
                    EventDispatcher.getInstance().dispatch(new CommentLikeOptionLog("main",
                            !feedSubComment.isIs_favorite(), "like_comment", videoData));
                }
                sendLikeRequest(feedSubComment, pos);
            }

            @Override
            public void onClickFirst(FeedSubComment feedComment) {
                // Targets the first shown reply of this item (index 0); onClickSecond below
                // targets index 1. Both read that reply's nick name, so the item must have that
                // many replies in its list.
                isClickFirst = true;
                isSubCommit = true;
                targetComment = null;
                targetSubComment = feedComment;
                mCommentEditText.setHint("回复 " + targetSubComment.getReply_comments().get(0).getNick_name());
                showSoftInput();
            }

            @Override
            public void onClickSecond(FeedSubComment feedComment) {
                isClickFirst = false;
                isSubCommit = true;
                targetComment = null;
                targetSubComment = feedComment;
                mCommentEditText.setHint("回复 " + targetSubComment.getReply_comments().get(1).getNick_name());
                showSoftInput();
            }

            @Override
            public void onLongClick(int pos, View view) {
                if (pos < commentRvAdapter.getDataSet().size()) {
                    // The option window gets false, the author's uid and the position; its copy,
                    // report, delete and reply callbacks come back here with that position.
                    // Dismissing it clears targetComment.
                    CommentOptionWindow window = new CommentOptionWindow(getContext(), false,
                            commentRvAdapter.getDataSet().get(pos).getUid(), pos, CommentFragment.this);
                    window.showAtLocation((View) CommentFragment.this.view.findViewById(R.id.ll_bottom_sheet),
                            Gravity.CENTER, 0, 0);
                    window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            targetComment = null;
                        }
                    });
                    if (null != videoData) {
                        EventDispatcher.getInstance().dispatch(new CommentLongClickLog("main", videoData));
                    }
                }
            }
        });
        // The first query goes out with startId 0 and pageIndex 1. Without a network, the retry
        // page is shown instead.
        if (NetworkUtils.isAvailable(getContext())) {
            loadingShow();
            FeedCommentQueryReq req = new FeedCommentQueryReq(vid, 10, startId, exclude, page_Size, pageIndex);
            onDataLoaded(req);
        } else {
            pageNoNet();
        }
    }

    /**
     * A tap on the retry page sends the query again with the current cursor and page number.
     */
    private void pageNoNet() {
        emptyView.setText("网络不给力 点击页面重试");
        emptyView.setType(1);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingShow();
                FeedCommentQueryReq req = new FeedCommentQueryReq(vid, 10, startId, exclude, page_Size, pageIndex);
                onDataLoaded(req);
            }
        });
    }

    private void loadingShow() {
        if (commentLoadingView != null) {
            commentLoadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the loading animation and stops it.
     */
    private void dimissShow() {
        if (commentLoadingView != null) {
            commentLoadingView.setVisibility(View.GONE);
            commentLoadingView.cancelAnimation();
        }
    }

    /**
     * The empty state has no click listener, so it cannot be tapped to retry.
     */
    private void pageNoData() {
        emptyView.setText("空空如也");
        emptyView.setType(3);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setOnClickListener(null);
    }

    /**
     * Copies the listed fields into a new object for the reply page. Fields not set here keep the
     * new object's defaults, and the reply list is handed over through its setter.
     */
    private FeedSubComment cloneComment(FeedSubComment comment) {
        FeedSubComment fc = new FeedSubComment();
        fc.setDigg_num(comment.getDigg_num());
        fc.setUid(comment.getUid());
        fc.setUdid(comment.getUdid());
        fc.setNick_name(comment.getNick_name());
        fc.setComment_id(comment.getComment_id());
        fc.setUser_icon(comment.getUser_icon());
        fc.setContent(comment.getContent());
        fc.setAdd_time(comment.getAdd_time());
        fc.setView_num(comment.getView_num());
        fc.setReply_to(comment.getReply_to());
        fc.setComment_type(comment.getComment_type());
        fc.setReply_count(comment.getReply_count());
        fc.setReply_comments(comment.getReply_comments());
        fc.setIs_favorite(comment.isIs_favorite());
        fc.setIs_original(comment.getIs_original());
        return fc;
    }

    /**
     * The reported position starts as is_alived. It becomes 1 when the logged-in user's id equals
     * the tapped uid, compared as strings, so uid 42 against user id "42" gives 1. Navigation
     * happens only when the app manager and its navigator are both present.
     */
    private void openUserProfile(long uid, int is_alived) {
        if (videoData != null) {
            int position = is_alived;
            if (UserInfoManager.isLogin(getContext()) && TextUtils.equals(uid + "", UserInfoManager.getUserId(getContext()))) {
                position = 1;
            }
            LogReporter.getInstance().reportAuthorPageVideo(getContext(), "com_layer", videoData, uid, position);
        }
       if (null !=  AppManger.getInstance() && null != AppManger.getInstance().getN()){
            AppManger.getInstance().getN().gotoProfile(uid, getContext());

       }
    }

    /**
     * Reads the arguments given to createFragment. vid stays 0 when there is no VideoData, and the
     * pull-log source depends on whether the float comment entry was used.
     */
    private void initData() {
        Bundle bundle = getArguments();
        isClickFloatComment = bundle.getBoolean("comment_source_key", false);
        intentFromAty = bundle.getInt("intent_from", 0);
        uniqueId = bundle.getInt("unique_key", 0);
        videoData = bundle.getParcelable("vid_key");
        if (videoData != null) {
            vid = videoData.getVid();
            if (isClickFloatComment) {
                EventDispatcher.getInstance().dispatch(new CommentPullLog("comment", videoData));
            } else {
                EventDispatcher.getInstance().dispatch(new CommentPullLog("feedicon", videoData));
            }
        }
        commentId = bundle.getLong("commentId_key", 0L);
    }

    /**
     * Focus, cursor and the overlay are set first. The keyboard request is posted on the
     * main-looper handler 150 ms later, after the overlay made visible here.
     */
    private void showSoftInput() {
        mCommentEditText.setFocusable(true);
        mCommentEditText.setFocusableInTouchMode(true);
        mCommentEditText.requestFocus();
        mCommentEditText.setCursorVisible(true);
        rootContent.setVisibility(View.VISIBLE);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mInputMethodManager.showSoftInput(mCommentEditText, 0);
            }
        }, 150);
        if (videoData != null) {
            if (mCommentEditText.getHint().toString().contains("回复")) {
                EventDispatcher.getInstance().dispatch(new CommentUserOptionLog(
                        "main", "write_comment", videoData));
            } else {
                EventDispatcher.getInstance().dispatch(new CommentUserOptionLog(
                        "main", "write_comment", videoData));
            }
        }
    }


    /**
     * Removes the open reply page, if there is one, and logs its closing. subCommentFragment is
     * set back to null, so the login callback may send again.
     */
    public void dismissFragment() {
        if (subCommentFragment != null) {
            fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.remove(subCommentFragment).commitAllowingStateLoss();
            subCommentFragment = null;
        }
        if (videoData != null) {
            EventDispatcher.getInstance().dispatch(new CommentCloseLog("second", videoData));
        }
    }

    /**
     * Reading the response: if the page is empty and startId is 0, the empty state shows; if it is
     * empty later on, load-more ends. If the page is non-empty, startId becomes its last id, the
     * count and label come from the server, and the page is added to commentList. The first such
     * page also captures the exclude ids and scrolls to commentId.
     */
    @Override
    public void onDataLoaded(FeedCommentQueryReq req) {
        if (commentPresenter != null) {
            commentPresenter.loadComment(req, new CommentPresenterImpl.ICommentRequestLisenter() {
                @Override
                public void onSuccess(FeedCommentQueryRsp commentQueryRsp) {
                    dimissShow();
                    if (commentQueryRsp != null) {
                        commentDatas = commentQueryRsp.getComments();
                        if (commentDatas != null && commentDatas.size() > 0) {
                            startId = commentDatas.get(commentDatas.size() - 1).getComment_id();
                            totalCommentNum = commentQueryRsp.getComment_count();
                            // onDestroyView sets commentList to null, so a response arriving after
                            // that stops here.
                            if (commentList == null) {
                                return;
                            }
                            commentList.addAll(commentDatas);
                            commentNum.setText(String.format("共%s条评论", StringUtil.formatCommentNum(commentQueryRsp.getComment_count())));
                            if (!isInitHotIds) {
                                isInitHotIds = true;
                                if (commentQueryRsp.getExclude() != null && commentQueryRsp.getExclude().size() > 0) {
                                    exclude = new Long[commentQueryRsp.getExclude().size()];
                                    exclude = commentQueryRsp.getExclude().toArray(exclude);
                                }
                                commentRvAdapter.setData(commentDatas);
                                findTargetData(commentDatas);
                            } else {
                                commentRvAdapter.appendData(commentDatas);
                            }
                            // 10 matches the page size. A full page of 10 keeps load-more on,
                            // while a page of 7, for example, switches it off through onFailure.
                            if (commentDatas.size() < 10) {
                                adapterWrapper.isHavaLoadMore = false;
                                adapterWrapper.getILoadCallBack().onFailure();
                            } else {
                                adapterWrapper.isHavaLoadMore = true;
                                adapterWrapper.getILoadCallBack().onSuccess();
                            }
                            emptyView.setVisibility(View.GONE);
                        } else {
                            // A startId of 0 means no page has arrived yet, so an empty reply
                            // means the video has no comments rather than that the list has ended.
                            if (startId == 0) {
                                pageNoData();
                            } else {
                                adapterWrapper.isHavaLoadMore = false;
                                adapterWrapper.getILoadCallBack().onFailure();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(String code) {
                    dimissShow();
                    pageNoNet();
                }
            });
        }

    }

    /**
     * The comment to scroll to, read from "commentId_key"; 0 means none.
     */
    private long commentId = 0L;
    /**
     * Id of the last comment on the latest page, sent as the paging cursor. It stays 0 until the
     * first non-empty page arrives.
     */
    private long startId = 0L;

    /**
     * Searches only the first page. If the id is not found, position stays 0 and the list scrolls
     * to the top.
     */
    private void findTargetData(List<FeedSubComment> commentList) {
        if (commentId == 0 || commentList == null) {
            return;
        }
        int position = 0;
        for (int i = 0; i < commentList.size(); i++) {
            if (commentList.get(i).getComment_id() == commentId) {
                position = i;
                break;
            }
        }
        commentRV.smoothScrollToPosition(position);
    }

    /**
     * Both avatar views show the logged-in user's icon and certification. They add the author
     * badge when that user is the video's author, and fall back to the logged-out default when
     * there is no login or no video.
     */
    private void setHeadImage() {
        if (UserInfoManager.isLogin(getContext()) && videoData != null) {
            ownerAuthorLayout.loadImage(getContext(), UserInfoManager.getUserIcon(getContext()),
                    R.drawable.v8_author_avatar_default);
            ownerAuthorLayout.updateCertification(UserInfoManager.getIsOriginal(getContext()),
                    false, UserInfoManager.getUserRole(getContext()));
            // The Long returned by valueOf is unboxed against the long author id, so the two are
            // compared as numbers.
            ownerAuthorLayout.setVAuthorVisible((Long.valueOf(UserInfoManager.getUserId(getContext())) == videoData.getAuthorId()
                    ? 1 : 0));

            bottomAuthorLayout.loadImage(getContext(), UserInfoManager.getUserIcon(getContext()),
                    R.drawable.v8_author_avatar_default);
            bottomAuthorLayout.updateCertification(UserInfoManager.getIsOriginal(getContext()),
                    false, UserInfoManager.getUserRole(getContext()));
            bottomAuthorLayout.setVAuthorVisible((Long.valueOf(UserInfoManager.getUserId(getContext())) == videoData.getAuthorId()
                    ? 1 : 0));
        } else {
            ownerAuthorLayout.setIconDrawable(getContext(), R.drawable.default_avatar_unlogineds);
            ownerAuthorLayout.updateCertification(0, false, 0);
            ownerAuthorLayout.setVAuthorVisible(0);

            bottomAuthorLayout.setIconDrawable(getContext(), R.drawable.default_avatar_unlogineds);
            bottomAuthorLayout.updateCertification(0, false, 0);
            bottomAuthorLayout.setVAuthorVisible(0);
        }
    }


    /**
     * Handles a top-level post, or a reply when targetComment is set. The network check and the
     * zero-id check both abort with send re-enabled, before anything is inserted. After the local
     * insert, the count rises by one, the keyboard closes and the list scrolls to the top. The
     * request carries the local objects so that their id, or their removal, can be applied later.
     */
    private void sendCommentMessage(String message) {
        if (!NetworkUtils.isAvailable(getContext())) {
            Toaster.show("请检查网络设置～");
            sendMessage.setEnabled(true);
            return;
        }
        long topCommentId = 0L;
        long commentId = 0L;
        long uid = 0L;
        int type = 0;
        FeedCommentAddReq feedCommentAddReq;
        FeedSubComment feedSubComment = null;
        FeedSubComment.SubComment subComment = null;
        if (targetComment != null) {
            if (targetComment.getComment_id() == 0) {
                Toaster.show("操作失败，请稍后重试～");
                sendMessage.setEnabled(true);
                return;
            }
            topCommentId = targetComment.getComment_id();
            commentId = targetComment.getComment_id();
            uid = targetComment.getUid();
            type = 1;
            feedCommentAddReq = new FeedCommentAddReq(vid, message, topCommentId, uid, commentId, type);
            // preInsertSubComment returns null when targetComment's id is not in the loaded list.
            // Nothing has been counted yet at this point, so aborting needs no rollback.
            subComment = preInsertSubComment(message);
            if (subComment == null) {
                Toaster.show("操作失败，请稍后重试～");
                sendMessage.setEnabled(true);
                return;
            }
        } else {
            feedCommentAddReq = new FeedCommentAddReq(vid, message);
            feedSubComment = preInsertComment(message);
        }
        sendMessage.setEnabled(true);
        hideSoftInput();
        emptyView.setVisibility(View.GONE);
        totalCommentNum++;
        commentRvAdapter.notifyDataSetChanged();
        adapterWrapper.getILoadCallBack().onFailure();
        commentNum.setText(String.format("共%s条评论", StringUtil.formatCommentNum(totalCommentNum)));
        // New items go in at index 0, so scrolling to the top brings them into view.
        commentRV.smoothScrollToPosition(0);
        sendCommentMessageRequest(feedCommentAddReq, feedSubComment, subComment);
    }

    /**
     * On success with data, the server id is written into the locally inserted item and the reply
     * target state is cleared. On failure, or success without data, the send button is re-enabled
     * and the local item and its count are taken back; the target fields stay as they were.
     */
    private void sendCommentMessageRequest(FeedCommentAddReq feedCommentAddReq, FeedSubComment feedSubComment, FeedSubComment.SubComment subComment) {
        if (commentPresenter != null) {
            commentPresenter.addComment(feedCommentAddReq,
                    new CommentPresenterImpl.ICommentAddRequestLisenter() {
                        @Override
                        public void onSuccess(RealRsp<CommentData> commentQueryRsp) {
                            CommentData commentData = commentQueryRsp.data;
                            if (commentData != null) {
                                // Whether targetComment is still set decides which local object
                                // receives the server id. A post with no target is also broadcast,
                                // as SingleVideoCommentEvent when the fragment was opened with
                                // intent_from 1, or as the CommentData itself with a toast
                                // otherwise.
                                if (targetComment == null) {
                                    if (feedSubComment != null) {
                                        feedSubComment.setComment_id(commentData.getCommentId());
                                    }
                                    if (intentFromAty == 1) {
                                        EventBus.getDefault().post(new SingleVideoCommentEvent(commentData));
                                    } else {
                                        EventBus.getDefault().post(commentData);
                                        Toaster.show(ClientConfig.getCommentAddSucc(getContext()));

                                    }
                                    if (videoData != null) {
                                        EventDispatcher.getInstance().dispatch(new CommentUserOptionLog(
                                                "main", "comment_success", videoData));
                                    }
                                } else {
                                    if (subComment != null) {
                                        subComment.setComment_id(commentData.getCommentId());
                                    }
                                    // A reply posts CommentNumEvent(false) instead of broadcasting
                                    // the comment.
                                    EventBus.getDefault().post(new CommentNumEvent(false));
                                    if (videoData != null) {
                                        EventDispatcher.getInstance().dispatch(new CommentUserOptionLog(
                                                "main", "comment_success", videoData));
                                    }
                                }
                                targetSubComment = null;
                                targetComment = null;
                                isSubCommit = false;
                            } else {
                                removePreComment(feedSubComment, subComment);
                                if (videoData != null) {
                                    EventDispatcher.getInstance().dispatch(new CommentUserOptionLog(
                                            "main", "comment_fail", videoData));
                                }
                            }
                        }

                        @Override
                        public void onFailure(String code) {
                            sendMessage.setEnabled(true);
                            removePreComment(feedSubComment, subComment);
                            if (videoData != null) {
                                EventDispatcher.getInstance().dispatch(new CommentUserOptionLog(
                                        "main", "comment_fail", videoData));
                            }
                        }
                    }
            );
        }
    }

    /**
     * Takes back a local top-level comment or reply that the server did not take, with the one
     * the count gained.
     */
    private void removePreComment(FeedSubComment feedSubComment, FeedSubComment.SubComment subComment) {
        if (feedSubComment != null) {
            commentRvAdapter.getDataSet().remove(feedSubComment);
        }
        // The reply may sit in any item's list, so all items are scanned. reply_count is reset to
        // the list's size after the removal.
        for (FeedSubComment comment : commentRvAdapter.getDataSet()) {
            if (subComment != null && comment != null && comment.getReply_comments() != null
                    && comment.getReply_comments().remove(subComment)) {
                comment.setReply_count(comment.getReply_comments().size());
            }
        }
        // One is taken off even when neither object was found, matching the single increment made
        // when the item was inserted.
        totalCommentNum--;
        commentNum.setText(String.format("共%s条评论", StringUtil.formatCommentNum(totalCommentNum)));
        adapterWrapper.notifyDataSetChanged();
    }

    /**
     * Builds a top-level comment for the logged-in user with no comment id yet. Its time is in
     * epoch seconds, so 1234567 ms becomes 1234. It is inserted at index 0 of the adapter data.
     */
    private FeedSubComment preInsertComment(String content) {
        FeedSubComment subComment = new FeedSubComment();
        subComment.setDigg_num(0);
        subComment.setUid(Long.valueOf(UserInfoManager.getUserId(getContext())));
        subComment.setUdid(AppManger.getInstance().getM().getUdid_());
        subComment.setNick_name(UserInfoManager.getNickName(getContext()));
        subComment.setUser_icon(UserInfoManager.getUserIcon(getContext()));
        subComment.setContent(content);
        subComment.setAdd_time(System.currentTimeMillis() / 1000);
        subComment.setIs_favorite(false);
        subComment.setIs_original(UserInfoManager.getIsOriginal(getContext()));
        subComment.setUserRole(UserInfoManager.getUserRole(getContext()));
        commentRvAdapter.getDataSet().add(0, subComment);
        return subComment;
    }

    /**
     * Looks for targetComment's id among the loaded items. On a match, it adds the new reply at
     * the head of targetComment's own reply list and sets reply_count to the new size, so 3
     * replies become 4. It returns null when no loaded item has that id.
     */
    private FeedSubComment.SubComment preInsertSubComment(String contents) {
        FeedSubComment.SubComment subComment = null;
        for (FeedSubComment feedSubComment : commentRvAdapter.getDataSet()) {
            if (feedSubComment.getComment_id() == targetComment.getComment_id()) {
                List<FeedSubComment.SubComment> subCommentList = targetComment.getReply_comments();
                FeedSubComment.SubComment newSubComment = new FeedSubComment.SubComment();
                newSubComment.setDigg_num(0);
                newSubComment.setUid(Long.valueOf(UserInfoManager.getUserId(getContext())));
                newSubComment.setUdid(AppManger.getInstance().getM().getUdid_());
                newSubComment.setNick_name(UserInfoManager.getNickName(getContext()));
                newSubComment.setUser_icon(UserInfoManager.getUserIcon(getContext()));
                newSubComment.setContent(contents);
                newSubComment.setAdd_time(System.currentTimeMillis() / 1000);
                newSubComment.setIs_favorite(false);
                newSubComment.setReply_to(targetComment.getComment_id());
                newSubComment.setReply_to_nick_name(targetComment.getNick_name());
                newSubComment.setReply_to_user_icon(targetComment.getUser_icon());
                newSubComment.setReply_to_uid(targetComment.getUid());
                subCommentList.add(0, newSubComment);
                targetComment.setReply_count(subCommentList.size());
                subComment = newSubComment;
                break;
            }
        }
        return subComment;
    }

    /**
     * Nested reply to the first or second shown reply of feedSubComment, chosen by isClickFirst.
     * The request's top id is that reply's id and its commentId is the parent's id. The local
     * insert depends on the targets: with no targetSubComment, a top-level item is inserted; with
     * targetComment set, insertCommentData adds to its list; otherwise, preInsertSubReplyComment
     * adds a reply that answers the chosen one.
     */
    private void sendCommentMessage(FeedSubComment feedSubComment, String comment) {
        if (!NetworkUtils.isAvailable(getContext())) {
            Toaster.show("请检查网络设置～");
            sendMessage.setEnabled(true);
            return;
        }
        long topCommentId;
        long commentId;
        long uid;
        int type;
        FeedCommentAddReq req;
        FeedSubComment.SubComment subComment = null;
        FeedSubComment newComment = null;
        if (isClickFirst) {
            topCommentId = feedSubComment.getReply_comments().get(0).getComment_id();
            commentId = feedSubComment.getComment_id();
            uid = feedSubComment.getReply_comments().get(0).getUid();
            type = 1;
            req = new FeedCommentAddReq(vid, comment, topCommentId, uid, commentId, type);
        } else {
            topCommentId = feedSubComment.getReply_comments().get(1).getComment_id();
            commentId = feedSubComment.getComment_id();
            uid = feedSubComment.getReply_comments().get(1).getUid();
            type = 1;
            req = new FeedCommentAddReq(vid, comment, topCommentId, uid, commentId, type);
        }
        if (targetSubComment == null) {
            newComment = preInsertComment(comment);
        } else if (targetComment != null) {
            subComment = insertCommentData(targetComment, getPreCommentData(), comment);
        } else {
            if (isClickFirst) {
                subComment = preInsertSubReplyComment(0, comment, feedSubComment);
                if (subComment == null) {
                    Toaster.show("操作失败，请稍后重试～");
                    sendMessage.setEnabled(true);
                    return;
                }
            } else {
                subComment = preInsertSubReplyComment(1, comment, feedSubComment);
            }
        }
        if (feedSubComment == null || feedSubComment.getComment_id() == 0) {
            Toaster.show("操作失败，请稍后重试～");
            sendMessage.setEnabled(true);
            return;
        }
        sendMessage.setEnabled(true);
        hideSoftInput();
        emptyView.setVisibility(View.GONE);
        commentRvAdapter.notifyDataSetChanged();
        adapterWrapper.getILoadCallBack().onFailure();
        // insertSubCommentData already counted a reply to a nested reply.
        if (targetSubComment == null || targetComment != null) {
            totalCommentNum++;
        }
        commentNum.setText(String.format("共%s条评论", StringUtil.formatCommentNum(totalCommentNum)));
        commentRV.smoothScrollToPosition(0);
        sendReplyCommentMessageRequest(req, newComment, subComment);
    }

    /**
     * Wraps the chosen reply (position 0 or 1 of targetSubComment's list) in a temporary
     * FeedSubComment. insertSubCommentData then copies the reply's id, uid, nick name and icon as
     * the reply-to fields; with isSubCommentAdd false, the reply-to fields in the CommentData are
     * not read.
     */
    private FeedSubComment.SubComment preInsertSubReplyComment(int pos, String comment, FeedSubComment feedSubComment) {
        FeedSubComment insertFeedSubComment = new FeedSubComment();
        FeedSubComment.SubComment chosenReply = targetSubComment.getReply_comments().get(pos);
        insertFeedSubComment.setComment_id(chosenReply.getComment_id());
        insertFeedSubComment.setReply_count(targetSubComment.getReply_comments().size());
        insertFeedSubComment.setUser_icon(chosenReply.getUser_icon());
        insertFeedSubComment.setUid(chosenReply.getUid());
        insertFeedSubComment.setNick_name(chosenReply.getNick_name());
        insertFeedSubComment.setReply_comments(targetSubComment.getReply_comments());
        return insertSubCommentData(insertFeedSubComment, getPreReplyCommentData(feedSubComment), comment, false);
    }

    /**
     * Works like sendCommentMessageRequest, except that every successful reply posts
     * CommentNumEvent(false). Whether targetSubComment is still set decides whether the top-level
     * item or the reply receives the server id.
     */
    private void sendReplyCommentMessageRequest(FeedCommentAddReq req, FeedSubComment feedSubComment, FeedSubComment.SubComment subComment) {
        if (commentPresenter != null) {
            commentPresenter.addComment(req, new CommentPresenterImpl.ICommentAddRequestLisenter() {
                @Override
                public void onSuccess(RealRsp<CommentData> commentQueryRsp) {
                    CommentData data = commentQueryRsp.data;
                    if (data != null) {
                        EventBus.getDefault().post(new CommentNumEvent(false));
                        if (targetSubComment == null) {
                            if (feedSubComment != null) {
                                feedSubComment.setComment_id(data.getCommentId());
                            }
                        } else {
                            if (subComment != null) {
                                subComment.setComment_id(data.getCommentId());
                            }
                        }
                        targetSubComment = null;
                        targetComment = null;
                        isSubCommit = false;
                        if (videoData != null) {
                            EventDispatcher.getInstance().dispatch(new CommentUserOptionLog(
                                    "main", "comment_success", videoData));
                        }
                    } else {
                        removePreComment(feedSubComment, subComment);
                        if (videoData != null) {
                            EventDispatcher.getInstance().dispatch(new CommentUserOptionLog(
                                    "main", "comment_fail", videoData));
                        }
                    }
                }

                @Override
                public void onFailure(String code) {
                    sendMessage.setEnabled(true);
                    removePreComment(feedSubComment, subComment);
                    if (videoData != null) {
                        EventDispatcher.getInstance().dispatch(new CommentUserOptionLog(
                                "main", "comment_fail", videoData));
                    }
                }
            });
        }
    }

    /**
     * Metadata for a local insert: the current time in epoch seconds, the device udid and the
     * user's original flag. No comment id is set here.
     */
    private CommentData getPreCommentData() {
        CommentData data = new CommentData();
        data.setAddTime(System.currentTimeMillis() / 1000);
        data.setUdid(AppManger.getInstance().getM().getUdid_());
        data.setIs_original(UserInfoManager.getIsOriginal(AppManger.getInstance().getApp()));
        return data;
    }

    /**
     * Adds the given comment's id, nick name, icon and uid as the reply-to target.
     */
    private CommentData getPreReplyCommentData(FeedSubComment feedSubComment) {
        CommentData data = getPreCommentData();
        data.setReply_to(feedSubComment.getComment_id());
        data.setReply_to_nick_name(feedSubComment.getNick_name());
        data.setReply_to_user_icon(feedSubComment.getUser_icon());
        data.setReply_to_uid(feedSubComment.getUid());
        return data;
    }

    /**
     * An intent_from of 0 posts MainOnResumeEvent carrying isFromCreate, which is then cleared, so
     * only the first post reports that it came from creation. A value of 1 posts
     * MyVideoOnResumeEvent with uniqueId, and any other value posts nothing.
     */
    private void sendResumeEvent() {
        switch (intentFromAty) {
            case 0:
                EventBus.getDefault().post(new MainOnResumeEvent(isFromCreate));
                isFromCreate = false;
                break;
            case 1:
                EventBus.getDefault().post(new MyVideoOnResumeEvent(uniqueId));
                break;
            default:
                break;
        }
    }

    /**
     * Matches targetData by id among the loaded items and adds the reply at the head of the
     * matching item's list. reply_count on targetData is set to its list size plus one before the
     * add, so 2 becomes 3. It returns null if no loaded item matches.
     */
    private FeedSubComment.SubComment insertCommentData(FeedSubComment targetData, CommentData commentData, String comment) {
        FeedSubComment.SubComment subComment = null;
        for (FeedSubComment feedSubComment : commentRvAdapter.getDataSet()) {
            if (feedSubComment.getComment_id() == targetData.getComment_id()) {
                List<FeedSubComment.SubComment> subCommentList = feedSubComment.getReply_comments();
                FeedSubComment.SubComment newSubComment = new FeedSubComment.SubComment();
                newSubComment.setDigg_num(0);
                newSubComment.setUid(Long.valueOf(UserInfoManager.getUserId(getContext())));
                newSubComment.setUdid(commentData.getUdid());
                newSubComment.setNick_name(UserInfoManager.getNickName(getContext()));
                newSubComment.setComment_id(commentData.getCommentId());
                newSubComment.setUser_icon(UserInfoManager.getUserIcon(getContext()));
                newSubComment.setContent(comment);
                newSubComment.setAdd_time(commentData.getAddTime());
                newSubComment.setIs_favorite(false);
                newSubComment.setIs_original(commentData.getIs_original());
                targetData.setReply_count((targetData.getReply_comments().size()) + 1);
                subCommentList.add(0, newSubComment);
                subComment = newSubComment;
                break;
            }
        }
        return subComment;
    }

    /**
     * Always adds to targetSubComment's list, whatever targetData is. The reply-to fields come
     * from targetData when isSubCommentAdd is false, and from commentData when it is true. Unlike
     * the other inserts, this one raises totalCommentNum and redraws the label itself.
     */
    private FeedSubComment.SubComment insertSubCommentData(FeedSubComment targetData, CommentData commentData, String comment, boolean isSubCommentAdd) {
        List<FeedSubComment.SubComment> subCommentList = targetSubComment.getReply_comments();
        FeedSubComment.SubComment subComment = new FeedSubComment.SubComment();
        subComment.setDigg_num(0);
        subComment.setUid(Long.valueOf(UserInfoManager.getUserId(getContext())));
        subComment.setUdid(commentData.getUdid());
        subComment.setNick_name(UserInfoManager.getNickName(getContext()));
        subComment.setComment_id(commentData.getCommentId());
        subComment.setUser_icon(UserInfoManager.getUserIcon(getContext()));
        subComment.setContent(comment);
        subComment.setAdd_time(commentData.getAddTime());
        subComment.setIs_favorite(false);
        subComment.setIs_original(commentData.getIs_original());
        if (!isSubCommentAdd) {
            subComment.setReply_to(targetData.getComment_id());
            subComment.setReply_to_nick_name(targetData.getNick_name());
            subComment.setReply_to_user_icon(targetData.getUser_icon());
            subComment.setReply_to_uid(targetData.getUid());
        } else {
            subComment.setReply_to(commentData.getReply_to());
            subComment.setReply_to_nick_name(commentData.getReply_to_nick_name());
            subComment.setReply_to_user_icon(commentData.getReply_to_user_icon());
            subComment.setReply_to_uid(commentData.getReply_to_uid());
        }
        // The count is set to the list size plus one before the add, so it equals the new size: 4
        // replies give 5.
        targetSubComment.setReply_count((subCommentList.size()) + 1);
        subCommentList.add(0, subComment);
        totalCommentNum++;
        commentNum.setText(String.format("共%s条评论", StringUtil.formatCommentNum(totalCommentNum)));
        return subComment;
    }

    /**
     * Asks to set the favorite flag to the opposite of its current value. Both callbacks are
     * empty, so the item in the list is not changed here.
     */
    private void sendLikeRequest(FeedSubComment feedSubComment, int pos) {
        FeedFavoriteCommentReq req = new FeedFavoriteCommentReq(feedSubComment.getComment_id(), !feedSubComment.isIs_favorite());
        if (commentPresenter != null) {
            commentPresenter.likeComment(req, new CommentPresenterImpl.ICommentLikeRequestLisenter() {
                @Override
                public void onSuccess(RealRsp<FeedFavoriteCommentRsp> commentQueryRsp) {

                }

                @Override
                public void onFailure(String code) {

                }
            });
        }
    }

    /**
     * The hidden height is the root view's height minus the visible frame's bottom, and more than
     * 100 px counts as the keyboard being shown. For example, 1920 − 1100 = 820 means shown, and
     * 1920 − 1920 = 0 means hidden. On a change from shown to hidden, the input is cleared, the
     * hint reset and root hidden.
     */
    protected void controlKeyboardLayout(final View root, final View scrollToView) {
        rootContent.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // 应用可以显示的区域
                        Rect r = new Rect();
                        root.getWindowVisibleDisplayFrame(r);
                        //若不可视区域高度大于100，则键盘显示
                        if (Math.abs(root.getRootView().getHeight() - r.bottom) > 100) {
                            isShowSoft = true;
                        } else {
                            // 键盘隐藏
                            root.scrollTo(0, 0);
                            if (isShowSoft) {
                                mCommentEditText.setCursorVisible(false);
                                mCommentEditText.setText("");
                                mCommentEditText.setHint("说点什么吧...");
                                root.setVisibility(View.GONE);
                                isShowSoft = false;
                            }
                        }
                    }
                });
    }


    @Override
    public void copy(int pos) {
        ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // pos comes from the long-pressed row and is read directly from the data set.
        String copy = commentRvAdapter.getDataSet().get(pos).getContent();
        clipboardManager.setText(copy);
        Toaster.show("复制成功");
    }

    /**
     * Logs with the comment id, then fetches the report categories with ReportCateGoryReq(1). The
     * report page opens only when categories came back and pos is still inside the list.
     */
    @Override
    public void report(final int pos) {
        long topCommentId = commentRvAdapter.getDataSet().get(pos).getComment_id();

        if (null != videoData) {
            EventDispatcher.getInstance().dispatch(new CommentReportLog("comment", videoData, topCommentId));
        }

        if (commentPresenter != null) {
            commentPresenter.reportComment(new ReportCateGoryReq(1),
                    new CommentPresenterImpl.ICommentReportRequestLisenter() {

                        @Override
                        public void onSuccess(RealRsp<ReportItemData[]> commentQueryRsp) {

                            ReportItemData[] data = commentQueryRsp.data;
                            if (data == null) {
                                return;
                            }
                            List<ReportItemData> list = new ArrayList<>(Arrays.asList(data));

                            if (list.size() > 0 && null != commentRvAdapter.getDataSet() && commentRvAdapter.getDataSet().size() > pos) {
                                AppManger.getInstance().getN().gotoReport(list, commentRvAdapter.getDataSet().get(pos).getComment_id(), 1, getContext());
                            }

                        }

                        @Override
                        public void onFailure(String code) {
                        }
                    }
            );
        }
    }

    /**
     * Sends the item's id as a one-element array. Success counts only with code "A0000". The count
     * then drops by the item plus its loaded replies, so 3 loaded replies mean 4. The same amount
     * goes out in CommentNumEvent, and the row is removed if pos is still valid.
     */
    @Override
    public void delete(final int pos) {
        if (commentRvAdapter == null || pos >= commentRvAdapter.getDataSet().size()) {
            return;
        }
        // Captured before the request, so the count uses the replies that were loaded when the
        // delete began.
        final List<FeedSubComment.SubComment> subCommentList = commentRvAdapter.getDataSet().get(pos).getReply_comments();
        Long[] deleteId = new Long[1];
        long id = commentRvAdapter.getDataSet().get(pos).getComment_id();
        deleteId[0] = id;

        final FeedCommentDeleteReq feedCommentDeleteReq = new FeedCommentDeleteReq(deleteId);
        if (commentPresenter != null) {
            commentPresenter.deleteComment(feedCommentDeleteReq, new CommentPresenterImpl.ICommentDeleteRequestLisenter() {
                @Override
                public void onSuccess(RealRsp<Object> commentQueryRsp) {
                    if ("A0000".equals(commentQueryRsp.code)) {
                        Toaster.show(ClientConfig.getCommentDeleteSucc(getContext()));
                        if (subCommentList != null) {
                            totalCommentNum -= (1 + subCommentList.size());
                        } else {
                            totalCommentNum--;
                        }
                        commentNum.setText(String.format("共%s条评论", StringUtil.formatCommentNum(totalCommentNum)));
                        // The empty state is driven by the count, not by the list's size.
                        if (totalCommentNum <= 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                        if (commentRvAdapter.getDataSet().size() > 0 && pos < commentRvAdapter.getDataSet().size()) {
                            commentRvAdapter.getDataSet().remove(pos);
                        } else {
                            return;
                        }
                        commentRvAdapter.notifyDataSetChanged();
                        adapterWrapper.getILoadCallBack().onFailure();
                        EventBus.getDefault().post(new CommentNumEvent(true, deleteId[0],
                                subCommentList != null ? 1 + subCommentList.size() : 1));
                        if (null != videoData && null != deleteId && deleteId.length > 0) {
                            EventDispatcher.getInstance().dispatch(new CommentDeleteLog(videoData, deleteId[0]));
                        }
                    } else {
                        Toaster.show(ClientConfig.getCommentDeleteFail(getContext()));
                    }
                }

                @Override
                public void onFailure(String code) {
                    // The failure toast shows only for code "0"; other codes fail without a
                    // message.
                    if ("0".equals(code)) {
                        Toaster.show(ClientConfig.getCommentDeleteFail(getContext()));
                    }
                }
            });
        }
    }


    /**
     * Works like tapping a comment's content, but targetSubComment is not cleared here.
     */
    @Override
    public void reply(int pos) {
        if (commentRvAdapter.getDataSet().size() <= pos) return;
        isSubCommit = false;
        targetComment = commentRvAdapter.getDataSet().get(pos);
        if (targetComment != null) {
            mCommentEditText.setHint("回复 " + targetComment.getNick_name());
            showSoftInput();
        }
    }

    /**
     * LIKE events come from the reply page and are matched by id to a loaded top-level item.
     * SUBCOMMENT events add the page's new reply to targetSubComment, the item that onClickMore
     * opened the page for.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SubmitCommentEvent event) {
        if (event.type == SubmitCommentEvent.Type.LIKE) {//点赞
            FeedSubComment feedSubComment = findComment(event.comment);
            if (feedSubComment != null) {
                if (null != videoData) {
                    EventDispatcher.getInstance().dispatch(new CommentLikeOptionLog("second",
                            !feedSubComment.isIs_favorite(), "like_comment", videoData));
                }
                sendLikeRequest(feedSubComment, event.pos);
            }
        } else if (event.type == SubmitCommentEvent.Type.SUBCOMMENT) {//楼中楼添加回复
            emptyView.setVisibility(View.GONE);
            insertSubCommentData(targetSubComment, event.commentData, event.commentData.getContent(), true);
            commentRvAdapter.notifyDataSetChanged();
            adapterWrapper.getILoadCallBack().onFailure();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CommentAcFinishEvent event) {
        closePage();
    }


    /**
     * A main-comment deletion drops the matching row and leaves totalCommentNum as it is. A
     * sub-comment deletion removes the reply from the matching item's loaded list and resyncs its
     * reply_count. It then lowers the count by one and posts CommentNumEvent with 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeleteCommentEvent event) {
        if (event.isMainComment) {//删除的主评论
            for (int i = 0; i < commentRvAdapter.getDataSet().size(); i++) {
                if (commentRvAdapter.getDataSet().get(i).getComment_id() == event.mainCommentId) {
                    commentRvAdapter.getDataSet().remove(i);
                    commentRvAdapter.notifyDataSetChanged();
                    adapterWrapper.getILoadCallBack().onFailure();
                    break;
                }
            }
        } else {
            for (int i = 0; i < commentRvAdapter.getDataSet().size(); i++) {
                if (commentRvAdapter.getDataSet().get(i).getComment_id() == event.mainCommentId) {
                    List<FeedSubComment.SubComment> listSub = commentRvAdapter.getDataSet().get(i).getReply_comments();
                    if (listSub != null && listSub.size() > 0) {
                        for (int j = 0; j < listSub.size(); j++) {
                            if (listSub.get(j).getComment_id() == event.subCommentId) {
                                listSub.remove(j);
                                commentRvAdapter.getDataSet().get(i).setReply_count(listSub.size());
                                break;
                            }
                        }
                        break;
                    }
                }
            }
            commentRvAdapter.notifyDataSetChanged();
            adapterWrapper.getILoadCallBack().onFailure();
            totalCommentNum--;
            EventBus.getDefault().post(new CommentNumEvent(true, event.mainCommentId, 1));
            commentNum.setText(String.format("共%s条评论", StringUtil.formatCommentNum(totalCommentNum)));
        }
    }

    /**
     * Linear search by comment id over the loaded top-level items; returns null when none matches.
     */
    private FeedSubComment findComment(FeedReplyComment replyComment) {
        FeedSubComment feedSubComment = null;
        for (FeedSubComment subComment : commentRvAdapter.getDataSet()) {
            if (subComment.getComment_id() == replyComment.getComment_id()) {
                feedSubComment = subComment;
                break;
            }
        }
        return feedSubComment;
    }

    /**
     * Unregisters from EventBus, logs the close and empties the lists. Setting commentList to null
     * makes any late page response return early.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        if (videoData != null) {
            EventDispatcher.getInstance().dispatch(new CommentCloseLog("main", videoData));
        }
        if (commentList != null) {
            commentList.clear();
            commentList = null;
        }
        if (commentDatas != null) {
            commentDatas.clear();
            commentDatas = null;
        }
        if (commentRvAdapter != null) {
            if (commentRvAdapter.getDataSet() != null) {
                commentRvAdapter.getDataSet().clear();
            }
            commentRvAdapter.release();
        }
    }

    /**
     * dismissAllowingStateLoss does not throw when the state has already been saved, so event
     * handlers can call this at any time.
     */
    public void closePage() {
        dismissAllowingStateLoss();
    }
}
