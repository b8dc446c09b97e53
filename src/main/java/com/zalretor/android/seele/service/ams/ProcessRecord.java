package com.zalretor.android.seele.service.ams;

import android.content.pm.ApplicationInfo;
import android.os.Binder;
import android.os.IInterface;

import com.zalretor.android.seele.service.app.IApplicationThread;
import com.zalretor.android.seele.user.UserId;

import java.util.HashSet;
import java.util.Set;

/**
 * A plug-in process in one of the stub slots. It is itself a binder, handed to the stub process
 * and given back by it, so the kernel knows the process it started.
 */
public class ProcessRecord extends Binder {
    public final ApplicationInfo info;
    public final String processName;
    public final int uid;
    public final int userId;
    public final int stubIndex;
    public final Set<String> packages = new HashSet<>();
    public int pid;
    public IApplicationThread appThread;
    public IInterface appInterface;
    public boolean killed;

    public ProcessRecord(ApplicationInfo info, String processName, int uid, int stubIndex) {
        this.info = info;
        this.processName = processName;
        this.uid = uid;
        this.userId = UserId.getUserIdFromUid(uid);
        this.stubIndex = stubIndex;
    }
}
