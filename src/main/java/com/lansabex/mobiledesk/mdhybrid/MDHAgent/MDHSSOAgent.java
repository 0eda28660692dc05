/*
 * Exposes single sign-on user attributes to the page. Each single-value getter first checks
 * getStatus(true). Unless the status is "MDH_SUCCESS", it returns that status text in place of the
 * attribute, so the caller receives either the value or the status. querySsoInfo fetches several
 * keys in one call on a new thread and posts a JSON object through MDHWebView. describeWebSettings
 * reports WebView settings as HTML text.
 */
package com.lansabex.mobiledesk.mdhybrid.MDHAgent;

import android.content.Context;
import android.webkit.WebView;

import com.lansabex.mobiledesk.mdhybrid.MDHActivity.MDHybridActivity;
import com.lansabex.mobiledesk.mdhybrid.MDHMobiledeskProvider.MDHSSOProvider;
import com.lansabex.mobiledesk.mdhybrid.common.MDHCommon;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONStringer;
import org.json.JSONTokener;

public class MDHSSOAgent {
	
	private Context context = null;
    private WebView webView = null;

	private MDHSSOProvider ssoProvider = null;

	public MDHSSOAgent(Context context, WebView webView) {

		this.context = context;
		this.webView = webView;

		ssoProvider = new MDHSSOProvider(context);

	}

	public void release() {

		this.context = null;
		this.webView = null;

		ssoProvider.releaseContext();

	}

	/**
	 * Returns the part of the email before its last '@', so "a.b@host" gives "a.b"; an email
	 * without '@' is returned whole.
	 */
	public String getUserId() {

		String resultValue = ssoProvider.getStatus(true);
		String userId = "";

        // Every getter below repeats this status check; only the attribute key passed to
        // getUserInfo differs.
        if(!resultValue.equals("MDH_SUCCESS")) {

            return resultValue;

        }

        String email = ssoProvider.getUserInfo("email");

        int idx = email.lastIndexOf("@");
        userId = (idx < 0) ? email : email.substring(0, idx);

        return userId;

	}

	public String getNickname() {

		String resultValue = ssoProvider.getStatus(true);
		String nickname = "";

        if(!resultValue.equals("MDH_SUCCESS")) {

            return resultValue;

        }

        nickname = ssoProvider.getUserInfo("nickname");
         
        return nickname;

	}

	public String getFullName() {

		String resultValue = ssoProvider.getStatus(true);
		String fullname = "";

        if(!resultValue.equals("MDH_SUCCESS")) {

            return resultValue;

        }

        fullname = ssoProvider.getUserInfo("fullname");
 
        return fullname;

	}

	public String getFamilyName() {

		String resultValue = ssoProvider.getStatus(true);
		String familyname = "";

        if(!resultValue.equals("MDH_SUCCESS")) {

            return resultValue;

        }

        familyname = ssoProvider.getUserInfo("familyname");
        
        return familyname;

	}

	public String getGivenName() {

		String resultValue = ssoProvider.getStatus(true);
		String givenname = "";

        if(!resultValue.equals("MDH_SUCCESS")) {

            return resultValue;

        }

        givenname = ssoProvider.getUserInfo("givenname");
        
        return givenname;

	}

	public String getHomePhone() {

		String resultValue = ssoProvider.getStatus(true);
		String homePhone = "";

        if(!resultValue.equals("MDH_SUCCESS")) {

            return resultValue;

        }

        // Phone and address keys differ from the method names, for example "telephone_home" and
        // "address_home".
        homePhone = ssoProvider.getUserInfo("telephone_home");
        
        return homePhone;

	}

	public String getWorkPhone() {

		String resultValue = ssoProvider.getStatus(true);
		String workPhone = "";

        if(!resultValue.equals("MDH_SUCCESS")) {

            return resultValue;

        }

        workPhone = ssoProvider.getUserInfo("telephone_work");
        
        return workPhone;

	}

	public String getMobilePhone() {

		String resultValue = ssoProvider.getStatus(true);
		String mobilePhone = "";

        if(!resultValue.equals("MDH_SUCCESS")) {

            return resultValue;

        }

        mobilePhone = ssoProvider.getUserInfo("telephone_mobile");
        
        return mobilePhone;

	}

	public String getFaxNumber() {

		String resultValue = ssoProvider.getStatus(true);
		String faxnumber = "";

        if(!resultValue.equals("MDH_SUCCESS")) {

            return resultValue;

        }

        faxnumber = ssoProvider.getUserInfo("telephone_fax");
        
        return faxnumber;

	}

