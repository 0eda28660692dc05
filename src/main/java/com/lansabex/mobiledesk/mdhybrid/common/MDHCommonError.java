package com.lansabex.mobiledesk.mdhybrid.common;

/**
 * <p>
 * [MDHCommonError] Error Code Data
 * </p>
 */
public class MDHCommonError {
	/**	Not Error	*/
	public static final int MDH_SUCCESS = 0;

	/**
	 * This is positive, so it is neither MDH_SUCCESS nor in any negative framework block.
	 * Framework codes are grouped by hundreds: -100xx general, -101xx basic, -102xx phone, -103xx
	 * device, -104xx storage, -107xx UI and -110xx attachment. Server, SAP, DB, auth and HTTP
	 * codes use small values instead, so a new code must avoid both sets.
	 */
	public static final int MDH_START_ACTIVITY_FOR_RESULT = 10000;
	
	/** Parameter Invalid Error */
	public static final int MDH_INVALID_ARGUMENT = -10001;
	public static final int MDH_JSON_EXP_ERROR = -10002;
	public static final int MDH_USER_CANCELED = -10003;
	
	/**
	 * These sit just above MDH_UNKNOWN_ERROR (-10099), at the top of the -100xx block.
	 */
	public static final int MDH_CLASS_NOT_FOUND = -10097;
	public static final int MDH_NO_SUCH_METHOD = -10098;	
	
	/**	Unknown Error - Not defined error code	*/
	public static final int MDH_UNKNOWN_ERROR = -10099;
	
	/** [Basic] Launcher is not installed	 */
	public static final int MDH_Basic_LAUNCHER_IS_NOT_INSTALLED = -10100;
	/**
	 * The basic block counts down from -10100. A new basic code must not reuse -10110 to -10112,
	 * which the VPN codes below hold.
	 */
	public static final int MDH_Basic_SSO_SIGN_OFF = -10101;
	public static final int MDH_Basic_NO_LOCK_PASSWORD = -10102;
	public static final int MDH_Basic_SCREEN_IS_LOCKED = -10103;
	public static final int MDH_Basic_SERVICE_IS_BINDING = -10104;
	public static final int MDH_Basic_LOCK_IS_NOT_MATCHED = -10105;
	public static final int MDH_Basic_APP_INSTALL_CANCLED = -10106;
	public static final int MDH_Basic_APP_INSTALL_FAILED = -10107;
	
	/**	Check if Network is connected	*/
	public static final int MDH_Basic_NETWORK_IS_NOT_CONNECTED = -100;
	/**	userID or mobileID is null	*/
	public static final int MDH_Basic_USER_ID_OR_MOBILE_ID_IS_NULL = -102;
	/**	ServiceID is null	*/
	public static final int MDH_Basic_SERVICE_ID_IS_NULL = -103;
	/**	NO Input URL address	*/
	public static final int MDH_Basic_NO_INPUT_URL = -104;
	/**	The Network connection() is timed out	*/
	public static final int MDH_Basic_CONNECTION_TIMED_OUT = -107;
	/**	The requried service is not found on SB	*/
	public static final int MDH_Basic_SERVICE_NOT_FOUND = -108;
	/**	Unknown error from SB	*/
	public static final int MDH_Basic_UNKNOWN_ERROR_FROM_SB = 109;
	/**
	 * Sign matters in the small codes: MDH_Basic_SAP_INVALID_PARAMETER is 102, while
	 * MDH_Basic_USER_ID_OR_MOBILE_ID_IS_NULL is -102. Also, -110 here is a different value from
	 * -10110 in the VPN group.
	 */
	public static final int MDH_Basic_NO_DELEGATE = -110;
	/**	HostName Could not be found	*/
	public static final int MDH_Basic_HOSTNAME_COULD_NOT_BE_FOUND = -111;
	/**	Connection Error - 403   */
	public static final int MDH_Basic_CONNECTION_ERROR_403 = 403;
	/**	Connection Error - 404   */
	public static final int MDH_Basic_CONNECTION_ERROR_404 = 404;
	/**	Connection Error - 500   */
	public static final int MDH_Basic_CONNECTION_ERROR_500 = 500;
   
	
	/**	SAP Boundary Error code Start */
	/**	SAP Server Connection Error	*/
	public static final int MDH_Basic_SAP_SERVER_CONNECT_ERROR = 101;
	/**	SAP Invalid Parameter Error	*/
	public static final int MDH_Basic_SAP_INVALID_PARAMETER = 102;
	/**	SAP Runtime Error	*/
	public static final int MDH_Basic_SAP_RUNTIME_ERROR = 103;
	/**	SAP Boundary Error code End  */

	
	/**	DB Boundary Error code Start */
	/**	Database Runtime Error	*/
	public static final int MDH_Basic_DB_RUNTIME_ERROR = 200;	
	/**	DB Boundary Error code End  */
	
