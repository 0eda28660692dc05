/*
 * Defines the Binder contract for the ISSOService operations and the two classes that carry calls
 * across processes: a Stub that the service extends and a Proxy that clients call. A client turns
 * an IBinder it has received into an ISSOService with Stub.asInterface. If the service lives in
 * the same process, it gets the service object itself; otherwise it gets a Proxy. Each Proxy
 * method writes the interface token and its arguments into a Parcel and sends them with transact
 * under a TRANSACTION_ code, then reads back an exception marker and the result. Stub.onTransact
 * switches on the same code, checks the token, reads the arguments in the same order, calls the
 * abstract method and writes the reply. Callbacks travel as binders, which lets the service call
 * back into the client later.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

/**
 * Every method declares RemoteException because a Proxy call goes through IBinder.transact, which
 * can throw it.
 */
public interface ISSOService extends IInterface {

	boolean isReady() throws RemoteException;

	Map fetchProfiles(List<String> userIdList, String options) throws RemoteException;

	void registerCallback(ISSOServiceCallback callback) throws RemoteException;

	void unregisterCallback(ISSOServiceCallback callback) throws RemoteException;

	boolean checkSession(String userId) throws RemoteException;

	int getStatus() throws RemoteException;

	List<String> getUserIds() throws RemoteException;

	void requestAuthorization(String userId, boolean silent, LookupCallback handler) throws RemoteException;

	List getLoggedInAccounts() throws RemoteException;

	void updateSettings(Map settings) throws RemoteException;

	void authenticate(String userId, String email, String password, String company, String position, MailCallback handler) throws RemoteException;

	Map fetchSettings(List<String> category, String options) throws RemoteException;

	 /**
	  * Service implementations extend this class. The constructor attaches this object under
	  * DESCRIPTOR, so asInterface in the same process returns it directly and calls skip
	  * parceling.
	  */
	 public static abstract class Stub extends Binder implements ISSOService {
	        /**
	         * Every Proxy call writes this string as the interface token, and every Stub case
	         * checks it with enforceInterface, so both sides must hold the identical value. It is
	         * also the reply to INTERFACE_TRANSACTION.
	         */
	        private static final String DESCRIPTOR = "com.lansabex.mobiledesk.sso.ISSOService";
	        /**
	         * These codes link each Proxy method to its case in onTransact. A call reaches the
	         * right method only when both sides use the same number, so these values must not be
	         * reassigned or shared between methods.
	         */
	        public static final int TRANSACTION_isReady = 1;
	        public static final int TRANSACTION_fetchProfiles = 2;
	        public static final int TRANSACTION_registerCallback = 3;
	        public static final int TRANSACTION_unregisterCallback = 4;
	        public static final int TRANSACTION_checkSession = 5;
	        public static final int TRANSACTION_getStatus = 6;
	        public static final int TRANSACTION_getUserIds = 7;
	        public static final int TRANSACTION_requestAuthorization = 8;
	        public static final int TRANSACTION_getLoggedInAccounts = 9;
	        public static final int TRANSACTION_updateSettings = 10;
	        public static final int TRANSACTION_authenticate = 11;
	        public static final int TRANSACTION_fetchSettings = 12;
	    
