/*
 * Carries a single int from the service back to a client across Binder. The client extends Stub
 * and passes it to ISSOService.registerCallback. The service calls onResult on the Proxy it
 * receives, which parcels the int under TRANSACTION_onResult. Stub.onTransact on the client side
 * unpacks the int and calls the client's onResult.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISSOServiceCallback extends IInterface {

	void onResult(int result) throws RemoteException;
	
	public static abstract class Stub extends Binder implements ISSOServiceCallback {
		private static final String DESCRIPTOR = "com.lansabex.mobiledesk.sso.ISSOServiceCallback";
	    public static final int TRANSACTION_onResult = 1;
	    
	    /**
	     * Returns null for a null binder. It returns the local object when the callback was
	     * attached in this process, and otherwise a new Proxy each time.
	     */
	    public static ISSOServiceCallback asInterface(IBinder binder) {
	        if (binder == null) return null;
	        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
	        
	        if (local != null && local instanceof ISSOServiceCallback)
	            return (ISSOServiceCallback)local;
	        
	        return new Proxy(binder);
	    }
	    
	    // constructor
	    public Stub() {
	        attachInterface(this, DESCRIPTOR);
	    }

	    @Override
	    public IBinder asBinder() {
	        return this;
	    }

		@Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        		throws RemoteException {
        	switch (code) {
        		case INTERFACE_TRANSACTION: {
        			reply.writeString(DESCRIPTOR);
        			return true;
        	    }
        		
                // The int is read from the position where the Proxy wrote it. writeNoException
                // lets the caller's readException return normally.
                case TRANSACTION_onResult: {
                    data.enforceInterface(DESCRIPTOR);
                    int in0 = data.readInt();
                   
                    onResult(in0);
                    reply.writeNoException();
                    return true;
                }
        	}
        	return super.onTransact(code, data, reply, flags);
        }
        
		public abstract void onResult(int result) throws RemoteException;
		
		// Proxy
        private static class Proxy implements ISSOServiceCallback {

            private IBinder mRemote;
            // constructor
            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
            
            public void onResult(int result) throws RemoteException
            {
    	        Parcel data = Parcel.obtain();
    	        Parcel reply = Parcel.obtain();

    	        try {
    	        	data.writeInterfaceToken(DESCRIPTOR);
    	        	data.writeInt(result);

    	        	// Flags 0 makes this call synchronous, so the service thread that calls
    	        	// onResult waits until the client's onResult has returned.
    	        	mRemote.transact(TRANSACTION_onResult, data, reply, 0);
    	        	reply.readException();
    	        } finally {
    	        	reply.recycle();
    	        	data.recycle();
    	        }
            }
        }
	}
}
