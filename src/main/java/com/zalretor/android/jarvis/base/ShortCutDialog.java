/*
 * Shows a bottom-anchored dialog listing preset text lines; tapping one sends that text as chat to
 * the hosting play screen and closes the dialog. newInstance puts the string array into the
 * arguments bundle under TAG. bindView reads it back, wraps each string in a ShortCut and hands
 * the list to a ShortCutAdapter. initWindow stretches the window to full width along the bottom
 * edge.
 */
package com.zalretor.android.jarvis.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.section.room.PlayActivity;
import com.zalretor.android.jarvis.section.room.ShortCutAdapter;

import java.util.ArrayList;
import java.util.List;

public class ShortCutDialog extends BaseDialogFragment {

    /**
     * TAG is also the argument key, so newInstance and bindView must keep using the same value to
     * find the strings.
     */
    private static final String TAG = "ShortCutDialog";
    private RecyclerView shortcut;

    public static ShortCutDialog newInstance(String[] contents) {
        ShortCutDialog dialog = new ShortCutDialog();
        Bundle bundle = new Bundle();
        // The strings go in the arguments bundle rather than a field because arguments are
        // restored when the system recreates the fragment.
        bundle.putStringArray(TAG, contents);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected void initWindow() {
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        //设置背景变暗程度
        params.dimAmount = getDimAmount();
        //设置整个窗口宽度
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        //设置窗口高度
        if (getHeight() > 0) {
            // Only a positive value from getHeight() is used; zero or a negative value falls
            // through to WRAP_CONTENT, so the window fits the list.
            params.height = getHeight();
        } else {
            params.height= WindowManager.LayoutParams.WRAP_CONTENT;
        }
        //设置窗口底部显示
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    @Override
    public void bindView(View inflateView) {
        shortcut = inflateView.findViewById(R.id.widget_shortcut);
        // When the bundle holds no array, nothing is bound and the list stays empty.
        String[] contents = getArguments().getStringArray(TAG);
        if (contents != null) {
            List<ShortCut> list = new ArrayList<>();
            for (String content : contents) {
                ShortCut shortCut = new ShortCut();
                shortCut.content = content;
                list.add(shortCut);
            }
            // A click forwards the text to sendChat only when the host is a PlayActivity, but the
            // dialog is dismissed either way.
            ShortCutAdapter shortCutAdapter = new ShortCutAdapter() {
                @Override
                public void onClickShortcut(ShortCut shortCut) {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof PlayActivity) {
                        ((PlayActivity)activity).sendChat(shortCut.content);
                    }
                    dismiss();
                }
            };
            shortcut.setLayoutManager(new LinearLayoutManager(getActivity()));
            shortcut.setAdapter(shortCutAdapter);
            // Rows appear in the same order as the array passed to newInstance, one row per
            // string, duplicates included.
            shortCutAdapter.setData(list);
        }

    }

    @Override
    public int provideContentViewId() {
        return R.layout.widget_dialog_shortcut;
    }

    @Override
    public int getStyleId() {
        return R.style.BottomDialog;
    }
}
