/*
 * Binder plumbing for the one-way callback through which iBeaconService hands a parsed beacon to a
 * client. Proxy.getBeacon writes the interface token, three strings and two ints into a Parcel and
 * sends it. Stub.onTransact checks the token, reads the values back in the same order and calls
 * the client's getBeacon. Adding or reordering arguments means changing both sides together.
 */
package jp.gartador.oakhair.beacon.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * iBeaconServiceCallbackインターフェース（AIDL）
 */
public interface iBeaconServiceCallback extends IInterface {
	public static abstract class Stub extends Binder implements iBeaconServiceCallback {
		private static final java.lang.String DESCRIPTOR = "jp.gartador.oakhair.beacon.service.iBeaconServiceCallback";
		/**
		 * Proxy and onTransact share this code; it is the first code available for user calls.
		 */
		static final int TRANSACTION_getBeacon = (IBinder.FIRST_CALL_TRANSACTION + 0);

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns the local object when the binder lives in this process, so calls skip
		 * marshalling. Otherwise it wraps the binder in a Proxy. A null binder yields null.
		 */
		public static iBeaconServiceCallback asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin!=null)&&(iin instanceof iBeaconServiceCallback))) {
				return ((iBeaconServiceCallback)iin);
			}
			return new iBeaconServiceCallback.Stub.Proxy(obj);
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
				case TRANSACTION_getBeacon: {
					// enforceInterface throws when the caller wrote a token for a different
					// descriptor.
					data.enforceInterface(DESCRIPTOR);

					String _arg0;
					_arg0 = data.readString();

					String _arg1;
					_arg1 = data.readString();

					String _arg2;
					_arg2 = data.readString();

					int _arg3;
					_arg3 = data.readInt();

					int _arg4;
					_arg4 = data.readInt();

					this.getBeacon(_arg0, _arg1, _arg2, _arg3, _arg4);
					return true;
				}
			}
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements iBeaconServiceCallback {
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
			public void getBeacon(String uuid, String major, String minor, int rssi, int base)
					throws RemoteException {

				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(uuid);
					_data.writeString(major);
					_data.writeString(minor);
					_data.writeInt(rssi);
					_data.writeInt(base);

					// With FLAG_ONEWAY and a null reply, transact returns without waiting for the
					// client. The scan callback is therefore not held up, and exceptions thrown in
					// the client never come back here.
					mRemote.transact(Stub.TRANSACTION_getBeacon, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

		}

	}

	/**
	 * AIDLインタフェース定義
	 * ビーコンからのスキャン結果通知Callback
	 *
	 * @param uuid uuid (16bytes)
	 * @param major major (2bytes)
	 * @param minor minor (2bytes)
	 * @param rssi rssi 受信電波強度
	 * @param base base RssiAtOneMeter 基準rssi値
	 * @throws RemoteException
	 */
	void getBeacon(String uuid, String major, String minor, int rssi, int base) throws RemoteException;

}
