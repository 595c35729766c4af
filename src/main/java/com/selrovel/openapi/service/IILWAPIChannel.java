/*
 * Defines a Binder IPC contract with three integer-returning calls: registering an account with a
 * callback, introducing a package name, and transporting a message for an account with an action
 * code. A caller gets an implementation through Stub.asInterface, which returns the local object
 * in the same process or a Proxy otherwise. The Proxy writes arguments into a Parcel in a fixed
 * order and sends them under a transaction code. Stub.onTransact on the receiving side reads them
 * back in that same order, calls the concrete method, and writes the result into the reply, so
 * both sides must agree on descriptor, codes and field order.
 */
package com.selrovel.openapi.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.selrovel.openapi.IILWAPICallback;
import com.selrovel.openapi.LWAPIAccount;
import com.selrovel.openapi.message.LWMessage;

public interface IILWAPIChannel extends IInterface {

    /**
     * Returns the receiver's integer result; the callback travels as a binder so the receiver can
     * call back into the caller.
     */
    int registerME(LWAPIAccount account, IILWAPICallback callback)
            throws RemoteException;

    int introduceMe(String mPackageName) throws RemoteException;

    int transportData(LWAPIAccount account, LWMessage message, int action)
            throws RemoteException;

    /**
     * Receiver-side base class; a service subclasses it, implements the three methods, and hands
     * it out as its IBinder.
     */
    static abstract class Stub extends Binder implements IILWAPIChannel {

        /**
         * Written as the interface token before every argument list and checked by
         * enforceInterface, so both sides must use the same string.
         */
        private static final String DESCRIPTOR = "com.selrovel.openapi.service.IILWAPIChannel";

        /**
         * Transaction codes shared by Proxy and onTransact; a method's code must match on both
         * sides or the call lands in the wrong case or falls through to the default.
         */
        static final int TRANSACTION_registerME = 1;
        static final int TRANSACTION_introduceMe = 2;
        static final int TRANSACTION_transportData = 3;

        public Stub() {
            // Attaching the descriptor lets queryLocalInterface find this object when its binder
            // is used inside its own process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IILWAPIChannel asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);

            // A local hit means the caller shares the process, so calls go straight to the object
            // with no parcelling.
            if (localInterface != null && localInterface instanceof IILWAPIChannel) {
                return ((IILWAPIChannel) localInterface);
            }
            return new Proxy(binder);
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flag) throws RemoteException {
            boolean result = true;

            switch (code) {
                // INTERFACE_TRANSACTION is the framework's descriptor query; it is answered with
                // the descriptor alone.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    break;
                case TRANSACTION_registerME:
                    data.enforceInterface(DESCRIPTOR);
                    // Each parcelable argument is preceded by an int flag, 1 when the Proxy wrote
                    // an object and 0 for null, so a 0 leaves the argument null.
                    LWAPIAccount wd$OpenAccount = null;
                    if (data.readInt() != 0) {
                        wd$OpenAccount = LWAPIAccount.CREATOR.createFromParcel(data);
                    }
                    // A null binder read from the parcel yields a null callback, since asInterface
                    // returns null for null.
                    IILWAPICallback wd$callback = IILWAPICallback.Stub.asInterface(data.readStrongBinder());
                    int registerMeResult = this.registerME(wd$OpenAccount, wd$callback);
                    // writeNoException comes before the result because the Proxy's readException
                    // reads the reply first and must find no error marker before reading the int.
                    reply.writeNoException();
                    reply.writeInt(registerMeResult);
                    break;
                case TRANSACTION_introduceMe:
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    int introduceResult = this.introduceMe(packageName);
                    reply.writeNoException();
                    reply.writeInt(introduceResult);
                    break;
                case TRANSACTION_transportData:
                    data.enforceInterface(DESCRIPTOR);
                    LWAPIAccount account = null;
                    if (data.readInt() != 0) {
                        account = LWAPIAccount.CREATOR.createFromParcel(data);
                    }
                    LWMessage message = null;
                    if (data.readInt() != 0) {
                        message = LWMessage.CREATOR.createFromParcel(data);
                    }
                    int action = data.readInt();
                    int transportResult = this.transportData(account, message, action);
                    reply.writeNoException();
                    reply.writeInt(transportResult);
                    // The account is written back behind the same 1/0 flag, with writeToParcel
                    // flag 1 marking it as a return value, so the Proxy can copy the receiver's
                    // changes into the caller's object.
                    if (account != null) {
                        reply.writeInt(1);
                        account.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                default:
                    // Unknown codes go to Binder's default handling, whose return value is passed
                    // through.
                    result = super.onTransact(code, data, reply, flag);
                    break;
            }
            return result;
        }

        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IILWAPIChannel {

            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int registerME(LWAPIAccount account, IILWAPICallback callback)
                    throws RemoteException {
                int ret = -1;

                Parcel data = null;
                Parcel reply = null;
                try {
                    data = Parcel.obtain();
                    reply = Parcel.obtain();
                    // The token must come first since enforceInterface in onTransact reads it
                    // before any argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (account != null) {
                        data.writeInt(1);
                        account.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // A null callback sends a null binder, which the receiver turns back into a
                    // null callback.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flag 0 makes this a two-way call: transact returns only after the receiver
                    // has filled the reply.
                    mRemote.transact(TRANSACTION_registerME, data, reply, 0);
                    // Rethrows an exception the receiver reported in the reply before the result
                    // is read.
                    reply.readException();
                    ret = reply.readInt();
                } finally {
                    // Both parcels go back to the pool on every path, including when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
                return ret;
            }

            @Override
            public int introduceMe(String packageName) throws RemoteException {
                int ret = -1;

                Parcel data = null;
                Parcel reply = null;
                try {
                    data = Parcel.obtain();
                    reply = Parcel.obtain();
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    mRemote.transact(TRANSACTION_introduceMe, data, reply, 0);
                    reply.readException();
                    ret = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return ret;
            }

            @Override
            public int transportData(LWAPIAccount account, LWMessage message, int action)
                    throws RemoteException {
                int ret = -1;

                Parcel data = null;
                Parcel reply = null;
                try {
                    data = Parcel.obtain();
                    reply = Parcel.obtain();
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (account != null) {
                        data.writeInt(1);
                        account.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (message != null) {
                        data.writeInt(1);
                        message.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // action goes last, matching the read order in onTransact after the two
                    // flagged parcelables.
                    data.writeInt(action);
                    mRemote.transact(TRANSACTION_transportData, data, reply, 0);
                    reply.readException();
                    ret = reply.readInt();
                    // onTransact writes 1 only when it unmarshalled an account, which happens only
                    // when this side sent one, so account is non-null here and its fields are
                    // overwritten in place with the receiver's copy.
                    if (reply.readInt() != 0) {
                        account.readFromParcel(reply);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return ret;
            }
        }
    }
}
