/*
 * A PopupWindow that shows a horizontal row of action buttons over a chat message. showPop picks
 * the actions from the message's layout type and sizes the width to fit them. It places the popup
 * centred just above the anchor view and then reports a show event. Each action forwards to
 * ChatProxy, and the adapter calls back to dismiss the popup after a tap or its animation.
 */
package com.lorvidor.lazymelon.chatgroup.view.function;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.chatgroup.model.ChatMessage;
import com.lorvidor.lazymelon.chatgroup.model.ChatProxy;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.log.LogReporter;
import com.zalretor.android.jarvis.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatFunctionPop extends PopupWindow {
    private ChatFunctionAdapter adapter;
    private View                root;

    public ChatFunctionPop(Context context) {
        super(context);
        root = LayoutInflater.from(context)
                             .inflate(R.layout.view_pop_chat_item_function, null, false);
        RecyclerView recyclerView = root.findViewById(R.id.rl_function_view);
        // Scrolling is disabled because showPop sizes the popup width to fit every action.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context){
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new ChatFunctionAdapter(context, new ChatFunctionAdapter.OnDismissListener() {
            @Override public void onDismiss() {
                // Guarded because the adapter's callback can arrive after an animation, when the
                // popup may already have been closed another way.
                if (ChatFunctionPop.this.isShowing()) ChatFunctionPop.this.dismiss();
            }
        });
        recyclerView.setAdapter(adapter);
        setContentView(root);
        // A non-null background together with setOutsideTouchable lets a touch outside the popup
        // close it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setTouchable(true);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // This fixed height is what getHeight() returns in showPop's vertical offset.
        setHeight(DensityUtil.dpToPx(context, 80));
    }

    public void showPop(View view, ChatMessage chat, ChatProxy chatProxy) {
        // With a null argument or no actions, nothing is shown and nothing is logged.
        if (view == null || chat == null || chatProxy == null) return;
        List<ChatFunctionData> list = getFunctionList(chat, chatProxy);
        if (list == null || list.isEmpty()) return;
        // Any current showing is closed first so the popup can be re-shown with the new width and
        // position.
        if (isShowing()) dismiss();
        // The width is 48 dp per action plus 16 dp. For example, if dpToPx gives 144 and 48
        // pixels, two actions give 2*144+48 = 336 px.
        setWidth(list.size() * DensityUtil.dpToPx(MainApplication.getInstance(), 48)
                + DensityUtil.dpToPx(MainApplication.getInstance(), 16));
        adapter.setData(list);
        // x centres the popup on the anchor and shifts it 2 dp right. y moves it up from the
        // anchor's bottom by the anchor height plus the popup height, less 12 dp, so the popup
        // overlaps the anchor's top by 12 dp. Example with anchor 300x100, popup 336x240, 2 dp=6
        // and 12 dp=36: x=(300-336)/2+6=-12 and y=-(100+240-36)=-304.
        showAsDropDown(view, (view.getWidth() - getWidth()) / 2 +
                        DensityUtil.dpToPx(MainApplication.getInstance(), 2),
                -(view.getHeight() + getHeight()
                        - DensityUtil.dpToPx(MainApplication.getInstance(), 12)));
        sendShowLog(chat, chatProxy);
    }

    private void sendShowLog(ChatMessage chat, ChatProxy chatProxy) {
        // The group id comes from chat.to and the target uid from chat.from.
        Map<String, Object> extra = new HashMap<>();
        extra.put("group_id", chat.to);
        extra.put("to_uid", chat.from);
        extra.put("message_id", chat.uid);
        extra.put("message_type", chatProxy.getLogMessageType(chat));
        LogReporter.getInstance().reportEvent("group_message_interaction_clk", "", extra);
    }

    private List<ChatFunctionData> getFunctionList(ChatMessage chat, ChatProxy chatProxy) {
        List<ChatFunctionData> functionDataList = new ArrayList<>();
        int layoutId = chat.layoutType;
        // The switch is on the message's layout resource id. Text, image, gif and red packet
        // messages and voice messages get flower then reply. Self text, image and gif messages get
        // flower only. Self voice messages get flower then share. Any other layout yields an empty
        // list, so showPop returns without showing.
        switch (layoutId) {
            case R.layout.view_item_chat_txt:
            case R.layout.view_item_chat_image:
            case R.layout.view_item_chat_gif:
            case R.layout.view_chat_group_red_packet:
                functionDataList.add(getFlowerChatFunctionData(chat, chatProxy));
                functionDataList.add(getReplyChatFunctionData(chat, chatProxy));
                break;
            case R.layout.view_item_chat_voice:
            case R.layout.view_item_chat_voice_lyric:
                functionDataList.add(getFlowerChatFunctionData(chat, chatProxy));
                functionDataList.add(getReplyChatFunctionData(chat, chatProxy));
                break;
            case R.layout.view_item_chat_self_txt:
            case R.layout.view_item_chat_self_image:
            case R.layout.view_item_chat_self_gif:
                functionDataList.add(getFlowerChatFunctionData(chat, chatProxy));
                break;
            case R.layout.view_item_chat_self_voice:
            case R.layout.view_item_chat_self_voice_lyric:
                functionDataList.add(getFlowerChatFunctionData(chat, chatProxy));
                functionDataList.add(getShareChatFunctionData(chat, chatProxy));
                break;
        }
        return functionDataList;
    }

    /**
     * The listener captures this message and proxy, so a tap acts on the message the popup was
     * opened for.
     */
    @NonNull private ChatFunctionData getReplyChatFunctionData(final ChatMessage chat,
                                                               final ChatProxy chatProxy) {
        return new ChatFunctionData(R.drawable.cvoice_icon_control_reply_middle, "回复",
                new ChatFunctionClickListener() {
                    @Override public void click(ChatFunctionData data) {
                        handleClickReply(chat, chatProxy);
                    }
                });
    }

    @NonNull private ChatFunctionData getShareChatFunctionData(final ChatMessage chat,
                                                               final ChatProxy chatProxy) {
        return new ChatFunctionData(R.drawable.cvoice_icon_control_share_middle, "分享",
                new ChatFunctionClickListener() {
                    @Override public void click(ChatFunctionData data) {
                        handleClickShare(chat, chatProxy);
                    }
                });
    }

    /**
     * Only this action has clicked variants and an animation. Its clicked state is true when the
     * message detail reports isLike == 1, which makes the adapter show the clicked look and skip
     * the animation.
     */
    @NonNull private ChatFunctionData getFlowerChatFunctionData(final ChatMessage chat,
                                                                final ChatProxy chatProxy) {
        ChatFunctionData flower = new ChatFunctionData(R.drawable.cvoice_icon_control_flower_middle,
                root.getContext().getResources().getString(R.string.send_flower),
                new ChatFunctionClickListener() {
                    @Override public void click(ChatFunctionData data) {
                        handleClickSendFlower(chat, chatProxy);
                    }
                });
        flower.setClickedIcon(R.drawable.cvoice_icon_control_flower_clicked_middle);
        flower.setClickAnim("ani_chat_watering_flowers_pig.json");
        flower.setClickedFuncName(
                root.getContext().getResources().getString(R.string.sended_flower));
        flower.setClicked(chat.msgDetail != null && chat.msgDetail.getIsLike() == 1);
        return flower;
    }

    private void handleClickReply(ChatMessage chat, ChatProxy chatProxy) {
        if (chat != null) {
            // The "interaction" tag passed here is also passed by the flower handler below.
            chatProxy.popReply(chat, "interaction");
        }
    }

    private void handleClickSendFlower(final ChatMessage chat, final ChatProxy chatProxy) {
        if (chat != null) {
            chatProxy.applyLike(chat, null, "interaction");
        }
    }

    private void handleClickShare(ChatMessage chat, ChatProxy chatProxy) {
        if (chat != null) {
            chatProxy.shareVoice(chat);
        }
    }
}
