/*
 * Client side of NvRamAgent. Each call packs the interface token and its arguments into a pooled
 * Parcel. It sends the Parcel through the remote IBinder using a transaction code taken from
 * NvRamAgentStub. It then rethrows any remote exception before it reads the result.
 */
package com.meldara.code.dev;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class NvRamAgentProxy implements NvRamAgent {
    private IBinder remote;

    NvRamAgentProxy(IBinder remote){
        this.remote = remote;
    }

    /**
     * Must equal the stub's descriptor, because the service checks the token that
     * writeInterfaceToken writes.
     */
    private static final String DESCRIPTOR = "NvRAMAgent";
    @Override
    public int writeData(int item, byte[] data) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(item);
            _data.writeByteArray(data);
            remote.transact(NvRamAgentStub.TRANSACTION_writeData, _data, _reply, 0);
            // Must come before the result is read, because the reply begins with the exception
            // header the stub writes.
            _reply.readException();
            _result = _reply.readInt();
        } finally
        {
            // Both parcels go back to the pool even if transact or the reads throw.
            _reply.recycle();
            _data.recycle();
        }
        return _result;

    }

    @Override
    public byte[] readData(int item) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        byte[] _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(item);
            remote.transact(NvRamAgentStub.TRANSACTION_readData, _data, _reply, 0);
            _reply.readException();
            _result = _reply.createByteArray();
        } finally
        {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
