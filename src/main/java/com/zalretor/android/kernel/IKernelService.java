package com.zalretor.android.kernel;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the kernel: looks up a service by name. Stub receives, Proxy sends.
 */
public interface IKernelService extends IInterface {
    String DESCRIPTOR = "com.zalretor.android.kernel.IKernelService";

    IBinder getService(String name) throws RemoteException;

    abstract class Stub extends Binder implements IKernelService {

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static IKernelService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IKernelService ? (IKernelService) local : new Proxy(obj);
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == FIRST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
                IBinder b = getService(data.readString());
                reply.writeNoException();
                reply.writeStrongBinder(b);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IKernelService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public IBinder getService(String name) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(name);
                    remote.transact(FIRST_CALL_TRANSACTION, data, reply, 0);
                    reply.readException();
                    return reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
