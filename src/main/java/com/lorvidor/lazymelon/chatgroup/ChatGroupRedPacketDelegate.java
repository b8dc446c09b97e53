/*
 * Shows a two-step dialog flow for a red packet in a group chat message and reports an analytics
 * event at each step. showOpenRedPacketDialog shows the sender's avatar and name. When the packet
 * area is tapped, it closes itself and calls handleOpenRedPacket, which either opens a login
 * dialog or subscribes to ChatManager's open request. A response with a positive got-number sends
 * the user to the red packet list, and any other response opens the detail dialog with the miss
 * text. Both dialogs are built once per delegate instance, reused across calls and shown under the
 * same fragment tag.
 */
package com.lorvidor.lazymelon.chatgroup;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.chatgroup.model.ChatMessage;
import com.lorvidor.lazymelon.chatgroup.model.ChatProxy;
import com.lorvidor.lazymelon.chatgroup.model.OpenRedPacketRsp;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.uikit.dialog.DialogFragment;
import com.lorvidor.lazymelon.uikit.dialog.SimpleDialog;
import com.lorvidor.lazymelon.uikit.dialog.ViewConverter;
import com.lorvidor.lazymelon.uikit.dialog.ViewHolder;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.database.redpacket.RedPacketManager;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.zalretor.android.jarvis.R;
import com.zalretor.libs.glide.ImageLoader2;
import com.zalretor.login.LoginManager2;
import com.zalretor.login.base.LoginKey;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.rong.imlib.RongIMClient;

import java.util.HashMap;
import java.util.Map;

public class ChatGroupRedPacketDelegate {

  /**
   * Created on first use and then reused; each show replaces its ViewConverter, so the views bind
   * to the message and business objects of the latest call.
   */
  private SimpleDialog openRedPacketDialog;
  private SimpleDialog redPacketDetailDialog;

  /**
   * Fragment tag shared by the open and detail dialogs when they are shown on the activity's
   * fragment manager.
   */
  private final String RED_PACKET_TAG = "RED_PACKET_SHOW_DIALOG";

  /**
   * Public even though get() returns a shared instance. A separately constructed delegate keeps
   * its own dialog fields, so the already-visible checks only cover dialogs shown through that
   * same instance.
   */
  public ChatGroupRedPacketDelegate() {}

  static class Holder {
    public static final ChatGroupRedPacketDelegate instance = new ChatGroupRedPacketDelegate();
  }

  /**
   * Returns the instance held by Holder, which the JVM initializes on the first call to get().
   */
  public static ChatGroupRedPacketDelegate get() {
    return Holder.instance;
  }

