/*
 * Builds RecyclerView rows for a list of horde entries, with view holders for a horde item and for
 * loading, no-more, empty and error states. onCreateViewHolder picks the layout and holder from
 * the view type that getItemViewType supplies. As shown, getItemViewType returns typeHorde for
 * every position, so each of the hordes.size() rows is a horde row. The list passed to the
 * constructor is kept by reference and is not replaced anywhere in this class.
 */
package com.lorvidor.lazymelon.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvidor.lazymelon.param.MyHordeData;
import com.zalretor.android.jarvis.R;

import java.util.List;

public class MyHordeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private Context context;
  private List<MyHordeData> hordes;
  /**
   * View type codes compared in onCreateViewHolder; each must stay distinct so that a type maps to
   * exactly one layout and holder.
   */
  private final int typeHorde = 0;
  private final int typeNoMore = 2;
  private final int typeLoading = 3;
  private final int typeEmpty = 4;
  private final int typeErr = 5;
  private Resources resources;
  /**
   * Taken once from the constructor's context and reused for every holder created.
   */
  private LayoutInflater inflater;

  public MyHordeAdapter(Context context, List<MyHordeData> hordes) {
    this.context = context;
    this.hordes = hordes;
    resources = context.getResources();
    inflater = LayoutInflater.from(context);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == typeHorde) {
      View view = inflater.inflate(R.layout.my_horde_item, parent, false);
      return new HordeViewHolder(view);
    } else if (viewType == typeLoading) {
      View view = inflater.inflate(R.layout.my_com_loading, parent, false);
      return new LoadingViewHolder(view);
    } else if (viewType == typeNoMore) {
      View view = inflater.inflate(R.layout.my_horde_nomore, parent, false);
      return new NoMoreViewHolder(view);
    } else if (viewType == typeEmpty) {
      View view = inflater.inflate(R.layout.my_horde_empty, parent, false);
      return new EmptyViewHolder(view);
    } else if (viewType == typeErr) {
      View view = inflater.inflate(R.layout.my_com_err, parent, false);
      return new ErrViewHolder(view);
    }
    return null;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Dispatches on the holder's class rather than on the view type, and only a horde holder looks
    // up an entry, by the same position.
    if (holder instanceof HordeViewHolder) {
      MyHordeData myHordeData = hordes.get(position);
      return;
    } else if (holder instanceof LoadingViewHolder) {
      return;
    } else if (holder instanceof NoMoreViewHolder) {
      return;
    } else if (holder instanceof EmptyViewHolder) {
      return;
    } else if (holder instanceof ErrViewHolder) {
      return;
    }
  }

  @Override
  public int getItemViewType(int position) {
    return typeHorde;
  }

  @Override
  public int getItemCount() {
    // A null list counts as empty, so no holders are created or bound.
    return hordes == null ? 0 : hordes.size();
  }


  public class LoadingViewHolder extends RecyclerView.ViewHolder {

    public LoadingViewHolder(View view) {
      super(view);
    }
  }

  public class HordeViewHolder extends RecyclerView.ViewHolder {

    public ImageView image;
    public TextView uname;
    public TextView lyText;
    public TextView shpText;

    public HordeViewHolder(View view) {
      super(view);
      // Looks up the image and the three text views of my_horde_item once per holder, so binds
      // need no further view searches.
      image = view.findViewById(R.id.my_horde_img_horde);
      uname = view.findViewById(R.id.my_horde_tv_uname);
      lyText = view.findViewById(R.id.my_horde_tv_ly);
      shpText = view.findViewById(R.id.my_horde_tv_shp);
    }
  }

  public class NoMoreViewHolder extends RecyclerView.ViewHolder {

    public NoMoreViewHolder(View view) {
      super(view);
    }
  }

  public class ErrViewHolder extends RecyclerView.ViewHolder {

    public ErrViewHolder(View view) {
      super(view);
    }
  }

  public class EmptyViewHolder extends RecyclerView.ViewHolder {

    public EmptyViewHolder(View view) {
      super(view);
    }
  }


}
