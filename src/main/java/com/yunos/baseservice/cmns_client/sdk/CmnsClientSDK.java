/*
 * Defines a Binder interface through which a client process can ask whether a connection is up,
 * get a device token and send a message. Stub is the service side: it decodes each incoming
 * transaction and calls the matching abstract method. Proxy is the client side: it writes
 * arguments into a Parcel, calls transact and reads the reply. The code numbers, the descriptor
 * token and the order of reads and writes must match exactly on both sides.
 */
package com.yunos.baseservice.cmns_client.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CmnsClientSDK extends IInterface {

    public abstract class Stub extends Binder implements CmnsClientSDK {
        private static final String DESCRIPTOR = "com.yunos.baseservice.cmns_client.sdk.CmnsClientSDK";
        /**
         * These codes are how onTransact tells the calls apart; Proxy and Stub must use the same
         * numbers.
         */
        static final int TRANSACTION_isConnected = 1;
        static final int TRANSACTION_getDeviceToken = 2;
        static final int TRANSACTION_sendMessage = 3;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * In the same process queryLocalInterface returns the Stub itself, so calls are direct;
         * otherwise a Proxy wraps the binder and every call goes through transact.
         */
        public static CmnsClientSDK asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof CmnsClientSDK)) {
                return (CmnsClientSDK)iin;
            }
            return new CmnsClientSDK.Stub.Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * enforceInterface checks the token that Proxy writes first; an unknown code falls through
         * to Binder's own handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_isConnected:
                data.enforceInterface(DESCRIPTOR);
                boolean _result = this.isConnected();
                reply.writeNoException();
                // The boolean travels as an int, 1 or 0, and Proxy turns any non-zero value back
                // into true.
                reply.writeInt(_result ? 1 : 0);
                return true;
            case TRANSACTION_getDeviceToken:
                data.enforceInterface(DESCRIPTOR);
                String result = this.getDeviceToken();
                reply.writeNoException();
                reply.writeString(result);
                return true;
            case TRANSACTION_sendMessage:
                data.enforceInterface(DESCRIPTOR);
                String certInfo = data.readString();
                String messageInfo = data.readString();
                String targets = data.readString();
                MessageResult _arg3;
                // The fourth argument arrives as a binder that MessageResult.Stub.asInterface
                // turns back into an object the service can call.
                _arg3 = com.yunos.baseservice.cmns_client.sdk.MessageResult.Stub.asInterface(data
                        .readStrongBinder());

                this.sendMessage(certInfo, messageInfo, targets, _arg3);
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements CmnsClientSDK {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Each call obtains two Parcels and recycles them in finally so they go back to the
             * pool even when transact or readException throws.
             */
            public boolean isConnected() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_isConnected, _data, _reply, 0);
                    // readException rethrows in this process any exception the service reported
                    // instead of writeNoException.
                    _reply.readException();
                    _result = (_reply.readInt() != 0);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public String getDeviceToken() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getDeviceToken, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public void sendMessage(String certInfo, String message, String targets, MessageResult result)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(certInfo);
                    _data.writeString(message);
                    _data.writeString(targets);
                    // A null result is sent as a null binder rather than failing.
                    _data.writeStrongBinder((result != null ? result.asBinder() : null));
                    this.mRemote.transact(TRANSACTION_sendMessage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    boolean isConnected() throws RemoteException; 

    String getDeviceToken() throws RemoteException;

    void sendMessage(String certInfo, String message, String targets, MessageResult result) throws RemoteException;

}
