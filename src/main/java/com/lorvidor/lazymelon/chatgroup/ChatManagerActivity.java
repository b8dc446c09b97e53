/*
 * Group settings screen for one chat group, opened with a ChatGroup.GroupInfosBean. It offers
 * back, report, QR code and quit-or-dismiss rows. onCreate reads the intent extras written by
 * start(), then wires each row: report fetches report categories and forwards them to
 * UserReportActivity, the QR row opens ChatGroupQRCodeActivity, and the quit row shows a confirm
 * dialog. Confirming dismisses the group when the current user is its creator and leaves it
 * otherwise. Either success finishes the screen and posts QuitChatGroupEvent, which this activity
 * also receives while it is registered on EventBus between onCreate and onDestroy.
 */
package com.lorvidor.lazymelon.chatgroup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.UserReportActivity;
import com.lorvidor.lazymelon.chatgroup.fragment.RoomListRefreshEvent;
import com.lorvidor.lazymelon.chatgroup.log.GroupDismissChat;
import com.lorvidor.lazymelon.chatgroup.log.GroupQuit;
import com.lorvidor.lazymelon.chatgroup.log.GroupReport;
import com.lorvidor.lazymelon.chatgroup.model.ChatGroup;
import com.lorvidor.lazymelon.chatgroup.model.QuitChatGroupEvent;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.network.report.ReportCateGoryReq;
import com.lorvidor.lazymelon.pip.Pip;
import com.lorvidor.lazymelon.pip.api.ChatRoomApi;
import com.lorvidor.lazymelon.uikit.dialog.DialogFragment;
import com.lorvidor.lazymelon.uikit.dialog.SimpleDialog;
import com.lorvidor.lazymelon.uikit.dialog.ViewConverter;
import com.lorvidor.lazymelon.uikit.dialog.ViewHolder;
import com.lorvidor.lazymelon.uikit.density.StatusBarUtils;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.EventLogger;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.BaseRsp;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.core.base.param.ReportItemData;
import com.zalretor.record.util.FastClickChecker;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import retrofit2.Call;

public class ChatManagerActivity extends AppCompatActivity {

  private static final String TAG = "ChatManagerActivity";
  /**
   * Key for the whole group bean passed by start(), not for a bare group id.
   */
  private static final String GROUP_ID = "GROUP_ID";
  private static final String VID = "vid";
  private static final String TYPE = "type";
  private static final String CATEGORY = "category";
  /**
   * Set once in onCreate from the GROUP_ID extra and read by every click handler below, so a
   * missing bean makes onCreate fail at the creator check.
   */
  private ChatGroup.GroupInfosBean groupInfo;
  private long vid;
  private int categoryId;
  private ImageView ivBack;
  private TextView tvQuit;
  private LinearLayout llReport;
  private LinearLayout llQrCode;
  private LinearLayout llQuit;

  /**
   * Application-wide client from MainApplication; in this screen it only builds and sends the
   * report-category request.
   */
  private Pip pip;

  /**
   * Writes the extras under the same keys onCreate reads back; onCreate takes the bean back with
   * getSerializableExtra.
   */
  public static void start(Context context, ChatGroup.GroupInfosBean groupInfo,
      long vid, int type, int category) {
    Intent intent = new Intent(context, ChatManagerActivity.class);
    intent.putExtra(GROUP_ID, groupInfo);
    intent.putExtra(VID, vid);
    intent.putExtra(TYPE, type);
    intent.putExtra(CATEGORY, category);
    context.startActivity(intent);
  }

