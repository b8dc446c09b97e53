package com.zalretor.android.seele.service;

import android.os.Build;

import com.zalretor.android.foundation.ticket.TicketManager;
import com.zalretor.android.kernel.KernelManager;
import com.zalretor.android.kernel.info.ISecurityManager;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The kernel's "security" service, which SecurityClient reaches from every process: the session
 * token the host keeps (asked of the server when none is kept) and the device's vendor name.
 */
public final class SecurityManagerService extends ISecurityManager.SecurityManagerStub {

    private static final AtomicReference<SecurityManagerService> instance = new AtomicReference<>();

    /**
     * Creates the instance on the first call and adds it to the kernel under the name security.
     */
    public static void register() {
        if (instance.get() == null) {
            instance.set(new SecurityManagerService());
        }

        KernelManager.getInstance().addService("security", instance.get());
    }

    private SecurityManagerService() {
    }

    @Override
    public String getToken() {
        return TicketManager.get().fetchToken().getToken();
    }

    @Override
    public String getStatus() {
        return Build.MANUFACTURER.toLowerCase(Locale.ROOT);
    }
}
