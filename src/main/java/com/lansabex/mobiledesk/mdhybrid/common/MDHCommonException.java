package com.lansabex.mobiledesk.mdhybrid.common;

/**
 * <p>
 * [MDHCommonException] This Exception for Manager.class
 * </p>
 */
public class MDHCommonException extends Exception {
	
	/**
	 * Each constructor sets at most one of these fields. The unset code stays 0, the same value as
	 * MDH_SUCCESS.
	 */
	public String mError;
	public int mErrorCode;
	
    /**
     * Constructs a MDHCommonException with no specified detail message.
     */
    public MDHCommonException() {
    	mError = "There is NO contact data";
    }

    public MDHCommonException(String in_errorMessage){
    	super(in_errorMessage);
    	mError = in_errorMessage;
    }
    
    /**
     * mError stays null here, and so does getMessage().
     */
    public MDHCommonException(int in_errorCode){
    	mErrorCode = in_errorCode;
    }
    /**
     * 
     * @return
     * 	Error message
     */
    public String getError(){
		return mError;
    }
    /**
     * 
     * @return
     * Error Code
     */
    public int getErrorCode(){
    	return mErrorCode;
    }
}
