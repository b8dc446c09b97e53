/*
 * Shows a small popup of text actions in a three-column grid, placed over an anchor view; in the
 * shown code its only entry is one reusable report item. setReportItem creates or updates that
 * item and gives it a click listener. The listener asks the server for report categories and, when
 * any come back, opens UserReportActivity with them. The adapter reads the shared data list
 * directly, and a tap runs the item's listener and then closes the window. setReportItem must be
 * called before showWindow, or the grid has nothing to show.
 */
package com.lorvidor.lazymelon.chatgroup.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.UserReportActivity;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.network.report.ReportCateGoryReq;
import com.lorvidor.lazymelon.pip.Pip;
import com.zalretor.android.foundation.speedy.okhttp.BaseRsp;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.android.lib.core.base.param.ReportItemData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

public class PopActionWindow extends PopupWindow {
  private RecyclerView rv;
  private PopActionAdapter actionAdapter;
  /**
   * Shared with PopActionAdapter, which renders it in list order and reads it again on every tap.
   */
  private final List<Item> data = new ArrayList<>();
  private Pip pip;
  private View root;
  /**
   * Created on the first setReportItem call and reused after that, so the list holds this entry at
   * most once.
   */
  private ReportItem reportItem;
  private Activity activity;

  public PopActionWindow(Activity activity) {
    this.pip = ((MainApplication) activity.getApplication()).getPipClient();
    this.activity = activity;
    root = LayoutInflater.from(activity).inflate(R.layout.view_report, null, false);
    setContentView(root);
    // PopupWindow needs a background drawable for outside touches to dismiss it on older Android
    // releases; a fully transparent one leaves the layout's own look unchanged.
    setBackgroundDrawable(new ColorDrawable(0x00000000));
    setOutsideTouchable(true);
    setTouchable(true);
    // showWindow uses these pixel sizes to centre the window over its anchor.
    setWidth(DensityUtil.dpToPx(activity, 78.0F));
    setHeight(DensityUtil.dpToPx(activity, 38.0F));

    rv = root.findViewById(R.id.rv);
    rv.setLayoutManager(new GridLayoutManager(activity, 3));
    actionAdapter = new PopActionAdapter();
    rv.setAdapter(actionAdapter);
  }

  private void setItems(List<Item> items) {
    if (items == null) {
      return;
    }
    data.addAll(items);
    actionAdapter.notifyDataSetChanged();
  }

  public void setReportItem(final String id, final  int reportType, final int userReportType) {
    setReportItem(id , reportType, userReportType, null);
  }

  public void setReportItem(final String id, final  int reportType, final int userReportType, HashMap<String,Object> logs) {

    if (reportItem == null) {
      reportItem = new ReportItem(id, reportType, userReportType);
      reportItem.setText(AppManger.getInstance().getApp().getString(R.string.report));
    } else {
      // The existing entry is changed in place through its chained setters, so the object already
      // in data stays the one that is shown.
      reportItem.setId(id).setGetReportType(reportType).setUserReportType(userReportType);
    }
    // Item does not override equals, so contains compares identity; this keeps the reused entry
    // from being added a second time.
    if (!data.contains(reportItem)) {
      data.add(reportItem);
    }

    // A new listener replaces the old one on every call, and it captures this call's id, types and
    // logs. Earlier values stop being used after an update.
    reportItem.setClickListener(new ClickListener() {
      @Override
      public void click(String title) {

        if (logs != null) {
          LogReporter.getInstance().reportEvent("picture_report", "group_chat", logs);
        }

        // Only reportType goes into the request body, as JSON built by Gson; id and userReportType
        // are used only when the report screen is opened.
        ReportCateGoryReq reportCateGoryReq = new ReportCateGoryReq(reportType);
        Gson gson = new Gson();
        String jsonResult = gson.toJson(reportCateGoryReq);

        Call<BaseRsp> call = pip.getApi().getReportCategory(jsonResult);
        RspCall<RealRsp<ReportItemData[]>> rspCall = new RspCall<RealRsp<ReportItemData[]>>(ReportItemData[].class) {
          @Override
          public void onReturn(RealRsp<ReportItemData[]> data) {
            ReportItemData[] rData = data.data;
            // A null array is treated as an empty list, and an empty list opens no report screen.
            List<ReportItemData> before = rData == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(rData));
            if (before.size() > 0) {

              UserReportActivity.start(userReportType, id, activity, before);
            }
          }

          // A failed request opens nothing.
          @Override
          public void onError(Throwable throwable) {
          }
        };
        pip.asyncRequest(call, rspCall);
      }
    });
  }

  public void showWindow(View loc) {
    if (loc == null) {
      return;
    }
    if (this.isShowing()) {
      this.dismiss();
    }
    // x centres the window on the anchor, and y lifts it from below the anchor to just above it,
    // overlapping the anchor by 4dp. At density 2, with a 200x100px anchor and a 156x76px window:
    // x = (200-156)/2 = 22, and y = -(100+76-8) = -168. The window's bottom then sits 8px below
    // the anchor's top.
    showAsDropDown(loc,  (loc.getWidth() - getWidth()) / 2,  -(loc.getHeight() + getHeight() - DensityUtil.dpToPx(MainApplication.getInstance(), 4.0F)));
  }

  public class Item {
    protected String text;
    protected ClickListener clickListener;

    public String getText() {
      return text;
    }

    public PopActionWindow.Item setText(String text) {
      this.text = text;
      return this;
    }

    public ClickListener getClickListener() {
      return clickListener;
    }

    public Item setClickListener(ClickListener clickListener) {
      this.clickListener = clickListener;
      return this;
    }

  }

  private class PopActionAdapter extends RecyclerView.Adapter<PopActionAdapter.VH> {
    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_pop_action_item, parent, false));
    }


    @Override
    public void onBindViewHolder(@NonNull VH holder, final int position) {
      holder.tvItem.setText(data.get(position).text);

      holder.tvItem.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // An item with no listener keeps the window open when tapped; otherwise the listener
          // runs first and the window closes after it.
          if (data.get(position).clickListener != null) {
            data.get(position).clickListener.click(data.get(position).text);
            dismiss();
          }
        }
      });
    }

    @Override
    public int getItemCount() {
      return data.size();
    }

    public class VH extends RecyclerView.ViewHolder {
      TextView tvItem;

      public VH(View itemView) {
        super(itemView);
        tvItem = itemView.findViewById(R.id.tv_item);
      }
    }
  }


  public interface ClickListener {
    void click(String title);
  }

  /**
   * Report entry: getReportType selects the category list requested from the server, and
   * userReportType and id are handed to UserReportActivity.
   */
  private class ReportItem extends PopActionWindow.Item{
    public String id;
    public ReportItem(String id, int getReportType, int userReportType) {
      this.id = id;
      this.getReportType = getReportType;
      this.userReportType = userReportType;
    }

    private int getReportType;//向服务器提供一个getReportType
    private int userReportType;

    public String getId() {
      return id;
    }

    public ReportItem setId(String id) {
      this.id = id;
      return this;
    }

    public int getGetReportType() {
      return getReportType;
    }
    public ReportItem setGetReportType(int getReportType) {
      this.getReportType = getReportType;
      return this;
    }

    public int getUserReportType() {
      return userReportType;
    }
    public ReportItem setUserReportType(int userReportType) {
      this.userReportType = userReportType;
      return this;
    }
  }
}
