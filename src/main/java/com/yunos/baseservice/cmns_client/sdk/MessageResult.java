/*
 * Defines a two-method callback and its binder plumbing. Stub is the receiving side: it unpacks
 * incoming transactions into sendSuccess or sendError. Proxy is the sending side: it packs those
 * same calls into parcels for a binder in another process. asInterface chooses between them,
 * returning the object itself when it is local and a Proxy otherwise. Both sides must agree on
 * DESCRIPTOR, the transaction codes and the order of arguments, or calls fail or are misread.
 */
package com.yunos.baseservice.cmns_client.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback of a push message send (the AIDL interface MessageResult, written by hand the way
 * CmnsClientSDK is, since the build has no aidl step): the message id on success, or the error.
 */
public interface MessageResult extends IInterface {

    public abstract class Stub extends Binder implements MessageResult {
        private static final String DESCRIPTOR = "com.yunos.baseservice.cmns_client.sdk.MessageResult";
        /**
         * The codes count up from FIRST_CALL_TRANSACTION in declaration order. Proxy and
         * onTransact both use these constants, so changing one side alone would send calls to the
         * wrong method.
         */
        static final int TRANSACTION_sendSuccess = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_sendError = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static MessageResult asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof MessageResult) {
                return (MessageResult) iin;
            }
            // A binder from another process has no local interface, so it is wrapped and every
            // call is sent through transact.
            return new Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            // Answers the framework's query for the interface name with DESCRIPTOR.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_sendSuccess:
                // Checks the token that Proxy wrote first with writeInterfaceToken, and rejects a
                // parcel meant for another interface.
                data.enforceInterface(DESCRIPTOR);
                this.sendSuccess(data.readInt());
                // Counterpart of the proxy's readException. The reply must start with this marker,
                // or the caller misreads it.
                reply.writeNoException();
                return true;
            case TRANSACTION_sendError:
                data.enforceInterface(DESCRIPTOR);
                this.sendError(data.readString());
                reply.writeNoException();
                return true;
            }
            // Codes this class does not know go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements MessageResult {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void sendSuccess(int msgId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(msgId);
                    // Flag 0 makes this a blocking call: it returns only after onTransact on the
                    // other side has finished.
                    this.mRemote.transact(TRANSACTION_sendSuccess, data, reply, 0);
                    // Rethrows here an exception that the remote side wrote into the reply.
                    reply.readException();
                } finally {
                    // Both parcels come from a shared pool, so they are returned in finally even
                    // when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public void sendError(String error) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(error);
                    this.mRemote.transact(TRANSACTION_sendError, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    void sendSuccess(int msgId) throws RemoteException;

    void sendError(String error) throws RemoteException;
}
