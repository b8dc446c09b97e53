package com.zalretor.android.kernel.info;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the kernel's "security" service: the device token and the vendor status.
 */
public interface ISecurityManager extends IInterface {
    String DESCRIPTOR = "com.zalretor.android.kernel.info.ISecurityManager";
    int TRANSACTION_getToken = IBinder.FIRST_CALL_TRANSACTION;
    int TRANSACTION_getStatus = IBinder.FIRST_CALL_TRANSACTION + 1;

    String getToken() throws RemoteException;

    String getStatus() throws RemoteException;

    abstract class SecurityManagerStub extends Binder implements ISecurityManager {

        public SecurityManagerStub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static ISecurityManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof ISecurityManager ? (ISecurityManager) local : new Proxy(obj);
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_getToken || code == TRANSACTION_getStatus) {
                data.enforceInterface(DESCRIPTOR);
                String s = code == TRANSACTION_getToken ? getToken() : getStatus();
                reply.writeNoException();
                reply.writeString(s);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISecurityManager {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getToken() throws RemoteException {
                return call(TRANSACTION_getToken);
            }

            @Override
            public String getStatus() throws RemoteException {
                return call(TRANSACTION_getStatus);
            }

            private String call(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
