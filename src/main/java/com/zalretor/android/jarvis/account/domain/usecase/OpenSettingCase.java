/*
 * Starts SettingActivity from the given context; the shown caller passes its own activity, so the
 * new screen joins that activity's task.
 */
package com.zalretor.android.jarvis.account.domain.usecase;

import android.content.Context;
import android.content.Intent;

import com.zalretor.android.jarvis.base.UseCase;
import com.zalretor.android.jarvis.setting.SettingActivity;

public class OpenSettingCase extends UseCase {
    private Context context;

    public OpenSettingCase(Context context) {
        this.context = context;
    }

    public void openSetting() {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }
}
