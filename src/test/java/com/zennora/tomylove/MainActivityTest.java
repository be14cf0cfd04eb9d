package com.zennora.tomylove;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	private View view;
	private Bitmap screen;

	@Before
	public void launch() {
		view = ((ViewGroup) Robolectric.buildActivity(MainActivity.class).setup().get()
				.findViewById(android.R.id.content)).getChildAt(0);
		screen = Bitmap.createBitmap(view.getWidth(), view.getWidth() + 180, Bitmap.Config.ARGB_8888);
	}

	private void frames(int count) {
		Start.frames(view, screen, count);
	}

	// True when the screen shows the picture's pixel (x, y), scaled as MainView draws it.
	private boolean shows(int picture, int x, int y) {
		Bitmap source = BitmapFactory.decodeResource(view.getResources(), picture);
		int scale = view.getWidth() / source.getWidth();
		int want = source.getPixel(x, y), got = screen.getPixel(x * scale, 180 + y * scale);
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

}
