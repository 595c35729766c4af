/*
 * Declares the calls a client makes on the push service, and a Stub base class that the service
 * extends. The Stub registers itself under DESCRIPTOR, so asInterface hands back that same object
 * when the binder is in-process. Calls then go straight to the service object as ordinary Java
 * calls, with no parceling.
 */
package com.yunos.baseservice.cmns_client.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The push service's binder interface (the AIDL interface CmnsAndroidClientSDK, written by hand
 * since the build has no aidl step; local calls only). CmnsService implements the Stub;
 * NornevikCmnsService binds it and calls initConnection, isConnected and getDeviceToken.
 */
public interface CmnsAndroidClientSDK extends IInterface {

    public abstract class Stub extends Binder implements CmnsAndroidClientSDK {
        private static final String DESCRIPTOR = "com.yunos.baseservice.cmns_client.sdk.CmnsAndroidClientSDK";

        public Stub() {
            // Registering under DESCRIPTOR is what lets queryLocalInterface in asInterface find
            // this object.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service runs in the app's own process (see the manifest), so the binder handed to
         * the connection is the Stub itself; a binder of another process gives null.
         */
        public static CmnsAndroidClientSDK asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            // Any other object, including a binder whose local interface is something else, yields
            // null, so callers must check the result.
            return iin instanceof CmnsAndroidClientSDK ? (CmnsAndroidClientSDK) iin : null;
        }

        /**
         * The Stub is its own binder, so passing asBinder() to a connection and then calling
         * asInterface on it leads back to the same object.
         */
        public IBinder asBinder() {
            return this;
        }
    }

    void initConnection(String certInfo, String accountToken) throws RemoteException;

    /**
     * The outcome of the send arrives later through the MessageResult callback, not as a return
     * value.
     */
    void sendMessage(String certInfo, String message, String kp, MessageResult result) throws RemoteException;

    String getDeviceToken() throws RemoteException;

    boolean isConnected() throws RemoteException;

    void sendMessageByToken(String certInfo, String message, String token, MessageResult result) throws RemoteException;

    String getDeviceId() throws RemoteException;

    void sendAppData(String certInfo, String message, String appName, MessageResult result) throws RemoteException;
}
