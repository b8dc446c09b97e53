/*
 * Shows a row of room audience avatars, marks the last one to three entries with rank icons and
 * forwards item taps to an optional listener. setAudiences copies the given list into the
 * adapter's own list, which binding and the item count read.
 */
package com.zalretor.live.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.zalretor.android.jarvis.R;
import com.zalretor.libs.glide.ImageLoader2;
import com.zalretor.live.network.entity.RoomAudienceResponse.Audiences;

import java.util.ArrayList;
import java.util.List;

public class RoomUsersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Owned copy of the data; it is changed only through setAudiences and is never the caller's
     * list.
     */
    private List<Audiences> audiences = new ArrayList<>();

    private Context context;
    private OnAudienceClickListener listener;

    public RoomUsersAdapter(Context context) {
        this.context = context;
    }

    public void setListener(OnAudienceClickListener listener) {
        this.listener = listener;
    }

    /**
     * A null argument clears the list, leaving zero items.
     */
    public void setAudiences(List<Audiences> audiences) {
        this.audiences.clear();
        if (audiences != null) {
            this.audiences.addAll(audiences);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 final int position) {
        final Audiences audience = this.audiences.get(position);
        // A non-empty icon loads as a cross-faded, circle-cropped bitmap that skips the memory
        // cache, with the default avatar as placeholder and on error; an empty or null icon sets
        // the default avatar directly.
        if (!TextUtils.isEmpty(audience.getUser_icon())) {
            ImageLoader2.with(context)
                    .asBitmap()
                    .placeholder(R.drawable.default_avatar_unlogineds)
                    .error(R.drawable.default_avatar_unlogineds)
                    .transition(BitmapTransitionOptions.withCrossFade(300))
                    .centerCrop()
                    .load(audience.getUser_icon())
                    .circleCrop()
                    .skipMemoryCache(true)
                    .into(((UserViewHolder) holder).avatar);
        } else {
            ((UserViewHolder) holder).avatar
                    .setImageDrawable(context.getResources().getDrawable(R.drawable
                            .default_avatar_unlogineds));
        }

        UserViewHolder viewHolder = ((UserViewHolder) holder);
        // Hidden first because holders are recycled. Icons appear only when the list holds 1 to 3
        // entries and the entry's score is above 0, counted from the end: the last entry gets
        // rank_icon_gold, the one before it rank_icon_yin, and the one before that rank_icon_tong.
        // With 3 entries, position 2 is gold and position 0 is tong; with 4 or more entries no
        // icon is shown.
        viewHolder.rankIcon.setVisibility(View.INVISIBLE);
        switch (audiences.size()) {
            case 1:
                if (position == audiences.size() - 1 && audience.getScore() > 0) {
                    viewHolder.rankIcon.setBackgroundResource(R.drawable.rank_icon_gold);
                    viewHolder.rankIcon.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                if (position == audiences.size() - 1 && audience.getScore() > 0) {
                    viewHolder.rankIcon.setBackgroundResource(R.drawable.rank_icon_gold);
                    viewHolder.rankIcon.setVisibility(View.VISIBLE);
                }
                if (position == audiences.size() - 2 && audience.getScore() > 0) {
                    viewHolder.rankIcon.setBackgroundResource(R.drawable.rank_icon_yin);
                    viewHolder.rankIcon.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                if (position == audiences.size() - 1 && audience.getScore() > 0) {
                    viewHolder.rankIcon.setBackgroundResource(R.drawable.rank_icon_gold);
                    viewHolder.rankIcon.setVisibility(View.VISIBLE);
                }
                if (position == audiences.size() - 2 && audience.getScore() > 0) {
                    viewHolder.rankIcon.setBackgroundResource(R.drawable.rank_icon_yin);
                    viewHolder.rankIcon.setVisibility(View.VISIBLE);
                }
                if (position == audiences.size() - 3 && audience.getScore() > 0) {
                    viewHolder.rankIcon.setBackgroundResource(R.drawable.rank_icon_tong);
                    viewHolder.rankIcon.setVisibility(View.VISIBLE);
                }
                break;
        }

        // The listener is read at click time, so one set after binding still gets taps; the
        // captured audience is the entry bound to this holder.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAudienceClick(audience);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return audiences == null ? 0 : audiences.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.live_item_user, parent, false);
        return new UserViewHolder(view);
    }

    class UserViewHolder extends RecyclerView.ViewHolder {

        public ImageView avatar;
        public View rankIcon;

        public UserViewHolder(View itemView) {
            super(itemView);

            avatar = (ImageView) itemView.findViewById(R.id.v_author);
            rankIcon = itemView.findViewById(R.id.rl_rank);
        }
    }

    public interface OnAudienceClickListener {
        void onAudienceClick(Audiences audience);
    }
}
