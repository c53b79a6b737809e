/*
 * Opens one app screen from system properties, optionally drives a picture pick, and lets the
 * screen settle on a looper paced by real time. It then prints the visible texts and saves a
 * rendered PNG. The intent is built with the app's package and the target class name, and the
 * class is resolved back from that name, so one code path builds either activity. Native graphics
 * mode makes the drawing produce real pixels.
 */
package com.iflytek;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.domain.bean.BaseWorks;
import com.iflytek.domain.bean.UserWorks;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.peiyin.R;
import com.iflytek.uvoice.create.video.VideoTemplateDetailActivity;
import com.iflytek.uvoice.res.WorksPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts one screen from the command line (see README): -Dscreen=works -Did=w1 -Dtype=1 (-Dring=1: the
 * list hands it over as a ring tone), or
 * -Dscreen=template -Did=t1 (with -Dpick=ROW: the create button, then a picture picked for that row);
 * prints its visible texts and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class ScreenLauncher {
	@Test
	public void launch() throws Exception {
		TestHost.setUp();
		String id = System.getProperty("id");
		Intent intent;
		if ("template".equals(System.getProperty("screen"))) {
			intent = new Intent().putExtra("template", new VideoTemplate(id));
			intent.setClassName("com.iflytek.peiyin", VideoTemplateDetailActivity.class.getName());
		} else {
			// type 2 makes a UserWorks; any other value, or none, makes a plain BaseWorks.
			BaseWorks works = "2".equals(System.getProperty("type")) ? new UserWorks(id) : new BaseWorks(id);
			// ring defaults to 0 when the property is absent.
			works.is_ring = Integer.getInteger("ring", 0);
			intent = new Intent().putExtra("works", works);
			intent.setClassName("com.iflytek.peiyin", WorksPlayActivity.class.getName());
		}
		// Reads the activity class back from the intent so both branches share the build below.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs create, start, resume and makes the window visible, so the views exist
		// before any click.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		Activity activity = controller.get();
		if (System.getProperty("pick") != null) {
			// Integer.getInteger returns null for a non-numeric value, which would throw on
			// unboxing here.
			int row = Integer.getInteger("pick");
			activity.findViewById(R.id.create_btn_layout).performClick();
			RecyclerView list = (RecyclerView) activity.findViewById(R.id.listview);
			// A row's holder exists only after the list has laid out, which needs the looper to
			// run.
			TestHost.waitFor(() -> list.findViewHolderForAdapterPosition(row) != null);
			((ViewGroup) list.findViewHolderForAdapterPosition(row).itemView).getChildAt(1).performClick();
			// Answers the picker that the click opened with a file Uri to the package's pic1.png.
			TestHost.answer(controller, shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					new Intent().setData(Uri.fromFile(new File("stubs/data/packages/t1/pic1.png").getAbsoluteFile())));
		}
		// Settling time defaults to 3000 ms and can be changed with -Dwait.
		long until = System.currentTimeMillis() + Long.getLong("wait", 3000);
		// waitFor keeps idling the main looper in 20 ms steps until the deadline, so queued work
		// and animations run.
		TestHost.waitFor(() -> System.currentTimeMillis() > until);
		View root = activity.getWindow().getDecorView();
		for (String text : TestHost.visibleTexts(root))
			System.out.println("SCREEN: " + text);
		// The bitmap matches the laid-out decor view, whose size follows the qualifiers.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// The host draws only when asked: a first frame starts the pictures' fade-in, the second shows them.
		root.draw(new Canvas(shot));
		long faded = System.currentTimeMillis() + 500;
		TestHost.waitFor(() -> System.currentTimeMillis() > faded);
		root.draw(new Canvas(shot));
		// The target directory must already exist, because FileOutputStream does not create it.
		try (FileOutputStream out = new FileOutputStream(new File("target/screen.png"))) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("SCREEN: wrote target/screen.png");
	}
}
