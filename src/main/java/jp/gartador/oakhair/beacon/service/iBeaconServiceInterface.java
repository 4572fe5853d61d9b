/*
 * Binder contract through which clients add or remove the callback that iBeaconService calls for
 * each parsed beacon. A client binds, wraps the returned binder with Stub.asInterface and calls
 * registerCallback. The Proxy sends the callback's binder one-way. The service-side onTransact
 * turns that binder back into an iBeaconServiceCallback before calling the implementation, which
 * in iBeaconService stores it in a RemoteCallbackList.
 */
package jp.gartador.oakhair.beacon.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * iBeaconServiceInterfaceサービスInterface（AIDL）
 *
 * コールバックをサービス側に登録する為のメソッドを持つ
 */
public interface iBeaconServiceInterface extends IInterface {
	public static abstract class Stub extends Binder implements iBeaconServiceInterface {
		private static final java.lang.String DESCRIPTOR = "jp.gartador.oakhair.beacon.service.iBeaconServiceInterface";

		static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
		/**
		 * Codes are positional offsets shared by Proxy and onTransact, so a new method needs a new
		 * offset on both sides.
		 */
		static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static iBeaconServiceInterface asInterface(IBinder obj) {

			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin!=null)&&(iin instanceof iBeaconServiceInterface))) {
				return ((iBeaconServiceInterface)iin);
			}
			return new iBeaconServiceInterface.Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_registerCallback: {
					data.enforceInterface(DESCRIPTOR);
					iBeaconServiceCallback _arg0;
					// A null binder written by the Proxy reads back as null, and asInterface
					// passes it through as null.
					_arg0 = iBeaconServiceCallback.Stub.asInterface(data.readStrongBinder());
					this.registerCallback(_arg0);
					return true;
				}
				case TRANSACTION_unregisterCallback: {
					data.enforceInterface(DESCRIPTOR);
					iBeaconServiceCallback _arg0;
					_arg0 = iBeaconServiceCallback.Stub.asInterface(data.readStrongBinder());
					// This call gets a fresh proxy object. RemoteCallbackList matches entries by
					// the underlying binder, so it still finds the registered one.
					this.unregisterCallback(_arg0);
					return true;
				}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements iBeaconServiceInterface {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void registerCallback(iBeaconServiceCallback callback) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null callback is sent as a null binder.
					_data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
					// The call is one-way: it returns before the service has handled it, and no
					// reply or remote exception comes back.
					mRemote.transact(Stub.TRANSACTION_registerCallback, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void unregisterCallback(iBeaconServiceCallback callback) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
					mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}
	}

	/**
	 * AIDLインタフェース定義
	 * Activity側callbackを登録
	 *
	 * @param callback 登録するコールバック
	 * @throws RemoteException
	 */
	void registerCallback(iBeaconServiceCallback callback) throws RemoteException;

	/**
	 * AIDLインタフェース定義
	 * 登録済みのサービスコールバックから、callbackを削除
	 *
	 * @param callback 削除するコールバック
	 * @throws RemoteException
	 */
	void unregisterCallback(iBeaconServiceCallback callback) throws RemoteException;
}
