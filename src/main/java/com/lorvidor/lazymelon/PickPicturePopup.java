/*
 * Shows a picture-source popup inflated from popup_pick_picture, whose album, camera and cancel
 * views all report clicks to the popup itself. Album passes 0 to the listener, camera passes 1 and
 * cancel passes nothing, and every click then dismisses the popup.
 */
package com.lorvidor.lazymelon;

import android.app.Activity;
import android.view.View;

import com.lorvidor.lazymelon.uikit.widget.BasePopup;
import com.zalretor.android.jarvis.R;

public class PickPicturePopup extends BasePopup {

    private PickListener listener;

    public PickPicturePopup(Activity context) {
        super(context);
    }


    @Override
    protected void onContentCreated(View contentView) {
        super.onContentCreated(contentView);

        contentView.findViewById(R.id.album).setOnClickListener(this);
        contentView.findViewById(R.id.camera).setOnClickListener(this);
        contentView.findViewById(R.id.cancel).setOnClickListener(this);
    }

    /**
     * Returns the popup so the listener can be set in a chain; with no listener set, clicks only
     * dismiss the popup.
     */
    public PickPicturePopup setListener(PickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.album:
                if (listener != null) {
                    listener.onPicked(0);
                }
                break;
            case R.id.camera:
                if (listener != null) {
                    listener.onPicked(1);
                }
                break;
            case R.id.cancel:
                break;
        }

        dismiss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_pick_picture;
    }


    public interface PickListener {

        void onPicked(int which);
    }

}
