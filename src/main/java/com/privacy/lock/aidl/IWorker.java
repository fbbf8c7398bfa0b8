/*
 * Defines a three-method binder interface with its local and remote halves: a service extends Stub
 * and implements the methods, while a client wraps the IBinder it receives with Stub.asInterface.
 * A call on Proxy becomes a transaction that carries only the interface token; Stub.onTransact
 * checks that token, runs the matching method and writes a reply holding nothing but the
 * no-exception header.
 */
package com.privacy.lock.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The lock service's binder interface, written by hand in the form aidl generates.
 */
public interface IWorker extends IInterface {

    /** Reloads the locked apps. */
    void refresh() throws RemoteException;

    /** The lock list was saved. */
    void onComplete() throws RemoteException;

    /** Another profile became active. */
    void onProfileChanged() throws RemoteException;

    abstract class Stub extends Binder implements IWorker {
        /**
         * Proxy writes this token at the start of every request and onTransact enforces it, so
         * both ends must use exactly this string.
         */
        static final String DESCRIPTOR = "com.privacy.lock.aidl.IWorker";
        /**
         * Codes count up from FIRST_CALL_TRANSACTION; reordering them changes which method a code
         * reaches, so caller and callee must agree on these values.
         */
        static final int TRANSACTION_refresh = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onComplete = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onProfileChanged = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the Stub object itself when the binder lives in this process, so calls are made
         * directly with no parceling; otherwise it wraps the binder in a Proxy. A null binder
         * gives null.
         */
        public static IWorker asInterface(IBinder obj) {
            if (obj == null)
                return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IWorker)
                return (IWorker) local;
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_refresh || code == TRANSACTION_onComplete || code == TRANSACTION_onProfileChanged) {
                data.enforceInterface(DESCRIPTOR);
                if (code == TRANSACTION_refresh)
                    refresh();
                else if (code == TRANSACTION_onComplete)
                    onComplete();
                else
                    onProfileChanged();
                reply.writeNoException();
                return true;
            }
            // Answers the framework's interface query with the descriptor string; any other
            // unknown code falls through to Binder.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        static class Proxy implements IWorker {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Flag 0 makes a synchronous call, so the caller waits for the remote method to
             * finish, and readException rethrows any exception the other side wrote. The finally
             * block recycles both parcels even when transact throws.
             */
            private void call(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void refresh() throws RemoteException {
                call(TRANSACTION_refresh);
            }

            @Override
            public void onComplete() throws RemoteException {
                call(TRANSACTION_onComplete);
            }

            @Override
            public void onProfileChanged() throws RemoteException {
                call(TRANSACTION_onProfileChanged);
            }
        }
    }
}
