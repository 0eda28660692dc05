/*
 * Defines a Binder interface with one call, onNotify, that carries a single int status to another
 * process. Stub receives: a subclass implements onNotify, and onTransact checks the interface
 * token before reading the status into it. asInterface returns the stub directly within its own
 * process and wraps any other binder in a Proxy. The Proxy's onNotify writes the token and the
 * status and sends them synchronously.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MailCallback extends IInterface {
    /** Local-side IPC implementation stub class. */
    abstract class Stub extends Binder implements MailCallback {
    	/**
    	 * Must be identical on sender and receiver, since enforceInterface compares it with the
    	 * token at the head of each call.
    	 */
    	private static final String DESCRIPTOR = "com.lansabex.mobiledesk.sso.IMailServiceCallback";

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into a MailCallback
         * interface, generating a proxy if needed.
         */
        public static MailCallback asInterface(IBinder obj) {
            // A null binder yields null rather than a proxy.
            if ((obj == null)) {
                return null;
            }
            IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof MailCallback))) {
                return ((MailCallback) iin);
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
                // Answers interface queries with the descriptor.
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_onNotify: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                this.onNotify(_arg0);
                reply.writeNoException();
                return true;
            }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements MailCallback {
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

            public void onNotify(int status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(status);
                    // Flag 0 waits for the receiver to finish. readException rethrows any
                    // exception it reported.
                    remote.transact(Stub.TRANSACTION_onNotify, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Recycled in finally so the parcels return to the pool on failure too.
                    _reply.recycle();
                    _data.recycle();
                }
            }            
        }

        /**
         * Sender and receiver share this code, the first one Binder leaves free for user calls.
         */
        public static final int TRANSACTION_onNotify = IBinder.FIRST_CALL_TRANSACTION + 0;
    }

    /** 
     * Called by the mail service with a status code.
     */
    public abstract void onNotify(int status) throws RemoteException;
}