	        /**
	         * Returns null for a null binder. queryLocalInterface finds an object only when this
	         * binder was attached in the current process by the Stub constructor. Otherwise the
	         * binder is wrapped in a Proxy, and a new Proxy is made on every call.
	         */
	        public static ISSOService asInterface(IBinder binder) {
	            if (binder == null) return null;
	            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
	            
	            // An object attached under the same descriptor that does not implement ISSOService
	            // is not returned; it is wrapped in a Proxy instead, and calls then go through its
	            // onTransact.
	            if (local != null && local instanceof ISSOService)
	                return (ISSOService) local;
	            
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
	        	// Each case follows the same steps. enforceInterface rejects a Parcel whose
	        	// leading token is not DESCRIPTOR. The arguments are read in exactly the order the
	        	// Proxy wrote them. writeNoException comes before any result, so the Proxy's
	        	// readException finds the marker first. Returning true tells Binder that the code
	        	// was handled.
	        	switch (code) {
	        		// This Binder-defined code asks for the interface name. It carries no token,
	        		// so this case calls no enforceInterface.
	        		case INTERFACE_TRANSACTION: {
	        			reply.writeString(DESCRIPTOR);
	        			return true;
	        	    }
	        		
	                case TRANSACTION_isReady: {
	                    data.enforceInterface(DESCRIPTOR);
	                    boolean success = isReady();
	                    reply.writeNoException();
	                    // Booleans cross as an int, 1 for true and 0 for false, and the Proxy
	                    // reads any non-zero value as true.
	                    reply.writeInt(success ? 1 : 0);
	                    return true;
	                }
	                
	                case TRANSACTION_fetchProfiles: {
	                    data.enforceInterface(DESCRIPTOR);
	                    // createStringArrayList builds a new ArrayList from what writeStringList
	                    // wrote. A null list sent by the client arrives here as null.
	                    List<String> in0 = data.createStringArrayList();
	                    String in1 = data.readString();
	                   
	                    Map result = fetchProfiles(in0, in1);
	                    reply.writeNoException();
	                    // writeMap accepts a null map. Each value must be a type Parcel can write,
	                    // or this line throws after fetchProfiles has already run.
	                    reply.writeMap(result);
	                    return true;
	                }
	                
	                case TRANSACTION_registerCallback: {
	                    data.enforceInterface(DESCRIPTOR);
	                    // The callback arrives as a binder. For a null binder asInterface returns
	                    // null, so registerCallback can receive null. Otherwise it gets a wrapper,
	                    // or the object itself when both sides share a process.
	                    ISSOServiceCallback in0 = ISSOServiceCallback.Stub.asInterface(data.readStrongBinder());
	                    
	                    registerCallback(in0);
	                    reply.writeNoException();
	                    return true;
	                }
	                
	                case TRANSACTION_unregisterCallback: {
	                    data.enforceInterface(DESCRIPTOR);
	                    // A remote callback is wrapped in a new Proxy on each call, so the object
	                    // passed here is not the instance that registerCallback received. Matching
	                    // the two by reference would not find the registered callback.
	                    ISSOServiceCallback in0 = ISSOServiceCallback.Stub.asInterface(data.readStrongBinder());
	                    
	                    unregisterCallback(in0);
	                    reply.writeNoException();
	                    return true;
	                }
	                
	                case TRANSACTION_checkSession: {
	                    data.enforceInterface(DESCRIPTOR);
	                    String in0 = data.readString();
	                    
	                    boolean success = checkSession(in0);
	                    
	                    reply.writeNoException();
	                    reply.writeInt(success ? 1 : 0);
	                    return true;
	                }
	                
	                case TRANSACTION_getStatus: {
	                    data.enforceInterface(DESCRIPTOR);
	                    
	                    int status = getStatus();
	                    
	                    reply.writeNoException();
	                    // The status int is passed through unchanged. The Proxy returns exactly
	                    // this value.
	                    reply.writeInt(status);
	                    return true;
	                }
	                
	                case TRANSACTION_getUserIds: {
	                    data.enforceInterface(DESCRIPTOR);
	                    
	                    List userIdList = getUserIds();
	                    
	                    reply.writeNoException();
	                    // writeStringList also accepts null, which the Proxy's
	                    // createStringArrayList turns back into null.
	                    reply.writeStringList(userIdList);
	                    return true;
	                }
	                
	                case TRANSACTION_requestAuthorization: {
	                    data.enforceInterface(DESCRIPTOR);
	                    String in0 = data.readString();
	                    // The silent flag arrives as an int, and any non-zero value counts as
	                    // true.
	                    boolean in1 = (data.readInt() != 0);
	                    LookupCallback handler = LookupCallback.Stub.asInterface(data.readStrongBinder());
	                    
	                    requestAuthorization(in0, in1, handler);
	                    
	                    reply.writeNoException();
	                    return true;
	                }
	                
	                case TRANSACTION_getLoggedInAccounts: {
	                    data.enforceInterface(DESCRIPTOR);
	                    
	                    List accounts = getLoggedInAccounts();
	                    
	                    reply.writeNoException();
	                    // writeList tags each element with its type so that the Proxy's
	                    // readArrayList can rebuild it. Elements must be types Parcel can write.
	                    reply.writeList(accounts);
	                    return true;
	                }
	                
	                case TRANSACTION_updateSettings: {
	                    data.enforceInterface(DESCRIPTOR);
	                    // The class loader resolves any Parcelable or Serializable values inside
	                    // the map, so those classes must be visible to the loader of this Stub
	                    // subclass.
	                    Map in0 = data.readHashMap(getClass().getClassLoader());
	                    
	                    updateSettings(in0);
	                    
	                    reply.writeNoException();
	                    return true;
	                }
	                
	                case TRANSACTION_authenticate: {
	                    data.enforceInterface(DESCRIPTOR);
	                    // The five strings are bound to parameters by position alone. The first
	                    // string read becomes the first argument of authenticate, the second
	                    // string becomes the second argument, and so on.
	                    String in0 = data.readString();
	                    String in1 = data.readString();
	                    String in2 = data.readString();
	                    String in3 = data.readString();
	                    String in4 = data.readString();
	                    MailCallback handler = MailCallback.Stub.asInterface(data.readStrongBinder());
	                    
	                    authenticate(in0, in1, in2, in3, in4, handler);
	                    
	                    reply.writeNoException();
	                    return true;
	                }
	                
	                case TRANSACTION_fetchSettings: {
	                    data.enforceInterface(DESCRIPTOR);
	                    List<String> in0 = data.createStringArrayList();
	                    String in1 = data.readString();
	                   
	                    Map result = fetchSettings(in0, in1);
	                    reply.writeNoException();
	                    reply.writeMap(result);
	                    return true;
	                }
	        	}
	        	
	        	// Codes not listed here go to Binder's own handling, which returns false for codes
	        	// it does not know.
	        	return super.onTransact(code, data, reply, flags);
	        }

