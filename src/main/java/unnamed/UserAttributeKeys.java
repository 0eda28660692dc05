/*
 * Holds only compile-time constants: String names for attributes and settings, and three groups of
 * small int values. Java inlines constant expressions into the code that uses them. Changing a
 * value here therefore reaches other classes only when they are recompiled.
 */
package unnamed;

/**
 * Attribute keys and option values exchanged with the SSO service.
 */
public final class UserAttributeKeys {

	/**
	 * Map lookups compare keys with String.equals, so spelling and case must match exactly. Some
	 * keys use underscores, such as telephone_home, while others use camel case, such as
	 * employeeNumber.
	 */
	public static final String KEY_NICKNAME = "nickname";
	public static final String KEY_FULL_NAME = "fullname";
	public static final String KEY_FAMILY_NAME = "familyname";
	public static final String KEY_GIVEN_NAME = "givenname";
	public static final String KEY_HOME_PHONE = "telephone_home";
	public static final String KEY_WORK_PHONE = "telephone_work";
	public static final String KEY_MOBILE_PHONE = "telephone_mobile";
	public static final String KEY_FAX_PHONE = "telephone_fax";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_HOME_ADDRESS = "address_home";
	public static final String KEY_WORK_ADDRESS = "address_work";
	public static final String KEY_COMPANY = "company";
	public static final String KEY_DEPARTMENT = "department";
	public static final String KEY_POSITION = "position";
	public static final String KEY_EMPLOYEE_NUMBER = "employeeNumber";
	public static final String KEY_DEPARTMENT_NUMBER = "departmentNumber";
	public static final String KEY_COMPANY_CODE = "companyCode";
	public static final String KEY_IS_BLUE = "isBlue";
	public static final String KEY_SECURITY_LEVEL = "securityLevel";
	public static final String KEY_EPID = "epid";
	public static final String KEY_GENDER = "gender";
	public static final String KEY_TITLE_NUMBER = "titleNumber";
	public static final String KEY_USER_ID = "userId";
	public static final String KEY_MAIL_HOST = "mailHost";
	public static final String KEY_INTERNET_TELEPHONE = "telephoneInternet";
	public static final String KEY_GRADE_OR_TITLE = "gradeOrTitle";
	public static final String KEY_COUNTRY = "country";
	public static final String KEY_PREFERRED_LANGUAGE = "preferredLanguagePresentation";
	public static final String KEY_USER_LEVEL = "userLevel";
	public static final String KEY_USER_STATUS = "userStatus";
	  
	public static final String KEY_IS_NATIVE = "isNative";
	public static final String KEY_BUSI_CODE = "busiCode";
	public static final String KEY_BUSI_NAME = "busiName";
	public static final String KEY_SUBORG_CODE = "suborgcode";
	public static final String KEY_SUBORG_NAME = "suborgname";
	public static final String KEY_GRADE_NAME = "gradeName";
	public static final String KEY_RESION_CODE = "resionCode";
	public static final String KEY_JOB = "job";
	public static final String KEY_JOB_NAME = "jobName";
	  
	/**
	 * These keys share one naming style: the prefix app followed by a capitalised word, as in
	 * appServerURL.
	 */
	public static final String KEY_APP_ID = "appId";
	public static final String KEY_APP_NAME = "appName";
	public static final String KEY_APP_CURRENT_VERSION = "appCurrVersion";
	public static final String KEY_APP_SERVER_URL = "appServerURL";
	public static final String KEY_APP_TIMESTAMP = "appTimestamp";

	/**
	 * The values 0 to 3 overlap with the OPTION_ and MODE_ groups below. An int alone does not
	 * show which group it came from.
	 */
	public static final int CODE_0 = 0;
	public static final int CODE_1 = 1;
	public static final int CODE_2 = 2;
	public static final int CODE_3 = 3;
	
	/**
	 * Each _ALT key holds the same string as its counterpart above; for example, KEY_FULL_NAME_ALT
	 * and KEY_FULL_NAME are both "fullname". The two names therefore address the same map entry
	 * and can be used in place of each other.
	 */
	public static final String KEY_FULL_NAME_ALT = "fullname";
	public static final String KEY_GIVEN_NAME_ALT = "givenname";
	public static final String KEY_FAMILY_NAME_ALT = "familyname";
	public static final String KEY_COMPANY_ALT = "company";
	public static final String KEY_DEPARTMENT_ALT = "department";
	public static final String KEY_POSITION_ALT = "position";
	public static final String KEY_COMPANY_CODE_ALT = "companyCode"; 
	public static final String KEY_EMPLOYEE_NUMBER_ALT = "employeeNumber";    
	public static final String KEY_MOBILE_PHONE_ALT = "telephone_mobile";
	public static final String KEY_WORK_PHONE_ALT = "telephone_work";
	public static final String KEY_HOME_PHONE_ALT = "telephone_home";
	public static final String KEY_EMAIL_ALT = "email";
	public static final String KEY_FAX_PHONE_ALT = "telephone_fax";
	public static final String KEY_WORK_ADDRESS_ALT = "address_work";
	public static final String KEY_HOME_ADDRESS_ALT = "address_home";
	public static final String KEY_IS_BLUE_ALT = "isBlue";
	  
	/**
	 * This group starts at 1, while CODE_ and MODE_ start at 0. A zero therefore never matches an
	 * OPTION_ constant.
	 */
	public static final int OPTION_1 = 1;
	public static final int OPTION_2 = 2;
	public static final int OPTION_3 = 3;    
	
	/**
	 * Two further keys, textsize and version, kept apart from the attribute keys above.
	 */
	public static final String KEY_TEXT_SIZE = "textsize";
	public static final String KEY_VERSION = "version";
	
	/**
	 * Three values, 0 to 2. Each one equals the CODE_ constant with the same suffix.
	 */
	public static final int MODE_0 = 0;
	public static final int MODE_1 = 1;
	public static final int MODE_2 = 2;
	
}
