/*
 * Supplies countdown constants as implicitly static final fields: five images ordered from the
 * background through three, two, one and start, plus an animation time.
 */
package com.zalretor.android.jarvis.section.room;

import com.zalretor.android.jarvis.R;

public interface ITimerView {
    // 秒数背景
    int[] mTimerRes = new int[]{
            R.mipmap.room_ic_countdown,
            R.mipmap.room_count_down_three,
            R.mipmap.room_count_down_two,
            R.mipmap.room_count_down_one,
            R.mipmap.room_count_down_start
    };

    // 动画时间
    int ANIM_TIME_OUT_IN = 200;
}
