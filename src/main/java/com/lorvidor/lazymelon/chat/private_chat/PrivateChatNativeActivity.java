/*
 * Runs a one-to-one chat screen with another user. It reads the target uid from the launching
 * intent, asks the presenter for that user's profile and message history, and shows messages in a
 * hosted list fragment. Typed text, emoji and voice sends first pass login and bind-phone gates,
 * and the login callbacks replay a text or voice send from the msg, duration and filePath fields
 * saved just before the gate. The presenter calls back through the view methods (flushUser,
 * appendMsg, updateMsg, setBanned, loadFinish) to fill the title, the list and the banned flag.
 * The oldest send time seen drives paging of older history, and a row of server-supplied greetings
 * can send a text in one tap.
 */
package com.lorvidor.lazymelon.chat.private_chat;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.chat.pojo.HelloHintReq;
import com.lorvidor.lazymelon.chatgroup.MessageResourceInfo;
import com.lorvidor.lazymelon.chatgroup.define.ChatListCallback;
import com.lorvidor.lazymelon.chatgroup.define.ChatListConfig;
import com.lorvidor.lazymelon.chatgroup.fragment.ChatListCellFragment;
import com.lorvidor.lazymelon.chatgroup.fragment.ChatProxyProvider;
import com.lorvidor.lazymelon.chatgroup.model.ChatMessage;
import com.lorvidor.lazymelon.chatgroup.model.ChatProxy;
import com.lorvidor.lazymelon.chatgroup.model.chat_msg.ChatContent;
import com.lorvidor.lazymelon.chatgroup.model.chat_msg.ChatGroupMsg;
import com.lorvidor.lazymelon.chatgroup.model.chat_msg.ChatObj;
import com.lorvidor.lazymelon.chatgroup.model.chat_msg.GifMsg;
import com.lorvidor.lazymelon.chatgroup.model.chat_msg.ImageMsg;
import com.lorvidor.lazymelon.chatgroup.model.chat_msg.TextMsg;
import com.lorvidor.lazymelon.chatgroup.model.chat_msg.TipsMsg;
import com.lorvidor.lazymelon.commonlib.AuthorLayout;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.AppContextHolder;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.player.AudioPlayer;
import com.lorvidor.lazymelon.uikit.app.BaseMVPActivity;
import com.lorvidor.lazymelon.uikit.dialog.AlertDialogHelper;
import com.lorvidor.lazymelon.uikit.dialog.DialogFragment;
import com.lorvidor.lazymelon.uikit.dialog.DialogHelper;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.JsonUtils;
import com.lorvidor.lazymelon.utilView.BannedChatDialog;
import com.lorvidor.lazymelon.utilView.PrivateChatTitleView;
import com.lorvidor.lazymelon.view.ChatImageUploader;
import com.zalretor.android.foundation.speedy.okhttp.BaseRsp;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.android.lib.audio.AudioInterface;
import com.zalretor.android.lib.core.base.param.feed.AuthorInfoRsp;
import com.zalretor.audiorecord.MediaControl;
import com.zalretor.emoji.ChatInputView;
import com.zalretor.emoji.EmptyChatInputCallback;
import com.zalretor.emoji.callback.AppClickListener;
import com.zalretor.emoji.data.AppBean;
import com.zalretor.emoji.data.EmojiEntity;
import com.zalretor.login.LoginManager;
import com.zalretor.login.LoginManager2;
import com.zalretor.login.base.LoginKey;
import com.zalretor.login.listener.LoginBindListener;
import com.zalretor.login.listener.LoginListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Serves three roles at once: the presenter's view, the chat proxy provider for the list fragment
 * (getProxy hands it the presenter), and the audio interface.
 */
