/*
 * Defines five synchronous calls on a process: handing it a binder to attach, scheduling a service
 * by component string with a token and an optional Intent, returning its content binder and its
 * app binder, and reporting its process name. Each Proxy method writes the descriptor token and
 * the arguments into a pooled Parcel and transacts with the matching code. It then reads the
 * exception header before any result. Stub.onTransact reads the same fields in the same order and
 * writes the exception header before the result.
 */
package com.zalretor.android.seele.service.app;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Hand-built binder interface: Stub receives calls and Proxy sends them. The descriptor string
 * and transaction codes 1 to 5 must be identical on both sides.
 */
public interface IApplicationThread extends IInterface {
    void attachThread(IBinder thread) throws RemoteException;

    void scheduleService(String component, IBinder token, Intent args) throws RemoteException;

    IBinder getContentBinder() throws RemoteException;

    IBinder getAppBinder() throws RemoteException;

    String getProcessName() throws RemoteException;

    abstract class Stub extends Binder implements IApplicationThread {
        @Override
        public IBinder asBinder() {
            // Returning this lets asInterface and queryLocalInterface hand callers in the same
            // process the object itself.
            return this;
        }

        public Stub() {
            // Registering this descriptor is what makes queryLocalInterface find this object in
            // its own process.
            this.attachInterface(this, "com.zalretor.android.seele.service.app.IApplicationThread");
        }

        public static IApplicationThread asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iInterface = obj.queryLocalInterface("com.zalretor.android.seele.service.app.IApplicationThread");
                // A binder from the same process is used directly. A remote binder is wrapped in
                // Proxy.
                return (iInterface != null && iInterface instanceof IApplicationThread) ? (IApplicationThread) iInterface : new IApplicationThread.Stub.Proxy(obj);
            }
        }


        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // This answers the framework's descriptor query with the same string the Proxy
                    // writes as its interface token.
                    reply.writeString("com.zalretor.android.seele.service.app.IApplicationThread");
                    return true;
                }
                case 1:{
                    // enforceInterface rejects a parcel whose leading token is not this
                    // descriptor, which each Proxy method writes first.
                    data.enforceInterface("com.zalretor.android.seele.service.app.IApplicationThread");
                    this.attachThread(data.readStrongBinder());
                    // The no-exception header has to be written before any result value, because
                    // Proxy calls readException before it reads the result.
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.zalretor.android.seele.service.app.IApplicationThread");
                    // An int flag comes before the Intent: 0 means null, and any other value means
                    // an Intent follows. The read order must match Proxy.scheduleService.
                    this.scheduleService(data.readString(), data.readStrongBinder(), data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                }
                case 3:{
                    data.enforceInterface("com.zalretor.android.seele.service.app.IApplicationThread");
                    IBinder b = this.getContentBinder();
                    reply.writeNoException();
                    reply.writeStrongBinder(b);
                    return true;
                }
                case 4:{
                    data.enforceInterface("com.zalretor.android.seele.service.app.IApplicationThread");
                    IBinder b = this.getAppBinder();
                    reply.writeNoException();
                    reply.writeStrongBinder(b);
                    return true;
                }
                case 5:{
                    data.enforceInterface("com.zalretor.android.seele.service.app.IApplicationThread");
                    String s = this.getProcessName();
                    reply.writeNoException();
                    reply.writeString(s);
                    return true;
                }
            }
            // Unknown codes fall through to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IApplicationThread {
            /**
             * The remote binder that every call goes to. asBinder returns it.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public void attachThread(IBinder thread) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.zalretor.android.seele.service.app.IApplicationThread");
                    _data.writeStrongBinder(thread);
                    // Flag 0 makes the call synchronous, so the caller waits until the Stub has
                    // written its reply.
                    this.remote.transact(1, _data, _reply, 0);
                    // readException throws on the caller's side if the Stub reported an exception,
                    // so the method returns only after a clean reply.
                    _reply.readException();
                } finally {
                    // Both parcels go back to the pool even if transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void scheduleService(String component, IBinder token, Intent args) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.zalretor.android.seele.service.app.IApplicationThread");
                    _data.writeString(component);
                    _data.writeStrongBinder(token);
                    if (args != null) {
                        // The marker 1 tells the Stub that an Intent follows. A null Intent writes
                        // only the marker 0.
                        _data.writeInt(1);
                        args.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public IBinder getContentBinder() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                IBinder _result;
                try {
                    _data.writeInterfaceToken("com.zalretor.android.seele.service.app.IApplicationThread");
                    remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    // The binder is read only after the exception header, matching the order the
                    // Stub writes them.
                    _result = _reply.readStrongBinder();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public IBinder getAppBinder() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                IBinder _result;
                try {
                    _data.writeInterfaceToken("com.zalretor.android.seele.service.app.IApplicationThread");
                    remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readStrongBinder();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public String getProcessName() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.zalretor.android.seele.service.app.IApplicationThread");
                    remote.transact(5, _data, _reply, 0);
                    _reply.readException();
                    // The string is read inside the try, so the finally block recycles the reply
                    // only after the read.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
