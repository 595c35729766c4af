package com.yunos.baseservice.cmns_client.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The push service's binder interface (the AIDL interface CmnsAndroidClientSDK, written by hand
 * the way CmnsClientSDK is, since the build has no aidl step). CmnsService implements the Stub;
 * NornevikCmnsService binds it and calls initConnection, isConnected and getDeviceToken.
 */
public interface CmnsAndroidClientSDK extends IInterface {

    public abstract class Stub extends Binder implements CmnsAndroidClientSDK {
        private static final String DESCRIPTOR = "com.yunos.baseservice.cmns_client.sdk.CmnsAndroidClientSDK";
        static final int TRANSACTION_initConnection = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_sendMessage = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getDeviceToken = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_isConnected = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_sendMessageByToken = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getDeviceId = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_sendAppData = IBinder.FIRST_CALL_TRANSACTION + 6;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static CmnsAndroidClientSDK asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof CmnsAndroidClientSDK) {
                return (CmnsAndroidClientSDK) iin;
            }
            return new Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_initConnection: {
                data.enforceInterface(DESCRIPTOR);
                String certInfo = data.readString();
                String accountToken = data.readString();
                this.initConnection(certInfo, accountToken);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_sendMessage: {
                data.enforceInterface(DESCRIPTOR);
                String certInfo = data.readString();
                String message = data.readString();
                String kp = data.readString();
                MessageResult result = MessageResult.Stub.asInterface(data.readStrongBinder());
                this.sendMessage(certInfo, message, kp, result);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getDeviceToken: {
                data.enforceInterface(DESCRIPTOR);
                String result = this.getDeviceToken();
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            case TRANSACTION_isConnected: {
                data.enforceInterface(DESCRIPTOR);
                boolean result = this.isConnected();
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case TRANSACTION_sendMessageByToken: {
                data.enforceInterface(DESCRIPTOR);
                String certInfo = data.readString();
                String message = data.readString();
                String token = data.readString();
                MessageResult result = MessageResult.Stub.asInterface(data.readStrongBinder());
                this.sendMessageByToken(certInfo, message, token, result);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getDeviceId: {
                data.enforceInterface(DESCRIPTOR);
                String result = this.getDeviceId();
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            case TRANSACTION_sendAppData: {
                data.enforceInterface(DESCRIPTOR);
                String certInfo = data.readString();
                String message = data.readString();
                String appName = data.readString();
                MessageResult result = MessageResult.Stub.asInterface(data.readStrongBinder());
                this.sendAppData(certInfo, message, appName, result);
                reply.writeNoException();
                return true;
            }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements CmnsAndroidClientSDK {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void initConnection(String certInfo, String accountToken) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(certInfo);
                    data.writeString(accountToken);
                    this.mRemote.transact(TRANSACTION_initConnection, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void sendMessage(String certInfo, String message, String kp, MessageResult result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(certInfo);
                    data.writeString(message);
                    data.writeString(kp);
                    data.writeStrongBinder(result != null ? result.asBinder() : null);
                    this.mRemote.transact(TRANSACTION_sendMessage, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getDeviceToken() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getDeviceToken, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isConnected() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_isConnected, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void sendMessageByToken(String certInfo, String message, String token, MessageResult result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(certInfo);
                    data.writeString(message);
                    data.writeString(token);
                    data.writeStrongBinder(result != null ? result.asBinder() : null);
                    this.mRemote.transact(TRANSACTION_sendMessageByToken, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getDeviceId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getDeviceId, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void sendAppData(String certInfo, String message, String appName, MessageResult result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(certInfo);
                    data.writeString(message);
                    data.writeString(appName);
                    data.writeStrongBinder(result != null ? result.asBinder() : null);
                    this.mRemote.transact(TRANSACTION_sendAppData, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    void initConnection(String certInfo, String accountToken) throws RemoteException;

    void sendMessage(String certInfo, String message, String kp, MessageResult result) throws RemoteException;

    String getDeviceToken() throws RemoteException;

    boolean isConnected() throws RemoteException;

    void sendMessageByToken(String certInfo, String message, String token, MessageResult result) throws RemoteException;

    String getDeviceId() throws RemoteException;

    void sendAppData(String certInfo, String message, String appName, MessageResult result) throws RemoteException;
}
