package com.game.drisk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the app from its MAIN/LAUNCHER intent, as a launcher does, on a 480x320
 * landscape screen; prints the screen it shows and writes it to target/start.png.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land")
public class Start {

	@Test
	public void start() throws Exception {
		// The launch intent comes from the package's manifest, as a launcher would get it.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.game.drisk");
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(launch, 0);
		// The activity class is taken by name from the resolved intent, so the test follows
		// whatever the manifest declares.
		Activity activity = Robolectric.buildActivity(
				Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch)
				.setup().get();
		// the licence answer comes from another thread, as a real check's does
		for (int i = 0; i < 50; i++) {
			// A real sleep lets the other thread run, then idle runs what it posted to the main
			// looper. Fifty rounds allow 5 s.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		List<String> texts = new ArrayList<String>();
		Ui.textViews(activity.getWindow().getDecorView(), texts);
		System.out.println(info.activityInfo.name + " shows: " + texts);
		Ui.save(Ui.draw(activity), "start");
		// The path is relative to the working directory, which is the module root under Maven.
		System.out.println("screen written to " + new File("target/start.png").getAbsolutePath());
	}
}
