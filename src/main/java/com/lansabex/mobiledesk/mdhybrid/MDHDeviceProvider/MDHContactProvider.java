/*
 * Looks up device contacts whose display name contains a given text and returns them as a JSON
 * array string, each with its phone numbers. getContacts queries the contacts table once, then for
 * each row calls getPhoneNumbers, which runs a second query on the phone data table keyed by that
 * contact's _ID. Both queries go through the context's content resolver.
 */
package com.lansabex.mobiledesk.mdhybrid.MDHDeviceProvider;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.webkit.WebView;

import com.lansabex.mobiledesk.mdhybrid.common.MDHCommonError;
import com.lansabex.mobiledesk.mdhybrid.common.MDHCommonException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches the phone's contacts: option {"name": text}, matched against each contact's display name.
 */
public class MDHContactProvider {
	public WebView webView = null;
	public Context context = null;

	public MDHContactProvider(Context context, WebView webView) {
		this.context = context;
		this.webView = webView;
	}

	/**
	 * @return JSON array of {"name": display name, "phoneNumbers": [numbers]}
	 * @throws MDHCommonException MDH_PHONE_NO_RESULT when no contact matches
	 */
	public String getContacts(String callbackId, String options) throws MDHCommonException, JSONException {
		// Options must be a JSON object: an empty or malformed string makes the JSONObject
		// constructor throw JSONException to the caller. A missing "name" becomes "", so the
		// pattern is "%%" and every contact with a non-null display name matches.
		String name = new JSONObject(options).optString("name", "");
		JSONArray result = new JSONArray();
		// The projection order matters: column 0 is _ID and column 1 is DISPLAY_NAME, as read in
		// the loop. For example, name "Ali" binds "%Ali%", which matches "Alice Smith".
		Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME },
				ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?", new String[] { "%" + name + "%" }, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					JSONObject contact = new JSONObject();
					contact.put("name", cursor.getString(1));
					contact.put("phoneNumbers", getPhoneNumbers(cursor.getString(0)));
					result.put(contact);
				}
			} finally {
				cursor.close();
			}
		}
		// Both no match and a null cursor end in MDH_PHONE_NO_RESULT rather than an empty array,
		// so callers never receive "[]".
		if (result.length() == 0) {
			throw new MDHCommonException(MDHCommonError.MDH_PHONE_NO_RESULT);
		}
		return result.toString();
	}

	/**
	 * Returns an empty array when the contact has no numbers or the query gives no cursor; the
	 * numbers keep the order the provider returns them in.
	 */
	private JSONArray getPhoneNumbers(String contactId) {
		JSONArray numbers = new JSONArray();
		Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				numbers.put(cursor.getString(0));
			}
			cursor.close();
		}
		return numbers;
	}
}
