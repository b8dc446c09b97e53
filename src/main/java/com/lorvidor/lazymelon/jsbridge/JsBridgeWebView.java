package com.lorvidor.lazymelon.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorvidor.lazymelon.jsbridge.action.LocalResourceInterceptor;
import com.lorvidor.lazymelon.jsbridge.action.ResourceInterceptor;
import com.lorvidor.lazymelon.jsbridge.callback.Callback2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * The web view of the JS bridge. A page calls a native object attached with attachInterface through
 * window._dsbridge.call("namespace.method", '{"data":..,"_dscbstub":"cb"}'); the method gets the data and,
 * when it takes a Callback2, a callback that answers the page's function named by _dscbstub.
 * callJs calls the page's function of that name with the given arguments. Page load states go to the
 * LoadStateListener, and so does the page's own "loadData" call; a page answered 401 means the user id
 * is no longer valid. A page's scripts, styles and images come from the offline H5 packs
 * (OfflineSourceCache's directory) when they are there.
 */
public class JsBridgeWebView extends WebView {

    public interface LoadStateListener {
        void onUidInvalid();

        void onLoadStart();

        void onLoadFinish();

        void onLoadError();

        /** The page asks for its data (its call of "loadData"), as the my-videos page does once it is shown. */
        default void onLoadData() {
        }
    }

    private final Map<String, Object> interfaces = new HashMap<>();
    private LoadStateListener loadStateListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public JsBridgeWebView(Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public JsBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        super.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public String call(String methodName, String argStr) {
                return invoke(methodName, argStr);
            }
        }, "_dsbridge");
        final ResourceInterceptor offlineSources = new LocalResourceInterceptor.Builder(context)
                .setCacheDir(new File(context.getCacheDir(), "uhuh_web_source_cache")).build();
        setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                WebResourceResponse local = offlineSources.shouldInterceptRequest(request.getUrl().toString());
                return local != null ? local : super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (loadStateListener != null) {
                    loadStateListener.onLoadStart();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (loadStateListener != null) {
                    loadStateListener.onLoadFinish();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (loadStateListener != null && request.isForMainFrame()) {
                    loadStateListener.onLoadError();
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
                if (loadStateListener == null || !request.isForMainFrame()) {
                    return;
                }
                if (response.getStatusCode() == 401) {
                    loadStateListener.onUidInvalid();
                } else {
                    loadStateListener.onLoadError();
                }
            }
        });
    }

    public void setLoadStateListener(LoadStateListener listener) {
        this.loadStateListener = listener;
    }

    /** Attaches the @JavascriptInterface methods of object under namespace (null: no namespace). */
    public void attachInterface(Object object, String namespace) {
        interfaces.put(namespace == null ? "" : namespace, object);
    }

    /** Calls the page's function named method with args (on the main thread: page calls come on others). */
    public void callJs(String method, Object... args) {
        JSONArray array = new JSONArray();
        if (args != null) {
            for (Object arg : args) {
                array.put(arg);
            }
        }
        final String script = "(function(){var f=window['" + method + "'];if(typeof f==='function'){f.apply(window,"
                + array.toString() + ");}})()";
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, null);
            }
        });
    }

    /** Runs a page's call of a native method; answers the page's result, or "" when there is none. */
    String invoke(String methodName, String argStr) {
        String namespace = "";
        int dot = methodName.lastIndexOf('.');
        if (dot > 0) {
            namespace = methodName.substring(0, dot);
            methodName = methodName.substring(dot + 1);
        }
        if ("loadData".equals(methodName) && loadStateListener != null) {
            mainHandler.post(loadStateListener::onLoadData);
            return "";
        }
        Object target = interfaces.get(namespace);
        if (target == null) {
            return "";
        }
        try {
            JSONObject args = new JSONObject(argStr == null ? "{}" : argStr);
            Object data = args.opt("data");
            final String callbackName = args.optString("_dscbstub", null);
            for (Method m : target.getClass().getMethods()) {
                if (!m.getName().equals(methodName) || m.getAnnotation(JavascriptInterface.class) == null) {
                    continue;
                }
                Class<?>[] params = m.getParameterTypes();
                if (params.length == 2 && params[1] == Callback2.class) {
                    m.invoke(target, data, new Callback2<String>() {
                        @Override
                        public void onResult(String result) {
                            if (callbackName != null) {
                                callJs(callbackName, result);
                            }
                        }
                    });
                    return "";
                }
                if (params.length == 1 && callbackName == null) {
                    Object result = m.invoke(target, data);
                    return result == null ? "" : result.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /** The older name of callJs. */
    public void callHandler(String method, Object[] args) {
        callJs(method, args);
    }
}
