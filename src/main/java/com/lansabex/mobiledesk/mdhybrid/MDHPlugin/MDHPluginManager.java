/*
 * Routes JavaScript calls to native plugins. registerPlugin maps a service name to a class name,
 * and execute loads that class, reuses or creates one instance per class, and invokes the named
 * action on a new thread named after the callback id. Results come back from the action's return
 * value or later through the plugin's handler, and sendResult turns each outcome into a script
 * posted to the WebView. One shared manager holds the plugin cache, and pauseAll, resumeAll and
 * destroyAll forward lifecycle events to the cached instances.
 */
package com.lansabex.mobiledesk.mdhybrid.MDHPlugin;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import com.lansabex.mobiledesk.mdhybrid.MDHActivity.MDHybridActivity;
import com.lansabex.mobiledesk.mdhybrid.common.MDHCommon;
import com.lansabex.mobiledesk.mdhybrid.common.MDHCommonError;
import com.lansabex.mobiledesk.mdhybrid.common.MDHCommonException;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public final class MDHPluginManager {

	private HashMap<String, MDHPlugin> plugins = new HashMap<String, MDHPlugin>(); // plugin instances by class name
	private HashMap<String, String> pluginClassNames = new HashMap<String, String>();
	private WebView webView = null;
	private Context context = null;

	private static MDHPluginManager instance = null;

	/**
	 * The arguments only take effect on the first call; later calls return the existing manager
	 * with its original context and WebView until destroyAll clears the static field.
	 */
	public static MDHPluginManager getInstance(Context intctx, WebView intWebView) {
		if (instance == null)
			instance = new MDHPluginManager(intctx, intWebView);

		return instance;
	}

	public MDHPluginManager(Context intctx, WebView intWebView) {
		this.webView = intWebView;
		this.context = intctx;
	}

	/**
	 * Only cached instances get onDestroy; the next getInstance builds a fresh manager with no
	 * registrations, so registerPlugin must be repeated.
	 */
	public void destroyAll() {
		java.util.Iterator<?> myVeryOwnIterator = plugins.entrySet()
				.iterator();
		while (myVeryOwnIterator.hasNext()) {
			@SuppressWarnings("unchecked")
			Map.Entry<String, MDHPlugin> pairs = (Map.Entry<String, MDHPlugin>) myVeryOwnIterator
					.next();
			MDHPlugin plugin = pairs.getValue();
			plugin.onDestroy();
		}

		if (this.instance != null)
			this.instance = null;
		
		context = null;
		webView = null;
	}

	public void execute(final String service, final String action, final String callbackId, final String args, final boolean async) {

        try {
	        	final String strPluginClass = pluginClassNames.get(service);
	        			
	        	// An unregistered service name and a class that Class.forName cannot load both end
	        	// in the outer catch, which posts MDH_CLASS_NOT_FOUND.
	        	if (strPluginClass == null) {
	        		throw new ClassNotFoundException();
	        	}
	        			
	        	Class pluginClass = loadPluginClass(strPluginClass);
	        			
	        	if (pluginClass == null) {
	        		throw new ClassNotFoundException();
	        	}
	        			
	        	// Returns the cached instance when present. Its handler is shared by every call, so
	        	// each call sets its own on the worker thread below, under the plugin's lock, and
	        	// concurrent calls to the same plugin run their actions one at a time.
	        	final MDHPlugin plugin = createPlugin(strPluginClass, pluginClass);

				plugin.init(context, webView);
	        	// The no-argument Handler binds to the Looper of the thread calling execute, so
	        	// that thread needs a Looper, and async results reach sendResult there, with this
	        	// call's callbackId.
	        	final Handler handler = new Handler() {				
					@Override
		            public void handleMessage(Message msg) {
		            	switch (msg.what) {
		            		case 1:
		            			MDHCommon.LOG("exec result : " + msg.obj);		            			
		            			MDHPluginResult result =  (MDHPluginResult)msg.obj;   
		            			sendResult(callbackId, result);
				            break;		            		
		            		default:
		            		super.handleMessage(msg);
		            	}
		            }
	        	};
	        		        	
	        			
	        	Thread t = new Thread(new Runnable() {
	        					
	        		public void run() {
	        			synchronized (plugin) {
	        			plugin.setHandler(handler);
	        			try {
	        				@SuppressWarnings({ "rawtypes", "unchecked" })
							Class[] paramTypes = new Class[1];
	        				paramTypes[0] = String.class;
	        				
	        				MDHPluginResult result = null;

	        				// The literal "undefined" selects a no-argument action, and any other
	        				// value is passed whole as the single String parameter. For example,
	        				// action "getVersions" with "undefined" invokes getVersions(). A null
	        				// args fails here and ends as MDH_UNKNOWN_ERROR.
	        				if (!args.equals("undefined")) {
	        					Object[] args_obj = new Object[1];
	        					args_obj[0] = args;
	        					Method actionMethod = findActionMethod(plugin.getClass(), action, paramTypes);
	        					// Method.invoke wraps whatever the action throws in
	        					// InvocationTargetException, so it reaches the generic Exception
	        					// branch; a null result likewise fails at getStatus.
	        					result = (MDHPluginResult) actionMethod.invoke(plugin, args_obj);
	        				} else {
	        					Method actionMethod = findActionMethod(plugin.getClass(), action);
	        					result = (MDHPluginResult) actionMethod.invoke(plugin);
	        				}

	        				int execute_status = result.getStatus();
	        				
	        				// For MDH_START_ACTIVITY_FOR_RESULT nothing is sent now and the
	        				// handler stays set, so the plugin reports later through
	        				// sendAsyncResult(result).
	        				if(execute_status != MDHCommonError.MDH_START_ACTIVITY_FOR_RESULT) {	// 10000: the plugin sends its result asynchronously
	        		        	if(execute_status != MDHCommonError.MDH_SUCCESS) {
	        		        		throw new MDHCommonException(execute_status);	          			        		
	        		        	} else {
	        		        		plugin.setHandler(null);

	        		        		sendResult(callbackId, result);
	        		        	}
	        				}
	        						        			
	        			} catch(MDHCommonException mce) {
	        				((MDHybridActivity.MDHWebView)getWebView(MDHPluginManager.this)).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(mce.getErrorCode())));
	        			} catch(NoSuchMethodException nsme) {
	        				((MDHybridActivity.MDHWebView)getWebView(MDHPluginManager.this)).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(MDHCommonError.MDH_NO_SUCH_METHOD)));
	        			}  catch (Exception e) {
	        				((MDHybridActivity.MDHWebView)getWebView(MDHPluginManager.this)).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(MDHCommonError.MDH_UNKNOWN_ERROR)));
	        			}			        		
	        			}
	        		}        	
	        	});
	        		        	
	        	// Naming the thread after the callback id is what lets
	        	// MDHPlugin.getCurrentCallbackId recover it inside the action.
	        	t.setName(callbackId);
	        	t.start();

        } catch(ClassNotFoundException cnfe) {
        	((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId,	Integer.toString(MDHCommonError.MDH_CLASS_NOT_FOUND)));
        }
	}	

	/**
	 * Any status other than MDH_SUCCESS and MDH_START_ACTIVITY_FOR_RESULT is reported as an error:
	 * MDH_ERROR_RETURN_JSONOBJ sends its message unquoted as the error body, and the others send
	 * only the status number.
	 */
	public void sendResult(String callbackId, MDHPluginResult result) {

		int intStatus = result.getStatus();
		
		if(intStatus != MDHCommonError.MDH_SUCCESS && intStatus != MDHCommonError.MDH_START_ACTIVITY_FOR_RESULT ) {
			if(intStatus == MDHCommonError.MDH_ERROR_RETURN_JSONOBJ){
				((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResultNoQuotation(callbackId, result.getMessage().toString()));
			} else {
        		((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId,Integer.toString(intStatus)));
			}
        } else {
        	// This callback id skips the success wrapper and posts the raw message, so that plugin
        	// must supply a complete script as its message.
        	if (callbackId.equals("service.action0"))
        	{   
        		((MDHybridActivity.MDHWebView)webView).postLoadUrl(result.getMessage());
        	}else{
        		((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeSuccessResult(callbackId, result.getMessage()));
        	}
        }			
        
	}	
	
	private static Method findActionMethod(Class<?> pluginClass, String action, Class<?>... paramTypes) throws NoSuchMethodException {
		// getMethod finds only public methods, inherited ones included, with exactly these
		// parameter types; a return type not assignable to MDHPluginResult is rejected the same
		// way and reported as MDH_NO_SUCH_METHOD.
		Method method = pluginClass.getMethod(action, paramTypes);
		if (!MDHPluginResult.class.isAssignableFrom(method.getReturnType())) {
			throw new NoSuchMethodException(action);
		}
		return method;
	}

	@SuppressWarnings("rawtypes")
	private final Class loadPluginClass(String className) throws ClassNotFoundException {
	    return Class.forName(className);
	}

	public MDHPlugin getPlugin(String className) {
		MDHPlugin plugin;

		try {
			@SuppressWarnings("rawtypes")
			Class pluginClass = this.loadPluginClass(className);
			plugin = this.createPlugin(className, pluginClass);

		} catch (ClassNotFoundException e) {
			plugin = null;
			e.printStackTrace();
			System.out.println("Error adding plugin " + className + ".");
		}

		return plugin;
	}

	@SuppressWarnings("rawtypes")
	private final MDHPlugin createPlugin(String className, Class pluginClass) {
		MDHPlugin plugin;

		// Instances are cached by class name, so service names registered to the same class share
		// one instance and its handler; a failed newInstance returns null without caching, so the
		// next call tries again.
		if (this.plugins.containsKey(className)) {
			plugin = this.getCachedPlugin(className);
		} else {
			try {
				plugin = (MDHPlugin) pluginClass.newInstance();
				this.plugins.put(className, plugin);

			} catch (Exception e) {
				plugin = null;
				e.printStackTrace();
				System.out.println("Error adding plugin " + className + ".");
			}
		}
		return plugin;

	}

	private final MDHPlugin getCachedPlugin(String className) {
		return this.plugins.get(className);
	}
	
	public void registerPlugin(String pluginName, String pluginClass) {
		this.pluginClassNames.put(pluginName, pluginClass);
	}
	
	/**
	 * Only plugins already instantiated receive onPause; resumeAll works the same way.
	 */
	public void pauseAll() {
		java.util.Iterator<?> myVeryOwnIterator = this.plugins.entrySet()
				.iterator();
		while (myVeryOwnIterator.hasNext()) {
			@SuppressWarnings("unchecked")
			Map.Entry<String, MDHPlugin> pairs = (Map.Entry<String, MDHPlugin>) myVeryOwnIterator
					.next();
			MDHPlugin plugin = pairs.getValue();
			plugin.onPause();
		}
	}

	public void resumeAll() {
		java.util.Iterator<?> myVeryOwnIterator = this.plugins.entrySet()
				.iterator();
		while (myVeryOwnIterator.hasNext()) {
			@SuppressWarnings("unchecked")
			Map.Entry<String, MDHPlugin> pairs = (Map.Entry<String, MDHPlugin>) myVeryOwnIterator
					.next();
			MDHPlugin plugin = pairs.getValue();
			plugin.onResume();
		}
	}	
	
	public static WebView getWebView(MDHPluginManager pm) {
		return pm.webView;
	}	
}
