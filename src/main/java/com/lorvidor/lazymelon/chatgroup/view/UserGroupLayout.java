/*
 * Shows a row of user items in a horizontal RecyclerView that lays out from its end edge, with
 * each item except adapter position 0 pulled into its neighbour. setData trims and reverses the
 * list, hands it to the one adapter, then scrolls to the last adapter position; setSize passes
 * straight to the same adapter.
 */
package com.lorvidor.lazymelon.chatgroup.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.lorvidor.lazymelon.chatgroup.ChatUserBean;
import com.lorvidor.lazymelon.commonlib.DensityUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserGroupLayout extends RecyclerView {

    private AuthorAdapter adapter;

    public UserGroupLayout(Context context) {
        this(context, null);
    }

    public UserGroupLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserGroupLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The true flag reverses the layout, so adapter position 0 sits at the end edge and later
        // positions extend toward the start.
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true));

        setNestedScrollingEnabled(false);
        // The adapter is kept in a field so setData and setSize reach the same instance that is
        // attached here.
        adapter = new AuthorAdapter(getContext(), false);
        setAdapter(adapter);

        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                       @NonNull RecyclerView parent, @NonNull State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Position 0 keeps its default offsets, so the row starts without a shift.
                if (parent.getChildAdapterPosition(view) == 0) {
                    return;
                }
                // every item but the first shrinks its right offset so the avatars overlap
                outRect.right -= DensityUtil.dip2px(getContext(), 15.8f);
            }
        }, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * When max is positive only the first max users are copied into a new list; otherwise the
     * caller's own list is reversed in place. Example: users a,b,c,d,e with max 3 give [a,b,c],
     * reversed to [c,b,a], so c is position 0 and a, at position 2, is scrolled to.
     */
    public void setData(List<ChatUserBean> data, int max) {
        if (max > 0) {
            ArrayList<ChatUserBean> newData = new ArrayList<>();
            if (!data.isEmpty()) {
                for (int i = 0; i < Math.min(data.size(), max); ++i) {
                    newData.add(data.get(i));
                }
            }
            data = newData;
        }
        Collections.reverse(data);
        adapter.setData(data);
        if (data.size() > 0) {
            getLayoutManager().scrollToPosition(data.size() - 1);
        }
    }

    public void setSize(int size) {
        adapter.setSize(size);
    }
}