	/**	Authentication 관련 Error code Start 	*/
	/** Auth Error code Start */
	/**	Authentication Error - Invalid Parameter	*/
	public static final int MDH_Basic_AUTH_INVALID_PARAMETER = 900;
	/**	Authentication Error - Unregistered User	*/
	public static final int MDH_Basic_AUTH_UNREGISTERED_USER = 901;
	/**	Authentication Error - Failed Mobile	*/
	public static final int MDH_Basic_AUTH_FAILED_MOBILE = 902;
	/**	Authentication Error - Failed User Info	*/
	public static final int MDH_Basic_AUTH_FAILED_USER_INFO = 903;
	/**	Provision Error - Invalid ID or Password	*/
	public static final int MDH_Basic_PROV_INVALID_ID_OR_PASSWORD = 904;
	
	/** Auth Error code End */
	
	/** VPN CONNECTION Error */
	public static final int MDH_Basic_VPN_KEYPAIR_ERROR = -10110;
	/**
	 * VPN codes continue the basic block from -10110.
	 */
	public static final int MDH_Basic_VPN_PROVISION_ERROR = -10111;
	public static final int MDH_Basic_VPN_CONNECTION_ERROR = -10112;
	
	/**	Phone Error	*/
	public static final int MDH_PHONE_NO_SIM = -10200;
	/**
	 * Phone codes use -102xx, with general phone errors from -10200 down.
	 */
	public static final int MDH_PHONE_AIRPLANE_MODE = -10201;		
	public static final int MDH_PHONE_CALLING = -10202;	
	public static final int MDH_PHONE_NO_DATA = -10203;
	public static final int MDH_PHONE_NO_RESULT = -10204;
	/**
	 * SMS failures start at -10250, leaving -10205 to -10249 free for other phone errors.
	 */
	public static final int MDH_PHONE_SMS_ERROR_GENERIC_FAILURE = -10250;
	public static final int MDH_PHONE_SMS_ERROR_NO_SERVICE = -10251;
	public static final int MDH_PHONE_SMS_ERROR_NULL_PDU = -10252;
	public static final int MDH_PHONE_SMS_ERROR_RADIO_OFF = -10253;

	/** Device Error */
	public static final int MDH_Device_error = -10300;
	/**
	 * Device codes count down from the MDH_Device_error base of -10300, up to -10310.
	 */
	public static final int MDH_Device_GPS_IS_NOT_AVAILABLE = -10301;
	public static final int MDH_Device_ORIENTATION_IS_LOCKED = -10302;	
	public static final int MDH_Device_NO_CAMERA = -10303;
	public static final int MDH_Device_CAMERA_IS_LOCKED = -10304;
	public static final int MDH_Device_OUT_OF_MEMORY = -10305;
	public static final int MDH_Device_LOW_BATTERY = -10306;
	public static final int MDH_Device_NO_DATA_IN_LIBRARY = -10307;
	public static final int MDH_Device_NO_COMPASS = -10308;
	public static final int MDH_Device_NOT_SUPPORT = -10309;
	public static final int MDH_Device_GPS_TIMEOUT = -10310;
	
	/**	Storage Error */	
	public static final int MDH_Storage_NOT_FOUND_ERR = -10400;
	/**
	 * Storage codes run from -10400 to -10409.
	 */
	public static final int MDH_Storage_SECURITY_ERR = -10401;
	public static final int MDH_Storage_ABORT_ERR = -10402;
	public static final int MDH_Storage_NOT_READABLE_ERR = -10403;
	public static final int MDH_Storage_ENCODING_ERR = -10404;
	/**	No Modification Allowed.  */
	public static final int MDH_Storage_NO_MODIFICATION_ALLOWED_ERR = -10405;
	public static final int MDH_Storage_INVALID_STATE_ERR = -10406;
	public static final int MDH_Storage_SYNTAX_ERR = -10407;
	public static final int MDH_Storage_FILEIO_ERR = -10408;
	
