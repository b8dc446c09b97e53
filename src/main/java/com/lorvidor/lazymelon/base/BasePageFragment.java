/*
 * Base fragment that wraps each subclass's content in a shared page shell with an optional title
 * bar, back icon and right-hand text button. onCreateView inflates the shell once, places the
 * subclass content in its container and calls initData only then; later calls reuse the same root
 * view. Subclasses switch parts on by overriding hasTitle and hasRightText, and supply text
 * through setTitle or getRightText.
 */
package com.lorvidor.lazymelon.base;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvidor.lazymelon.uikit.app.BaseFragment;
import com.lorvidor.lazymelon.uikit.app.BasePresenter;
import com.zalretor.android.jarvis.R;

public abstract class BasePageFragment<T extends BasePresenter> extends BaseFragment<T> {

    private TextView titleTextView;

    private TextView rightText;

    /**
     * Kept so onCreateView can show it whenever the shell's title view is set up.
     */
    private String title;

    private View topBar;

    public void setTitle(String title) {
        this.title = title;
        if (hasTitle()) {
            titleTextView.setText(title);
        }
    }


    public String getTitle() {
        return title;
    }

    /**
     * Works only after onCreateView has set topBar, and the top bar must sit in a
     * ConstraintLayout, since its layout params are cast to that type.
     */
    protected void setTopBarHeight(int height) {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) topBar.getLayoutParams();
        params.height = height;
        topBar.setLayoutParams(params);
    }

    public boolean hasTitle(){
        return false;
    }

    public boolean hasRightText(){
        return false;
    }

    public String getRightText(){
        return "";
    }

    public void clickRightTxt(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup mContentLayout = null;
        // The root view outlives a single onCreateView call: the first call builds the shell and
        // later calls return the same one.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_base_page, container, false);
            mContentLayout = (ViewGroup) rootView.findViewById(android.support.design.R.id.container);
            // A nonzero layout ID takes priority; getContentView is consulted only when
            // getContentViewId returns 0, and a null result leaves the container empty.
            if (getContentViewId() != 0) {
                inflater.inflate(getContentViewId(), mContentLayout, true);
            } else {
                View contentView = getContentView();
                if (contentView != null) {
                    mContentLayout.addView(contentView);
                }
            }
            topBar = rootView.findViewById(R.id.view_top_bar);
            initData();
        } else {
            // A view can have only one parent, so the cached root is detached from its old
            // container before being returned, or adding it again would throw.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            mContentLayout = (ViewGroup) rootView.findViewById(android.support.design.R.id.container);
        }
        // These lookups and the visibility setup run on every call, so hasTitle and hasRightText
        // are re-read each time the root view is returned.
        titleTextView = (TextView) rootView.findViewById(R.id.nav_title);
        rightText = (TextView) rootView.findViewById(R.id.right_txt);
        ImageView navIcon = (ImageView) rootView.findViewById(R.id.nav_icon);
        if (hasTitle()) {
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(getTitle());
            navIcon.setVisibility(View.VISIBLE);
            navIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });
        } else {
            //no title: content starts without the top margin
            android.view.ViewGroup.MarginLayoutParams layoutParams =
                    (android.view.ViewGroup.MarginLayoutParams) mContentLayout.getLayoutParams();
            layoutParams.topMargin = 0;
            titleTextView.setVisibility(View.GONE);
            navIcon.setVisibility(View.GONE);
        }

        // The label and click action come from getRightText and clickRightTxt, which default to an
        // empty string and no action.
        if (hasRightText()){
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(getRightText());
            rightText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickRightTxt();
                }
            });
        }else{
            rightText.setVisibility(View.GONE);
        }

        return rootView;
    }

    protected View getContentView(){
        return null;
    }

}
