/*
 * Shows a bottom-sheet dialog of actions on one group-chat user: follow, report, open profile,
 * private chat and kick. Each showDialog call installs a new ViewConverter on a single reused
 * SimpleDialog. That converter sets which buttons show, wires their clicks and requests the user's
 * author info. The reply fills the name, avatar and isAlive fields that the chat button later
 * reads. Follow goes through initStarStatus and followUser, which asks the dialog to convert the
 * holder again once the server replies. Kick opens a second confirmation dialog, then subscribes
 * to ChatManager, and clear() drops that subscription.
 */
package com.lorvidor.lazymelon.chatgroup.view;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.chat.PrivateChatActivity;
import com.lorvidor.lazymelon.chatgroup.ChatManager;
import com.lorvidor.lazymelon.chatgroup.model.KickResult;
import com.lorvidor.lazymelon.commonlib.AuthorLayout;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.network.AuthorInfo.AuthorInfoReq;
import com.lorvidor.lazymelon.network.FollowRequest;
import com.lorvidor.lazymelon.network.report.ReportCateGoryReq;
import com.lorvidor.lazymelon.pip.Pip;
import com.lorvidor.lazymelon.uikit.dialog.DialogFragment;
import com.lorvidor.lazymelon.uikit.dialog.OnDismissListener;
import com.lorvidor.lazymelon.uikit.dialog.SimpleDialog;
import com.lorvidor.lazymelon.uikit.dialog.ViewConverter;
import com.lorvidor.lazymelon.uikit.dialog.ViewHolder;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.NetworkUtil;
import com.zalretor.android.foundation.speedy.okhttp.BaseRsp;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.android.lib.core.base.param.ReportItemData;
import com.zalretor.android.lib.core.base.param.feed.AuthorInfoRsp;
import com.zalretor.login.LoginManager2;
import com.zalretor.login.base.LoginKey;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserOperationDialog {

  private final String TAG = "UserOperationDialog";

  /**
   * Created once on first show and reused afterwards; only its ViewConverter changes between
   * calls.
   */
  private SimpleDialog simpleDialog;
  /**
   * Holds the kick subscription taken in doKick's onSubscribe; clear() empties it and leaves it
   * usable.
   */
  private CompositeDisposable compositeDisposable = new CompositeDisposable();

  /**
   * Filled by the author-info reply and read when a private chat is opened; showDialog resets them
   * first, so until the reply comes chat gets empty strings and 0.
   */
  int isAlive;
  String name;
  String avatar;

  /**
   * The view argument is null in attention and kick, since those calls come from network replies,
   * not clicks.
   */
  public interface IClickListener {
    void attention(View view, long uid, boolean isFollow);

    void report(View view, long uid);

    void onPersonalPage(View view, long uid);

    void onChatPrivate(View view, long uid);

    void kick(View view, long uid);
  }

  public void showDialog(FragmentActivity activity, String groupId, long uid, boolean isAdmin,
      boolean targetIsAdmin, IClickListener listener) {
    // Same as the full overload with isPrivateChat false, so the chat button can show.
    showDialog(activity, groupId, uid, isAdmin, targetIsAdmin, listener, false);
  }

  public void showDialog(FragmentActivity activity, String groupId, long uid, boolean isAdmin,
      boolean targetIsAdmin, IClickListener listener, boolean isPrivateChat) {
    if (activity == null || activity.isFinishing()) {
      return;
    }

    // A call made while the dialog is showing is ignored, with its uid and listener dropped.
    if (simpleDialog != null && simpleDialog.isVisible()) {
      return;
    }

    try {
      if (simpleDialog == null) {
        simpleDialog = SimpleDialog.newInstance().setLayoutRes(R.layout.view_dialog_user_option);
      }
      // Cleared here so values from the previously shown user never reach chatPrivate for this
      // one.
      name = "";
      isAlive = 0;
      avatar = "";
      simpleDialog.setViewConverter(new ViewConverter() {
        @Override
        protected void convertView(final ViewHolder holder, final DialogFragment fragment) {
          boolean isMyself = false;
          // isMyself stays false when nobody is logged in; otherwise the stored id string is
          // compared with the uid in decimal, e.g. uid 1024 matches "1024".
          if (UserInfoManager.isLogin(AppManger.getInstance().getApp())) {
            isMyself = TextUtils
                .equals(UserInfoManager.getUserId(AppManger.getInstance().getApp()),
                    uid + "");
          }
          final Context context = holder.getRootView().getContext();
          final StarView starView = (StarView) holder.findView(R.id.attention);
          // The follow star stays hidden until the author-info reply gives its status, so it
          // cannot be tapped with an unknown state.
          starView.setVisibility(View.INVISIBLE);

          TextView kickView = ((TextView) holder.findView(R.id.btn_kick));
          kickView.setText("踢出房间");

          // Kick is offered only when the viewer is an admin, the target is not an admin, and the
          // target is not the viewer.
          if (!isMyself && isAdmin && !targetIsAdmin) {
            holder.findView(R.id.btn_kick).setVisibility(View.VISIBLE);
          } else {
            holder.findView(R.id.btn_kick).setVisibility(View.GONE);
          }
          if (isMyself) {
            holder.findView(R.id.btn_chat).setVisibility(View.GONE);
            holder.findView(R.id.btn_profile).setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE, so the report slot still takes its space in the layout.
            holder.findView(R.id.btn_report).setVisibility(View.INVISIBLE);
          } else {
            // Inside a private chat the chat button is hidden, since that chat is already open.
            if (!isPrivateChat) {
              holder.findView(R.id.btn_chat).setVisibility(View.VISIBLE);
            } else {
              holder.findView(R.id.btn_chat).setVisibility(View.GONE);
            }
            holder.findView(R.id.btn_profile).setVisibility(View.VISIBLE);
            holder.findView(R.id.btn_report).setVisibility(View.VISIBLE);
          }

          // Tapping the user area only closes the dialog.
          holder.findView(R.id.view_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              if (fragment != null) {
                fragment.dismissAllowingStateLoss();
              }
            }
          });
          holder.findView(R.id.btn_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // The network check comes before dismissing, so when offline the dialog stays open
              // and only the toast shows.
              if (!NetworkUtil.isNetworkAvailable()) {
                Toaster.show(context, "网络异常，请稍后重试");
                return;
              }
              if (fragment != null) {
                fragment.dismissAllowingStateLoss();
              }

              report(uid, isPrivateChat);
              if (listener != null) {
                listener.report(view, uid);
              }
            }
          });
          holder.findView(R.id.btn_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              if (fragment != null) {
                fragment.dismissAllowingStateLoss();
              }
              AppManger.getInstance().getN().gotoProfile(uid, activity);
              if (listener != null) {
                listener.onPersonalPage(view, uid);
              }
            }
          });
          // The dialog closes first in both branches. When not logged in, chat opens after login
          // succeeds, but listener.onChatPrivate is not called on that path.
          holder.findView(R.id.btn_chat).setOnClickListener(view -> {
            if (fragment != null) {
              fragment.dismissAllowingStateLoss();
            }
            if (!UserInfoManager.isLogin(AppManger.getInstance().getApp())) {
              LoginManager2.getInstance()
                  .setSource(EMConstant.LoginPageSource.group_chat.toString())
                  .loginWithDialog(activity, new LoginKey() {
                    @Override
                    public void onLoginSuccess() {
                      super.onLoginSuccess();
                      // name, avatar and isAlive are fields, so this reads their values at login
                      // time, including a reply that arrived meanwhile.
                      chatPrivate(activity, uid, name, avatar, isAlive);
                    }
                  }).setTitle("请登录").show();
              return;
            }

            chatPrivate(activity, uid, name, avatar, isAlive);
            if (listener != null) {
              listener.onChatPrivate(view, uid);
            }
          });
          // Kicking needs a second confirmation; the uid and listener pass on to kickUser
          // unchanged.
          holder.findView(R.id.btn_kick).setOnClickListener(view -> {
            if (fragment != null) {
              fragment.dismissAllowingStateLoss();
            }
            kickUser(groupId, uid, listener, activity);
          });

          AuthorInfoReq req = new AuthorInfoReq(uid);
          // The group id goes with the request; the reply fills the header, the like count and the
          // fields used by chat.
          req.setGroup_id(groupId);
          String json = new Gson().toJson(req);
          Pip pip = MainApplication.getInstance().getPipClient();
          pip.asyncRequest(pip.getApi().getAuthorInfo(json),
              new RspCall<RealRsp<AuthorInfoRsp>>(AuthorInfoRsp.class) {

                @Override
                public void onError(Throwable e) {
                  ((TextView) holder.findView(R.id.tv_flower)).setText("0");
                }

                @Override
                public void onReturn(RealRsp<AuthorInfoRsp> rsp) {
                  // A reply without data closes the dialog rather than leaving an empty header.
                  if (rsp != null && rsp.data != null) {
                    isAlive = rsp.data.getIs_alived();
                    name = rsp.data.getNickName();
                    avatar = rsp.data.getUserIcon();

                    // The star becomes visible only here; after an error it stays hidden and the
                    // like count reads 0.
                    starView.setVisibility(View.VISIBLE);
                    initStarStatus(activity, uid, starView, rsp.data.getIs_follow(), holder,
                        listener);
                    ((AuthorLayout) holder.findView(R.id.iv_head_view))
                        .loadImage(context, rsp.data.getUserIcon(),
                            R.drawable.v8_author_avatar_default);
                    ((TextView) holder.findView(R.id.tv_name)).setText(rsp.data.getNickName());
                    ((TextView) holder.findView(R.id.tv_flower))
                        .setText(rsp.data.getGot_group_chat_like_num() + "");
                  } else {
                    if (fragment != null) {
                      fragment.dismissAllowingStateLoss();
                    }
                  }
                }
              });
        }

      }).setShowBottom(true).setAnimStyle(R.style.EnterExitAnimation).setDimAmount(0.3f)
          .showWithTag(activity.getSupportFragmentManager(), "UserOperationDialog");
    } catch (Exception e) {
    }
  }

  // 获取关注状态
  final void initStarStatus(FragmentActivity activity, long uid, StarView starView, int starStatus,
      ViewHolder holder, IClickListener listener) {
    // Binds the star's state and its click handler. On the viewer's own profile the star is
    // disabled and gets no handler.
    if (starView == null) {
      return;
    }
    String uidString = uid + "";
    if (TextUtils
        .equals(uidString, UserInfoManager.getUserId(AppManger.getInstance().getApp()))) {
      starView.setDisable();
      return;
    }
    starView.initStarStatus(starStatus, new StarView.IStarClick() {
      @Override
      public void click(StarView starView, int followStatus) {
        // When not logged in, the follow is not sent. After login, the dialog is asked to convert
        // the same holder again, if it is still showing.
        if (!UserInfoManager.isLogin(AppManger.getInstance().getApp())) {
          LoginManager2.getInstance().setSource(EMConstant.LoginPageSource.group_chat.toString())
              .loginWithDialog(activity, new LoginKey() {
                @Override
                public void onLoginSuccess() {
                  super.onLoginSuccess();
                  if (simpleDialog != null && simpleDialog.isVisible() && holder != null) {
                    simpleDialog.convertView(holder, simpleDialog);
                  }
                }
              }).setTitle("请登录").show();
          return;
        }

        // Status 1 or 2 sends is_follow false and any other status sends true. Example: status 0
        // sends true, status 2 sends false.
        boolean beFollowed = followStatus == 1 || followStatus == 2;
        boolean followed = !beFollowed;
        followUser(uid, followed, holder, listener);
      }
    });
  }

  /**
   * Only a visible dialog is closed; state loss is allowed, so this is safe to call after the
   * activity has saved its state.
   */
  public void dismiss() {
    if (simpleDialog != null && simpleDialog.isVisible()) {
      simpleDialog.dismissAllowingStateLoss();
    }
  }

  /**
   * Packs the target user into a JSON string for PrivateChatActivity; t_uid is sent as a string,
   * while is_alive stays a number.
   */
  final void chatPrivate(FragmentActivity activity, long uid, String name, String icon,
      int isAlive) {
    JSONObject object = new JSONObject();
    try {
      object.put("t_uid", String.valueOf(uid));
      object.put("nick_name", name);
      object.put("user_icon", icon);
      object.put("is_alive", isAlive);
    } catch (JSONException e) {
      // A failed put is only logged, and the object built so far is still passed to start.
      e.printStackTrace();
    }
    PrivateChatActivity.start(activity, 3, object.toString(), false);
  }


  /**
   * Errors are dropped without feedback. The listener hears of a follow only when the reply has
   * data, but the dialog is converted again on every non-error reply while it is showing.
   */
  private void followUser(long focus_uid, boolean is_follow, ViewHolder holder,
      IClickListener listener) {
    Pip pip = MainApplication.getInstance().getPipClient();
    String gsonString = new Gson().toJson(new FollowRequest(focus_uid, is_follow));
    pip.asyncRequest(pip.getApi().follow(gsonString),
        new RspCall<RealRsp<BaseRsp>>(BaseRsp.class) {
          @Override
          public void onError(Throwable e) {

          }

          @Override
          public void onReturn(RealRsp<BaseRsp> rsp) {
            if (rsp != null && rsp.data != null && listener != null) {
              listener.attention(null, focus_uid, is_follow);
            }
            if (simpleDialog != null && simpleDialog.isVisible() && holder != null) {
              simpleDialog.convertView(holder, simpleDialog);
            }
          }
        });
  }

  /**
   * Fetches report categories with ReportCateGoryReq(2) and opens the report screen only when the
   * list has at least one entry.
   */
  final void report(final long uid, boolean isPrivateChat) {
    Pip pip = MainApplication.getInstance().getPipClient();
    String json = new Gson().toJson(new ReportCateGoryReq(2));

    pip.asyncRequest(pip.getApi().getReportCategory(json),
        new RspCall<RealRsp<ReportItemData[]>>(ReportItemData[].class) {
          @Override
          public void onError(Throwable e) {
          }

          @Override
          public void onReturn(RealRsp<ReportItemData[]> rsp) {
            if (rsp == null || rsp.data == null) {
              return;
            }
            List reportItemArray = new ArrayList<>(Arrays.asList(rsp.data));
            if (reportItemArray.size() > 0) {
              // The report type passed on is 2 inside a private chat and 5 in a group.
              int type = isPrivateChat ? 2 : 5;
              AppManger.getInstance().getN()
                  .gotoReport(reportItemArray, uid, type, AppManger
                      .getInstance().getApp());
            }
          }
        });
  }

  /**
   * Clearing disposes any pending kick subscription, so its toast and listener callback no longer
   * run.
   */
  public void clear() {
    if (compositeDisposable != null) {
      compositeDisposable.clear();
    }
  }


  /**
   * The subscription is added to compositeDisposable in onSubscribe, so clear() can stop it before
   * a result arrives.
   */
  private void doKick(String groupId, long remove_uid, IClickListener listener) {
    ChatManager.get().doKickUser(groupId, remove_uid)
        .subscribe(new Observer<KickResult>() {
          @Override
          public void onSubscribe(Disposable d) {
            compositeDisposable.add(d);
          }

          @Override
          public void onNext(KickResult kickResult) {
            // A kick counts as done only when remove_result is exactly 1; any other value, or a
            // null result, gives no toast and no callback.
            if (kickResult != null && kickResult.getRemove_result() == 1) {
              Toaster.show(AppManger.getInstance().getApp(), "已把该用户踢出群");
              if (listener != null) {
                listener.kick(null, remove_uid);
              }
            }
          }

          @Override
          public void onError(Throwable e) {
            // On failure the error's message is shown as the toast and the listener is not told.
            Toaster.show(AppManger.getInstance().getApp(), e.getMessage());
          }

          @Override
          public void onComplete() {
          }
        });
  }

  /**
   * Confirmation dialog for kicking, created once and reused under the KICK tag.
   */
  private SimpleDialog kickDialog;
  private final String KICK = "KICK_DIALOG";

  final void kickUser(final String group_id, final long remove_uid, final IClickListener listener,
      FragmentActivity activity) {
    if (kickDialog == null) {
      kickDialog = SimpleDialog.newInstance().setLayoutRes(R.layout.dialog_has_two_btn_right_confirm);
    }
    // Checking isAdded as well as isVisible also stops a second show while the first is still
    // being added.
    if (kickDialog.isVisible() || kickDialog.isAdded()) {
      return;
    }
    // The converter is replaced on each call, so the confirm button uses this call's group id, uid
    // and listener.
    kickDialog.setViewConverter(new ViewConverter() {
      @Override
      protected void convertView(ViewHolder holder, final DialogFragment dialog) {
        ((TextView) holder.findView(R.id.tv_title)).setText(R.string.kick_title);
        ((TextView) holder.findView(R.id.tv_titledesc)).setText(R.string.kick_content);
        ((TextView) holder.findView(R.id.btn_cancel)).setText(R.string.kick_cancel);
        ((TextView) holder.findView(R.id.btn_confirm)).setText(R.string.kick_confirm);
        holder.findView(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            if (dialog != null) {
              dialog.dismiss();
            }
          }
        });
        // The confirmation closes before the kick request starts, and the result arrives only
        // later through doKick.
        holder.findView(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            if (dialog != null) {
              dialog.dismiss();
            }
            doKick(group_id, remove_uid, listener);
          }
        });
      }
    }).setShowBottom(false).setDismissListener(new OnDismissListener() {
      @Override
      public void onDismiss() {
      }
    }).setWidth(305).setSoftInputMode(16)
        .setAnimStyle(
            R.style.PermissionAnimScale).setDimAmount(0.3f)
        .showWithTag(activity.getSupportFragmentManager(), KICK);
  }

}