	public static final int MDH_Storage_SDCARD_NOT_EXIST = -10409;
	
	/**	UI Error */
	public static final int MDH_UI_INVALID_UIID = -10700;
	/**
	 * UI codes use -107xx. In the attachment codes that follow, the number in a name is not its
	 * value: MDH_ATTACH_ERROR_600 is -11006 and MDH_ATTACH_ERROR_5000 is -11010.
	 * MDH_ERROR_RETURN_JSONOBJ (-12000) is outside every block.
	 */
	public static final int MDH_UI_CANNOT_CREATE_CONTAINER = -10701;
	public static final int MDH_UI_CANNOT_CREATE_COMPONENT = -10702;
	public static final int MDH_UI_INCORRECT_FUNCTION_CALL = -10703;
	
	/** Attachment Error Message */
	
	/**	The application(s) failed to run because sufficient memory was not available */
	public static final int MDH_ATTACH_ERROR_0 = -11000;;
	
	/** Cannot open the given document. The document may be open. Wait and try again */
	public static final int MDH_ATTACH_ERROR_01 = -11001;
	
	/**The document was not opened. The application(s) that edited the document reported errors */
	public static final int MDH_ATTACH_ERROR_600 = -11006;
	
	/** Failed to communicate key pair to MDM server successfully */
	public static final int MDH_ATTACH_ERROR_5000 = -11010;
	
	/** Failed to obtain key for given action. This may be a temporary issue. Try again */
	public static final int MDH_ATTACH_ERROR_5001 = -11011;
	
	/** Failed to obtain key for given action successfully. This may be a temporary issue. Try again */
	public static final int MDH_ATTACH_ERROR_5002 = -11012;
	
	/**	A system error occurred processing the given request for action. Try the action again */
	public static final int MDH_ATTACH_ERROR_5003 = -11013;
	
	/**	Unable to communicate with key server successfully */
	public static final int MDH_ATTACH_ERROR_5004 = -11014;
	
	/**	No valid SSO record key obtained for given request. ssoGet operation must be used first */
	public static final int MDH_ATTACH_ERROR_5005 = -11015;	
	
	/**	Failed to connect to MD agent. You must reconnect to MD agent */
	public static final int MDH_ATTACH_ERROR_DISCONN_AGENT = -11020;
	
	/**File Count over   */
	public static final int MDH_ATTACH_ERROR_FILECOUNT_OVER = -11021;
	
	/**Sheet Count over   */
	public static final int MDH_ATTACH_ERROR_SHEETCOUNT_OVER = -11022;
	
	/**'Image Buffer' error   */
	public static final int MDH_ATTACH_ERROR_IMAGEBUFFER = -11023;
	
	/**password is incorrect or file is corrupted   */
	public static final int MDH_ATTACH_ERROR_PWD = -11024;
	
	/**file is opened. please close the file.   */
	public static final int MDH_ATTACH_ERROR_WAIT_CLOSE_DOC = -11025;
	
	/** This image format was not supported by any handler on this mobile device. */
	public static final int MDH_ATTACH_ERROR_NOT_SUPPORTED = -11030;
	
	/** 클라이언트에서 xls파일의 몇몇 공식을 처리하지 못하여 서버로부터 이미지로 받은 후 처리하려했으나 image requestservice전달에 실패하였습니다. */
	public static final int MDH_ATTACH_ERROR_NOT_SUPPORTED_02 = -11032;
	
	/** 클라이언트에서 00xls파일의 셀배경색삽입 등을 처리하지 못하여 서버로부터 이미지로 받은 후 처리하려 했으나 posdata처리에 실패하였습니다.*/
	public static final int MDH_ATTACH_ERROR_NOT_SUPPORTED_04 = -11034;
	
	/** 해당서비스 중지로 인해 Error code 리턴   */
	public static final int MDH_ERROR_RETURN_JSONOBJ = -12000;

}
