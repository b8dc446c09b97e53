/*
 * Keeps the page's file-chooser callback in the shared FileChooser singleton and copies each page
 * console message to V8Log with its source and line.
 */
package com.lorvidor.lazymelon.jsbridge.chrome;

import android.app.Activity;
import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.lorvidor.lazymelon.commonlib.V8Log;
import com.lorvidor.lazymelon.jsbridge.util.FileChooser;

public class JsChromeClient extends WebChromeClient {

    private Activity activity;

    public JsChromeClient (Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        // Returning true tells WebView that the app now owns uploadMsg and must invoke it. It
        // stays held by FileChooser until used or cleared by the dispatcher's detachView.
        FileChooser.getInstance().uploadMessageAboveL = uploadMsg;
        return true;
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        V8Log.logInfo("console", message + "(" + sourceID + ":" + lineNumber + ")");
        super.onConsoleMessage(message, lineNumber, sourceID);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Produces lines such as "[ERROR] text(page.js:12)" under the "console" tag.
        V8Log.logInfo("console", "[" + consoleMessage.messageLevel() + "] " + consoleMessage.message() + "("
                + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + ")");
        return super.onConsoleMessage(consoleMessage);
    }
}
