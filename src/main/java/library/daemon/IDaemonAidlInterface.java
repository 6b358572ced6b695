/*
 * Defines a Binder interface with a single call that returns a service name, together with the
 * Stub and Proxy pair that carries that call between processes. A service subclasses Stub and
 * implements getServiceName. A client passes the IBinder it received to asInterface. That returns
 * the local object when caller and service share a process, and otherwise wraps the binder in a
 * Proxy. The Proxy writes the interface token, sends transaction code 1, then reads an exception
 * marker followed by a string. Stub.onTransact checks the token, calls the implementation and
 * writes the marker and the string in that same order.
 */
package library.daemon;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDaemonAidlInterface extends IInterface {
    String getServiceName() throws RemoteException;

    abstract class Stub extends Binder implements IDaemonAidlInterface {
        private static final String DESCRIPTOR = "library.daemon.IDaemonAidlInterface";
        /**
         * Both Stub.onTransact and Proxy.getServiceName use this code, so the two sides must agree
         * on it.
         */
        static final int TRANSACTION_getServiceName = 1;

        public Stub() {
            // Registering this object under the descriptor is what lets queryLocalInterface in
            // asInterface return it directly inside the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IDaemonAidlInterface asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            } else {
                IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
                // A binder from another process has no local interface, so its calls go through a
                // Proxy that marshals them into parcels.
                return (iInterface != null && iInterface instanceof IDaemonAidlInterface) ? (IDaemonAidlInterface) iInterface : new IDaemonAidlInterface.Stub.Proxy(iBinder);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean reval = true;
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    break;
                case TRANSACTION_getServiceName: {
                    // enforceInterface throws if the caller wrote a different interface token.
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getServiceName();
                    // The marker must come before the result, because the Proxy calls
                    // readException before readString.
                    reply.writeNoException();
                    reply.writeString(_result);
                    break;
                }
                default:
                    reval = super.onTransact(code, data, reply, flags);
                    break;
            }
            return reval;
        }

        private static class Proxy implements IDaemonAidlInterface {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "library.daemon.IDaemonAidlInterface";
            }

            @Override
            public String getServiceName() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                String _result;
                try {
                    _data.writeInterfaceToken("library.daemon.IDaemonAidlInterface");
                    this.mRemote.transact(TRANSACTION_getServiceName, _data, _reply, 0);
                    // If the remote side wrote an exception, readException rethrows it here and no
                    // string is read.
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    // Both parcels came from Parcel.obtain, so they are recycled in finally, on
                    // success and on failure alike.
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }
        }
    }
}
