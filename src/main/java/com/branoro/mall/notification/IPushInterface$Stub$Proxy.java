/*
 * Client-side Binder proxy. Each method writes the interface token and its arguments into a pooled
 * Parcel, then sends it with transact using the Stub's code. readException then rethrows any
 * exception the remote side reported. Both Parcels are recycled in finally, even when transact
 * throws.
 */
package com.branoro.mall.notification;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

 class IPushInterface$Stub$Proxy implements IPushInterface {
	private IBinder mRemote;

	IPushInterface$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	@Override
	public IBinder asBinder() {
		return mRemote;
	}

	@Override
	public void endPushJNI() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			// This token must equal the Stub's DESCRIPTOR. Otherwise enforceInterface on the
			// receiving side rejects the call.
			_data.writeInterfaceToken("com.branoro.mall.notification.IPushInterface");
			// Flags of 0 make a blocking call that waits for the reply, unlike FLAG_ONEWAY.
			mRemote.transact(IPushInterface$Stub.TRANSACTION_endPushJNI, _data, _reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	public String getInterfaceDescriptor() {
		return "com.branoro.mall.notification.IPushInterface";
	}

	@Override
	public void initParam(int uid, String subKey, String deviceToken, int logFlag) throws RemoteException {

		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.branoro.mall.notification.IPushInterface");
			// Parcels carry no field names, so this write order (uid, subKey, deviceToken,
			// logFlag) must match the read order in IPushInterface$Stub.onTransact.
			_data.writeInt(uid);
			_data.writeString(subKey);
			_data.writeString(deviceToken);
			_data.writeInt(logFlag);
			mRemote.transact(IPushInterface$Stub.TRANSACTION_initParam, _data, _reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public void startPushJNI() throws RemoteException {

		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.branoro.mall.notification.IPushInterface");
			mRemote.transact(IPushInterface$Stub.TRANSACTION_startPushJNI, _data, _reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}
}
