/*
 * Shows a row of user avatars in a RecyclerView, each with optional certification and author
 * badges, and fades them so the last item is fully opaque and earlier ones grow dimmer. The caller
 * sets the list with setData, and may set a fixed square size first with setSize; the size is read
 * only when a view holder is created. The flag given to the constructor decides whether badges
 * come from each user's data or are cleared.
 */
package com.lorvidor.lazymelon.chatgroup.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lorvidor.lazymelon.chatgroup.ChatUserBean;
import com.lorvidor.lazymelon.commonlib.AuthorLayout;
import com.zalretor.android.jarvis.R;

import java.util.ArrayList;
import java.util.List;

public class AuthorAdapter extends RecyclerView.Adapter<AuthorAdapter.VH> {

    private List<ChatUserBean> list = new ArrayList<>();
    private Context context;
    /**
     * Edge length in pixels for each avatar; 0 keeps the size from the item layout.
     */
    private int size;
    /**
     * When false, every item shows no certification and no author mark, whatever the user data
     * says.
     */
    private boolean isShowUserStatus = true;

    public AuthorAdapter(Context context) {
        this(context, true);
    }

    public AuthorAdapter(Context context, boolean isShowUserStatus) {
        this.context = context;
        this.isShowUserStatus = isShowUserStatus;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to users do not show until the
     * next call; users must not be null.
     */
    public void setData(List<ChatUserBean> users) {
        list.clear();
        list.addAll(users);
        notifyDataSetChanged();
    }

    public void setSize(int size) {
        this.size = size;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        ChatUserBean chatUserBean = list.get(position);
        // An empty or null icon URL falls back to the default avatar instead of starting a load.
        if (!TextUtils.isEmpty(chatUserBean.getUser_icon())) {
            holder.authorLayout.loadImage(context, chatUserBean.getUser_icon(), R.drawable.default_avatar_unlogineds);
        } else {
            holder.authorLayout.setIconDrawable(context, R.drawable.default_avatar_unlogineds);
        }
        if (isShowUserStatus) {
            // is_alived counts as active only when it equals exactly 1; any other value turns it
            // off.
            holder.authorLayout.updateCertification(list.get(position).getIs_original(), chatUserBean.getIs_alived() == 1, 0);
            holder.authorLayout.setVAuthorVisible(list.get(position).getIs_author());
        } else {
            holder.authorLayout.updateCertification(0, false, 0);
            holder.authorLayout.setVAuthorVisible(0);
        }

        //垂直控件 全亮 到全暗示意用的alpha集合。
        final float alphaRange = .5f;
        // Example with 5 users: step = 0.1, so position 0 gets 0.6 and position 4 gets 1.0. The first
        // item never drops below 0.5.
        float step = alphaRange / list.size();
        // The last position always gets 1.0; every step back toward position 0 subtracts one step.
        float alpha = 1 - (list.size() - 1 - position) * step;
        holder.authorLayout.setAlpha(alpha);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_item, parent, false);
        return new VH(v);
    }


    /**
     * Kept non-static so the constructor can read the adapter's size field.
     */
    public class VH extends RecyclerView.ViewHolder {
        public AuthorLayout authorLayout;

        public VH(View itemView) {
            super(itemView);
            authorLayout = itemView.findViewById(R.id.v_author);
            // Because this runs only at creation, holders that already exist keep their old size
            // after setSize is called.
            if (size != 0) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) authorLayout.getLayoutParams();
                layoutParams.width = size;
                layoutParams.height = size;
                authorLayout.setLayoutParams(layoutParams);
            }
        }
    }

}
