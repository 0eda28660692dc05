/*
 * Stand-in for the bound service of the separate single-sign-on container app (interface
 * unnamed.ISSOService, bind action com.lansabex.mobiledesk.sso.ISSOServiceBind), which cannot be
 * had here. In-process, so ISSOService.Stub.asInterface hands back this object itself. It answers
 * from its own state: a test sets it in code, the page host loads it from a properties file
 * (-Dsso=FILE, sample stubs/sso.properties) and registers it with Robolectric before the launcher
 * starts. The page host prints what it records (install requests, sent mail) as "sso: ..." lines.
 */
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;

import android.os.RemoteException;

import unnamed.ISSOService;
import unnamed.ISSOServiceCallback;
import unnamed.LookupCallback;
import unnamed.MailCallback;

public class SignOnService extends ISSOService.Stub {
	public boolean signedOn = true;
	/** As getStatus() answers: 2 unlocked, 1 locked, 3 no lock password. */
	public int lock = 2;
	public String password = "";
	/** The signed-on user's profile, keys as in unnamed.UserAttributeKeys. */
	public final HashMap<String, String> profile = new HashMap<String, String>();
	/** The container's settings: textsize ("0" small, "1" medium, "2" large), version. */
	public final HashMap<String, String> settings = new HashMap<String, String>();
	/** Installed apps: appId, appCurrVersion, appTimestamp. */
	public final List<HashMap<String, String>> apps = new ArrayList<HashMap<String, String>>();
	/** The people directory, by entry name. */
	public final Map<String, HashMap<String, String>> people = new TreeMap<String, HashMap<String, String>>();
	/** Install requests and sent mail, in order. */
	public final List<String> records = Collections.synchronizedList(new ArrayList<String>());
	private ISSOServiceCallback callback;

	/**
	 * Loads the state from a properties file: signedOn, lock, password, profile.KEY, settings.KEY,
	 * app.N=appId,appCurrVersion,appTimestamp and person.N.KEY.
	 */
	public static SignOnService load(String file) throws IOException {
		Properties p = new Properties();
		Reader reader = new FileReader(file);
		p.load(reader);
		reader.close();
		SignOnService s = new SignOnService();
		s.signedOn = Boolean.parseBoolean(p.getProperty("signedOn", "true"));
		s.lock = Integer.parseInt(p.getProperty("lock", "2"));
		s.password = p.getProperty("password", "");
		for (String key : new TreeSet<String>(p.stringPropertyNames())) {
			String[] part = key.split("\\.", 3);
			String value = p.getProperty(key);
			if (part[0].equals("profile")) {
				s.profile.put(part[1], value);
			} else if (part[0].equals("settings")) {
				s.settings.put(part[1], value);
			} else if (part[0].equals("app")) {
				String[] v = value.split(",", 3);
				s.addApp(v[0], v[1], v[2]);
			} else if (part[0].equals("person")) {
				s.person(part[1]).put(part[2], value);
			}
		}
		return s;
	}

	public void addApp(String appId, String version, String timestamp) {
		HashMap<String, String> app = new HashMap<String, String>();
		app.put("appId", appId);
		app.put("appCurrVersion", version);
		app.put("appTimestamp", timestamp);
		apps.add(app);
	}

	/** The directory entry of that name, made empty if it is new. */
	public HashMap<String, String> person(String name) {
		if (!people.containsKey(name)) {
			people.put(name, new HashMap<String, String>());
		}
		return people.get(name);
	}

	/** Signs on or off and tells the registered callback (1 on, 0 off). */
	public void setSignedOn(boolean on) throws RemoteException {
		signedOn = on;
		if (callback != null) {
			callback.onResult(on ? 1 : 0);
		}
	}

	private static HashMap<String, String> pick(Map<String, String> from, List keys) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (Object key : keys) {
			if (from.containsKey(key)) {
				map.put((String) key, from.get(key));
			}
		}
		return map;
	}

	@Override
	public boolean isReady() {
		return signedOn;
	}

	@Override
	public int getStatus() {
		return lock;
	}

	@Override
	public boolean checkSession(String lockPassword) {
		return password.equals(lockPassword);
	}

	@Override
	public Map fetchProfiles(List keys, String packageName) {
		return pick(profile, keys);
	}

	@Override
	public Map fetchSettings(List keys, String packageName) {
		return pick(settings, keys);
	}

	@Override
	public List getLoggedInAccounts() {
		return new ArrayList<HashMap<String, String>>(apps);
	}

	@Override
	public void updateSettings(Map app) {
		records.add("install " + new TreeMap(app));
	}

	@Override
	public void requestAuthorization(String query, boolean partial, LookupCallback handler) throws RemoteException {
		ArrayList<HashMap<String, String>> found = new ArrayList<HashMap<String, String>>();
		for (HashMap<String, String> person : people.values()) {
			for (String value : person.values()) {
				if (partial ? value.contains(query) : value.equals(query)) {
					found.add(person);
					break;
				}
			}
		}
		handler.onResult(found.isEmpty() ? 1 : 3, found);
	}

	@Override
	public void authenticate(String payload, String sender, String receiver, String subject, String message,
			MailCallback handler) throws RemoteException {
		if (receiver == null || receiver.isEmpty()) {
			handler.onNotify(2);
			return;
		}
		records.add("mail from " + sender + " to " + receiver + ": " + subject + " | " + message);
		handler.onNotify(0);
	}

	@Override
	public void registerCallback(ISSOServiceCallback cb) {
		callback = cb;
	}

	@Override
	public void unregisterCallback(ISSOServiceCallback cb) {
		if (callback == cb) {
			callback = null;
		}
	}

	/** The facade never calls this. */
	@Override
	public List getUserIds() {
		return null;
	}
}
