package com.zalretor.android.seele.hook.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.FileDescriptor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stands in the service cache for a system service binder. Whoever turns it into its interface
 * (Stub.asInterface asks queryLocalInterface first) gets the proxy, whose calls go on to the
 * remote interface.
 */
public class ProxyBinder extends Binder implements InvocationHandler {

    private final IInterface remoteInterface;
    private final IInterface proxy;

    public ProxyBinder(IInterface remoteInterface) {
        this.remoteInterface = remoteInterface;
        Set<Class<?>> interfaces = new LinkedHashSet<>();
        for (Class<?> c = remoteInterface.getClass(); c != null; c = c.getSuperclass()) {
            for (Class<?> i : c.getInterfaces()) {
                interfaces.add(i);
            }
        }
        this.proxy = (IInterface) Proxy.newProxyInstance(remoteInterface.getClass().getClassLoader(),
                interfaces.toArray(new Class<?>[0]), this);
    }

    public IInterface getProxy() {
        return proxy;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(remoteInterface, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    @Override
    public IInterface queryLocalInterface(String descriptor) {
        return proxy;
    }

    @Override
    public String getInterfaceDescriptor() {
        try {
            return remoteInterface.asBinder().getInterfaceDescriptor();
        } catch (RemoteException e) {
            return null;
        }
    }

    @Override
    public boolean pingBinder() {
        return remoteInterface.asBinder().pingBinder();
    }

    @Override
    public boolean isBinderAlive() {
        return remoteInterface.asBinder().isBinderAlive();
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return remoteInterface.asBinder().transact(code, data, reply, flags);
    }

    @Override
    public void linkToDeath(IBinder.DeathRecipient recipient, int flags) {
        try {
            remoteInterface.asBinder().linkToDeath(recipient, flags);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean unlinkToDeath(IBinder.DeathRecipient recipient, int flags) {
        return remoteInterface.asBinder().unlinkToDeath(recipient, flags);
    }

    @Override
    public void dump(FileDescriptor fd, String[] args) {
        try {
            remoteInterface.asBinder().dump(fd, args);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
