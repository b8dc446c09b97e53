/*
 * Binds the sender-related parts shared by user message rows: the name, the avatar with rank crown
 * and flower count, the certification badges, the function button, the send-error retry button,
 * the location, the like summary and the source label. Most of these views are optional in a given
 * layout, so each is null-checked before use. Rank and flowers depend on flags in the adapter's
 * ChatListConfig and on data held by ChatManager. Clicks go back to the holder's proxy for the
 * user dialog and for resending, and to the adapter for the function pop-up. The function and
 * error buttons are never left visible together.
 */
package com.lorvidor.lazymelon.chatgroup.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvidor.lazymelon.chatgroup.ChatManager;
import com.lorvidor.lazymelon.chatgroup.model.ChatMessage;
import com.lorvidor.lazymelon.chatgroup.model.ChatProxy;
import com.lorvidor.lazymelon.chatgroup.model.RankData;
import com.lorvidor.lazymelon.chatgroup.view.RankAuthorView;
import com.lorvidor.lazymelon.log.LogReporter;
import com.zalretor.android.jarvis.R;
import com.zalretor.record.util.FastClickChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ChatUserViewHolder extends ChatViewHolder {
    /**
     * Avatar container holding the rank icon and flower count; unlike most other views it is used
     * without a null check, so every subclass layout needs R.id.avatar.
     */
    private RankAuthorView authorLayout;
    private final TextView vsSource;
    private TextView tvLikeCount;
    private TextView tvMember;
    protected View selfCon;
    protected ImageView ivFunction;
    protected final TextView tvXgroupName;
    protected ImageView ivError;
    private TextView tvFrom;

    public ChatUserViewHolder(View itemView, ChatProxy session) {
        super(itemView, session);
        authorLayout = itemView.findViewById(R.id.avatar);
        ivError = itemView.findViewById(R.id.iv_send_error);
        tvXgroupName = itemView.findViewById(R.id.tv_xgroup_name);
        vsSource = itemView.findViewById(R.id.vs_source);
        ivFunction = itemView.findViewById(R.id.iv_function);
        tvLikeCount = itemView.findViewById(R.id.tv_xgroup_like_count);
        tvMember = itemView.findViewById(R.id.tv_xgroup_like_member);
        selfCon = itemView.findViewById(R.id.self_con);
        tvFrom = itemView.findViewById(R.id.tv_from);
    }



    @Override
    public void bindData(final ChatMessage chat, final int pos) {

        if(tvXgroupName!=null){
            tvXgroupName.setText(chat.name);
            // A reply limits the name to 5 ems, otherwise it gets 8.
            if (chat.replyTo!=null){
                tvXgroupName.setMaxEms(5);
            }else {
                tvXgroupName.setMaxEms(8);
            }
        }
        if (!TextUtils.isEmpty(chat.avatar)){
            authorLayout.getAuthorView().loadImage(itemView.getContext(), chat.avatar, R.drawable.v8_author_avatar_default);
        }else {
            authorLayout.getAuthorView().setIconDrawable(itemView.getContext(), R.drawable.v8_author_avatar_default);
        }
        authorLayout.getAuthorView().setVAuthorVisible(chat.author);

        if (getAdapter() !=null && getAdapter().getChatListConfig() != null && getAdapter().getChatListConfig().isSupportRank()){
            if (ChatManager.get().getRankList() != null){
                try {
                    // getRankIdx is read as 1-based, with 0 or below treated as unranked; index 3
                    // reads the crown of the entry at list position 2. The try block keeps a
                    // failed lookup from breaking the bind, but the rank icon then keeps whatever
                    // it showed before.
                    int rankIdx = ChatManager.get().getRankIdx(chat.from);

                    if (rankIdx >0){
                        RankData rankData =ChatManager.get().getRankList().get(rankIdx-1);
                        authorLayout.loadRankIcon(rankIdx,rankData.getCrown());
                    }else {
                        authorLayout.loadRankIcon(0,null);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else {
                authorLayout.loadRankIcon(0,null);
            }
        }

        // Flowers are reset to 0 when unsupported, so a recycled row does not keep the previous
        // sender's count.
        if (getAdapter() != null && getAdapter().getChatListConfig() != null && getAdapter().getChatListConfig().isSupportFlower()){
            long userFlowerCnt= ChatManager.get().getFlowerCountByUserId(chat.from);
            authorLayout.setFlowerCnt(userFlowerCnt);
        }else {
            authorLayout.setFlowerCnt(0);
        }

        authorLayout.getAuthorView().updateCertification(chat.vip,chat.isOnline,0);
        authorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeated taps are dropped before both the dialog and the click report.
                if (FastClickChecker.isFastClick()){
                    return;
                }
                ChatUserViewHolder.this.proxy.showUserDialog(chat.from);
                Map<String, Object> extra = new HashMap<>();
                extra.put("group_id", chat.to);
                extra.put("to_uid", chat.from);
                LogReporter.getInstance().reportEvent("group_avatar_clk", "", extra);
            }
        });

        if(ivFunction != null){
            // If the row of the currently playing message is rebound while its function button is
            // showing, the function pop-up is dismissed, and the button is then hidden for that
            // message.
            if(ivFunction.getVisibility() == View.VISIBLE){
                if(chat.equals(getAdapter().getPlayingMsg())){
                    getAdapter().dismissPop();
                }
            }
            if(getAdapter().getChatListConfig().isFunctionPanelEnable()){
                if(chat.equals(getAdapter().getPlayingMsg())){
                    ivFunction.setVisibility(View.GONE);
                }else{
                    ivFunction.setVisibility(View.VISIBLE);
                }
            }else{
                ivFunction.setVisibility(View.GONE);
            }
            ivFunction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getAdapter().handleFunctionClick(chat, ChatUserViewHolder.this);
                }
            });
        }

        if(ivError != null){
            // Status 101 shows the retry button, and tapping it asks the proxy to resend this
            // message.
            ivError.setVisibility(chat.status == 101 ?
                    View.VISIBLE : View.GONE);
            ivError.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChatUserViewHolder.this.proxy.onMessageResend(chat);
                }
            });
        }
        // Runs after both buttons are set, so a visible error button always takes precedence over
        // the function button.
        if(ivFunction != null && ivError != null
                && ivError.getVisibility() == View.VISIBLE){
            ivFunction.setVisibility(View.GONE);
        }

        if(vsSource != null){
            if(TextUtils.isEmpty(chat.getLocation())){
                vsSource.setVisibility(View.GONE);
            }else{
                vsSource.setVisibility(View.VISIBLE);
                vsSource.setText(chat.getLocation());
            }
        }

        if (null != selfCon) {
            // selfCon starts invisible and shows only when likeCount is above zero; INVISIBLE
            // keeps its space in the layout.
            selfCon.setVisibility(View.INVISIBLE);
        }
        if (ChatMessage.likeCount(chat) > 0) {
            if (null != selfCon) {
                selfCon.setVisibility(View.VISIBLE);
            }
            if (tvLikeCount != null){
                tvLikeCount.setText(String.valueOf(chat.msgDetail.getLikeNum()));
            }
            List<String> names = new ArrayList<>();
            // At most the first two likers' nicknames are joined with commas, e.g. three likers
            // show two names, while the number comes from getLikeNum. With an empty liker list,
            // tvMember keeps its previous text.
            int size = Math.min(chat.msgDetail.getLikeUser().size(), 2);
            if (!chat.msgDetail.getLikeUser().isEmpty()) {
                for (int i = 0; i < size; i++) {
                    names.add(chat.msgDetail.getLikeUser().get(i).getNick_name());
                }
                if (tvMember != null) {
                    tvMember.setText(TextUtils.join(",", names));
                }
            }
        } else {
            if (null != selfCon) {
                selfCon.setVisibility(View.INVISIBLE);
            }
        }

        if(tvFrom != null){
            if(TextUtils.isEmpty(chat.sourceFrom)){
                tvFrom.setVisibility(View.GONE);
            }else{
                tvFrom.setVisibility(View.VISIBLE);
                tvFrom.setText(chat.sourceFrom);
            }
        }
    }

    @Override
    protected boolean isSupportReport() {
        // Reporting follows the adapter's config, and ChatAdapter.report checks this before
        // opening its window.
        return getAdapter().getChatListConfig().isReportEnable();
    }

}