	        /**
	         * Redeclares all twelve interface methods with raw List and Map types. A concrete Stub
	         * must implement every one of them.
	         */
	        public abstract boolean isReady() throws RemoteException;
	        
	        public abstract Map fetchProfiles(List userIdList, String options) throws RemoteException;

	        public abstract void registerCallback(ISSOServiceCallback callback) throws RemoteException;
	    	
	        public abstract void unregisterCallback(ISSOServiceCallback callback) throws RemoteException;
	    	
	        public abstract boolean checkSession(String userId) throws RemoteException;
	        
	        public abstract int getStatus() throws RemoteException;
	        
	        public abstract List getUserIds() throws RemoteException;
	        
	        public abstract void requestAuthorization(String userId, boolean silent, LookupCallback handler) throws RemoteException;
	        
	        public abstract List getLoggedInAccounts() throws RemoteException;
	        
	        public abstract void updateSettings(Map settings) throws RemoteException;
	        
	        public abstract void authenticate(String userId, String email, String password, String company, String position, MailCallback handler) throws RemoteException;
	       
	        public abstract Map fetchSettings(List category, String options) throws RemoteException;
	        
	        // Proxy
	        private static class Proxy implements ISSOService {

	            /**
	             * Every call is sent through this binder. asBinder returns it, so passing a Proxy
	             * on to another process sends the service's own binder.
	             */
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
	            
	            public boolean isReady() throws RemoteException
	            {
	    	        // Parcels come from a shared pool. Both are recycled in finally, so they
	    	        // return to the pool even when transact or readException throws, and neither
	    	        // may be used afterwards.
	    	        Parcel data = Parcel.obtain();
	    	        Parcel reply = Parcel.obtain();

	    	        // This is only a starting value. Every path that returns has assigned result
	    	        // from the reply, and a failed call leaves by exception instead.
	    	        boolean result = false;

	    	        try {
	    	            data.writeInterfaceToken(DESCRIPTOR);

	    	            // Flags 0 makes the call synchronous. The calling thread waits until the
	    	            // service's onTransact has run the method and written the reply.
	    	            mRemote.transact(Stub.TRANSACTION_isReady, data, reply, 0);
	    	            // readException rethrows, in this process, an exception that the Stub
	    	            // reported in place of writeNoException. It has to run before any result
	    	            // is read.
	    	            reply.readException();
	    	            result = reply.readInt() != 0;
	    	        } finally {
	    	            reply.recycle();
	    	            data.recycle();
	    	        }
	    	        return result;
	            }
	            
