/*
 * Service side of NvRamAgent. onTransact decodes each incoming Parcel by its transaction code and
 * calls the subclass's readData or writeData. It then writes a no-exception header followed by the
 * result. asInterface returns the local object when the binder lives in the same process;
 * otherwise it wraps the binder in an NvRamAgentProxy. A null binder gives null.
 */
package com.meldara.code.dev;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class NvRamAgentStub extends Binder implements NvRamAgent {
    private static final String DESCRIPTOR = "NvRAMAgent";
    /**
     * These codes are offsets from FIRST_CALL_TRANSACTION, and the proxy sends the same constants.
     * Both sides must agree on which number means which call.
     */
    static final int TRANSACTION_readData = IBinder.FIRST_CALL_TRANSACTION + 0;
    static final int TRANSACTION_writeData = IBinder.FIRST_CALL_TRANSACTION + 1;

    static public NvRamAgent asInterface(IBinder obj) {
        if ((obj == null)) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (((iin != null) && (iin instanceof NvRamAgent))) {
            return ((NvRamAgent) iin);
        }
        return new NvRamAgentProxy(obj);
    }
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code){
            // Answers interface-descriptor queries with the descriptor string.
            case INTERFACE_TRANSACTION:{
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_readData: {
                // A parcel whose token differs from DESCRIPTOR makes enforceInterface throw
                // SecurityException.
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                byte[] result = this.readData(_arg0);
                reply.writeNoException();
                reply.writeByteArray(result);
                return true;
            }
            case TRANSACTION_writeData: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                byte[] _arg1 = data.createByteArray();
                int _result = this.writeData(_arg0, _arg1);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
        }
        // Codes not handled above go to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
