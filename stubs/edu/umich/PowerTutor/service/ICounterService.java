// Stand-in for edu.umich.PowerTutor.service.ICounterService, the binder interface of the PowerTutor
// power counter service (an AIDL interface, not published as a library), written by hand the way the
// AIDL tool writes one: Stub is the service side (the app's BatteryStatisticsService returns one from
// onBind) and Proxy the client side that Stub.asInterface gives for a remote binder.
package edu.umich.PowerTutor.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICounterService extends IInterface {

    /** Java-serialized usage records of the given kind, for the components in the mask. */
    byte[] getUidInfo(int kind, int componentMask) throws RemoteException;

    /** The component mask bit that means "no per-uid split". */
    int getNoUidMask() throws RemoteException;

    abstract class Stub extends Binder implements ICounterService {

        private static final String DESCRIPTOR = "edu.umich.PowerTutor.service.ICounterService";

        static final int TRANSACTION_getUidInfo = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getNoUidMask = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICounterService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ICounterService) {
                return (ICounterService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getUidInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    int kind = data.readInt();
                    int componentMask = data.readInt();
                    byte[] result = getUidInfo(kind, componentMask);
                    reply.writeNoException();
                    reply.writeByteArray(result);
                    return true;
                }
                case TRANSACTION_getNoUidMask: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getNoUidMask();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ICounterService {

            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public byte[] getUidInfo(int kind, int componentMask) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(kind);
                    data.writeInt(componentMask);
                    remote.transact(TRANSACTION_getUidInfo, data, reply, 0);
                    reply.readException();
                    return reply.createByteArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getNoUidMask() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getNoUidMask, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
