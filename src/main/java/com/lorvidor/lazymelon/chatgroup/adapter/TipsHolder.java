/*
 * Shows a system tip row in the chat list. A tip of type -1 can be acted on: tapping it posts a
 * welcome text to the group through the ChatProxy, reports the welcome to the server through
 * ChatManager, and switches the message to type 4. The rebind then shows that message as plain
 * content that can't be clicked. Tips of other types only display their content.
 */
package com.lorvidor.lazymelon.chatgroup.adapter;

import android.view.View;
import android.widget.TextView;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.chatgroup.ChatManager;
import com.lorvidor.lazymelon.chatgroup.model.ChatMessage;
import com.lorvidor.lazymelon.chatgroup.model.ChatProxy;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.jarvis.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.json.JSONObject;

public class TipsHolder extends ChatViewHolder {

  private TextView tvTips;

  public TipsHolder(View itemView, ChatProxy proxy) {
    super(itemView, proxy);
    tvTips = itemView.findViewById(R.id.tv_tips);
  }

  @Override
  public void bindData(final ChatMessage chat, int position) {
    if (chat.type == -1) {
      tvTips.setText(chat.tipContent);
      tvTips.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          handleTipsClick(chat);
        }
      });
    } else {
      tvTips.setText(chat.content);
      // A recycled holder may still carry the listener from an earlier type -1 bind, which made
      // the view clickable, so clicks are switched off again here.
      tvTips.setClickable(false);
    }
  }

  private void handleTipsClick(ChatMessage chat) {
    try {
      // The type is changed before notifyItemChanged so that the rebind takes the non-clickable
      // branch and shows content instead of tipContent.
      chat.type = 4;
      // Both hex values are Unicode code points above the Basic Multilingual Plane.
      // Character.toChars turns each one into a surrogate pair, which is appended after the name
      // and the greeting.
      String text = chat.name + "，欢迎进群" + String
          .valueOf(Character.toChars(Integer.parseInt("1F44F", 16))) + String
          .valueOf(Character.toChars(Integer.parseInt("1F337", 16)));
      proxy.onTextSend(text, "welcome");
      sendWelcome(chat.uid, chat.to);
      getAdapter().notifyItemChanged(getAdapterPosition());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void sendWelcome(String uid, String to) {
    try {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("uid", UserInfoManager.getUserId(MainApplication.getInstance()));
      jsonObject.put("t_uid", uid);
      jsonObject.put("group_id", to);
      // The call is fire-and-forget: every callback is empty, so results and errors are ignored,
      // and the Disposable is not kept.
      ChatManager.get().sendWelcome(jsonObject.toString()).subscribe(new Observer<RealRsp<Object>>() {
        @Override
        public void onComplete() {

        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onNext(RealRsp<Object> objectRealRsp) {

        }

        @Override
        public void onSubscribe(Disposable d) {

        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  @Override
  protected void onClick(ChatMessage chat, int position) {

  }

  @Override
  protected void deactivate() {

  }

  @Override
  protected boolean isSupportReport() {
    return false;
  }

  @Override
  protected void activate() {

  }
}
