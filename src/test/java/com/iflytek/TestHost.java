/*
 * Shared Robolectric fixture. setUp starts one StubServer per JVM, on the port taken from
 * server_url, and resets the user session, storage state and media-duration provider. waitFor
 * advances the main looper in step with wall time so background threads can finish. answer
 * delivers activity results inside a pause and resume. stopServer lets a test take the server
 * away, and the next setUp starts it again.
 */
package com.iflytek;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.domain.account.UserSession;
import com.iflytek.peiyin.R;
import com.iflytek.stub.StubServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the host gives the app under Robolectric: the stub server on this machine (the port the
 * server_url setting names), mounted storage, and media durations read from the files' WAV or stub
 * video headers as a real decoder would (anything else lasts 5 s).
 */
public class TestHost {
	/**
	 * Static so the server outlives single tests; null means none is running.
	 */
	private static StubServer server;

	public static void setUp() throws Exception {
		// Started only once, so later setUp calls reuse the running server.
		if (server == null)
			server = StubServer.start(new File("stubs/data"),
					Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort());
		// Every test starts logged out, without VIP and with pay type 0, whatever earlier tests
		// did to the singleton.
		UserSession.getInstance().setLogin(false);
		UserSession.getInstance().vip = false;
		UserSession.getInstance().payType = 0;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// From here on, each player data source gets its duration from mediaInfo below.
		ShadowMediaPlayer.setMediaInfoProvider(TestHost::mediaInfo);
	}

	public static void stopServer() {
		server.stop();
		server = null;
	}

	private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
		int duration = 5000;
		String path = "";
		try {
			// DataSource keeps its path in a private field, read by reflection; if the field is
			// missing, the test fails at once.
			Field field = DataSource.class.getDeclaredField("dataSource");
			field.setAccessible(true);
			path = (String) field.get(source);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// http sources are fetched over the network from the server, and anything else is opened
		// as a local file path.
		try (InputStream in = path.startsWith("http") ? new URL(path).openStream() : new FileInputStream(path)) {
			// 44 bytes is the canonical WAV header size; readFully throws on a shorter stream,
			// which lands in the catch.
			byte[] header = new byte[44];
			new DataInputStream(in).readFully(header);
			String text = new String(header, "US-ASCII");
			// For WAV, offset 40 holds the data size and offset 28 the byte rate, so 176400 bytes
			// at 88200 bytes/s gives 2000 ms. For the video header, the text after the
			// 19-character prefix up to the first space is the duration, so "STUBVIDEO
			// duration=3200 watermark=true" gives 3200.
			if (text.startsWith("RIFF"))
				duration = (int) (le(header, 40) * 1000L / le(header, 28));
			else if (text.startsWith("STUBVIDEO duration="))
				duration = Integer.parseInt(text.substring(19).split(" ")[0]);
		} catch (Exception e) {
			// An unreadable .wav gets -1, so null is returned and the player has no media info;
			// other files keep the 5000 ms default.
			duration = path.endsWith(".wav") ? -1 : duration;
		}
		return duration < 0 ? null : new ShadowMediaPlayer.MediaInfo(duration, 0);
	}

	/**
	 * Reads a 4-byte little-endian int at the offset, the byte order WAV headers use.
	 */
	private static int le(byte[] b, int at) {
		return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (b[at + 3] & 0xff) << 24;
	}

	/**
	 * As the host does: the activity is paused while the screen it opened is up, gets that screen's
	 * answer, and resumes.
	 */
	public static void answer(ActivityController<? extends Activity> controller, Intent request, int resultCode,
			Intent data) {
		// Pausing first makes the result arrive between onPause and onResume, as on a device.
		controller.pause();
		shadowOf(controller.get()).receiveResult(request, resultCode, data);
		controller.resume();
	}

	/**
	 * Runs the main looper, its clock keeping pace with real time, until the condition holds.
	 */
	public static void waitFor(BooleanSupplier condition) {
		// Gives up with an AssertionError after 30 s of wall time.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// Advances the looper clock by 20 ms and runs what is due; the sleep below then lets
			// worker threads move on too.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// A hidden view and everything under it are skipped, since isShown also checks ancestors.
		if (!view.isShown())
			return;
		// Empty TextViews are left out; texts come out in depth-first view order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}
}
