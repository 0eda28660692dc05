/*
 * Sends log messages to Android logcat and, when enabled, to an optional SEMP logging library that
 * is reached only through reflection, so the app runs whether or not that library is present.
 * MDHLog writes to logcat when both its display argument and the global display switch are set,
 * then forwards to SempLog when SEMP logging is on. SEMP settings are staged by the setters and
 * pushed to one cached LogConfig object by initLogSempConfig, which must run after those setters;
 * the getters read values back from that same object.
 */
package com.lansabex.mobiledesk.mdhybrid.common;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class HARPLog {

	public static final String MDH_LOG = "MDHLog";
	public static final String MDH_WEBLOG = "Web Console";

	public static final int MDHLOG_LEVEL_DEBUG = 0;
	public static final int MDHLOG_LEVEL_INFO = 1;
	public static final int MDHLOG_LEVEL_WARN = 2;
	public static final int MDHLOG_LEVEL_ERROR = 3;

	private static boolean mDebugMode = false;

	public static final void setHybridLogDisplay(boolean display) {
		// Writes the field declared further down; it gates logcat output in MDHLog but not SEMP
		// forwarding.
		mAllLogDisplay = display;
	}

	public static final void setDebugMode(boolean mode) {
		mDebugMode = mode;
	}

	protected static final boolean getDebugMode() {
		return mDebugMode;
	}

	/**
	 * Level values other than INFO, WARN and ERROR, including DEBUG, map to logcat debug and to
	 * the SEMP "debug" method.
	 */
	protected static final void MDHLog(int level, String tag, boolean display,
			String msg) {
		// A null message writes a fixed debug line to logcat regardless of the display flags and
		// is never forwarded to SEMP.
		if (msg == null) {
			Log.d(tag, "Log msg is null");
			return;
		}

		if (display) {
			if (mAllLogDisplay) {
				switch (level) {
				case MDHLOG_LEVEL_INFO:
					Log.i(tag, msg);
					break;

				case MDHLOG_LEVEL_WARN:
					Log.w(tag, msg);
					break;

				case MDHLOG_LEVEL_ERROR:
					Log.e(tag, msg);
					break;

				default:
					Log.d(tag, msg);
					break;
				}
			}
		}

		// SEMP forwarding ignores the display flags, so a message hidden from logcat can still be
		// recorded by SEMP.
		if (getLogSemp()) {
			String sempMethodName = "debug";
			switch (level) {
			case MDHLOG_LEVEL_INFO:
				sempMethodName = "info";
				break;

			case MDHLOG_LEVEL_WARN:
				sempMethodName = "warn";
				break;

			case MDHLOG_LEVEL_ERROR:
				sempMethodName = "error";
				break;

			default:
				sempMethodName = "debug";
				break;
			}
			SempLog(tag, sempMethodName, msg);
		}
	}

	/**
	 * 예외 클래스에서 스택 정보 구함
	 * 
	 * @param e
	 * @return String :: 스택 정보
	 */
	protected static String getStackTrace(Exception e) {
		// printStackTrace writes the trace and its cause chain into the in-memory StringWriter,
		// whose contents become the result.
		Throwable t = e;
		StringWriter stringWritter = new StringWriter();
		PrintWriter printWritter = new PrintWriter(stringWritter, true);
		t.printStackTrace(printWritter);
		printWritter.flush();
		stringWritter.flush();

		return stringWritter.toString();
	}

	/**
	 * 예외 클래스에서 스택 정보 구함
	 * 
	 * @param t
	 * @return String :: 스택 정보
	 */
	protected static String getStackTrace(Throwable t) {
		StringWriter stringWritter = new StringWriter();
		PrintWriter printWritter = new PrintWriter(stringWritter, true);
		t.printStackTrace(printWritter);
		printWritter.flush();
		stringWritter.flush();

		return stringWritter.toString();
	}

	/**
	 * Master switch checked by MDHLog before any reflective SEMP call; off by default.
	 */
	private static boolean mSempLog = false;
	/**
	 * An empty string means "not set" and makes initLogSempConfig skip the matching setter.
	 */
	private static String mSempLogLevel = "";
	private static String mSempLogSize = "";
	private static String mSempLogHistory = "";
	private static String mSempLogDir = "";
	private static boolean mAllLogDisplay = true;
	/**
	 * Created on first use with the first Context passed in and reused afterwards, so later
	 * Contexts are ignored.
	 */
	private static Object mLogConfigObj = null;
	/**
	 * Looked up with Class.forName, so a missing class surfaces as a caught ClassNotFoundException
	 * instead of failing when this class loads.
	 */
	private static final String mLogConfigPackageName = "com.lansabex.mobile.semp.client.log.LogConfig";
	private static final String mSempLogPackageName = "com.lansabex.mobile.semp.client.log.SempLogger";

	private static final Object LogConfigInstance(Class c, Context appContext)
			throws ClassNotFoundException, Exception {
		if (mLogConfigObj == null) {
			Class[] paramTypes = { Context.class };
			Constructor cons = c.getConstructor(paramTypes);
			Object[] args = { appContext };
			mLogConfigObj = cons.newInstance(args);
		}

		return mLogConfigObj;
	}

	private static final String gettingSempConfig(Context appContext,
			String methodName) {
		// Starts as an empty string, so a failed lookup or invocation yields "" to the caller.
		Object val = "";
		try {
			Class c = Class.forName(mLogConfigPackageName);
			Object obj = LogConfigInstance(c, appContext);
			Method method = c.getMethod(methodName, null);
			val = method.invoke(obj, null);
		} catch (NoSuchMethodException e) {
			MDHCommon.LOG(true, "getLogSempConfigDir : NoSuchMethodException : " + methodName);
		} catch (ClassNotFoundException e) {
			MDHCommon.LOG(true, "getLogSempConfigDir : ClassNotFoundException");
		} catch (Exception e) {
			MDHCommon.LOG(true, "getLogSempConfigDir : Exception");
			MDHCommon.LOGException(true, e);
		}

		return val.toString();
	}

	/**
	 * Invokes a one-String-argument method by name; failures are only logged, so one bad setter
	 * does not stop the rest of initLogSempConfig.
	 */
	private static final void settingSempConfig(Class c, Object obj,
			String methodName, String arg) {
		try {
			Class[] typePara = { String.class };
			Method method = c.getMethod(methodName, typePara);
			Object[] initPara = { arg };
			method.invoke(obj, initPara);
		} catch (NoSuchMethodException e) {
			MDHCommon.LOG(true, "settingSempConfig : NoSuchMethodException : "
					+ methodName);
		} catch (Exception e) {
			MDHCommon.LOG(true, "settingSempConfig : Exception");
			MDHCommon.LOGException(true, e);
		}
	}

	private static final void settingSempConfig(Class c, Object obj,
			String methodName) {
		try {
			Method method = c.getMethod(methodName, null);
			method.invoke(obj, null);
		} catch (NoSuchMethodException e) {
			MDHCommon.LOG(true, "settingSempConfig no arg : NoSuchMethodException : "
					+ methodName);
		} catch (Exception e) {
			MDHCommon.LOG(true, "settingSempConfig no arg : Exception");
			MDHCommon.LOGException(true, e);
		}
	}

	public static final boolean getLogSemp() {
		return mSempLog;
	}

	public static final void setLogSemp(boolean on) {
		mSempLog = on;
	}

	public static final void setLogSempConfigLevel(String level) {
		mSempLogLevel = level;
	}

	public static final String getLogSempConfigLevel(Context appContext) {
		return gettingSempConfig(appContext, "getRootLevel");
	}

	public static final void setLogSempConfigSize(String size) {
		mSempLogSize = size;
	}

	public static final String getLogSempConfigSize(Context appContext) {
		return gettingSempConfig(appContext, "getMaxFileSize");
	}

	public static final void setLogSempConfigHistory(String history) {
		mSempLogHistory = history;
	}

	public static final String getLogSempConfigHistory(Context appContext) {
		return gettingSempConfig(appContext, "getMaxHistory");
	}

	public static final void setLogSempConfigDir(String dir) {
		mSempLogDir = dir;
	}

	public static final String getLogSempConfigDir(Context appContext) {
		return gettingSempConfig(appContext, "getLogDir");
	}

	public static final void initLogSempConfig(Context contextThis) {
		try {
			Class c = Class.forName(mLogConfigPackageName);
			Object obj = LogConfigInstance(c, contextThis);

			// Only staged values are pushed; for example, after only setLogSempConfigLevel was
			// called, setRootLevel is the only setter run before init.
			if (!"".equals(mSempLogLevel)) {
				settingSempConfig(c, obj, "setRootLevel", mSempLogLevel);
			}
			if (!"".equals(mSempLogSize)) {
				settingSempConfig(c, obj, "setMaxFileSize", mSempLogSize);
			}
			if (!"".equals(mSempLogHistory)) {
				settingSempConfig(c, obj, "setMaxHistory", mSempLogHistory);
			}
			if (!"".equals(mSempLogDir)) {
				settingSempConfig(c, obj, "setLogDir", mSempLogDir);
			}
			// init receives the package name from MDHCommon and runs after the staged setters;
			// stopLogcatAppender follows it.
			settingSempConfig(c, obj, "init",
					MDHCommon.getPackageName(contextThis.getApplicationContext()));
			settingSempConfig(c, obj, "stopLogcatAppender");

		} catch (ClassNotFoundException e) {
			MDHCommon.LOG(true, "initLogSempConfig : ClassNotFoundException");
		} catch (Exception e) {
			MDHCommon.LOG(true, "initLogSempConfig : Exception");
			MDHCommon.LOGException(true, e);
		}

		// Runs even if setup threw; each getter catches its own failures and then reports an empty
		// string.
		MDHCommon.LOG(true, "initLogSempConfig Level = "
				+ getLogSempConfigLevel(contextThis) + ", MaxSize = "
				+ getLogSempConfigSize(contextThis) + ", MaxHistory = "
				+ getLogSempConfigHistory(contextThis) + ", Dir = "
				+ getLogSempConfigDir(contextThis));
	}

	/**
	 * Once a SEMP class lookup fails, SempLog skips every later call for the rest of the process.
	 */
	private static boolean mClassNotfoundException = false;

	/**
	 * Builds a fresh SempLogger for the given tag on each call; unlike LogConfigInstance, nothing
	 * is cached.
	 */
	private static final Object SempLogInstance(Class c, String tag)
			throws ClassNotFoundException, Exception {
		Class[] paramTypes = { String.class };
		Constructor cons = c.getConstructor(paramTypes);
		Object[] args = { tag };
		return cons.newInstance(args);
	}

	/**
	 * Synchronized so concurrent callers serialize the reflective calls and the update of
	 * mClassNotfoundException.
	 */
	private static final synchronized void SempLog(String tag,
			String methodName, String msg) {
		if (!mClassNotfoundException) {
			try {
				Class c = Class.forName(mSempLogPackageName);
				Object obj = SempLogInstance(c, tag);
				Class[] typePara = { String.class };
				Method method = c.getMethod(methodName, typePara);
				Object[] initPara = { msg };
				method.invoke(obj, initPara);
			} catch (NoSuchMethodException e) {
				MDHCommon.LOG(true, "SempLog : NoSuchMethodException : " + methodName);
			} catch (ClassNotFoundException e) {
				mClassNotfoundException = true;
				MDHCommon.LOG(true, "SempLog : ClassNotFoundException");
				MDHCommon.LOGException(e);
			} catch (Exception e) {
				MDHCommon.LOG(true, "SempLog : Exception");
				MDHCommon.LOGException(true, e);
			}
		}
	}
}