	public String getEmail() {

		String resultValue = ssoProvider.getStatus(true);
		String email = "";

        if(!resultValue.equals("MDH_SUCCESS")) {

            return resultValue;

        }

        email = ssoProvider.getUserInfo("email");
        
        return email;

	}

	public String getHomeAddress() {

		String resultValue = ssoProvider.getStatus(true);
		String homeaddr = "";

        if(!resultValue.equals("MDH_SUCCESS")) {

            return resultValue;

        }

        homeaddr = ssoProvider.getUserInfo("address_home");
        
        return homeaddr;

	}

	public String getWorkAddress() {

		String resultValue = ssoProvider.getStatus(true);
		String workAddress = "";

        if(!resultValue.equals("MDH_SUCCESS")) {

            return resultValue;

        }

      	workAddress = ssoProvider.getUserInfo("address_work");
        
        return workAddress;

	}

	public String getCompany() {

		String resultValue = ssoProvider.getStatus(true);
		String company = "";

        if(!resultValue.equals("MDH_SUCCESS")) {

            return resultValue;

        }

      	company = ssoProvider.getUserInfo("company");
        
        return company;

	}

	public String getDepartment() {

		String resultValue = ssoProvider.getStatus(true);
		String department = "";

        if(!resultValue.equals("MDH_SUCCESS")) {

            return resultValue;

        }

      	department = ssoProvider.getUserInfo("department");
        
        return department;

	}

	public String getPosition() {

		String resultValue = ssoProvider.getStatus(true);
		String position = "";

        if(!resultValue.equals("MDH_SUCCESS")) {

            return resultValue;

        }

      	position = ssoProvider.getUserInfo("position");
        
        return position;

	}

	public String getEmployeeNumber() {

		String resultValue = ssoProvider.getStatus(true);
		String employeeNumber = "";

        if(!resultValue.equals("MDH_SUCCESS")) {

            return resultValue;

        }

      	// Keys such as "employeeNumber" are camelCase, while the suborg keys further down are all
      	// lower case.
      	employeeNumber = ssoProvider.getUserInfo("employeeNumber");
        
        return employeeNumber;

	}

	public String getDepartmentNumber() {

		String resultValue = ssoProvider.getStatus(true);
		String departmentNumber = "";

        if(!resultValue.equals("MDH_SUCCESS")) {

            return resultValue;

        }

      	departmentNumber = ssoProvider.getUserInfo("departmentNumber");
        
        return departmentNumber;

	}

	public String getCompanyCode() {

		String resultValue = ssoProvider.getStatus(true);
		String companyCode = "";

        if(!resultValue.equals("MDH_SUCCESS")) {

            return resultValue;

        }

      	companyCode = ssoProvider.getUserInfo("companyCode");
        
        return companyCode;

	}

	public String getSecurityLevel() {

		String resultValue = ssoProvider.getStatus(true);
		String securityLevel = "";

        if(!resultValue.equals("MDH_SUCCESS")) {

            return resultValue;

        }

      	securityLevel = ssoProvider.getUserInfo("securityLevel");
        
        return securityLevel;

	}

	public String getEpid() {

		String resultValue = ssoProvider.getStatus(true);
		String epid = "";

        if(!resultValue.equals("MDH_SUCCESS")) {

            return resultValue;

        }

      	epid = ssoProvider.getUserInfo("epid");
        
        return epid;

	}

	public String getIsBlue() {

		String resultValue = ssoProvider.getStatus(true);
		String isBlue = "";

        if(!resultValue.equals("MDH_SUCCESS")) {

            return resultValue;

        }

      	isBlue = ssoProvider.getUserInfo("isBlue");
        
        return isBlue;

	}

	public String getBusiCode() {

		String resultValue = ssoProvider.getStatus(true);
		String busiCode = "";

        if(!resultValue.equals("MDH_SUCCESS")) {

            return resultValue;

        }

      	busiCode = ssoProvider.getUserInfo("busiCode");
        
        return busiCode;

	}

	public String getBusiName() {

		String resultValue = ssoProvider.getStatus(true);
		String busiName = "";

        if(!resultValue.equals("MDH_SUCCESS")) {

            return resultValue;

        }

      	busiName = ssoProvider.getUserInfo("busiName");
        
        return busiName;

	}

