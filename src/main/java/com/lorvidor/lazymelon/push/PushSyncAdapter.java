/*
 * Sync adapter whose runs transfer no data. Each onPerformSync, run by the sync framework for the
 * account SyncAccountManager registers, only calls getCallback on the PushManager singleton and
 * discards the result.
 */
package com.lorvidor.lazymelon.push;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

public class PushSyncAdapter extends AbstractThreadedSyncAdapter {

    /**
     * Set up the sync adapter
     */
    public PushSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        startNotifyService();
    }


    private void startNotifyService() {
        // Returns without action when the adapter has no context.
        if (getContext() == null) {
            return;
        }
        Log.e("pushdebug", "startNotifyService");

        PushManager.getInstance().getCallback();

    }
}