	            public Map fetchProfiles(List<String> userIdList, String options) throws RemoteException {
	                Parcel data = Parcel.obtain();
	                Parcel reply = Parcel.obtain();

	                Map result = null;

	                try {
	                    data.writeInterfaceToken(DESCRIPTOR);
	                    data.writeStringList(userIdList);
	                    data.writeString(options);

	                    mRemote.transact(Stub.TRANSACTION_fetchProfiles, data, reply, 0);
	                    reply.readException();	                
	                    // readHashMap returns a HashMap, or null when the service returned null.
	                    // Parcelable or Serializable values are resolved with the Proxy's class
	                    // loader.
	                    result = reply.readHashMap(getClass().getClassLoader());	                    
	                } finally {
	                    reply.recycle();
	                    data.recycle();
	                }

	                return result;
	            }
	            
	            public void registerCallback(ISSOServiceCallback callback) throws RemoteException {
	                Parcel data = Parcel.obtain();
	                Parcel reply = Parcel.obtain();

	                try {
	                    data.writeInterfaceToken(DESCRIPTOR);
	                    // A null callback is sent as a null binder, and the Stub then passes null
	                    // to registerCallback.
	                    data.writeStrongBinder((callback != null ? callback.asBinder()
	                            : null));
	               
	                    mRemote.transact(Stub.TRANSACTION_registerCallback, data, reply, 0);
	                    reply.readException();
	                    
	                } finally {
	                    reply.recycle();
	                    data.recycle();
	                }
	            }
	            
	            public void unregisterCallback(ISSOServiceCallback callback) throws RemoteException {
	                Parcel data = Parcel.obtain();
	                Parcel reply = Parcel.obtain();

	                try {
	                    data.writeInterfaceToken(DESCRIPTOR);
	                    data.writeStrongBinder((callback != null ? callback.asBinder()
	                            : null));
	               
	                    mRemote.transact(Stub.TRANSACTION_unregisterCallback, data, reply, 0);
	                    reply.readException();
	                    
	                } finally {
	                    reply.recycle();
	                    data.recycle();
	                }
	            }
	            
	            public boolean checkSession(String userId) throws RemoteException
	            {
	    	        Parcel data = Parcel.obtain();
	    	        Parcel reply = Parcel.obtain();

	    	        boolean result = false;

	    	        try {
	    	            data.writeInterfaceToken(DESCRIPTOR);
	    	            data.writeString(userId);

	    	            mRemote.transact(Stub.TRANSACTION_checkSession, data, reply, 0);
	    	            reply.readException();
	    	            result = reply.readInt() != 0;
	    	        } finally {
	    	            reply.recycle();
	    	            data.recycle();
	    	        }
	    	        
	    	        return result;
	            }
	            
	            public int getStatus() throws RemoteException
	            {
	    	        Parcel data = Parcel.obtain();
	    	        Parcel reply = Parcel.obtain();

	    	        // The -1 is never returned. result is either assigned from the reply or the
	    	        // method throws.
	    	        int result = -1;

	    	        try {
	    	            data.writeInterfaceToken(DESCRIPTOR);

	    	            mRemote.transact(Stub.TRANSACTION_getStatus, data, reply, 0);
	    	            reply.readException();
	    	            result = reply.readInt();
	    	        } finally {
	    	            reply.recycle();
	    	            data.recycle();
	    	        }
	    	        return result;
	            }
	            
	            public List<String> getUserIds() throws RemoteException
	            {
	    	        Parcel data = Parcel.obtain();
	    	        Parcel reply = Parcel.obtain();

	    	        List<String> result = null;

	    	        try {
	    	            data.writeInterfaceToken(DESCRIPTOR);

	    	            mRemote.transact(Stub.TRANSACTION_getUserIds, data, reply, 0);
	    	            reply.readException();
	    	            // The result is null when the service returned a null list, and otherwise
	    	            // a new ArrayList.
	    	            result = reply.createStringArrayList();
	    	        } finally {
	    	            reply.recycle();
	    	            data.recycle();
	    	        }
	    	        return result;
	            }
	            
