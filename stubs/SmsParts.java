/*
 * Stand-in for the phone's SMS service behind SmsManager.divideMessage(String), which Robolectric
 * lacks (UnsupportedOperationException "Sms is not supported"): a Robolectric shadow, extending
 * Robolectric's own SmsManager shadow, that cuts a text as the service does for the GSM alphabet,
 * one part up to 160 characters, else parts of 153. Registered in robolectric.properties.
 */
import android.telephony.SmsManager;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

@Implements(SmsManager.class)
public class SmsParts extends ShadowSmsManager {
	@Implementation
	protected ArrayList<String> divideMessage(String text) {
		ArrayList<String> parts = new ArrayList<String>();
		// Non-GSM text gets 70/67 on Android, not here.
		int size = text.length() <= 160 ? 160 : 153;
		for (int from = 0; from == 0 || from < text.length(); from += size) {
			parts.add(text.substring(from, Math.min(text.length(), from + size)));
		}
		return parts;
	}
}
