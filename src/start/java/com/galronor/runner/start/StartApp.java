/*
 * Runs the app under Robolectric against a local stub server and saves a picture of the first
 * screen. The launcher class comes from the package manager, not from a name in this code. The
 * activity is built through setup, and the main looper is pumped so asynchronous replies land. The
 * decor view is then drawn into a bitmap and written as PNG.
 */
package com.galronor.runner.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.galronor.runner.stubs.StubServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: starts the stub server, points the settings at it, launches the manifest's
 * launcher activity under Robolectric and writes a screenshot of it to target/start.png.
 * mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start(0);
		server.pointSettings();
		Context app = RuntimeEnvironment.getApplication();
		// Because the launcher is read from the manifest, changing the launcher needs no edit
		// here.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Gives about one second of real time, idling the main looper every 10 ms so that results
		// posted from background threads are shown before the picture is taken.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View root = activity.getWindow().getDecorView();
		// NATIVE graphics mode makes drawing produce real pixels. The width and height come from
		// the layout pass that setup ran.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + launcher.getName() + " against " + server.base()
				+ "; screenshot: " + file.getAbsolutePath());
		server.stop();
	}
}