  public void showOpenRedPacketDialog(ChatProxy chatProxy, IChatGroupBusiness chatGroupBusiness,
      ChatMessage chatMessage) {
    if (openRedPacketDialog == null) {
      openRedPacketDialog = SimpleDialog
          .newInstance().setLayoutRes(R.layout.view_chat_group_red_packet_open);
    }

    // Skips a second show while this dialog is attached and on screen, so repeated taps don't
    // stack dialogs and the show event below isn't logged again.
    if (openRedPacketDialog.isAdded() && openRedPacketDialog.isVisible() ) {
      return;
    }

    // The converter captures chatProxy, chatGroupBusiness and chatMessage from this call, which is
    // why it is set on every call and not only when the dialog is created.
    openRedPacketDialog.setViewConverter(new ViewConverter() {
      @Override
      protected void convertView(ViewHolder holder, final DialogFragment dialog) {
        ImageView iv_header = (ImageView) holder.findView(R.id.iv_header);

        ImageLoader2
            .with(chatGroupBusiness.getChatGroupActivity())
            .load(chatMessage.avatar)
            .placeholder(R.drawable.v8_author_avatar_default)
            .circleCrop()
            .into(iv_header);

        // An empty or null name hides the whole user-info row instead of showing a blank title.
        if (!TextUtils.isEmpty(chatMessage.name)) {
          holder.setText(R.id.tv_title, chatMessage.name);
          holder.findView(R.id.ll_user_info).setVisibility(View.VISIBLE);
        } else {
          holder.findView(R.id.ll_user_info).setVisibility(View.GONE);
        }
        holder.findView(R.id.ll_packet_bg)
            .setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // The open request is asynchronous, so the dialog is dismissed right after the
                // request starts. The result appears later through the list screen or the detail
                // dialog, never in this one.
                handleOpenRedPacket(chatProxy, chatGroupBusiness, chatMessage, dialog);
                if (dialog != null) {
                  dialog.dismissAllowingStateLoss();
                }
              }
            });
        holder.findView(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (dialog != null) {
              dialog.dismissAllowingStateLoss();
            }
          }
        });
      }
    })
        .setShowBottom(false)
        .setWidth(282)
        .setSoftInputMode(16)
        .setOutCancel(false)
        .showWithTag(chatGroupBusiness.getChatGroupActivity().getSupportFragmentManager(),
            RED_PACKET_TAG);
    // Reached only when the dialog was not already visible.
    sendShowRedPacketPopLog(chatMessage.redPacketInfo.getRed_envelope_id());
  }

  private void handleOpenRedPacket(final ChatProxy chatProxy,
      final IChatGroupBusiness chatGroupBusiness,
      final ChatMessage chatMessage, final DialogFragment fragment) {
    // Without a login the open request is not sent. After a successful login only
    // chatGroupBusiness.onLogin() runs, so the user must tap the packet again to open it.
    if (!UserInfoManager.isLogin(MainApplication.getInstance())) {
      Log.e("xgroup", "login rong uid = " + RongIMClient.getInstance().getCurrentUserId());
      LoginManager2.getInstance()
          .setSource(EMConstant.LoginPageSource.group_chat.toString())
          .loginWithDialog(chatGroupBusiness.getChatGroupActivity(),
              new LoginKey() {
                @Override
                public void onLoginSuccess() {
                  chatGroupBusiness.onLogin();
                }

                @Override
                public void onLoginCancel() {
                }

                @Override
                public void onLoginFail(EMConstant.LoginFailEnum loginFailEnum) {
                }
              }).setTitle("登录后才可聊天").show();
      return;
    }
    ChatManager.get().openRedPacket(
        chatMessage.redPacketInfo.getRed_envelope_id(),
        chatMessage.to
    ).subscribe(new Observer<OpenRedPacketRsp>() {
          @Override
          public void onSubscribe(Disposable d) {
            // Handing the subscription to chatGroupBusiness puts this request's lifetime under its
            // control, together with its other subscriptions.
            chatGroupBusiness.addDisposable(d);
          }

          @Override
          public void onNext(OpenRedPacketRsp openRedPacketRsp) {
            // For example, a got-number of 5 goes straight to the list, while 0 shows the detail
            // dialog with the response's miss text.
            if (openRedPacketRsp.getGotNumber() > 0) {
              chatProxy.intentToMyRedPacketList(chatMessage);
            } else {
              showRedPacketDetailDialog(chatProxy, chatGroupBusiness, chatMessage,
                  openRedPacketRsp);
            }

            // Status 1 is set in both branches. It is set on the message and saved in
            // RedPacketManager, keyed by packet id and current user id, and refresh() then redraws
            // the chat so the packet shows its new state.
            chatMessage.redPacketInfo.setRed_packet_status(1);
            RedPacketManager.getInstance().saveStatus(
                chatMessage.redPacketInfo.getRed_envelope_id(),
                UserInfoManager.getUserId(chatGroupBusiness.getChatGroupActivity()), 1);
            chatProxy.refresh();
            sendRedPacketPopClickLog(chatMessage.redPacketInfo.getRed_envelope_id(),
                openRedPacketRsp);
          }

          @Override
          public void onError(Throwable e) {
            // On failure the status is left unchanged, so the packet can be tapped again.
            Toaster.show("红包开启失败，请稍后重试");
          }

          @Override
          public void onComplete() {

          }
        }
    );
  }

  private void showRedPacketDetailDialog(final ChatProxy chatProxy,
      final IChatGroupBusiness chatGroupBusiness,
      final ChatMessage chatMessage, final OpenRedPacketRsp openRedPacketRsp) {
    // Built and reused the same way as the open dialog.
    if (redPacketDetailDialog == null) {
      redPacketDetailDialog = SimpleDialog
          .newInstance().setLayoutRes(R.layout.view_chat_group_red_packet_detail);
    }
    if (redPacketDetailDialog.isAdded() && redPacketDetailDialog.isVisible()) {
      return;
    }

    redPacketDetailDialog.setViewConverter(new ViewConverter() {
      @Override
      protected void convertView(ViewHolder holder, final DialogFragment dialog) {
        ImageView iv_header = (ImageView) holder.findView(R.id.iv_header);

        ImageLoader2
            .with(chatGroupBusiness.getChatGroupActivity())
            .load(chatMessage.avatar)
            .placeholder(R.drawable.v8_author_avatar_default)
            .circleCrop()
            .into(iv_header);

        if (!TextUtils.isEmpty(chatMessage.name)) {
          holder.setText(R.id.tv_title, chatMessage.name);
          holder.findView(R.id.ll_user_info).setVisibility(View.VISIBLE);
        } else {
          holder.findView(R.id.ll_user_info).setVisibility(View.GONE);
        }

        // Shows the explanation text taken from the open response.
        holder.setText(R.id.tv_miss_text, openRedPacketRsp.getMissContent());

        holder.findView(R.id.tv_red_packet_list)
            .setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // Leads to the same list screen as a successful open, then closes this dialog.
                chatProxy.intentToMyRedPacketList(chatMessage);
                if (dialog != null) {
                  dialog.dismissAllowingStateLoss();
                }
              }
            });
        holder.findView(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (dialog != null) {
              dialog.dismissAllowingStateLoss();
            }
          }
        });
      }
    })
        .setShowBottom(false)
        .setWidth(282)
        .setSoftInputMode(16)
        .setOutCancel(false)
        .showWithTag(chatGroupBusiness.getChatGroupActivity().getSupportFragmentManager(),
            RED_PACKET_TAG);
    // Logged only when the detail dialog was actually shown.
    sendShowRedPacketNoMoneyPopLog(chatMessage.redPacketInfo.getRed_envelope_id());
  }

  /**
   * Each log method sends one event keyed by the packet id; the open-click event also carries the
   * got-number and money type from the response.
   */
  private void sendShowRedPacketPopLog(long redPacketId) {
    Map<String, Object> params = new HashMap<>();
    params.put("group_red_packet_id", redPacketId);
    LogReporter.getInstance().reportEvent("group_red_packet_pop_show","",params);
  }

  private void sendRedPacketPopClickLog(long redPacketId, OpenRedPacketRsp rsp) {
    Map<String, Object> params = new HashMap<>();
    params.put("group_red_packet_id", redPacketId);
    params.put("amount", rsp.getGotNumber());
    params.put("money_type", rsp.getMoneyType());
    LogReporter.getInstance().reportEvent("group_red_packet_open_clk","",params);
  }

  private void sendShowRedPacketNoMoneyPopLog(long redPacketId) {
    Map<String, Object> params = new HashMap<>();
    params.put("group_red_packet_id", redPacketId);
    LogReporter.getInstance().reportEvent("group_red_packet_finish_show","",params);
  }

}
