/*
 * Shows six background pictures in turn, each with a short sequence of word images that the user
 * steps through by tapping. A Handler posts itself every 25 ms and invalidates the view, so onDraw
 * acts as a frame loop that moves the alpha fields by 5 per frame. onTouchEvent only changes
 * indices and starting alphas, and onDraw does the fading. When a page has faded out, onDraw frees
 * that page's word bitmaps and decodes the next page's. The loop stops when the view is detached.
 */
package com.zennora.tomylove;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class MainView extends View {

	/**
	 * Alpha values run from 0 to 255 in steps of 5; since 255 is a multiple of 5, the equality
	 * tests against 0 and 255 are reached exactly.
	 */
	private int backgroundAlpha, currentwordAlpha, lastwordAlpha;

	/**
	 * Index of the current page into both mBGI and mWord; only this page's word bitmaps are
	 * decoded at any time.
	 */
	private int currentBGI = 0;
	private int currentWord = 0;
	/**
	 * Word that fades out while currentWord fades in; it equals currentWord after a page change.
	 */
	private int lastWord = 0;

	private boolean bgiFadingOut = false;

	// Redraws the view roughly every 25 ms to drive the fade animations
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			invalidate();
			// Re-posting from inside the handler keeps the loop running until onDetachedFromWindow
			// removes message 0.
			sendEmptyMessageDelayed(0, 25);
		}
	};

	Bitmap mBGI[];
	Bitmap mWord[][];
	Paint paint;

	public MainView(Context context) {
		super(context);
		mBGI = new Bitmap[6];
		// Each row length must equal the number of bitmaps loadWordImage decodes for that page,
		// because onTouchEvent treats length - 1 as the page's last word.
		mWord = new Bitmap[7][];
		mWord[0] = new Bitmap[4];
		mWord[1] = new Bitmap[1];
		mWord[2] = new Bitmap[2];
		mWord[3] = new Bitmap[4];
		mWord[4] = new Bitmap[4];
		mWord[5] = new Bitmap[3];

		mBGI[0] = BitmapFactory.decodeResource(getResources(),
				R.drawable.bgi_00);
		mBGI[1] = BitmapFactory.decodeResource(getResources(),
				R.drawable.bgi_01);
		mBGI[2] = BitmapFactory.decodeResource(getResources(),
				R.drawable.bgi_02);
		mBGI[3] = BitmapFactory.decodeResource(getResources(),
				R.drawable.bgi_03);
		mBGI[4] = BitmapFactory.decodeResource(getResources(),
				R.drawable.bgi_04);
		mBGI[5] = BitmapFactory.decodeResource(getResources(),
				R.drawable.bgi_05);

		// Only page 0's words are decoded up front; onDraw loads each later page when the page
		// changes.
		loadWordImage(0);

		mHandler.sendEmptyMessageDelayed(0, 0);
		paint = new Paint();
	}

	/**
	 * Recycles a page's word bitmaps, which must not be drawn afterwards, so onDraw calls this
	 * only after currentBGI has moved past that page.
	 */
	private void freeWordImage(int bgiNum) {
		switch (bgiNum) {
		case 0:
			mWord[0][0].recycle();
			mWord[0][1].recycle();
			mWord[0][2].recycle();
			mWord[0][3].recycle();
			break;
		case 1:
			mWord[1][0].recycle();
			break;
		case 2:
			mWord[2][0].recycle();
			mWord[2][1].recycle();
			break;
		case 3:
			mWord[3][0].recycle();
			mWord[3][1].recycle();
			mWord[3][2].recycle();
			mWord[3][3].recycle();
			break;
		case 4:
			mWord[4][0].recycle();
			mWord[4][1].recycle();
			mWord[4][2].recycle();
			mWord[4][3].recycle();
			break;
		case 5:
			mWord[5][0].recycle();
			mWord[5][1].recycle();
			mWord[5][2].recycle();
			break;

		default:
			break;
		}
	}

	private void loadWordImage(int bgiNum) {
		switch (bgiNum) {
		case 0:
			mWord[0][0] = BitmapFactory.decodeResource(getResources(),
					R.drawable.word_00);
			mWord[0][1] = BitmapFactory.decodeResource(getResources(),
					R.drawable.word_01);
			mWord[0][2] = BitmapFactory.decodeResource(getResources(),
					R.drawable.word_02);
			mWord[0][3] = BitmapFactory.decodeResource(getResources(),
					R.drawable.word_03);
			break;
		case 1:
			mWord[1][0] = BitmapFactory.decodeResource(getResources(),
					R.drawable.word_10);
			break;
		case 2:
			mWord[2][0] = BitmapFactory.decodeResource(getResources(),
					R.drawable.word_20);
			mWord[2][1] = BitmapFactory.decodeResource(getResources(),
					R.drawable.word_21);
			break;
		case 3:
			mWord[3][0] = BitmapFactory.decodeResource(getResources(),
					R.drawable.word_30);
			mWord[3][1] = BitmapFactory.decodeResource(getResources(),
					R.drawable.word_31);
			mWord[3][2] = BitmapFactory.decodeResource(getResources(),
					R.drawable.word_32);
			mWord[3][3] = BitmapFactory.decodeResource(getResources(),
					R.drawable.word_33);
			break;
		case 4:
			mWord[4][0] = BitmapFactory.decodeResource(getResources(),
					R.drawable.word_40);
			mWord[4][1] = BitmapFactory.decodeResource(getResources(),
					R.drawable.word_41);
			mWord[4][2] = BitmapFactory.decodeResource(getResources(),
					R.drawable.word_42);
			mWord[4][3] = BitmapFactory.decodeResource(getResources(),
					R.drawable.word_43);
			break;
		case 5:
			mWord[5][0] = BitmapFactory.decodeResource(getResources(),
					R.drawable.word_50);
			mWord[5][1] = BitmapFactory.decodeResource(getResources(),
					R.drawable.word_51);
			mWord[5][2] = BitmapFactory.decodeResource(getResources(),
					R.drawable.word_52);
			break;

		default:
			break;
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawARGB(255, 0, 0, 0);

		if (bgiFadingOut) {
			backgroundAlpha -= 5;
			currentwordAlpha -= 5;

			// Page fully faded out: switch to the next background and its words
			if (backgroundAlpha == 0) {
				// The fade-out starts from 250, set by onTouchEvent, and drops 5 per frame. It
				// arrives here after 50 frames, about 1.25 s at the 25 ms tick, with
				// currentwordAlpha at 5.
				currentBGI++;
				currentWord = 0;
				lastWord = 0;
				bgiFadingOut = false;
				freeWordImage(currentBGI - 1);
				loadWordImage(currentBGI);
			}

		} else {
			if (backgroundAlpha < 255)
				backgroundAlpha += 5;
		}
		// Words only change while the background is fully opaque, so a new page's first word waits
		// for the background fade-in to finish.
		if (backgroundAlpha == 255) {
			if (currentwordAlpha < 255) {
				currentwordAlpha += 5;
				if (lastwordAlpha != 0)
					lastwordAlpha -= 5;
			}
		}

		paint.setAlpha(backgroundAlpha);
		// Each layer is scaled into a square as wide as the view, starting 180 px from the top.
		canvas.drawBitmap(mBGI[currentBGI], new Rect(0, 0,
				mBGI[currentBGI].getWidth(), mBGI[currentBGI].getHeight()),
				new Rect(0, 180, getWidth(), getWidth() + 180), paint);

		paint.setAlpha(lastwordAlpha);
		// The source rectangle takes the background bitmap's size, not the word bitmap's.
		canvas.drawBitmap(mWord[currentBGI][lastWord], new Rect(0, 0,
				mBGI[currentBGI].getWidth(), mBGI[currentBGI].getHeight()),
				new Rect(0, 180, getWidth(), getWidth() + 180), paint);

		paint.setAlpha(currentwordAlpha);
		canvas.drawBitmap(mWord[currentBGI][currentWord], new Rect(0, 0,
				mBGI[0].getWidth(), mBGI[0].getHeight()), new Rect(0, 180,
				getWidth(), getWidth() + 180), paint);
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Taps made during any fade are ignored.
			if (backgroundAlpha == 255 && currentwordAlpha == 255) {
				if (mWord[currentBGI].length - 1 == currentWord) {
					Log.d("User", "User: Page");
					if (mBGI.length - 1 == currentBGI) {
						System.exit(0);
					} else {
						// Starts the fade-out one step early, at 250; onDraw then lowers both the
						// background and current word alpha each frame.
						backgroundAlpha -= 5;
						bgiFadingOut = true;
					}
				} else {
					// The new word fades in from 0 while the previous word, reset to 255, fades
					// out over the same 51 frames.
					currentwordAlpha = 0;
					lastwordAlpha = 255;
					lastWord = currentWord;
					currentWord++;
				}
			}

		}
		// Returning false for ACTION_DOWN means the rest of the gesture is not delivered to this
		// view, so only presses are handled.
		return false;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the self-reposting redraw loop.
		mHandler.removeMessages(0);
	}

}
