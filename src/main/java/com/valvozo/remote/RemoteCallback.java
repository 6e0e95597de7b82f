/*
 * Defines a three-call Binder contract between a page and its host service, with a stub for the
 * side that implements it and a proxy for the side that calls it. asInterface returns the
 * same-process stub when the binder has one and otherwise wraps the binder in Proxy. Proxy.call
 * writes the interface token and string arguments and sends them with a transaction code.
 * CallbackStub.onTransact checks that token, dispatches on the code and, for the two getters,
 * writes the returned string after the no-exception header. Codes and argument order must match on
 * both sides.
 */
package com.valvozo.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 页面注册到宿主服务的Binder回调：报告页面ID和状态，接收宿主的事件
 */
public interface RemoteCallback extends IInterface {
    /**
     * Every proxy call writes this token, and enforceInterface checks it before dispatch; it is
     * also the key queryLocalInterface uses to find a same-process stub.
     */
    String DESCRIPTOR = "com.valvozo.remote.RemoteCallback";

    String getCallbackData() throws RemoteException;

    String getCallbackStatus() throws RemoteException;

    void onEvent(String method, String val) throws RemoteException;

    abstract class CallbackStub extends Binder implements RemoteCallback {
        /**
         * The codes run consecutively from FIRST_CALL_TRANSACTION, so the range check in
         * onTransact from GET_CALLBACK_DATA to ON_EVENT covers exactly these three.
         */
        static final int GET_CALLBACK_DATA = FIRST_CALL_TRANSACTION;
        static final int GET_CALLBACK_STATUS = FIRST_CALL_TRANSACTION + 1;
        static final int ON_EVENT = FIRST_CALL_TRANSACTION + 2;

        public CallbackStub() {
            // Attaching this object under DESCRIPTOR lets asInterface on the same binder return
            // the stub itself rather than a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static RemoteCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof RemoteCallback) {
                return (RemoteCallback) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Any other code, for example FIRST_CALL_TRANSACTION + 3, is passed to Binder's
            // default handling.
            if (code < GET_CALLBACK_DATA || code > ON_EVENT) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            String result = null;
            if (code == GET_CALLBACK_DATA) {
                result = getCallbackData();
            } else if (code == GET_CALLBACK_STATUS) {
                result = getCallbackStatus();
            } else {
                // Reads method and then val, the order in which Proxy.onEvent passes them to call.
                onEvent(data.readString(), data.readString());
            }
            reply.writeNoException();
            // The onEvent reply carries only the exception header, so Proxy must not read a string
            // for ON_EVENT.
            if (code != ON_EVENT) {
                reply.writeString(result);
            }
            return true;
        }

        private static class Proxy implements RemoteCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private String call(int code, String... args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    for (String arg : args) {
                        data.writeString(arg);
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    // readException rethrows a failure that the stub reported, before any result
                    // is read.
                    return code == ON_EVENT ? null : reply.readString();
                } finally {
                    // The finally block recycles both parcels even when transact or readException
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getCallbackData() throws RemoteException {
                return call(GET_CALLBACK_DATA);
            }

            @Override
            public String getCallbackStatus() throws RemoteException {
                return call(GET_CALLBACK_STATUS);
            }

            @Override
            public void onEvent(String method, String val) throws RemoteException {
                call(ON_EVENT, method, val);
            }
        }
    }
}
