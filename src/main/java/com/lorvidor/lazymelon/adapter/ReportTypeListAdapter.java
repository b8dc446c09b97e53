package com.lorvidor.lazymelon.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.core.base.param.ReportItemData;

import java.util.ArrayList;
import java.util.List;

public class ReportTypeListAdapter extends BaseAdapter {

    private List<ReportItemData> items;
    private List<Integer> checkedKeys;
    private Context context;
    private List<ReportViewHolder> holders;
    private Handler handler;
    private LayoutInflater inflater;
    private static String TAG = "ReportTypeListAdapter";

    public ReportTypeListAdapter(Context context, List<ReportItemData> items, Handler handler) {
        super();
        this.context = context;
        checkedKeys = new ArrayList<>();
        holders = new ArrayList<>();
        this.items = items;
        this.handler = handler;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items == null ? i : items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        ReportViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_list_item_report, null);
            holder = new ReportViewHolder();

            holder.root = (LinearLayout) convertView.findViewById(R.id.root);
            final ReportViewHolder current = holder;
            holder.root.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    Log.i(TAG, "tag _" + event.getAction());
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            ((LinearLayout) v).setBackgroundColor(context.getResources().getColor(R.color.gray_EFEFEF));
                            break;
                        case MotionEvent.ACTION_UP:
                            handler.sendEmptyMessage(0);
                            ((LinearLayout) v).setBackgroundColor(context.getResources().getColor(R.color.white));
                            current.checkBox.setChecked(!current.checkBox.isChecked());
                            items.get(current.position).setChecked(current.checkBox.isChecked());
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            ((LinearLayout) v).setBackgroundColor(context.getResources().getColor(R.color.white));
                            break;
                    }
                    return true;
                }
            });
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.report_item_checkbox);
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    CheckBox cb = (CheckBox) v;
                    handler.sendEmptyMessage(0);
                    items.get(current.position).setChecked(cb.isChecked());
                }
            });
            holder.nameView = (TextView) convertView.findViewById(R.id.report_item_name);
            convertView.setTag(holder);
            holders.add(holder);
        } else {
            holder = (ReportViewHolder) convertView.getTag();
        }

        holder.position = position;
        holder.nameView.setText(items.get(position).getName());
        holder.checkBox.setChecked(items.get(position).isChecked());

        return convertView;
    }

    public List<Integer> getCheckedKeys() {

        checkedKeys.clear();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isChecked())
                checkedKeys.add(Integer.valueOf(items.get(i).getKey()));
        }
        return checkedKeys;
    }

    public String getLastItemName() {
        return items.get(items.size() - 1).getName();
    }

    public boolean isOtherItemChecked() {

        return !TextUtils.isEmpty(getLastItemName()) && getLastItemName().contains("其他") &&
                checkedKeys.contains(Integer.valueOf(items.get(items.size() - 1).getKey()));
    }

    private class ReportViewHolder {
        LinearLayout root;
        TextView nameView;
        CheckBox checkBox;
        int position;
    }
}
