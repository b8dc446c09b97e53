/*
 * Chat list row for a red packet message. bindData sets the note text and switches between an
 * opened look, with a faded icon and status text, and an unopened look. A click on the row goes to
 * the proxy's red packet list if the packet is opened, or to its open dialog if not, and then logs
 * a click event. Clicks are throttled through a static timestamp.
 */
package com.lorvidor.lazymelon.chatgroup.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvidor.lazymelon.chatgroup.model.ChatMessage;
import com.lorvidor.lazymelon.chatgroup.model.ChatProxy;
import com.lorvidor.lazymelon.log.LogReporter;
import com.zalretor.android.jarvis.R;

import java.util.HashMap;
import java.util.Map;

public class RedPacketHolder extends ChatUserViewHolder {

    protected LinearLayout llItem;
    protected RelativeLayout rlRedPacketBg;
    protected ImageView ivPacketImg;
    protected TextView tvPacketText;
    protected TextView tvPacketStatus;
    /**
     * Static, so every RedPacketHolder shares one throttle: a tap on one row within the threshold
     * of a tap on another row is ignored. The threshold below is in milliseconds.
     */
    private static long lastClickTime;
    private static final long FAST_CLICK_THRESHOLD = 500;

    public RedPacketHolder(View itemView, ChatProxy proxy) {
        super(itemView, proxy);
        llItem = itemView.findViewById(R.id.ll_item);
        rlRedPacketBg = itemView.findViewById(R.id.rl_red_packet_bg);
        ivPacketImg = itemView.findViewById(R.id.iv_packet_img);
        tvPacketText = itemView.findViewById(R.id.tv_packet_text);
        tvPacketStatus = itemView.findViewById(R.id.tv_packet_status);
    }

    @Override
    protected void activate() {

    }

    @Override
    protected void deactivate() {

    }

    @Override
    public void bindData(ChatMessage data, int position) {
        super.bindData(data, position);

        ChatMessage chat = data;
        tvPacketText.setText(chat.redPacketInfo.getNote_content());
        if (chat.redPacketInfo.isOpened()) {
            rlRedPacketBg.setBackgroundResource(R.drawable.chat_group_red_paket_readed_bg);
            tvPacketStatus.setVisibility(View.VISIBLE);
            ivPacketImg.setAlpha(0.5f);

            // setOnClickListener replaces the listener from any earlier bind, so a recycled row
            // acts on the current message.
            llItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isFastDoubleClick()) {
                        proxy.intentToMyRedPacketList(chat);
                        sendClickLog(chat.redPacketInfo.getRed_envelope_id());
                    }
                }
            });
        } else {
            rlRedPacketBg.setBackgroundResource(R.drawable.chat_group_red_paket_unread_bg);
            tvPacketStatus.setVisibility(View.GONE);
            ivPacketImg.setAlpha(1f);

            llItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isFastDoubleClick()) {
                        proxy.showOpenRedPacketDialog(position, chat);
                        sendClickLog(chat.redPacketInfo.getRed_envelope_id());
                    }
                }
            });
        }
    }

    private void sendClickLog(long id) {
        Map<String, Object> params = new HashMap<>();
        params.put("group_red_packet_id", id);
        LogReporter.getInstance().reportEvent("group_red_packet_clk", "", params);
    }

    /**
     * Returns true when less than 500 ms have passed since the previous call, and records this
     * call's time either way. For example, taps at 1000 and 1300 ms give a gap of 300, so the
     * second tap is ignored, and taps repeated every 400 ms all stay ignored. The first call
     * compares against 0 and passes.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        lastClickTime = time;
        return timeD < FAST_CLICK_THRESHOLD;
    }

    @Override
    protected void onClick(ChatMessage data, int position) {

    }
}
