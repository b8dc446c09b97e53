/*
 * Opens the account screen by starting AccountActivity from the Context given at construction.
 */
package com.zalretor.android.jarvis.index.domain.usecase;

import android.content.Context;
import android.content.Intent;

import com.zalretor.android.jarvis.account.AccountActivity;
import com.zalretor.android.jarvis.base.UseCase;

public final class OpenAccountCase extends UseCase {
    private Context context;
    public OpenAccountCase(Context context) {
        this.context = context;
    }

    /**
     * Starting an activity from a non-Activity Context normally needs FLAG_ACTIVITY_NEW_TASK,
     * which is not set here, so callers should pass an Activity.
     */
    public void openAccount(){
        Intent intent = new Intent(context, AccountActivity.class);
        context.startActivity(intent);
    }
}
