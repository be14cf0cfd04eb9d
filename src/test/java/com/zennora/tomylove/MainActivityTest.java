/*
 * Checks what MainActivity draws under Robolectric with native graphics. launch() builds a fresh
 * activity for each test. frames() idles the main looper 25 ms a step and redraws the content view
 * into an offscreen bitmap, so frame counts stand for elapsed time. shows() compares one sampled
 * screen pixel with the same pixel of a drawable.
 */
package com.zennora.tomylove;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import java.security.Permission;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	private ActivityController<MainActivity> activity;
	private View view;
	private Bitmap screen;

	@Before
	public void launch() {
		activity = Robolectric.buildActivity(MainActivity.class).setup();
		view = ((ViewGroup) activity.get().findViewById(android.R.id.content)).getChildAt(0);
		// The height is the width plus 180 because shows() reads each screen pixel 180 rows below
		// the scaled picture coordinate.
		screen = Bitmap.createBitmap(view.getWidth(), view.getWidth() + 180, Bitmap.Config.ARGB_8888);
	}

	private void frames(int count) {
		Start.frames(view, screen, count);
	}

	private void tap() {
		// Only a touch-down at (0, 0) is sent, with no up event after it.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	// A tap, then enough frames for a crossfade or a change of page.
	private void next() {
		tap();
		frames(151);
	}

	// True when the screen shows the picture's pixel (x, y), scaled as MainView draws it.
	private boolean shows(int picture, int x, int y) {
		Bitmap source = BitmapFactory.decodeResource(view.getResources(), picture);
		// Integer division: a 1080-wide view and a 64-wide picture give a scale of 16.
		int scale = view.getWidth() / source.getWidth();
		int want = source.getPixel(x, y), got = screen.getPixel(x * scale, 180 + y * scale);
		// Each shift picks one 8-bit channel of the ARGB int, blue at 0 up to alpha at 24; any
		// channel that differs by more than 12 fails the match.
		for (int shift = 0; shift < 32; shift += 8)
			if (Math.abs((want >> shift & 255) - (got >> shift & 255)) > 12)
				return false;
		return true;
	}

	@Test
	public void startShowsTheFirstBackgroundThenItsFirstWord() {
		frames(51);
		assertTrue(shows(R.drawable.bgi_00, 2, 10));
		assertTrue(shows(R.drawable.bgi_00, 32, 10));
		frames(51);
		assertTrue(shows(R.drawable.word_00, 32, 10));
	}

	@Test
	public void closingTheAppStopsItsRedraws() {
		frames(10);
		activity.pause().stop().destroy();
		// After destroy, no message with what 0 may stay queued on the view's handler.
		assertFalse(((MainView) view).mHandler.hasMessages(0));
	}

	@Test
	public void tapCrossfadesToTheNextWord() {
		frames(102);
		tap();
		frames(51);
		assertTrue(shows(R.drawable.word_01, 32, 25));
		assertTrue(shows(R.drawable.bgi_00, 32, 10));
	}

	@Test
	public void tapOnTheLastWordBringsTheNextPage() {
		frames(102);
		for (int word = 0; word < 4; word++)
			next();
		assertTrue(shows(R.drawable.bgi_01, 2, 10));
		assertTrue(shows(R.drawable.word_10, 32, 10));
		assertEquals("User: Page", ShadowLog.getLogsForTag("User").get(0).msg);
	}

	@Test
	public void tapsWhileFadingAreIgnored() {
		frames(10);
		tap();
		frames(92);
		assertTrue(shows(R.drawable.word_00, 32, 10));
		tap();
		frames(10);
		// This tap comes 250 ms into the crossfade and must be ignored, so word_01 still shows.
		tap();
		frames(41);
		assertTrue(shows(R.drawable.word_01, 32, 25));
		assertTrue(shows(R.drawable.bgi_00, 32, 40));
	}

	@Test
	public void tapOnTheLastWordOfTheLastPageEndsTheApp() {
		frames(102);
		// Turns System.exit into a SecurityException that carries the exit status, so the test JVM
		// keeps running; every other permission check passes.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// Seventeen next() calls step from the first word to the final word.
			for (int word = 1; word < 18; word++)
				next();
			assertEquals("exit 0", assertThrows(SecurityException.class, this::tap).getMessage());
		} finally {
			System.setSecurityManager(null);
		}
	}

}
