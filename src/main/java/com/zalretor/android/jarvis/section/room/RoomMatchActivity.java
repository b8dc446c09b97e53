/*
 * Activity implementing View.OnClickListener whose onClick is empty, so any click routed to it
 * does nothing.
 */
package com.zalretor.android.jarvis.section.room;

import android.view.View;

import com.zalretor.android.jarvis.base.BaseActivity;

public class RoomMatchActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onClick(View view) {
    }
}
