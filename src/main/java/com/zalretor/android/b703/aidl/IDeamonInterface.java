package com.zalretor.android.b703.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface written in the AIDL style, with a single call that waits for its reply.
 */
public interface IDeamonInterface extends IInterface {

    void notifyService(String serviceName) throws RemoteException;

    abstract class Stub extends Binder implements IDeamonInterface {

        /**
         * Proxy and stub must use this exact string, since it is written before every call and
         * checked on receipt. It does not follow this file's package, and changing it breaks peers
         * built with the old value.
         */
        private static final String DESCRIPTOR = "com.zalretor.android.b703.i.IDeamonInterface";

        /**
         * Must match on both sides. The value 1 equals IBinder.FIRST_CALL_TRANSACTION.
         */
        private static final int TRANSACTION_notifyService = 1;

        private static class Proxy implements IDeamonInterface {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void notifyService(String serviceName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token goes first and the argument second, the same order onTransact
                    // reads them.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(serviceName);
                    // Flags of 0 make the call synchronous. readException then rethrows a failure
                    // raised on the remote side.
                    mRemote.transact(TRANSACTION_notifyService, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder living in this process returns the stub itself, with
         * no parceling; any other binder gets a proxy.
         */
        public static IDeamonInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IDeamonInterface) {
                return (IDeamonInterface) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_notifyService:
                    // Throws SecurityException when the caller wrote a different token.
                    data.enforceInterface(DESCRIPTOR);
                    String serviceName = data.readString();
                    this.notifyService(serviceName);
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

    }
}
