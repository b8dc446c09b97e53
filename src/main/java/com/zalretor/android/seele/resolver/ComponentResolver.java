package com.zalretor.android.seele.resolver;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageParser;
import android.content.pm.ResolveInfo;

import com.zalretor.android.seele.install.ComponentInfoResolver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parsed plug-in activities by component, and the intent queries over their filters.
 */
public class ComponentResolver {
    public final Map<ComponentName, PackageParser.Activity> components = new HashMap<>();

    public void addComponent(PackageParser.Activity activity, String type) {
        components.put(new ComponentName(activity.info.packageName, activity.info.name), activity);
    }

    public List<ResolveInfo> queryIntent(Intent intent, String resolvedType, int flags) {
        return queryIntentForPackage(intent, resolvedType, flags, components.values());
    }

    /**
     * One entry per activity, for the first of its filters that matches.
     */
    public List<ResolveInfo> queryIntentForPackage(Intent intent, String resolvedType, int flags,
                                                   Collection<PackageParser.Activity> activities) {
        List<ResolveInfo> list = new ArrayList<>();
        for (PackageParser.Activity activity : activities) {
            for (IntentFilter filter : activity.intents) {
                int match = filter.match(intent.getAction(), resolvedType, intent.getScheme(), intent.getData(),
                        intent.getCategories(), "shark");
                if (match >= 0) {
                    ResolveInfo ri = new ResolveInfo();
                    ri.activityInfo = ComponentInfoResolver.resolveActivity(activity, flags);
                    ri.filter = filter;
                    ri.match = match;
                    list.add(ri);
                    break;
                }
            }
        }
        return list;
    }
}
