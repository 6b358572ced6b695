/*
 * Binder interface that reads and writes numbered NVRAM items as byte arrays; writeData returns an
 * int result.
 */
package com.meldara.code.dev;

import android.os.IInterface;
import android.os.RemoteException;

public interface NvRamAgent extends IInterface {

	int writeData(int item, byte[] data) throws RemoteException;
	byte[] readData(int item) throws  RemoteException;
	
}
