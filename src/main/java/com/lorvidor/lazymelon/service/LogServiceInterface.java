/*
 * Hand-written Binder interface for LogService with one call, flushLogs. The abstract stub runs in
 * the service: it stamps itself with the descriptor and maps the incoming transaction code to
 * flushLogs. The private proxy runs on the client side: it writes the same descriptor and code
 * into a Parcel and waits for the reply. asInterface picks between the two, so callers never build
 * a proxy themselves.
 */
package com.lorvidor.lazymelon.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Methods for LogService
 */

public interface LogServiceInterface extends IInterface {

    void flushLogs() throws RemoteException;

    abstract class LogServiceStub extends Binder implements LogServiceInterface {
        /**
         * Must be identical in writeInterfaceToken and enforceInterface, or every flushLogs call
         * is rejected.
         */
        private static final String DESCRIPTOR = "com.lorvidor.lazymelon.service.LogServiceInterface";
        /**
         * Code for the only custom call; the stub and the proxy must agree on it.
         */
        static final int TRANSACTION_flushLogs = Binder.FIRST_CALL_TRANSACTION + 0;

        public LogServiceStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * When the binder lives in the same process, queryLocalInterface returns the stub, so the
         * call is made directly with no Parcel. Otherwise a proxy wraps the binder. A null binder
         * gives null.
         */
        public static LogServiceInterface asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof LogServiceInterface))) {
                return ((LogServiceInterface) iin);
            }
            return new LogServiceProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Answers the platform's descriptor query with this interface's name.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_flushLogs: {
                    // Throws if the caller wrote a different interface token.
                    data.enforceInterface(DESCRIPTOR);
                    this.flushLogs();
                    // Marks success so that the proxy's readException returns normally.
                    reply.writeNoException();
                    return true;
                }
            }
            // Any other code goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class LogServiceProxy implements LogServiceInterface {
            private IBinder remote;

            LogServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void flushLogs() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a two-way call that blocks until the service replies.
                    remote.transact(TRANSACTION_flushLogs, data, reply, 0);
                    reply.readException();
                } finally {
                    // Recycling in finally returns both Parcels to the pool, even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
