package com.zalretor.live.network.dns;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Resolves the hosts of live pull urls through the system resolver, so a url can be played by IP with
 * the original host kept for the Host header. Hosts are learned from the urls passed to resolveUrl;
 * fetchIps resolves them in the background and reports on the main thread.
 */
public class IpDnsResolver {

    public interface DnsCallback {
        void onIpReady();

        void onIpUnavailable();
    }

    private static final IpDnsResolver INSTANCE = new IpDnsResolver();

    /** Host of the last url resolved to an IP; sent as the Host header. */
    public String host;
    private boolean enabled;
    private final Map<String, String> ips = new ConcurrentHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static IpDnsResolver getInstance() {
        return INSTANCE;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Resolves the known hosts again when force is set or none has an IP yet. */
    public void fetchIps(final boolean force, final DnsCallback callback) {
        if (!enabled || ips.isEmpty()) {
            report(callback, false);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ready = false;
                List<String> hosts = new ArrayList<>(ips.keySet());
                for (String h : hosts) {
                    if (!force && !TextUtils.isEmpty(ips.get(h))) {
                        ready = true;
                        continue;
                    }
                    try {
                        ips.put(h, InetAddress.getByName(h).getHostAddress());
                        ready = true;
                    } catch (Exception e) {
                        ips.put(h, "");
                    }
                }
                report(callback, ready);
            }
        }).start();
    }

    private void report(final DnsCallback callback, final boolean ready) {
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ready) {
                    callback.onIpReady();
                } else {
                    callback.onIpUnavailable();
                }
            }
        });
    }

    /** The url with its host replaced by a resolved IP, or the url itself when none is known. */
    public String resolveUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String h = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(h)) {
            return url;
        }
        String ip = ips.get(h);
        if (ip == null) {
            ips.put(h, "");
        }
        if (!enabled || TextUtils.isEmpty(ip)) {
            return url;
        }
        host = h;
        return url.replaceFirst(java.util.regex.Pattern.quote(h), ip.indexOf(':') >= 0 ? "[" + ip + "]" : ip);
    }

    public void reset() {
        ips.clear();
        host = null;
    }
}
