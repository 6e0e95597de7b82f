/*
 * Binder interface between a service and its clients. A service extends RemoteCallServiceStub, and
 * clients get a RemoteCallService from asInterface. Calls pass through Proxy into the stub's
 * onTransact, which unpacks the arguments and dispatches to the service's methods. Both sides must
 * agree on the transaction codes and on the order in which arguments are written and read.
 * Callbacks cross as binders, converted back with RemoteCallback.CallbackStub.asInterface.
 */
package com.valvozo.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 宿主服务的Binder接口：执行插件方法、保存和查询全局变量、向已注册的页面回调通知事件
 */
public interface RemoteCallService extends IInterface {
    /**
     * Interface token that Proxy writes and onTransact checks, and the key asInterface uses to
     * find a local implementation. Both processes must use the same value.
     */
    String DESCRIPTOR = "com.valvozo.remote.RemoteCallService";

    String execute(String pageId, String plugin, String method, String params) throws RemoteException;

    void registerCallback(RemoteCallback callback) throws RemoteException;

    void unregisterCallback(RemoteCallback callback) throws RemoteException;

    String query(String key) throws RemoteException;

    void notifyEvent(String key, String value) throws RemoteException;

    void cancelTask(String key) throws RemoteException;

    abstract class RemoteCallServiceStub extends Binder implements RemoteCallService {
        /**
         * Codes run consecutively from FIRST_CALL_TRANSACTION. The range check in onTransact
         * relies on this order, so a new code must come after CANCEL_TASK and the check must cover
         * it.
         */
        static final int EXECUTE = FIRST_CALL_TRANSACTION;
        static final int REGISTER_CALLBACK = FIRST_CALL_TRANSACTION + 1;
        static final int UNREGISTER_CALLBACK = FIRST_CALL_TRANSACTION + 2;
        static final int QUERY = FIRST_CALL_TRANSACTION + 3;
        static final int NOTIFY_EVENT = FIRST_CALL_TRANSACTION + 4;
        static final int CANCEL_TASK = FIRST_CALL_TRANSACTION + 5;

        public RemoteCallServiceStub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface returns it to callers
            // in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * 同一进程内返回服务对象本身，跨进程时返回打包调用的代理
         */
        public static RemoteCallService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof RemoteCallService) {
                return (RemoteCallService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the framework's descriptor query before the token check, because that query
            // carries no token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside this service's range go to Binder's default handling, which covers the
            // framework's own codes.
            if (code < EXECUTE || code > CANCEL_TASK) {
                return super.onTransact(code, data, reply, flags);
            }
            // A parcel whose token differs from DESCRIPTOR is rejected with a SecurityException
            // before any argument is read.
            data.enforceInterface(DESCRIPTOR);
            String result = null;
            switch (code) {
                case EXECUTE:
                    // Arguments are read in the order Proxy writes them: pageId, plugin, method,
                    // params.
                    result = execute(data.readString(), data.readString(), data.readString(), data.readString());
                    break;
                case REGISTER_CALLBACK:
                    // The caller's binder is converted back into a RemoteCallback before the
                    // service sees it.
                    registerCallback(RemoteCallback.CallbackStub.asInterface(data.readStrongBinder()));
                    break;
                case UNREGISTER_CALLBACK:
                    unregisterCallback(RemoteCallback.CallbackStub.asInterface(data.readStrongBinder()));
                    break;
                case QUERY:
                    result = query(data.readString());
                    break;
                case NOTIFY_EVENT:
                    notifyEvent(data.readString(), data.readString());
                    break;
                default:
                    // Only CANCEL_TASK can reach this branch, because of the range check above.
                    cancelTask(data.readString());
                    break;
            }
            // The no-exception header must come before the result, because Proxy reads it with
            // readException first.
            reply.writeNoException();
            // Only the two methods with return values write one, matching the hasResult flags that
            // Proxy passes. A null result travels as a null string.
            if (code == EXECUTE || code == QUERY) {
                reply.writeString(result);
            }
            return true;
        }

        private static class Proxy implements RemoteCallService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Shared marshalling for every proxy method: the token, then the optional binder, then
             * the strings in order. With hasResult false, the reply body is not read.
             */
            private String call(int code, boolean hasResult, IBinder binder, String... args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (binder != null) {
                        data.writeStrongBinder(binder);
                    }
                    for (String arg : args) {
                        data.writeString(arg);
                    }
                    // Flags 0 make this a blocking two-way call that waits for the service's
                    // reply.
                    remote.transact(code, data, reply, 0);
                    // Rethrows an exception that the service side wrote into the reply.
                    reply.readException();
                    return hasResult ? reply.readString() : null;
                } finally {
                    // Pooled parcels are returned here even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String execute(String pageId, String plugin, String method, String params) throws RemoteException {
                // Strings are written in parameter order, matching the read order in onTransact.
                return call(EXECUTE, true, null, pageId, plugin, method, params);
            }

            @Override
            public void registerCallback(RemoteCallback callback) throws RemoteException {
                // A null callback throws NullPointerException from asBinder before any parcel is
                // taken.
                call(REGISTER_CALLBACK, false, callback.asBinder());
            }

            @Override
            public void unregisterCallback(RemoteCallback callback) throws RemoteException {
                call(UNREGISTER_CALLBACK, false, callback.asBinder());
            }

            @Override
            public String query(String key) throws RemoteException {
                return call(QUERY, true, null, key);
            }

            @Override
            public void notifyEvent(String key, String value) throws RemoteException {
                call(NOTIFY_EVENT, false, null, key, value);
            }

            @Override
            public void cancelTask(String key) throws RemoteException {
                call(CANCEL_TASK, false, null, key);
            }
        }
    }
}
