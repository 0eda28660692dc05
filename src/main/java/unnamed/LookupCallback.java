/*
 * Defines a Binder interface through which a lookup result, made of an int code and a list, is
 * delivered to another process. Stub is the receiving side: a subclass implements onResult, and
 * onTransact unpacks each incoming call into it. asInterface returns the stub itself when it lives
 * in the caller's process. Otherwise it returns a Proxy that packs the arguments into a Parcel and
 * sends them with transact. Both sides must write and read the token, the int and the list in the
 * same order.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface LookupCallback extends IInterface {
    /** Local-side IPC implementation stub class. */
    abstract class Stub extends Binder implements LookupCallback {
    	/**
    	 * Must match on both ends, since enforceInterface checks it against the token the proxy
    	 * writes first.
    	 */
    	private static final String DESCRIPTOR = "com.lansabex.mobiledesk.sso.ILookupServiceCallback";

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into a LookupCallback
         * interface, generating a proxy if needed.
         */
        public static LookupCallback asInterface(IBinder obj) {
            // A null binder yields null rather than a proxy.
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface returns the attached stub only within the stub's own process.
            IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof LookupCallback))) {
                return ((LookupCallback) iin);
            }
            return new Proxy(obj);
        }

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
            case TRANSACTION_onResult: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                List _arg1;
                // List elements are rebuilt with the stub's class loader, so any custom element
                // types must be loadable by it.
                ClassLoader cl = (ClassLoader) this.getClass().getClassLoader();
				_arg1 = data.readArrayList(cl);
				this.onResult(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            }
            // Any other code falls through to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements LookupCallback {
            private IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void onResult(int result, List data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(result);
                    _data.writeList(data);
                    // Flag 0 makes this a blocking call. readException then rethrows any exception
                    // the receiver reported.
                    remote.transact(Stub.TRANSACTION_onResult, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }            
        }

        public static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION + 0;
    }

    /** 
     * Called with a lookup service result.
     */
    public abstract void onResult(int result, List data) throws RemoteException;
}
