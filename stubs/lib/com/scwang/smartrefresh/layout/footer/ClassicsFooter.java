// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh, not served here): the classic
// footer, a line of text that says whether more is loading. Under the obfuscated names the app
// uses: y, the id of its text; c(color), its background colour.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ClassicsFooter extends LinearLayout {
    public static final int y = View.generateViewId();

    private final TextView title;

    public ClassicsFooter(Context context) {
        this(context, null);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        title = new TextView(context);
        title.setId(y);
        addView(title);
        setLoading(false);
    }

    public ClassicsFooter c(int color) {
        setBackgroundColor(color);
        return this;
    }

    public void setLoading(boolean loading) {
        title.setText(loading ? "正在加载..." : "上拉加载更多");
    }
}
