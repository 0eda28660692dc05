/*
 * Starts the app through PageHost and checks the start URL, the alphabetical list of registered
 * JavaScript object names, that a @quit step prints only "destroyed", and that a DebugConsole.log
 * call made through MDHAndroid._exec answers with a success callback URL carrying its id c1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherLoadsStartPageRegistersObjectsAndIsDestroyedCleanly() throws Exception {
		PageHost host = PageHost.start();
		assertTrue(host.output.contains("load: file:///android_asset/www/index.html"));
		assertTrue(host.output.contains("objects: MDHAAppMgrAgent, MDHABrowserAgent, MDHADeviceAgent, MDHAInfoAgent, "
				+ "MDHALookupAgent, MDHAMailAgent, MDHASSOAgent, MDHAScreenLockAgent, MDHATelephonyAgent, MDHAndroid, MDHUI"));
		assertEquals(List.of("destroyed"), host.run("@quit"));
	}

	@Test
	public void debugConsoleLogAnswersSuccess() throws Exception {
		List<String> out = PageHost.start().run("MDHAndroid._exec(\"c1\", \"DebugConsole.log\", \"x\")");
		// The assertion message is the whole step output, so a failure shows what was loaded
		// instead.
		assertTrue(out.toString(), out.get(0).startsWith("load: javascript:MDHMgr.CallbackMgr.onSuccess(\"c1\""));
	}
}
