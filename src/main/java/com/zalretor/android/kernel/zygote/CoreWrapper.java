package com.zalretor.android.kernel.zygote;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import app.reflect.system.BundleBinderAccessor;

import com.zalretor.android.kernel.KernelManager;

/**
 * The core process's provider: a "shark" call hands out the kernel's binder under "service".
 */
public class CoreWrapper extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"shark".equals(method)) {
            return null;
        }
        Bundle reply = new Bundle();
        BundleBinderAccessor.putBinder(reply, "service", KernelManager.getInstance().getKernelBinder());
        return reply;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
