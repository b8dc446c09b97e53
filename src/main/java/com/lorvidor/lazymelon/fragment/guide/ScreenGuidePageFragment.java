/*
 * Shows one page of a screen guide: a caller-chosen image and, on the last page only, a button.
 * Clicks are not handled here. They are published as integers on a ScreenGuideViewModel shared
 * through the activity, so whatever observes that model decides what happens. The back key is
 * reported as consumed.
 */
package com.lorvidor.lazymelon.fragment.guide;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.lorvidor.lazymelon.uikit.app.BaseFragment;
import com.zalretor.android.jarvis.R;

public class ScreenGuidePageFragment extends BaseFragment {

    private ImageView bgImage;
    private View goButton;
    private ScreenGuideViewModel viewModel;

    /**
     * The arguments carry the image resource id and the last-page flag, which initData reads back,
     * so pages must be created here or given the same keys.
     */
    public static ScreenGuidePageFragment newInstance(int sourceid, boolean isLast) {
        Bundle args = new Bundle();
        args.putInt("sourceId", sourceid);
        args.putBoolean("isLast", isLast);
        ScreenGuidePageFragment fragment = new ScreenGuidePageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.item_screen_guide_layout;
    }

    @Override
    public void initData() {
        super.initData();
        // Scoped to the activity, so every guide page gets the same model instance and one
        // observer sees events from any page.
        viewModel = ViewModelProviders.of(getActivity()).get(ScreenGuideViewModel.class);
        bgImage = rootView.findViewById(R.id.iv_guide_bg);
        goButton = rootView.findViewById(R.id.v_go_main);
        // getInt returns 0 when sourceId is missing.
        int receiveResId = getArguments().getInt("sourceId");
        boolean isLast = getArguments().getBoolean("isLast");

        bgImage.setImageResource(receiveResId);
        goButton.setVisibility(isLast ? View.VISIBLE : View.GONE);
        if (isLast) {
            goButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button posts 1, and a tap anywhere else on the page posts 2. setValue
                    // requires the main thread, which is where click callbacks run.
                    viewModel.getActionEvent().setValue(1);
                }
            });
        }

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.getActionEvent().setValue(2);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key; other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
