/*
 * Registers an account that uses the app's package name as its account type. It then turns on
 * automatic and periodic syncing of that account for the authority named by the content_authority
 * string resource, so the system runs sync for that account and authority.
 */
package com.lorvidor.lazymelon.push;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lorvidor.lazymelon.commonlib.AppContextHolder;
import com.zalretor.android.jarvis.R;

/**
 * 创建并初始化同步账号
 */

public class SyncAccountManager {
    public String getContentAuthority() {
        return AppContextHolder.getAppContext().getString(R.string.content_authority);
    }

    /**
     * Create a new dummy account for the sync adapter
     *
     * @param context The application context
     * @param name    账号名
     */
    public void registerSyncAccount(Context context,  String name) {
        // A null context, an empty name or an empty package name returns without touching
        // accounts; any later failure is printed and swallowed.
        if (context == null) {
            return;
        }
        try {

            String packageName = context.getPackageName();
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(packageName)) {
                return;
            }
            Account newAccount = new Account(name, packageName);

            AccountManager accountManager = AccountManager.get(context);

            /*
             * 不使用密码
             */
            boolean result = accountManager.addAccountExplicitly(newAccount, null, null);
            Log.e("pushdebug", "account sync!, add account " + result);
            ContentResolver.setIsSyncable(newAccount, getContentAuthority(), 1);
            ContentResolver.setSyncAutomatically(newAccount, getContentAuthority(), true);
            // 每15分钟同步一次
            ContentResolver.addPeriodicSync(
                    newAccount,
                    getContentAuthority(),
                    new Bundle(),
                    15 * 60);

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }
}
