/*
 * A RecyclerView adapter that shows ChatFunctionData items as icon-and-label cells, using each
 * item's normal or clicked look. A tap switches the cell to the clicked look at once. If the item
 * is not yet clicked and names a Lottie animation, the tap plays that animation and calls the
 * owner's OnDismissListener only when it ends; otherwise it dismisses immediately. In both cases
 * the item's own click listener runs right away.
 */
package com.lorvidor.lazymelon.chatgroup.view.function;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.zalretor.android.jarvis.R;

import java.util.ArrayList;
import java.util.List;

public class ChatFunctionAdapter extends RecyclerView.Adapter<ChatFunctionAdapter.AppViewHolder> {
    /**
     * Starts empty so getItemCount() is 0 before any data arrives. setData replaces the whole list
     * by reference.
     */
    private List<ChatFunctionData> mDdata = new ArrayList<>();
    private LayoutInflater inflater;

    private OnDismissListener onDismissListener;

    public ChatFunctionAdapter(Context context, OnDismissListener onDismissListener) {
        inflater = LayoutInflater.from(context);
        this.onDismissListener = onDismissListener;
    }

    public void setData(List<ChatFunctionData> items) {
        mDdata = items;
        // A full rebind is used because the whole list may have changed.
        notifyDataSetChanged();
    }

    @NonNull @Override public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                               int viewType) {
        return new AppViewHolder(
                inflater.inflate(R.layout.view_pop_chat_itemt_function_item, parent, false));
    }

    @Override public void onBindViewHolder(final @NonNull AppViewHolder holder, int position) {
        final ChatFunctionData data = mDdata.get(position);
        // A null entry leaves the recycled holder showing whatever it was last bound to.
        if (data == null) return;
        if (data.getClicked()) {
            holder.ivIcon.setImageResource(data.getClickedIcon());
            holder.tvName.setText(data.getClickedFuncName());
        } else {
            holder.ivIcon.setImageResource(data.getIcon());
            holder.tvName.setText(data.getFuncName());
        }
        // Holders are recycled, so the animation overlay is hidden and reset here to keep an
        // earlier item's animation from showing on this one.
        holder.lavClickAnim.setVisibility(View.GONE);
        holder.lavClickAnim.clearAnimation();
        // The listener captures this binding's data and holder; rebinding the holder replaces it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleItemClick(data, holder);
            }
        });
    }

    private void handleItemClick(final ChatFunctionData data, AppViewHolder holder) {
        // A tap while the click animation is still playing is ignored.
        if (holder.lavClickAnim.isAnimating()) return;
        holder.ivIcon.setImageResource(data.getClickedIcon());
        holder.tvName.setText(data.getClickedFuncName());
        // The animation plays only when the item was not already in its clicked state and has an
        // asset name. For example, the flower item from ChatFunctionPop plays it when isLike is 0
        // and dismisses at once when isLike is 1.
        if (!data.getClicked() && !TextUtils.isEmpty(data.getClickAnim())) {
            holder.lavClickAnim.setVisibility(View.VISIBLE);
            // Image assets used by the animation file are looked up under the "images" assets
            // folder.
            holder.lavClickAnim.setImageAssetsFolder("images");
            holder.lavClickAnim.setAnimation(data.getClickAnim());
            holder.lavClickAnim.playAnimation();
            // Dismissal is deferred to the animation's end, so the popup stays open while the
            // animation plays.
            holder.lavClickAnim.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (onDismissListener != null) {
                        onDismissListener.onDismiss();
                    }
                }
            });
        } else {
            if (onDismissListener != null) {
                onDismissListener.onDismiss();
            }
        }
        // The item's action runs immediately after the animation starts or the dismiss is
        // requested; it does not wait for the animation to finish.
        if (data.getChatFunctionClickListener() != null) {
            data.getChatFunctionClickListener().click(data);
        }
    }

    @Override public int getItemCount() {
        return mDdata.size();
    }

    /**
     * Caches the three child views of an item so binding does not repeat the lookups.
     */
    static class AppViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivIcon;
        public TextView tvName;
        public LottieAnimationView lavClickAnim;

        public AppViewHolder(View view) {
            super(view);
            ivIcon = view.findViewById(R.id.iv_icon);
            tvName = view.findViewById(R.id.tv_name);
            lavClickAnim = view.findViewById(R.id.lav_click_anim);
        }
    }

    /**
     * Implemented by the owner to close its container once a tap has finished.
     */
    public interface OnDismissListener {
        void onDismiss();
    }
}
