package com.lansabex.mobiledesk.mdhybrid.MDHPlugin;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Carries a status code and a message that is already a JavaScript-ready literal. Each constructor
 * converts its payload when the object is built, and MDHPluginManager.sendResult puts getMessage
 * into the script unchanged.
 */
public class MDHPluginResult {
    private final int status;
    private final String message;
    private boolean keepCallback = false;
    private String cast = null;

    /**
     * The status doubles as the message in single quotes, so status 5 gives '5'.
     */
    public MDHPluginResult(int status) {
        this.status = status;
        this.message = "'" + Integer.toString(status) + "'";
    }

    /**
     * Constructor
     *
     * @param status            The status code returned to the JavaScript caller
     * @param message           Message to return to the JavaScript caller
     */
    public MDHPluginResult(int status, String message) {
        this.status = status;
        // JSONObject.quote adds double quotes and escapes, so a"b becomes "a\"b".
        this.message = JSONObject.quote(message);
    }
    
    /**
     * Only true quotes the text; false stores it verbatim, so the caller must pass valid
     * JavaScript such as an already serialised object.
     */
    public MDHPluginResult(int status, String message, boolean isJson) {
        this.status = status;
        if(isJson) {
        	this.message = JSONObject.quote(message);
        }else {
        	this.message = message;
        }
    }
    
    public MDHPluginResult(int status, JSONArray message, String cast) {
        this.status = status;
        this.message = message.toString();
        // cast is stored here, but nothing reads it.
        this.cast= cast;
    }
    
    public MDHPluginResult(int status, JSONObject message, String cast) {
        this.status = status;
        this.message = message.toString();
        this.cast= cast;
    }    
	
    public MDHPluginResult(int status, JSONArray message) {
        this.status = status;
        this.message = message.toString();
    }
    
    public MDHPluginResult(int status, JSONObject message) {
        this.status = status;
        this.message = message.toString();
    }

    /**
     * Numbers and booleans go in as bare literals, so 1.5f gives 1.5 and true gives true.
     */
    public MDHPluginResult(int status, int i) {
        this.status = status;
        this.message = i + "";
    }

    public MDHPluginResult(int status, float f) {
        this.status = status;
        this.message = f + "";
    }

    public MDHPluginResult(int status, boolean b) {
        this.status = status;
        this.message = b + "";
    }

    /**
     * Whether the callback will be invoked multiple times for the same call.
     */
    public void setKeepCallback(boolean b) {
        this.keepCallback = b;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public boolean getKeepCallback() {
        return keepCallback;
    }

	/**
	 * The keys are left unquoted, so this is a JavaScript object literal, not strict JSON: status
	 * 0 with message '0' gives {status:0,message:'0',keepCallback:false}.
	 */
	public String getJSONString() {
		return "{status:" + status + ",message:" + message + ",keepCallback:" + keepCallback + "}";
	}       
}
