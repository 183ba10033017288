/*
 * Loads the screenshot on its own background thread after a one-second delay, then shows it on the
 * UI thread and asks for the orientation that matches the image. Saving captures a view's drawing
 * cache as a JPEG on external storage on the calling thread and reports through a listener. The
 * HandlerThread starts in the constructor and is stopped by cancel.
 */
package com.wellatro.bugreporter;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.wellatro.utils.PermissionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class ScreenshotLoader {
	/**
	 * Delay in milliseconds before the screenshot is decoded.
	 */
	private static final int WAIT_BEFORE_LOADING_SCREENSHOT = 1000;
	private HandlerThread handlerThread = new HandlerThread("screenshot processing");
	private Handler backgroundHandler;
	
	ScreenshotLoader() {
		handlerThread.start();
		
		// Tied to the background looper, so posted runnables run off the UI thread.
		backgroundHandler = new Handler(handlerThread.getLooper());
	}
	
	void loadScreenshot(final Activity context, final String screenshotPath, final ImageView imageView, final ProgressBar progress) {
		backgroundHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// If the file cannot be decoded, nothing is posted, so the image stays empty and
				// the progress bar stays visible.
				final Bitmap screenshot = BitmapFactory.decodeFile(screenshotPath);
				if (screenshot != null) {
					// Posted back through the view because views may only be changed on the UI
					// thread.
					imageView.post(new Runnable() {
						@Override
						public void run() {
							// Get the current orientation of the BugReporterActivity
							final boolean portait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

							// Get the orientation of the screenshot
							final boolean isScreenshotPortrait = screenshot.getWidth() < screenshot.getHeight();

							// When the two differ, the orientation matching the screenshot is
							// requested first; the image is then set and progress hidden.
							if (portait != isScreenshotPortrait) {
								if (isScreenshotPortrait) {
									context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
								} else {
									context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
								}
							}
							imageView.setImageBitmap(screenshot);
							progress.setVisibility(View.GONE);
						}
					});
				}
			}
		}, WAIT_BEFORE_LOADING_SCREENSHOT);
	}
	
	public void cancel() {
		// Quitting drops queued messages, so a delayed load that has not started yet never runs.
		handlerThread.quit();
	}

	void saveScreenshot(View view, final ScreenshotListener screenshotListener) {
		// Without storage permission nothing is written and onError is called at once.
		if (!PermissionUtils.hasStoragePermission(view.getContext())) {
			screenshotListener.onError();
		} else {
			// create bitmap screen capture
			view.setDrawingCacheEnabled(true);
			Bitmap bitmap = view.getDrawingCache();
			File sdCard = Environment.getExternalStorageDirectory();
			// File name made unique by the current time in milliseconds.
			File file = new File(sdCard, "lean_bug_" + System.currentTimeMillis() + ".jpg");
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(file);
				// Highest JPEG quality.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
				view.setDrawingCacheEnabled(false);
				// Called only after the stream is closed, so the file is complete.
				screenshotListener.onScreenshotSaved(file.getAbsolutePath());
			} catch (IOException e) {
				e.printStackTrace();
				// Any IOException while writing is reported through onError.
				screenshotListener.onError();
			}
		}
	}

	interface ScreenshotListener {
		void onScreenshotSaved(String imagePath);
		void onError();
	}
}