public class PrivateChatNativeActivity extends BaseMVPActivity<PrivateChatNativePresenter> implements
        PrivateViewImp, ChatProxyProvider, AudioInterface {
    private PrivateChatTitleView titleView;
    private ChatInputView chatInputView;
    private ChatListCellFragment chatListCellFragment;
    private String userId;
    /**
     * Oldest nonzero send time seen across appended messages, kept by refreshFetchTime and passed
     * to fetchHistory on load more; 0 means no time has been seen yet.
     */
    private long fetchHistoryTimeStamp;
    /**
     * Null until flushUser runs; while it is null, buildToUser returns null instead of a
     * recipient.
     */
    private AuthorInfoRsp authorInfoRsp;

    /**
     * Created lazily on the first banned attempt and then reused, so repeated attempts do not
     * stack dialogs.
     */
    private BannedChatDialog dialog;

    /**
     * Passed to every ChatImageUploader and to onWishAudioRecordFinish, so photo and voice uploads
     * share the same source tag.
     */
    private final String source = "chat";
    /**
     * Only the value 1 counts as banned in checkBanned; any other value set through setBanned lets
     * sends through.
     */
    private int isBanned = 0;

    /**
     * Login callback for typed text. On success it re-runs the content check on the msg field,
     * which the input listener's sendMsg stored before opening login or bind-phone, unless a phone
     * bind is still required.
     */
    LoginKey textWrapper = new LoginKey() {
        @Override
        public void onLoginSuccess() {
            if (LoginManager.getInstance().isBindPhoneRequired()) {
                Toaster.show(getResources().getString(R.string.login_not_bind));
            } else {
                mPresenter.checkContent(msg);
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
     * Login callback for voice. On success it re-enters onWishAudioRecordFinish with the stored
     * duration and filePath; that method checks login, binding and the ban again before uploading.
     */
    LoginKey audioWrapper = new LoginKey() {
        @Override
        public void onLoginSuccess() {
            if (LoginManager.getInstance().isBindPhoneRequired()) {
                Toaster.show(getResources().getString(R.string.login_not_bind));
            } else {
                onWishAudioRecordFinish(duration, filePath, source);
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
     * Order matters here: initView creates the list fragment and views that later steps use,
     * loadData sets userId, and initHelloHint builds its request from that userId, so it must come
     * after loadData.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_chat_native_layout);
        setStatusBarTransparent(true);
        initView();
        loadData();
        initHelloHint();
        // The start of the visible period, used by sendQuitTime; onResume sets it again.
        enterTime = System.currentTimeMillis();

    }

    private int enterFrom;

    /**
     * Expects a "data" extra holding a JSON object with a string t_uid, for example {"t_uid":"42"}
     * gives userId "42"; invalid JSON or a missing t_uid closes the screen before any presenter
     * call.
     */
    private void loadData() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        String data = intent.getStringExtra("data");
        // -1 is the default when no "type" extra was sent; in that case the page-show event is
        // skipped, and getEnterSource and the quit event carry -1.
        enterFrom = intent.getIntExtra("type", -1);
        try {
            JSONObject object = new JSONObject(data);
            userId = object.getString("t_uid");
        } catch (JSONException e1) {
            e1.printStackTrace();
            finish();
            return;
        }
        if (enterFrom != -1) {
            Map<String, Object> map = new HashMap<>();
            map.put("source_type", enterFrom);
            map.put("to_uid", userId);
            LogReporter.getInstance().reportEvent("message_page_show", "", map);
        }
        mPresenter.loadUser(userId);
        // The first history request passes 0 as the time stamp, the same value refreshFetchTime
        // treats as "unset".
        mPresenter.fetchHistory(userId, 0, 0, 0);
    }

    /**
     * Clears the input box before sending. The message starts with status 100 and goes to the
     * recipient from buildToUser; style is passed to the presenter unchanged, for example "hint"
     * from the greeting row.
     */
    @Override
    public void sendTextMsg(String text, String style) {
        chatInputView.clearInput();
        mPresenter.sendMsg(
                new TextMsg().build(
                        ChatContent.obtain()
                                   .setBody(text)
                                   .setStatus(100),
                        buildToUser()),
                style
        );
    }

    /**
     * Both button handlers are empty, so the alert only tells the user that the message was
     * refused.
     */
    @Override
    public void showDangerMsgDialog() {
        DialogHelper.createConfirmAlert("请注意您的言论", "您发送的消息里包含敏感信息,不能发送", "知道了")
                    .show(new AlertDialogHelper.AlertListener() {
                        @Override
                        public void onCancelClick(View view, DialogFragment dialogFragment) {

                        }

                        @Override
                        public void onConfirmClick(View view, DialogFragment dialogFragment) {

                        }
                    })
                    .showDialog(getSupportFragmentManager());
    }

    @Override
    public int getEnterSource() {
        return enterFrom;
    }

    /**
     * The greeting row starts hidden and only becomes visible once showHelloHint has at least one
     * hint.
     */
    private void initView() {
        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.hsv_hello_hint);
        mHorizontalScrollView.setVisibility(View.GONE);
        mHelloHint = (LinearLayout) findViewById(R.id.ll_hello_hint);

        chatInputView = (ChatInputView) findViewById(R.id.vw_chat);
        // Returns true, so the input view ignores the tap, only when the greeting row is visible
        // and the tap's Y lies within its window bounds. For example, a row at top 800 with height
        // 120 swallows taps with eventY from 800 to 920; X is not compared.
        chatInputView.setIShouldIgnoreClick(new ChatInputView.ClickInterceptor() {
            @Override
            public boolean shouldIgnoreClick(float eventY) {
                if (mHorizontalScrollView.getVisibility() != View.VISIBLE) {
                    return false;
                }

                int[] location = new int[]{0, 0};
                mHorizontalScrollView.getLocationInWindow(location);

                int left = location[0];
                int top = location[1];
                int bottom = top + mHorizontalScrollView.getHeight();
                int rigth = left + mHorizontalScrollView.getWidth();
                return !(eventY < top || eventY > bottom);
            }
        });
        // Made clickable so touches on the recording indicator are handled by it and not by the
        // views beneath while a recording is in progress.
        View mAudioRecordIndicator =  findViewById(R.id.base_audio_record_indicator_layout);
        mAudioRecordIndicator.setClickable(true);
        chatInputView.startVoiceRecord(mAudioRecordIndicator);
        chatInputView.setInputListener(new EmptyChatInputCallback() {

            @Override
            public void mayRecover() {
            }

            @Override
            public void mayCancel() {
            }

            // Stores the text in the msg field before any gate, so textWrapper can resend it after
            // login or binding completes; a logged-in, bound user goes straight to the content
            // check.
            @Override
            public void sendMsg(String msg) {
                PrivateChatNativeActivity.this.msg = msg;
                if (!UserInfoManager.isLogin(AppManger.getInstance().getApp())) {
                    LoginManager2.getInstance()
                                 .setSource(EMConstant.LoginPageSource.chat.toString())
                                 .loginWithDialog(PrivateChatNativeActivity.this, textWrapper)
                                 .setTitle("登录后才可聊天")
                                 .show();
                } else {
                    if (LoginManager.getInstance().isBindPhoneRequired()) {
                        LoginManager.getInstance()
                                    .setCallback(textWrapper)
                                    .startBindPhone(PrivateChatNativeActivity.this);
                        return;
                    }
                    mPresenter.checkContent(msg);
                }

            }

            // Reports the add-button click and scrolls the list to the bottom so the newest
            // messages stay in view above the opened panel.
            @Override
            public void clickAddBtn() {
                Map<String, Object> map = new HashMap<>();
                map.put("to_uid", userId);
                LogReporter.getInstance().reportEvent("message_add_clk", "", map);
                if (chatListCellFragment != null) {
                    chatListCellFragment.scrollBottom();
                }
            }

            @Override
            public void clickEmojiBtn() {
            }

            @Override
            public void clickEmoji(int appListSize, EmojiEntity bean, boolean isDeleted) {
                // The listeners here are null, so a completed login or bind does not resume the
                // emoji. Both the login and bind-phone branches return before sending.
                if (!UserInfoManager.isLogin(AppManger.getInstance().getApp())) {
                    LoginManager2.getInstance()
                                 .setSource(EMConstant.LoginPageSource.chat.toString())
                                 .loginWithDialog((FragmentActivity) PrivateChatNativeActivity.this,
                                         (LoginListener) null)
                                 .setTitle("登录后才可发送表情")
                                 .show();
                    return;
                } else {
                    if (LoginManager.getInstance().isBindPhoneRequired()) {
                        LoginManager.getInstance()
                                    .setCallback((LoginBindListener) null)
                                    .startBindPhone(PrivateChatNativeActivity.this);
                        return;
                    }
                }
                LogReporter.getInstance().reportEvent("message_sent", "emoji", new HashMap<>());
                PrivateChatNativeActivity.this.sendGifMsg(appListSize, bean, isDeleted);
            }

            // Any exception from inactive is printed and swallowed, so it does not stop recording
            // from starting.
            @Override
            public void recordStart() {
                try {
                    chatListCellFragment.inactive();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            // Uses the same gated path as audioWrapper, so a recording made while logged out is
            // kept and uploaded after login.
            @Override
            public void recordFinish(int during, String filePath) {
                onWishAudioRecordFinish(during, filePath, source);
            }

            @Override
            public void recordCancel(boolean less) {
            }

            @Override
            public void recordError(int error) {
            }

            @Override
            public void onInputChange(String trim) {
                if (chatListCellFragment != null) {
                    chatListCellFragment.scrollBottom();
                }
            }

            // Scrolls only when a positive bottom is reported; zero or negative values leave the
            // list where it is.
            @Override
            public void OnSoftPop(int bottom) {
                if (bottom > 0) {
                    if (chatListCellFragment != null) {
                        chatListCellFragment.scrollBottom();
                    }
                }

            }
        });
        titleView = (PrivateChatTitleView) findViewById(R.id.vw_title);
        titleView.setListener(new PrivateChatTitleView.ChatTitleListener() {
            @Override
            public void back() {
                finish();
            }

            // Opens the manage/report screen for the chat partner, passing the uid under the same
            // "t_uid" key that loadData reads.
            @Override
            public void more() {
                Intent intent = new Intent(PrivateChatNativeActivity.this, ManageReportActivity.class);
                intent.putExtra("t_uid", userId);
                startActivity(intent);
            }

            @Override
            public void clickUser() {
                showUserDialog(userId);
            }
        });
        // The fragment is set up before the app list, so the list exists for the scrollBottom
        // calls the input callbacks may make.
        applyListFragment();
        ArrayList<AppBean> list = new ArrayList<>();
        // Gallery and camera entries are added only when the client config allows multimedia;
        // otherwise the list stays empty and the panel is hidden by the size check below.
        if (ClientConfig.isChatMultimediaVisible(this)) {
            list.add(new AppBean(R.drawable.icon_more_feature_picture, "相册", new AppClickListener() {
                @Override
                public void click(AppBean data) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("to_uid", userId);
                    LogReporter.getInstance().reportEvent("message_photo_clk", "", map);
                    new ChatImageUploader(PrivateChatNativeActivity.this, source).pickFromGallery
                            (createPhotoPickListener());
                }
            }));
            list.add(new AppBean(R.drawable.icon_more_feature_shoot, "拍摄", new AppClickListener() {
                @Override
                public void click(AppBean data) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("to_uid", userId);
                    LogReporter.getInstance().reportEvent("message_camera_clk", "", map);
                    new ChatImageUploader(PrivateChatNativeActivity.this, source).pickFromCamera(createPhotoPickListener());
                }
            }));
        }
        chatInputView.setMultiMediaVisible(list.size() > 0);
        chatInputView.setAppList(list);
    }

    /**
     * Stores the recording first so audioWrapper can replay this call after login. The login and
     * bind-phone branches return early; a banned user gets the banned dialog and no upload.
     */
    public void onWishAudioRecordFinish(int during, String filePath, String source) {
        this.duration = during;
        this.filePath = filePath;
        if (!UserInfoManager.isLogin(MainApplication.getInstance())) {
            LoginManager2.getInstance()
                         .setSource(EMConstant.LoginPageSource.chat.toString())
                         .loginWithDialog(this, audioWrapper)
                         .setTitle("登录后才可聊天")
                         .show();
            return;
        } else {
            if (LoginManager.getInstance().isBindPhoneRequired()) {
                LoginManager.getInstance()
                            .setCallback(audioWrapper)
                            .startBindPhone(this);
                return;
            }
        }
        // The ban is checked only after login and binding pass, so a logged-out banned user sees
        // the login dialog first.
        if (checkBanned()) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        LogReporter.getInstance().reportEvent("message_sent", "audio", map);
        mPresenter.updateAudio(new File(filePath), during);
    }

    /**
     * Each call returns a new callback with its own imageMsg and filePath, so the state of one
     * picked photo is not shared with another pick.
     */
    @Override
    public ChatImageUploader.UploadCallback createPhotoPickListener() {
        return new ChatImageUploader.UploadCallback() {
            private ImageMsg imageMsg;
            private String filePath;

            @Override
            public boolean startUpload(String filePath, int width, int heigth) {
                // The photo event is reported before the size check, so rejected pictures are
                // counted too.
                LogReporter.getInstance().reportEvent("message_sent", "photo", new HashMap<>());

                // Until the server answers, every URL points at the local file, so the appended
                // message can show the picture right away.
                MessageResourceInfo resourceInfo = new MessageResourceInfo();
                resourceInfo.setOrigin_url(filePath);
                resourceInfo.setClearness_url(filePath);
                resourceInfo.setThumbnail_url(filePath);
                resourceInfo.setLocal_thumb(filePath);
                // A width or height of zero or less, for example 0 x 480, shows the
                // unsupported-content toast and returns false, and nothing is appended.
                if (width <= 0 || heigth <= 0) {
                    Toaster.show(PrivateChatNativeActivity.this, getString(R.string.no_support_content));
                    return false;
                }
                resourceInfo.setWidth(width);
                resourceInfo.setHeight(heigth);
                this.filePath = filePath;
                // Round-trips the resource info through JSON to turn it into the HashMap form that
                // ChatContent extra takes.
                String extra = JsonUtils.toJson(resourceInfo);
                imageMsg = new ImageMsg().build(
                        ChatContent.obtain()
                                   .setStatus(100)
                                   .setExtra(JsonUtils.fromJson(extra, HashMap.class)),
                        buildToUser());

                ChatMessage message = imageMsg.parseMsg();
                chatListCellFragment.append(message, true);
                return true;
            }

            // When the upload returns a resource string, the extra is replaced by the server's
            // resource info with local_thumb kept on the local path; an empty resource leaves the
            // local-only extra. Either way the message is then sent.
            @Override
            public void onResponse(Call<ResponseBody> response, String resource) {
                if (!TextUtils.isEmpty(resource)) {
                    MessageResourceInfo resourceInfo = JsonUtils.fromJson(resource, MessageResourceInfo.class);
                    resourceInfo.setLocal_thumb(filePath);
                    String extra = JsonUtils.toJson(resourceInfo);
                    imageMsg.getContent().setExtra(JsonUtils.fromJson(extra, HashMap.class));
                }

                mPresenter.sendMsg(imageMsg, false, "", new PrivateChatNativePresenter.MsgCallBack() {
                    @Override
                    public void msgRecv() {
                        if (imageMsg != null && imageMsg.getContent() != null && imageMsg.getContent()
                                                                                         .getExtra() != null) {
                            // Puts local_thumb back into the extra when the presenter signals
                            // receipt, guarded against a missing content or extra.
                            imageMsg.getContent().getExtra().put("local_thumb", filePath);
                        }
                    }
                });
            }

            // Marks the message with status 101 and refreshes its row in place; with no fragment
            // the failure is ignored.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (chatListCellFragment == null) {
                    return;
                }
                imageMsg.getContent().setStatus(101);
                chatListCellFragment.update(imageMsg.parseMsg());
            }

            @Override
            public void onProgress(long progress, long total, boolean done) {
            }
        };
    }

    @Override
    public void showToast(String text) {
        Toaster.show(this, text);
    }

    /**
     * Hands the ids to the list first, then adds a recall tip built as a message from the user
     * themself.
     */
    @Override
    public void recallMsgs(List<String> msgIds) {
        if (chatListCellFragment != null) {
            chatListCellFragment.recallMsgs(msgIds);
        }
        appendMsg(new TipsMsg().build(
                ChatContent.obtain().setBody(getString(R.string.recall_msg_tips)),
                ChatObj.obtain().buildSelfChatObj())
        );
    }

    /**
     * Checks the ban before building the message. The emoji entity is copied into
     * MessageResourceInfo through a Gson round trip, so fields with matching JSON names carry
     * over, and then id, type 3 and the original size are set explicitly.
     */
    private void sendGifMsg(int position, EmojiEntity bean, boolean isDelete) {
        if (checkBanned()) {
            return;
        }
        String data = new Gson().toJson(bean);
        MessageResourceInfo info = new Gson().fromJson(data, MessageResourceInfo.class);
        info.setRes_id(bean.getId());
        info.setMsg_type(3);
        info.setWidth(bean.getOrigin_width());
        info.setHeight(bean.getOrigin_height());
        String extra = JsonUtils.toJson(info);
        mPresenter.sendMsg(
                new GifMsg().build(
                        ChatContent.obtain().setExtra(JsonUtils.fromJson(extra, HashMap.class)),
                        buildToUser())
                , ""
        );
        // Only when isDelete is set is the pick reported back to the input view, with the first
        // argument passed on as the position.
        if (isDelete) {
            chatInputView.onEmojiPicked(position, bean);
        }
    }

    /**
     * Builds the recipient from userId and the cached profile's portrait, name and location;
     * before flushUser has run it returns null.
     */
    @Override
    public ChatObj buildToUser() {
        return authorInfoRsp != null ? ChatObj.obtain()
                                              .setId(userId)
                                              .setExtra(new ChatObj.ExtraBean()
                                                      .setPortrait(authorInfoRsp.getUserIcon())
                                                      .setName(authorInfoRsp.getNickName())
                                                      .setLocation(authorInfoRsp.getLocation())) : null;
    }

    @Override
    public void sendImage(File file, ChatImageUploader.UploadCallback callback) {
        new ChatImageUploader(this, source).upload(file, callback);
    }

    /**
     * Shows the banned dialog as a side effect whenever it returns true, so callers only need to
     * return.
     */
    @Override
    public boolean checkBanned() {
        boolean result = isBanned == 1;
        if (result) {
            popBannedDialog();
        }
        return result;
    }

    /**
     * Does nothing while the dialog is already showing, and skips showing once the activity is
     * finishing.
     */
    private void popBannedDialog() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        if (dialog == null) {
            dialog = new BannedChatDialog(this);
        }
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Runs after onCreate, so the fragment added in applyListFragment exists. The warning tip
     * appended here becomes the list's first item, which appendMsg(List) relies on to spot the
     * first history page.
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (chatListCellFragment != null) {
            chatListCellFragment.setSource("PrivateChat");
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(PrivateChatNativeActivity.this,
                    LinearLayoutManager.VERTICAL) {
                // Row 0 gets a positive top offset and every other row the same amount as a
                // negative offset, both from DensityUtil.dip2px with 10f.
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    if (parent.getChildAdapterPosition(view) == 0) {
                        outRect.top = DensityUtil.dip2px(MainApplication.getInstance(), 10f);
                    } else {
                        outRect.top = -DensityUtil.dip2px(MainApplication.getInstance(), 10f);
                    }
                }
            };
            dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.xgroup_decoration));
            chatListCellFragment.setDividerItemDecoration(dividerItemDecoration);
            chatListCellFragment.append(
                    new TipsMsg().build(
                            (new ChatContent().setBody(MainApplication.getInstance().getString(R.string.warn_private_tip))),
                            ChatObj.obtain().setId(userId))
                    .parseMsg()
            , true);
        }
    }

    /**
     * Reset to 0 after each quit report and set again on resume.
     */
    private long enterTime = 0L;

    @Override
    protected void onResume() {
        super.onResume();
        enterTime = System.currentTimeMillis();
    }

    /**
     * Integer division gives whole seconds, for example 4500 ms gives 4 and 900 ms gives 0; a
     * result of 0 sends no quit event.
     */
    private void sendQuitTime() {
        long during = (System.currentTimeMillis() - enterTime) / 1000;
        if (during > 0) {
            Map<String, Object> map = new HashMap<>();
            map.put("to_uid", userId);
            map.put("duration", during);
            map.put("enter_type", enterFrom);
            LogReporter.getInstance().reportEvent("message_page_quit", "", map);
        }
        enterTime = 0L;
    }

    /**
     * The list is made inactive and the visible time reported each time the screen stops;
     * exceptions from inactive are printed so the report still runs.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            chatListCellFragment.inactive();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        sendQuitTime();
    }

    @Override
    protected PrivateChatNativePresenter createPresenter() {
        return new PrivateChatNativePresenter(this);
    }

    private void applyListFragment() {
        // A new fragment is created only when none is tagged yet. If one already exists, it is
        // reused, and the listener and config below are applied to it.
        chatListCellFragment = (ChatListCellFragment) getSupportFragmentManager()
                .findFragmentByTag(ChatListCellFragment.class.getName());
        if (chatListCellFragment == null) {
            chatListCellFragment = new ChatListCellFragment();
            getSupportFragmentManager().beginTransaction()
                                       .add(R.id.rl_main, chatListCellFragment,
                                               ChatListCellFragment.class.getName())
                                       .commitNowAllowingStateLoss();
        }

        // Listener and config are applied both to a fresh fragment and to one restored from the
        // fragment manager.
        if (chatListCellFragment != null) {
            chatListCellFragment.setChatProxyProvider(this);
            chatListCellFragment.addEventListener(new ChatListCallback() {
                @Override
                public void onRefresh() {
                }

                @Override
                public void onLoadMore() {
                    // Requests the page older than the oldest send time seen so far, which
                    // refreshFetchTime keeps up to date as messages arrive.
                    mPresenter.fetchHistory(userId, fetchHistoryTimeStamp, 0, 0);
                }

                @Override
                public void onAttach(List<ChatMessage> list) {
                }

                @Override
                public void onLongClick(ChatMessage chatMessage, int pos) {
                }

                @Override
                public void onClick(ChatMessage chatMessage, int pos) {

                }
            });
            // Turns off the function panel, function pop-up, reporting, simple reply, rank and
            // flower features for the private list.
            ChatListConfig config = new ChatListConfig();
            config.setFunctionPanelEnable(false);
            config.setFunctionPopEnable(false);
            config.setReportEnable(false);
            config.setSimpleReplyMode(false);
            config.setSupportRank(false);
            config.setSupportFlower(false);
            chatListCellFragment.initialize(config);
        }
    }

    /**
     * Fills the title first and then caches the profile; from then on buildToUser returns a real
     * recipient.
     */
    @Override
    public void flushUser(AuthorInfoRsp authorInfoRsp) {
        titleView.bindData(authorInfoRsp.getUserIcon(), authorInfoRsp.getNickName(), authorInfoRsp.getIs_alived(),
                authorInfoRsp.getSex(), authorInfoRsp.getLocation(), authorInfoRsp.getAge_tag_name());
        this.authorInfoRsp = authorInfoRsp;
    }

    @Override
    public void appendMsg(ChatGroupMsg msg) {
        // Updates the paging time before the null check, so the oldest time still moves even when
        // no fragment is attached.
        refreshFetchTime(msg.getSend_time());
        ChatMessage message = msg.parseMsg();
        // Clears the display name on messages whose sender differs from the logged-in user id.
        if (!TextUtils.equals(UserInfoManager.getUserId(this), message.from)) {
            message.name = "";
        }
        if (chatListCellFragment == null) {
            return;
        }
        chatListCellFragment.append(
                message
                , true
        );
    }

    /**
     * Keeps the minimum nonzero time. Starting from 0, a time of 500 sets 500, then 300 lowers it
     * to 300, while 700 or 0 leave it at 300.
     */
    private void refreshFetchTime(long curTime) {
        if (fetchHistoryTimeStamp == 0) {
            fetchHistoryTimeStamp = curTime;
        } else {
            if (curTime != 0 && curTime < fetchHistoryTimeStamp) {
                fetchHistoryTimeStamp = curTime;
            }
        }
    }

    /**
     * Skips null items, items that parse to null and items whose layoutType is 0, but still uses
     * every non-null item's send time for paging.
     */
    @Override
    public void appendMsg(List<ChatGroupMsg> msgs) {
        List<ChatMessage> list = new ArrayList<>();
        for (ChatGroupMsg item : msgs) {
            if (item == null) {
                continue;
            }
            refreshFetchTime(item.getSend_time());
            ChatMessage message = item.parseMsg();
            if (message == null || message.layoutType == 0) {
                continue;
            }
            if (!TextUtils.equals(UserInfoManager.getUserId(this), message.from)) {
                message.name = "";
            }
            list.add(message);
        }
        // A size of 1 means only the onPostCreate warning tip is present, so this is the first
        // page and the list is appended with flags (true, false); later pages use (false, true).
        // An empty filtered list appends nothing.
        if (chatListCellFragment.getSize() == 1) {
            if (!list.isEmpty()) {
                chatListCellFragment.append(
                        list
                        , true
                        , false
                );
            }
        } else {
            if (!list.isEmpty()) {
                chatListCellFragment.append(
                        list
                        , false
                        , true
                );
            }
        }
    }

    @Override
    public void refresh() {
        chatListCellFragment.refresh();
    }

    /**
     * Rows are updated only while a fragment exists, and other users' names are cleared as in
     * appendMsg.
     */
    @Override
    public void updateMsg(ChatGroupMsg msg) {
        if (chatListCellFragment != null) {
            ChatMessage message = msg.parseMsg();
            if (!TextUtils.equals(UserInfoManager.getUserId(this), message.from)) {
                message.name = "";
            }
            chatListCellFragment.update(
                    message
            );
        }

    }

    /**
     * The profile event is reported before parsing; a uid that is not a valid long throws
     * NumberFormatException, which is caught and printed, so no profile opens.
     */
    @Override
    public void showUserDialog(String uid) {
        try {
            Map<String, Object> param = new HashMap<>();
            param.put("to_uid", uid);
            LogReporter.getInstance().reportEvent("author_page", "message", param);
            AppManger.getInstance().getN().gotoProfile(Long.parseLong(uid), this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadFinish() {
        if (chatListCellFragment != null) {
            chatListCellFragment.finishLoadMore();
        }
    }

    /**
     * Stored as given; checkBanned later treats only 1 as banned.
     */
    @Override
    public void setBanned(int banned) {
        isBanned = banned;
    }

    /**
     * Stops audio, closes dialogs, releases the presenter and clears the MediaControl listener
     * before super.onDestroy; audio stop errors are printed so the rest still runs.
     */
    @Override
    protected void onDestroy() {
        try {
            AudioPlayer.getInstance().stop();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        dismissDialog();
        mPresenter.onDestory();
        if (dialog != null) {
            dialog.dismiss();
        }
        MediaControl.getInstance().setCallBListen(null);
        super.onDestroy();
    }

    /**
     * The presenter doubles as the chat proxy the list fragment asks for.
     */
    @Override
    public ChatProxy getProxy() {
        return mPresenter;
    }

    /**
     * Inputs saved just before a login or bind gate so textWrapper and audioWrapper can replay the
     * send.
     */
    String msg;
    private int duration;
    private String filePath;

    private LinearLayout mHelloHint;
    HorizontalScrollView mHorizontalScrollView;
    /**
     * Set once the greeting views are built, so later calls only toggle visibility.
     */
    private boolean mInited;
    String[] helloHints;

    /**
     * Requests greetings for userId in the background; only a non-null, non-empty array is stored
     * and shown, and errors are ignored.
     */
    private void initHelloHint() {
        String req = new Gson().toJson(new HelloHintReq(userId));
        Call<BaseRsp> call = MainApplication.getInstance().getPipClient().getApi().getHelloHints(req);
        RspCall<RealRsp<String[]>> rspCall = new RspCall<RealRsp<String[]>>(String[].class) {
            @Override
            public void onReturn(RealRsp<String[]> rsp) {
                if (rsp != null && rsp.data != null && rsp.data.length > 0) {
                    helloHints = rsp.data;
                    showHelloHint();
                }
            }

            @Override
            public void onError(Throwable error) {

            }
        };
        MainApplication.getInstance().getPipClient().enqueue(call, rspCall);
    }

    /**
     * Visibility follows helloHints on every call, but the views are inflated only on the first
     * call with hints.
     */
    private void showHelloHint() {
        if (helloHints == null || helloHints.length < 1) {
            mHorizontalScrollView.setVisibility(View.GONE);
            return;
        } else {
            mHorizontalScrollView.setVisibility(View.VISIBLE);
        }
        if (mInited) {
            return;
        }
        mInited = true;
        for (int i = 0; i < helloHints.length; i++) {
            int index = i;
            LayoutInflater inflater = LayoutInflater.from(PrivateChatNativeActivity.this);
            // Inflated without a parent and then added, so the row's LinearLayout gives the view
            // LinearLayout.LayoutParams, which the posted block casts.
            View view = inflater.inflate(R.layout.hello_hint, null);
            TextView tv = (TextView) view.findViewById(R.id.tv_hello);
            tv.setText(helloHints[i]);
            mHelloHint.addView(view);
            // Gives every greeting an 8 dp left margin and the last one an 8 dp right margin too,
            // so the row has equal padding at both ends.
            runOnUiThread(() -> {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                layoutParams.leftMargin = AuthorLayout.dpToPx(AppContextHolder.getAppContext(), 8.0f);
                if (index == helloHints.length - 1) {
                    layoutParams.rightMargin = AuthorLayout.dpToPx(AppContextHolder.getAppContext(), 8.0f);
                }
                view.setLayoutParams(layoutParams);
            });
            // A tap sends the greeting's text with style "hint", hides the row and nulls
            // helloHints so later showHelloHint calls keep it hidden. When logged out, the same
            // steps run from the login listener on success, and cancel or failure do nothing.
            tv.setOnClickListener(view1 -> {
                LoginListener loginListener = new LoginKey() {
                    @Override
                    public void onLoginSuccess() {
                        helloHints = null;
                        mHorizontalScrollView.setVisibility(View.GONE);

                        Map<String, Object> map = new HashMap<>();
                        map.put("style", "hint");
                        LogReporter.getInstance().reportEvent("message_sent", "text", map);

                        sendTextMsg(tv.getText().toString(), "hint");
                    }

                    @Override
                    public void onLoginCancel() {
                    }

                    @Override
                    public void onLoginFail(EMConstant.LoginFailEnum error) {
                    }
                };

                if (!UserInfoManager.isLogin(AppManger.getInstance().getApp())) {
                    LoginManager2.getInstance()
                                 .setSource(EMConstant.LoginPageSource.chat.toString())
                                 .loginWithDialog(this, loginListener)
                                 .setTitle("登录后才可聊天")
                                 .show();
                } else {
                    Map<String, Object> map = new HashMap<>();
                    map.put("style", "hint");
                    LogReporter.getInstance().reportEvent("message_sent", "text", map);

                    helloHints = null;
                    mHorizontalScrollView.setVisibility(View.GONE);

                    sendTextMsg(tv.getText().toString(), "hint");
                }
            });
        }
    }

    /**
     * Only hides the row; helloHints and the built views stay as they are.
     */
    private void hideHelloHint() {
        mHorizontalScrollView.setVisibility(View.GONE);
    }

    /**
     * Reads the text from the application context, so it does not depend on this activity still
     * being alive.
     */
    @Override
    public String getSingleTabToast() {
        return AppManger.getInstance().getApp().getString(R.string.press_chat);
    }
}
