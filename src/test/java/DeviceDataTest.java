/*
 * Robolectric tests of the device-data actions reached through the page bridge: sound playback and
 * recording, encrypted file storage, contact search, telephony and device information. Each test
 * starts a PageHost, sets simulated device state with @-commands (storage, contacts, airplane
 * mode, SIM, battery, media duration), runs MDHAndroid._exec calls through exec, and uses has to
 * check that a given line is among those returned. OK and ERR are the shared prefixes of the
 * success and error callbacks; a test appends the id and body to them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.telephony.SmsManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class DeviceDataTest {
	private static final String OK = "load: javascript:MDHMgr.CallbackMgr.onSuccess(\"";
	private static final String ERR = "load: javascript:MDHMgr.CallbackMgr.onError(\"";

	/** Runs `_exec(id, action, option)` and returns what it printed. */
	private static List<String> exec(PageHost host, String id, String action, String option) throws Exception {
		// The option sits in single quotes, so it may hold JSON double quotes but no single quote.
		return host.run("MDHAndroid._exec(\"" + id + "\", \"" + action + "\", '" + option + "')");
	}

	private static void has(List<String> out, String line) {
		assertTrue(out.toString(), out.contains(line));
	}

	@Test
	public void soundPlaysSandboxAssetReportsStatusAndRecords() throws Exception {
		PageHost host = PageHost.start();
		// prepare registers s1 as the callback on which later status messages for this source
		// arrive.
		has(exec(host, "s1", "Sound.prepare", "{\"source\":\"sandbox://sound.wav\"}"), OK + "s1\", {status:1,message:\"\",keepCallback:0})");
		// Media created from now on report a duration of 3000 ms, which the page receives in
		// seconds as "3".
		host.run("@media 3000");
		has(exec(host, "s2", "Sound.play", "\"sandbox://sound.wav\""),
				"load: javascript:MDHDevice.MediaMgr._onStatus(\"sandbox://sound.wav\", \"duration\", \"3\")");
		exec(host, "s3", "Sound.pause", "\"sandbox://sound.wav\"");
		host.run("@pause");
		// A sound paused by the page stays paused, and nothing is sent, across a pause and resume
		// of the activity.
		assertEquals(List.of(), host.run("@resume"));
		// stop answers on the prepare callback s1, not on s4, with the source as the message.
		has(exec(host, "s4", "Sound.stop", "\"sandbox://sound.wav\""), OK + "s1\", {status:1,message:\"sandbox://sound.wav\",keepCallback:0})");
		exec(host, "s5", "Sound.startRecord", "\"notsandbox://rec.mp3\"");
		// Recording to a non-sandbox path also answers on s1 when it stops.
		has(exec(host, "s6", "Sound.stopRecord", "\"notsandbox://rec.mp3\""), OK + "s1\", {status:1,message:\"notsandbox://rec.mp3\",keepCallback:0})");
		// Unparsable JSON answers error -10002 on its own callback.
		has(exec(host, "s7", "Sound.prepare", "{bad"), ERR + "s7\", {status:1,message:\"-10002\",keepCallback:0})");
	}

	@Test
	public void soundStreamsHttpsAndHandsOverToAndFromRecording() throws Exception {
		PageHost host = PageHost.start();
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// players act as a device's do on a call in a wrong state (getDuration while preparing fails)
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			players.add(player);
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		});
		host.run("@media 3000");
		List<String> out = exec(host, "h1", "Sound.play", "\"https://example.com/a.mp3\"");
		// A streamed https source reports both its duration and a current time to the page.
		has(out, "load: javascript:MDHDevice.MediaMgr._onStatus(\"https://example.com/a.mp3\", \"duration\", \"3\")");
		has(out, "load: javascript:MDHDevice.MediaMgr._onStatus(\"https://example.com/a.mp3\", \"currentTime\", \"1\")");
		exec(host, "h2", "Sound.startRecord", "\"notsandbox://rec.mp3\"");
		// Starting a recording releases the playing player, leaving it in the END state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		// No prepare came before this source, so stop answers with an empty callback id.
		has(exec(host, "h3", "Sound.stop", "\"https://example.com/a.mp3\""), OK + "\", {status:1,message:\"https://example.com/a.mp3\",keepCallback:0})");
		// what the microphone has recorded so far
		File audio = new File(host.activity.getExternalFilesDir(null), "audio");
		Files.write(new File(audio, "tmprecording.mp3").toPath(), new byte[] {1});
		exec(host, "h4", "Sound.play", "\"sandbox://sound.wav\"");
		// Starting playback while recording ends the recording; afterwards rec.mp3, the name given
		// at h2, exists.
		assertTrue(new File(audio, "rec.mp3").exists());
		exec(host, "h5", "Sound.startRecord", "\"notsandbox://rec2.mp3\"");
		// Quitting while a recording runs still destroys the activity, which is reported as
		// "destroyed".
		assertEquals(List.of("destroyed"), host.run("@quit"));
	}

	@Test
	public void filesAreStoredEncryptedReadTruncatedListedAndRemoved() throws Exception {
		PageHost host = PageHost.start();
		// Storage is mounted with 1000 as its free space, which getFreeDiskSpace answers below.
		host.run("@storage mounted 1000 250");
		// write answers through FileMgr.writer_oncomplete with the path and two counts, both 5 for
		// "hello".
		has(exec(host, "f1", "File.write", "{\"filepath\":\"a.txt\",\"data\":\"hello\"}"),
				"load: javascript:MDHStorage.FileMgr.writer_oncomplete(\"a.txt\", 5, 5)");
		File stored = new File(host.activity.getExternalFilesDir(null), "file/a.txt");
		// The stored bytes must not contain the plain text, because files are kept encrypted on
		// disk.
		assertFalse(new String(Files.readAllBytes(stored.toPath()), "UTF-8").contains("hello"));
		// read decrypts the file and answers through reader_onload rather than through the
		// callback.
		has(exec(host, "f2", "File.read", "{\"filepath\":\"a.txt\"}"), "load: javascript:MDHStorage.FileMgr.reader_onload(\"a.txt\", \"hello\")");
		// Truncating at offset 3 leaves 3 bytes, which fileSize then answers unquoted.
		has(exec(host, "f3", "File.truncate", "{\"filepath\":\"a.txt\",\"offset\":\"3\"}"),
				"load: javascript:MDHStorage.FileMgr.writer_ontruncate(\"a.txt\", 3)");
		has(exec(host, "f4", "File.fileSize", "{\"filepath\":\"a.txt\"}"), OK + "f4\", {status:1,message:3,keepCallback:0})");
		// Writing at offset 9 into a 3-byte file is refused with -10099 through writer_onerror.
		has(exec(host, "w1", "File.write", "{\"filepath\":\"a.txt\",\"data\":\"x\",\"offset\":\"9\"}"), "load: javascript:MDHStorage.FileMgr.writer_onerror(\"a.txt\", \"-10099\")");
		for (File fd : new File("/proc/self/fd").listFiles()) { // reading, truncating, sizing and a refused write leave the file closed
			assertFalse(fd.getCanonicalPath().equals(stored.getCanonicalPath()));
		}
		has(exec(host, "f5", "File.exists", "{\"filepath\":\"a.txt\"}"), OK + "f5\", {status:1,message:true,keepCallback:0})");
		has(exec(host, "f6", "File.list", ""), OK + "f6\", {status:1,message:[\"a.txt\"],keepCallback:0})");
		has(exec(host, "f7", "File.getFreeDiskSpace", ""), OK + "f7\", {status:1,message:1000,keepCallback:0})");
		// readAsXml needs no option and answers the XML text as a string.
		has(exec(host, "f8", "File.readAsXml", ""),
				OK + "f8\", {status:1,message:\"<?xml version='1.0' encoding='UTF-8'?> <testcases/> \",keepCallback:0})");
		// remove answers "OK" and deletes the encrypted file.
		has(exec(host, "f9", "File.remove", "{\"filepath\":\"a.txt\"}"), OK + "f9\", {status:1,message:\"OK\",keepCallback:0})");
		assertFalse(stored.exists());
		// Eight Hangul characters take 24 bytes in UTF-8. Writing eight ASCII characters at offset
		// 0 afterwards must leave no tail of the longer text, so read returns only "abcdefgh".
		exec(host, "k1", "File.write", "{\"filepath\":\"k.txt\",\"data\":\"가나다라마바사아\"}");
		exec(host, "k2", "File.write", "{\"filepath\":\"k.txt\",\"data\":\"abcdefgh\",\"offset\":\"0\"}");
		has(exec(host, "k3", "File.read", "{\"filepath\":\"k.txt\"}"), "load: javascript:MDHStorage.FileMgr.reader_onload(\"k.txt\", \"abcdefgh\")");
	}

	@Test
	public void fileErrorsMissingFileBadJsonAndNoStorage() throws Exception {
		PageHost host = PageHost.start();
		host.run("@storage mounted");
		// A missing file answers -10400; read reports it through reader_onerror, while remove
		// reports it through the error callback.
		has(exec(host, "e1", "File.read", "{\"filepath\":\"none.txt\"}"), "load: javascript:MDHStorage.FileMgr.reader_onerror(\"none.txt\", \"-10400\")");
		has(exec(host, "e2", "File.remove", "{\"filepath\":\"none.txt\"}"), ERR + "e2\", {status:1,message:\"-10400\",keepCallback:0})");
		has(exec(host, "e3", "File.exists", "{bad"), ERR + "e3\", {status:1,message:\"-10002\",keepCallback:0})");
		// With storage removed, fileSize answers -10409.
		host.run("@storage removed");
		has(exec(host, "e4", "File.fileSize", "{\"filepath\":\"none.txt\"}"), ERR + "e4\", {status:1,message:\"-10409\",keepCallback:0})");
	}

	@Test
	public void contactSearchFindsByNameAnswersOnceOnEmptyRequest() throws Exception {
		PageHost host = PageHost.start();
		host.run("@contact Alice Smith 5551234");
		// Part of a name finds the contact. The answer lists the name and its numbers in the JSON
		// shape that MDHContactProvider builds.
		has(exec(host, "c1", "Contact.search", "{\"name\":\"Ali\"}"),
				OK + "c1\", {status:1,message:[{\"name\":\"Alice Smith\",\"phoneNumbers\":[\"5551234\"]}],keepCallback:0})");
		// A name that matches no contact answers -10204.
		has(exec(host, "c2", "Contact.search", "{\"name\":\"Bob\"}"), ERR + "c2\", {status:1,message:\"-10204\",keepCallback:0})");
		// An empty option is not JSON and answers -10001 exactly once; assertEquals on the whole
		// list rules out a second callback.
		assertEquals(List.of(ERR + "c3\", {status:1,message:\"-10001\",keepCallback:0})"), exec(host, "c3", "Contact.search", ""));
	}

	@Test
	public void telephonyCallsAndSendsSms() throws Exception {
		PageHost host = PageHost.start();
		List<String> out = exec(host, "t1", "Telephony.call", "{\"phoneNumber\":\"5551234\"}");
		// call starts ACTION_CALL with a tel: URI and answers OK at once.
		has(out, "start: android.intent.action.CALL tel:5551234");
		has(out, OK + "t1\", {status:1,message:\"OK\",keepCallback:0})");
		// With direct set to true, the SMS is sent from the app, and the answer waits for the sent
		// report that @sms sent delivers.
		exec(host, "t2", "Telephony.sendSMS", "{\"phoneNumber\":[\"15551234567\"],\"message\":\"hi\",\"direct\":true}");
		has(host.run("@sms sent"), OK + "t2\", {status:1,message:\"OK\",keepCallback:0})");
		exec(host, "t3", "Telephony.sendSMS", "{\"phoneNumber\":[\"5551234\"],\"message\":\"hi\",\"direct\":true}");
		// A radio-off send report becomes -10253.
		has(host.run("@sms radiooff"), ERR + "t3\", {status:1,message:\"-10253\",keepCallback:0})");
		// 200 characters exceed the 160 that a single GSM SMS holds, so the text is sent as a
		// two-part message.
		exec(host, "t5", "Telephony.sendSMS", "{\"phoneNumber\":[\"5551234\"],\"message\":\"" + "x".repeat(200) + "\",\"direct\":true}");
		assertEquals(2, shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts().size());
		// Without direct, the app starts a SENDTO smsto: intent instead of sending the message
		// itself.
		has(exec(host, "t4", "Telephony.sendSMS", "{\"phoneNumber\":[\"5551234\"],\"message\":\"hi\"}"), "start: android.intent.action.SENDTO smsto:5551234;");
		has(host.run("MDHATelephonyAgent.dialNumber(\"5551234\")"), "start: android.intent.action.DIAL tel:5551234");
		// sendSmsWithCallback calls the page function named by its third argument, passing the
		// number.
		has(host.run("MDHATelephonyAgent.sendSmsWithCallback(\"5551234\", \"hi\", \"ok\", \"fail\")"), "load: javascript:ok(\"5551234\")");
	}

	@Test
	public void telephonyRefusesInAirplaneModeWithoutSimAndOnBadJson() throws Exception {
		PageHost host = PageHost.start();
		host.run("@airplane on");
		// Airplane mode refuses both calls and SMS with -10201, and sendSmsWithCallback passes the
		// error name to the failure function.
		has(exec(host, "a1", "Telephony.call", "{\"phoneNumber\":\"5551234\"}"), ERR + "a1\", {status:1,message:\"-10201\",keepCallback:0})");
		has(exec(host, "a2", "Telephony.sendSMS", "{\"phoneNumber\":[\"5551234\"],\"message\":\"hi\"}"), ERR + "a2\", {status:1,message:\"-10201\",keepCallback:0})");
		has(host.run("MDHATelephonyAgent.sendSmsWithCallback(\"5551234\", \"hi\", \"ok\", \"fail\")"), "load: javascript:fail(\"MDH_TELE_AIRPLANE_MODE\")");
		host.run("@airplane off");
		host.run("@sim absent");
		// A missing SIM answers -10200.
		has(exec(host, "a3", "Telephony.call", "{\"phoneNumber\":\"5551234\"}"), ERR + "a3\", {status:1,message:\"-10200\",keepCallback:0})");
		has(exec(host, "a4", "Telephony.call", "{bad"), ERR + "a4\", {status:1,message:\"-10002\",keepCallback:0})");
	}

	@Test
	public void deviceInfoLanguageNetworkStorageBattery() throws Exception {
		PageHost host = PageHost.start();
		String info = exec(host, "d1", "Device.getDeviceInfo", "").get(0);
		// The device info message begins with "android " and carries the model name of the running
		// system.
		assertTrue(info, info.startsWith(OK + "d1\", {status:1,message:{\"osInformation\":\"android ") && info.contains("\"modelInfo\":\"robolectric\""));
		has(exec(host, "d2", "Device.getLanguage", ""), OK + "d2\", {status:1,message:\"en\",keepCallback:0})");
		// The network type is answered as a quoted string.
		has(exec(host, "d3", "Device.getNetworkInfo", ""), OK + "d3\", {status:1,message:\"1\",keepCallback:0})");
		host.run("@storage mounted 1000 250");
		String storage = exec(host, "d4", "Device.getStorageInfo", "").get(0);
		assertTrue(storage, storage.contains("\"extTotalSize\":4000,\"extFreeSize\":1000}"));
		host.run("@battery 42 plugged");
		// Battery level 42 while plugged in answers level 42 and isCharging true.
		has(exec(host, "d5", "Device.getBatteryInfo", ""), OK + "d5\", {status:1,message:{\"level\":42,\"isCharging\":true},keepCallback:0})");
		// The info agent also returns these values directly, as strings.
		assertEquals(List.of("=> en"), host.run("MDHAInfoAgent.getLanguage()"));
		assertEquals(List.of("=> 2.6.1"), host.run("MDHAInfoAgent.getFrameworkVersion()"));
		assertEquals(List.of("=> US"), host.run("MDHAInfoAgent.getCountry()"));
	}
}