	            public void requestAuthorization(String userId, boolean silent, LookupCallback handler) throws RemoteException
	            {
	    	        Parcel data = Parcel.obtain();
	    	        Parcel reply = Parcel.obtain();

	    	        try {
	                    data.writeInterfaceToken(DESCRIPTOR);
	                    data.writeString(userId);
	                    // The order is the string, then the flag as an int, then the binder. This
	                    // matches the three reads in the Stub case.
	                    data.writeInt(silent ? 1 : 0);
	                    data.writeStrongBinder((handler != null ? handler.asBinder()
	                            : null));
	               
	                    mRemote.transact(Stub.TRANSACTION_requestAuthorization, data, reply, 0);
	                    reply.readException();
	                    
	                } finally {
	                    reply.recycle();
	                    data.recycle();
	                }
	            }
	            
	            public List getLoggedInAccounts() throws RemoteException
	            {
	    	        Parcel data = Parcel.obtain();
	    	        Parcel reply = Parcel.obtain();

	    	        List result = null;

	    	        try {
	    	            data.writeInterfaceToken(DESCRIPTOR);

	    	            mRemote.transact(Stub.TRANSACTION_getLoggedInAccounts, data, reply, 0);
	    	            reply.readException();
	    	            // readArrayList undoes the Stub's writeList, rebuilding each element from
	    	            // its type tag.
	    	            result = reply.readArrayList(getClass().getClassLoader());
	    	        } finally {
	    	            reply.recycle();
	    	            data.recycle();
	    	        }
	    	        return result;
	            }
	            
	            public void updateSettings(Map settings)
	                    throws RemoteException {
	            	
	    	        Parcel data = Parcel.obtain();
	    	        Parcel reply = Parcel.obtain();

	    	        try {
	    	            data.writeInterfaceToken(DESCRIPTOR);
	                    // writeMap accepts null. The Stub reads the map back with readHashMap, so
	                    // the service receives a HashMap copy of these entries.
	                    data.writeMap(settings);
	    	            
	                    mRemote.transact(Stub.TRANSACTION_updateSettings, data, reply, 0);
	                    reply.readException();
	                } finally {
	                    reply.recycle();
	                    data.recycle();
	                }
	            }
	            
	            public void authenticate(String userId, String password, String fullname, String email, String epid, MailCallback handler) throws RemoteException
	            {
	    	        Parcel data = Parcel.obtain();
	    	        Parcel reply = Parcel.obtain();

	    	        try {
	                    data.writeInterfaceToken(DESCRIPTOR);
	                    // The strings are written in parameter order, and the Stub reads them back
	                    // in that order alone. Whatever this method calls its n-th parameter, the
	                    // value lands in the n-th parameter of the service's authenticate.
	                    data.writeString(userId);
	                    data.writeString(password);
	                    data.writeString(fullname);
	                    data.writeString(email);
	                    data.writeString(epid);
	                    data.writeStrongBinder((handler != null ? handler.asBinder()
	                            : null));
	               
	                    mRemote.transact(Stub.TRANSACTION_authenticate, data, reply, 0);
	                    reply.readException();
	                    
	                } finally {
	                    reply.recycle();
	                    data.recycle();
	                }
	            }
	            
	            public Map fetchSettings(List<String> category, String options) throws RemoteException {
	                Parcel data = Parcel.obtain();
	                Parcel reply = Parcel.obtain();

	                Map result = null;

	                try {
	                    data.writeInterfaceToken(DESCRIPTOR);
	                    data.writeStringList(category);
	                    data.writeString(options);

	                    mRemote.transact(Stub.TRANSACTION_fetchSettings, data, reply, 0);
	                    reply.readException();	                
	                    // Uses the same encoding as fetchProfiles; only the transaction code
	                    // differs, so the service runs fetchSettings instead.
	                    result = reply.readHashMap(getClass().getClassLoader());	                    
	                } finally {
	                    reply.recycle();
	                    data.recycle();
	                }

	                return result;
	            }
	        }
	 }
	 
}