	public String getSuborgCode() {

		String resultValue = ssoProvider.getStatus(true);
		String suborgCode = "";

        if(!resultValue.equals("MDH_SUCCESS")) {

            return resultValue;

        }

      	// The key is "suborgcode" in lower case, even though the method name uses camelCase.
      	suborgCode = ssoProvider.getUserInfo("suborgcode");
        
        return suborgCode;

	}

	public String getSuborgName() {

		String resultValue = ssoProvider.getStatus(true);
		String suborgName = "";

        if(!resultValue.equals("MDH_SUCCESS")) {

            return resultValue;

        }

      	suborgName = ssoProvider.getUserInfo("suborgname");
        
        return suborgName;

	}

	public String querySsoInfo(final String callbackId, final String arrayData) {

		// The Runnable uses this captured reference, so a later release() that clears the field
		// does not change which view the result is posted to.
		final WebView webView = this.webView;
		Runnable runnable = new Runnable() {

			public void run() {
				try {

					// Any nonzero status code is posted directly as the error code, and no keys
					// are read.
					int resultValue = ssoProvider.getStatusCode(true);

			        if (resultValue != 0) {

			        	((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(resultValue)));

			            return;

			        }

					// An empty string or the literal "undefined" posts -10001. A null arrayData
					// throws in equals and ends in -10099.
					if(("".equals(arrayData))||(arrayData.equals("undefined"))) {

						((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId,
								Integer.toString(-10001)));

						return;

					}

                    MDHCommon.LOG("arrayData is " + arrayData);
					
					// Text that parses to something other than an array, such as an object, throws
					// ClassCastException and posts -10099. Malformed text throws JSONException and
					// posts -10002.
					JSONArray arrayObj = (JSONArray) new JSONTokener(arrayData).nextValue();

                    MDHCommon.LOG("arrayObj.length is " + arrayObj.length());
					
					int limit = arrayObj.length();

					ArrayList<String> stringArray = new ArrayList<String>();		
					
					for(int i = 0; i < limit; i++) {

						stringArray.add(arrayObj.getString(i));

					}

					HashMap<String, String> ssoInfo = ssoProvider.getUserInfos(stringArray);

					// compare the keys returned by single sign-on with the requested ones
                    MDHCommon.LOG("ssoInfo.size() is " + ssoInfo.size());

					// A size mismatch is only logged; any requested key missing from the map is
					// filled with "" in the loop below.
					if (limit != ssoInfo.size()) {

                        MDHCommon.LOG("key is not matched");

					}

					JSONStringer returnObj = new JSONStringer();

					returnObj.object();

					// Output keys follow the order of the request. For example, ["email","epid"]
					// with only email known gives {"email":"…","epid":""}.
					for (int i = 0; i < stringArray.size(); i++) {

						String key = stringArray.get(i);

						if (!ssoInfo.containsKey(key)) {

							returnObj.key(key).value("");

						} else {

							returnObj.key(key).value(ssoInfo.get(key));

						}

					}

					returnObj.endObject();

					((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeSuccessResult(callbackId, returnObj.toString()));

				} catch (JSONException e) {

					e.printStackTrace();

					((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId,
							Integer.toString(-10002)));

				}  catch (Exception e) {

					((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId,
							Integer.toString(-10099)));

				}

			}

		};

		Thread dispatchThread = new Thread(runnable);

		// Unlike the InfoAgent send methods, this starts a real thread, so the method returns ""
		// before the result is posted.
		dispatchThread.start();
		
		return "";

	}

	/* provide useful web settings to application developer */

	public String describeWebSettings() {

		// Appends one "name():value<br>" line for each of eight settings, for example
		// "getCacheMode():-1<br>", ready for display as HTML.
		String profileString = "";

		profileString += "getTextSize():" + webView.getSettings().getTextSize().toString() + "<br>";

		profileString += "getDatabaseEnabled():" + webView.getSettings().getDatabaseEnabled() + "<br>";

		profileString += "getUserAgentString():" + webView.getSettings().getUserAgentString() + "<br>";

		profileString += "getCacheMode():" + webView.getSettings().getCacheMode() + "<br>";

		profileString += "getDomStorageEnabled():" + webView.getSettings().getDomStorageEnabled() + "<br>";

		profileString += "getSaveFormData():" + webView.getSettings().getSaveFormData() + "<br>";

		profileString += "getSavePassword():" + webView.getSettings().getSavePassword() + "<br>";

		profileString += "getAllowFileAccess():" + webView.getSettings().getAllowFileAccess() + "<br>";

		return profileString;

	}

}
