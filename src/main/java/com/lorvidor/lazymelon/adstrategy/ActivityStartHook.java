package com.lorvidor.lazymelon.adstrategy;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import com.lorvidor.lazymelon.log.EventDispatcher;
import com.lorvidor.lazymelon.param.log.AppStartMonitorLog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public class ActivityStartHook {

    public static void hookActivityStart(Context context) {
        try {
            Field gDefaultField;
            if (Build.VERSION.SDK_INT < 26) {
                Class<?> amnClass = Class.forName("android.app.ActivityManagerNative");
                gDefaultField = amnClass.getDeclaredField("gDefault");
            } else {
                //androidO需要hook的是ActivityManager里面的IActivityManagerSingleton静态常量
                Class<?> amClass = Class.forName("android.app.ActivityManager");
                gDefaultField = amClass.getDeclaredField("IActivityManagerSingleton");
            }

            gDefaultField.setAccessible(true);
            Object amsObject = gDefaultField.get(null); //gDefault是static的

            Class<?> singletonClazz = Class.forName("android.util.Singleton");
            Field mInstanceField = singletonClazz.getDeclaredField("mInstance"); //singleton中的mInstance字段
            mInstanceField.setAccessible(true);

            Object mInstanceValue = mInstanceField.get(amsObject); //从gDefaultField里或者mInstanceField的值

            Class<?> iamCall = Class.forName("android.app.IActivityManager");
            Object mProxyInterface = Proxy.newProxyInstance(
                    Thread.currentThread().getContextClassLoader(),
                    new Class<?>[]{iamCall},
                    new StartActivityHandler(context, mInstanceValue));

            //替换之前的mInstance
            mInstanceField.set(amsObject, mProxyInterface);

        } catch (Throwable e) {
        }
    }

    public static String getCurrentProcessName(Context context) {
        String name = "";
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                name = appProcess.processName;
            }
        }
        return name;
    }

    static class StartActivityHandler implements InvocationHandler {

        private Object original; //动态代理是要传进去的原始对象，避免空指针需要调用原方法
        private Context context;

        public StartActivityHandler(Context context, Object original) {
            this.original = original;
            this.context = context;
        }
        /**
         * 核心的拦截方法，在每次调用到该方法的时候三个参数的含义：
         * @param proxy 代理对象
         * @param method 代理的方法
         * @param args 方法的参数
         */
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            try {
                if (args != null && args.length >= 3 && method != null && "startActivity".contains(method.getName())) {
                    if (args[2] instanceof Intent) {
                        Intent intent = (Intent) args[2];
                        if (intent != null) {
                            String scheme = intent.getScheme();
                            if (!TextUtils.isEmpty(scheme)
                                    && Intent.ACTION_VIEW.equals(intent.getAction())) {
                                Uri uri = intent.getData();
                                Map<String, String> params = new HashMap<>();
                                params.put("scheme", scheme);
                                params.put("isScreen", isScreenOff(context) + "");
                                params.put("url", uri.toString());
                                params.put("process", getCurrentProcessName(context));
                                EventDispatcher.getInstance().dispatch(new AppStartMonitorLog(params));
                            }
                        }
                    }
                }
            } catch (Throwable t) {

            }
            // 原来的方法依然要执行，否则功能就缺失了
            try {
                return method.invoke(original, args);
            } catch (InvocationTargetException e) {
                throw e.getCause() != null ? e.getCause() : e;
            }
        }

        private boolean isScreenOff(Context context) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            return !powerManager.isScreenOn();
        }
    }



}
