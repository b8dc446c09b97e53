/*
 * Routed entry point for private chat that shows no UI of its own: it reads type, data and
 * isMainFeed from its intent, passes them to start, then finishes itself. start picks the native
 * screen when PackageChecker.isJarvis() or the client config asks for the native model, and the
 * web screen otherwise, forwarding the same three extras to either.
 */
package com.lorvidor.lazymelon.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lorvidor.lazymelon.chat.private_chat.PrivateChatNativeActivity;
import com.lorvidor.lazymelon.chat.private_chat.PrivateChatWebActivity;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.util.PackageChecker;

@Route(path = "/act/privateChat")
public class PrivateChatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras fall back to type -1, data null and isMainFeed false; a null intent
            // skips the launch, but the activity still finishes.
            int type = intent.getIntExtra("type", -1);
            String data = intent.getStringExtra("data");
            boolean isMainFeed = intent.getBooleanExtra("isMainFeed", false);
            start(PrivateChatActivity.this, type, data, isMainFeed);
        }
        finish();
    }

    public static void start(Context mContext, int type, String data, boolean isMainFeed) {
        if (PackageChecker.isJarvis() || ClientConfig.isPrivateChatNativeModel(mContext)) {
            Intent intent = new Intent(mContext, PrivateChatNativeActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("data", data);
            intent.putExtra("isMainFeed", isMainFeed);
            // NEW_TASK lets start be called with a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, PrivateChatWebActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("data", data);
            intent.putExtra("isMainFeed", isMainFeed);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }
}
