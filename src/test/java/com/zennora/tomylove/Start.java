package com.zennora.tomylove;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/*
 * The start: Robolectric, the Android host here, launches the app's MAIN/LAUNCHER activity as
 * Android does, plays the display while the first page fades in and saves it to target/start.png.
 * Run: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Takes the activity from the manifest's MAIN/LAUNCHER entry, as a device would.
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
				.asSubclass(Activity.class), launcher).setup().get();
		View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// Unlike MainActivityTest, this bitmap has the view's full height.
		Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// 102 frames of 25 ms advance the clock 2550 ms.
		frames(view, screen, 102);
		// The path is relative to the working directory, normally the Maven project root.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + activity.getClass().getName() + " showing "
				+ view.getClass().getName() + "; its first page is in target/start.png");
	}

	// Plays the display: each frame idles the main looper 25 ms, then draws the view on the screen.
	static void frames(View view, Bitmap screen, int count) {
		for (int i = 0; i < count; i++) {
			// Advances the paused main-looper clock so delayed redraw messages run before the
			// frame is drawn.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			// Each frame paints over the same bitmap, so it holds only the latest frame.
			view.draw(new Canvas(screen));
		}
	}

}