  protected void setStatusBarTransparent() {
    // ADJUST_RESIZE lets the window shrink when the soft keyboard opens instead of covering
    // content.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    // On API 21 and up, content is laid out behind a status bar that the window paints
    // transparent; KitKat only has the translucent-status flag; below that the bar is left as it
    // is.
    if (android.os.Build.VERSION.SDK_INT >= 21) {
      Window window = getWindow();
      window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
          | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(Color.TRANSPARENT);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_chat_group_manager);
    setStatusBarTransparent();
    StatusBarUtils.setDarkStatusBar(getWindow());
    // Registered here and unregistered in onDestroy, so quit() receives events only while the
    // screen exists.
    EventBus.getDefault().register(this);
    // The cast requires the app's Application class to be MainApplication.
    pip = ((MainApplication) getApplication()).getPipClient();
    groupInfo = (ChatGroup.GroupInfosBean) getIntent().getSerializableExtra(GROUP_ID);
    // A missing vid or category extra defaults to 0.
    vid = getIntent().getLongExtra(VID, 0);
    categoryId = getIntent().getIntExtra(CATEGORY, 0);
    ivBack = (ImageView) findViewById(R.id.iv_back);
    llReport = (LinearLayout) findViewById(R.id.ll_report);
    llQrCode = (LinearLayout) findViewById(R.id.ll_qr_code);
    llQuit = (LinearLayout) findViewById(R.id.ll_quit);
    tvQuit = (TextView) findViewById(R.id.tv_quit);

    // TextUtils.equals tolerates null on either side; a match with the logged-in user's id marks
    // the creator, who gets the dismiss label instead of the quit label.
    if (TextUtils.equals(groupInfo.getCreate_user_id(), UserInfoManager.getUserId(this))) {
      tvQuit.setText("解散本群");
    } else {
      tvQuit.setText("退出本群");
    }

    ivBack.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });

    llReport.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // A tap that FastClickChecker.isFastClick() flags is dropped before any log event or
        // request goes out.
        if (FastClickChecker.isFastClick()) {
          return;
        }
        EventLogger.getInstance().logEvent(new GroupReport(groupInfo.getGroup_id()));
        // The category request body is the Gson JSON of ReportCateGoryReq; it is sent through
        // getChatGroupInfo and the reply is parsed as RealRsp<ReportItemData[]>.
        final String json = new Gson().toJson(new ReportCateGoryReq(3));
        Call<BaseRsp> call = pip.getApi().getChatGroupInfo(json);
        RspCall<RealRsp<ReportItemData[]>> callback = new RspCall<RealRsp<ReportItemData[]>>(
            ReportItemData[].class) {
          @Override
          public void onReturn(RealRsp<ReportItemData[]> rsp) {
            ReportItemData[] data = rsp.data;
            // A null or empty data array leaves the screen as it is.
            if (data == null) {
              return;
            }
            // Copied into a java.util.ArrayList because Arrays.asList returns a fixed-size list of
            // another class, and the cast for putParcelableArrayList below needs a real ArrayList.
            List<ReportItemData> list = new ArrayList<>(Arrays.asList(data));
            if (list.size() > 0) {
              Intent intent = new Intent(ChatManagerActivity.this, UserReportActivity.class);
              Bundle bundle = new Bundle();
              bundle.putParcelableArrayList(CATEGORY,
                  (ArrayList<? extends Parcelable>) list);
              // The report target stored under the vid key is the group's numeric id from getId(),
              // not this activity's vid field.
              bundle.putLong(VID, groupInfo.getId());
              bundle.putInt(TYPE, 6);
              intent.putExtras(bundle);
              ChatManagerActivity.this.startActivity(intent);
            }
          }

          @Override
          public void onError(Throwable error) {

          }
        };
        pip.asyncRequest(call, callback);
      }
    });

    llQrCode.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Opens the QR screen first, then reports the share event with the group id under
        // group_id.
        ChatGroupQRCodeActivity.start(ChatManagerActivity.this,groupInfo);
        Map<String, Object> data = new HashMap<>();
        data.put("group_id",groupInfo.getGroup_id());
        LogReporter.getInstance().reportEvent("group_share_succ", "td_code", data);
      }
    });

    llQuit.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // convertView wires the dialog layout's confirm and cancel buttons to the dialog that owns
        // them.
        SimpleDialog.newInstance()
            .setLayoutRes(R.layout.dialog_quit_chat_group)
            .setViewConverter(new ViewConverter() {
              @Override
              protected void convertView(ViewHolder holder, final DialogFragment dialog) {

                holder.findView(R.id.id_dialog_confirm_view).setOnClickListener(new OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    // The creator check is repeated at confirm time: the creator dismisses the
                    // whole group through closeTopic, and anyone else only leaves it.
                    if (TextUtils.equals(groupInfo.getCreate_user_id(),UserInfoManager.getUserId(ChatManagerActivity.this))){
                      //解散
                      JSONObject jsonObject = new JSONObject();
                      try {
                        jsonObject.put("group_id",groupInfo.getGroup_id());
                        // The request runs on the io scheduler and its callbacks on the main
                        // thread, so the toasts and finish() below run on the UI thread.
                        Speedy.get().appendObservalApi(ChatRoomApi.class)
                            .closeTopic(jsonObject.toString())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<RealRsp<Object>>() {
                              @Override
                              public void onSubscribe(Disposable disposable) {

                              }

                              @Override
                              public void onNext(RealRsp<Object> object) {
                                EventLogger.getInstance().logEvent(
                                    new GroupDismissChat(groupInfo.getGroup_id()));
                                Toaster.show(ChatManagerActivity.this,"解散成功");
                                // finish() does not unregister at once, and EventBus MAIN mode
                                // delivers synchronously when posted from the main thread, so the
                                // post on the next line still reaches quit(), which then posts
                                // RoomListRefreshEvent.
                                finish();
                                EventBus.getDefault().post(new QuitChatGroupEvent());
                              }

                              @Override
                              public void onError(Throwable e) {
                                // Any failure shows the network hint toast and leaves the screen
                                // open.
                                Toaster.show(ChatManagerActivity.this, "请检查网络设置～");
                              }

                              @Override
                              public void onComplete() {

                              }
                            });
                      } catch (Exception e) {
                        // Catches JSONException from put and anything thrown while the chain is
                        // assembled; such a failure only prints the stack trace.
                        e.printStackTrace();
                      }
                      return;
                    } else {
                      // Leaving goes through ChatManager.get().quitRoom with the group's string
                      // id, observed on the main thread like the dismiss path.
                      ChatManager.get().quitRoom(groupInfo.getGroup_id()).subscribeOn(Schedulers.io())
                          .observeOn(AndroidSchedulers.mainThread())
                          .subscribe(new Observer<Object>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Object result) {
                              EventLogger.getInstance()
                                  .logEvent(new GroupQuit(EMConstant.GroupQuitSource.click,
                                      groupInfo.getGroup_id()));
                              // Same order as the dismiss path: finish first, then the event that
                              // triggers quit() and the room-list refresh.
                              finish();
                              EventBus.getDefault().post(new QuitChatGroupEvent());
                            }

                            @Override
                            public void onError(Throwable e) {
                              Toaster.show(ChatManagerActivity.this, "请检查网络设置～");
                            }

                            @Override
                            public void onComplete() {

                            }
                          });
                    }

                    // Dismissed as soon as the leave request has started, without waiting for its
                    // result.
                    if (dialog != null) {
                      dialog.dismiss();
                    }
                  }
                });
                holder.findView(R.id.id_dialog_cancel_view).setOnClickListener(new OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    if (dialog != null) {
                      dialog.dismiss();
                    }
                  }
                });
              }
            })
            .setShowBottom(false)
            .setWidth(285)
            .setHeight(182)
            .setDimAmount(0.3f)
            .showDialog(getSupportFragmentManager());
      }
    });

    // Only logged-in users see the quit row; the other rows stay visible either way.
    if (UserInfoManager.isLogin(MainApplication.getInstance())){
      llQuit.setVisibility(View.VISIBLE);
    } else {
      llQuit.setVisibility(View.GONE);
    }

  }

  /**
   * Handles QuitChatGroupEvent from this screen's own dismiss or leave paths, or from any other
   * poster. It closes the screen and posts RoomListRefreshEvent for room lists.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void quit(QuitChatGroupEvent quitChatGroupEvent) {
    finish();
    EventBus.getDefault().post(new RoomListRefreshEvent());
  }


  @Override
  protected void onDestroy() {
    // Unregisters before super.onDestroy so that no event reaches a destroyed activity.
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }
}
