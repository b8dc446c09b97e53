/*
 * Builds the rows of the user's message list on top of BaseAdapter, whose getData() supplies the
 * MyMsgData entries. onCreateViewHolder maps view type 1 to a like row, type 2 to a feedback row
 * with message content, and any other type to a look row without an avatar, and it records the
 * parent's context for later binds. onBindViewHolder first wires click and long-click to an
 * optional MsgItemListener, then fills the holder's views from the entry at that position
 * according to the holder's class. Avatars and covers are loaded through ImageLoader2 with
 * placeholder drawables.
 */
package com.lorvidor.lazymelon.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.lorvidor.lazymelon.commonlib.StringFormatUtils;
import com.lorvidor.lazymelon.param.MyMsgData;
import com.zalretor.android.jarvis.R;
import com.zalretor.libs.glide.ImageLoader2;

public class MyMsgAdapter extends BaseAdapter<MyMsgData> {

  /**
   * Set from the parent in onCreateViewHolder, so a holder must be created before any bind uses it
   * to load images and resources.
   */
  private Context context;

  /**
   * Optional; while it is null, rows are bound without click handlers.
   */
  private MsgItemListener listener;

  /**
   * Receives the adapter position captured when the row was last bound.
   */
  public interface MsgItemListener {

    void onClick(int position);

    void onItemLongClick(int position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    context = parent.getContext();
    // Any view type other than 1 or 2, including 0, falls through to the look layout.
    if (viewType == 1) {
      View view =
          LayoutInflater.from(context).inflate(R.layout.my_msg_item_like, parent, false);
      return new LikeViewHolder(view);
    } else if (viewType == 2) {
      View view =
          LayoutInflater.from(context)
              .inflate(R.layout.my_msg_item_feed_back, parent, false);
      return new MsgViewHolder(view);
    } else {
      View view = LayoutInflater.from(context).inflate(R.layout.my_msg_item_s, parent, false);
      return new LookViewHolder(view);
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    // Handlers are attached only while a listener is set. They read the listener field at click
    // time, but the position they report is fixed at this bind, so it goes stale if items move
    // without a rebind.
    if (listener != null) {
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          listener.onClick(position);
        }
      });
      holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          listener.onItemLongClick(position);
          // Returning false leaves the long press unconsumed, so the view's normal click handling
          // may still run when the finger lifts.
          return false;
        }
      });
    }

    // With an empty item list no data is bound. Otherwise position must be inside getData().
    if (getData().size() > 0) {
      MyMsgData myMsgData = getData().get(position);
      if (holder instanceof MsgViewHolder) {
        ImageLoader2.with(context).load(myMsgData.getUserIcon())
            .placeholder(R.drawable.default_avatar_unlogineds)
            .into(((MsgViewHolder) holder).icon);
        ((MsgViewHolder) holder).uname.setText(myMsgData.getNickName());
        ((MsgViewHolder) holder).activity.setText(myMsgData.getMessage());
        ((MsgViewHolder) holder).msgContent.setText(myMsgData.getCotent());
        ((MsgViewHolder) holder).stime.setText(
            StringFormatUtils.formatTimeAgo(myMsgData.getAddTime()));
        ((MsgViewHolder) holder).worksImage.setBackgroundDrawable(
            context.getResources().getDrawable(R.drawable.home_loading_error_bg));
        // The error background set just above stays behind the image and shows wherever the loaded
        // cover or its placeholder does not fill the view.
        ImageLoader2.with(context).load(myMsgData.getCover())
            .placeholder(R.drawable.production_default_drawable_msg)
            .into(((MsgViewHolder) holder).worksImage);
      } else if (holder instanceof LikeViewHolder) {
        // Like rows repeat the feedback binding except for the message content text, which their
        // holder does not have.
        ImageLoader2.with(context).load(myMsgData.getUserIcon())
            .placeholder(R.drawable.default_avatar_unlogineds)
            .into(((LikeViewHolder) holder).icon);
        ((LikeViewHolder) holder).uname.setText(myMsgData.getNickName());
        ((LikeViewHolder) holder).activity.setText(myMsgData.getMessage());
        ((LikeViewHolder) holder).stime.setText(
            StringFormatUtils.formatTimeAgo(myMsgData.getAddTime()));
        ((LikeViewHolder) holder).worksImage.setBackgroundDrawable(
            context.getResources().getDrawable(R.drawable.home_loading_error_bg));
        ImageLoader2.with(context).load(myMsgData.getCover())
            .placeholder(R.drawable.production_default_drawable_msg)
            .into(((LikeViewHolder) holder).worksImage);
      } else if (holder instanceof LookViewHolder) {
        ((LookViewHolder) holder).uname.setText(myMsgData.getNickName());
        ((LookViewHolder) holder).activity.setText(myMsgData.getMessage());
        ((LookViewHolder) holder).worksImage.setBackgroundDrawable(
            context.getResources().getDrawable(R.drawable.home_loading_error_bg));
        // Look rows have no avatar, so only the name, message, cover and time are bound.
        ImageLoader2.with(context).load(myMsgData.getCover())
            .placeholder(R.drawable.production_default_drawable_msg)
            .into(((LookViewHolder) holder).worksImage);
        ((LookViewHolder) holder).stime.setText(
            StringFormatUtils.formatTimeAgo(myMsgData.getAddTime()));
      }
    }
  }


  public class MsgViewHolder extends RecyclerView.ViewHolder {

    public RoundedImageView icon;
    public TextView uname;
    public TextView activity;
    public TextView msgContent;
    public TextView stime;
    public ImageView worksImage;

    public MsgViewHolder(View view) {
      super(view);
      // All three row holders look up the name, message text, time and cover by the same view ids.
      icon = view.findViewById(R.id.item_image_icon);
      uname = view.findViewById(R.id.my_msg_tv_uname);
      activity = view.findViewById(R.id.my_msg_tv_activity);
      msgContent = view.findViewById(R.id.my_msg_tv_msg_content);
      stime = view.findViewById(R.id.my_msg_stime);
      worksImage = view.findViewById(R.id.my_msg_img_works);
    }
  }

  public class LikeViewHolder extends RecyclerView.ViewHolder {

    public RoundedImageView icon;
    public TextView uname;
    public TextView activity;
    public TextView stime;
    public ImageView worksImage;

    public LikeViewHolder(View view) {
      super(view);
      icon = view.findViewById(R.id.item_image_icon);
      uname = view.findViewById(R.id.my_msg_tv_uname);
      activity = view.findViewById(R.id.my_msg_tv_activity);
      stime = view.findViewById(R.id.my_msg_stime);
      worksImage = view.findViewById(R.id.my_msg_img_works);
    }
  }

  public class LookViewHolder extends RecyclerView.ViewHolder {

    public TextView uname;
    public TextView activity;
    public TextView stime;
    public ImageView worksImage;

    public LookViewHolder(View view) {
      super(view);
      uname = view.findViewById(R.id.my_msg_tv_uname);
      activity = view.findViewById(R.id.my_msg_tv_activity);
      stime = view.findViewById(R.id.my_msg_stime);
      worksImage = view.findViewById(R.id.my_msg_img_works);
    }
  }

  public class EmptyViewHolder extends RecyclerView.ViewHolder {

    protected EmptyViewHolder() {
      super(null);
    }
  }

  /**
   * Takes effect on rows bound after the call; rows already bound without a listener get no
   * handlers until they are rebound.
   */
  public void setOnItemClickListener(MsgItemListener listener) {
    this.listener = listener;
  }
}
