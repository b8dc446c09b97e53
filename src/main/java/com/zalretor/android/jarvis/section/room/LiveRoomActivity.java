/*
 * An activity registered as a dialog-dismiss listener and a click listener, with both handlers
 * empty, so neither event does anything here.
 */
package com.zalretor.android.jarvis.section.room;

import android.content.DialogInterface;
import android.view.View;

import com.zalretor.android.jarvis.base.BaseActivity;

public class LiveRoomActivity extends BaseActivity implements DialogInterface.OnDismissListener, View
        .OnClickListener {

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }
}
