/*
 * Binder IPC contract for reading a PhoneInfo from another component, in the layout of
 * AIDL-generated code. A client turns an IBinder into an IPhoneManager with Stub.asInterface.
 * Inside the same process it gets the Stub itself; otherwise it gets a Proxy that parcels each
 * call. The Proxy writes the interface token and the transaction code. The Stub's onTransact
 * checks that token, runs fetchPhoneInfo, and writes a presence flag followed by the PhoneInfo,
 * which the Proxy reads back in the same order.
 */
package com.zalretor.android.foundation.phone;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPhoneManager extends IInterface
{
    PhoneInfo fetchPhoneInfo() throws RemoteException;

    abstract class Stub extends Binder implements IPhoneManager {
        private static final String DESCRIPTOR = "com.zalretor.android.foundation.phone.IPhoneManager";
        /**
         * Transaction code shared by Proxy.transact and the switch in onTransact, so both sides
         * must agree on this value.
         */
        static final int TRANSACTION_fetchPhoneInfo = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IPhoneManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A non-null local interface means the binder object lives in this process, so calls
            // go straight to it without any parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IPhoneManager) {
                return ((IPhoneManager) iin);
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
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_fetchPhoneInfo:
                    // Throws SecurityException unless the caller first wrote DESCRIPTOR as the
                    // interface token, as Proxy does with writeInterfaceToken.
                    data.enforceInterface(DESCRIPTOR);
                    PhoneInfo result = this.fetchPhoneInfo();
                    reply.writeNoException();
                    if ((result != null)) {
                        // The 1/0 flag lets a null result cross the binder; Proxy reads this int
                        // before deciding whether to unparcel a PhoneInfo.
                        reply.writeInt(1);
                        result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPhoneManager {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public PhoneInfo fetchPhoneInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                PhoneInfo _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_fetchPhoneInfo, _data, _reply, 0);
                    // Rethrows on the client side any exception the Stub reported in place of
                    // writeNoException.
                    _reply.readException();
                    if (0 != _reply.readInt()) {
                        _result = PhoneInfo.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

    }
}
