/*
 * Runs MainActivity through setup, then builds BlockCallService from the intent MainActivity asked
 * for, since Robolectric records service starts instead of running them. It then prints the state
 * of the service and the visible texts of the main window and the latest dialog, and draws the
 * main window into a bitmap saved as PNG.
 */
package com.calmeno.callblacklistadfree;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmeno.callblacklistadfree.activities.MainActivity;
import com.calmeno.callblacklistadfree.services.BlockCallService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;

/**
 * Starts the app as Android would, under Robolectric: MainActivity through its lifecycle, then the
 * service that it starts; prints the texts on the screen and writes the screen to target/screen.png.
 * The README's start command runs it; the test run leaves it out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends AppTestBase {

	@Test
	public void start() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// getNextStartedService returns the intent MainActivity started, so the service is created
		// from that exact intent.
		Robolectric.buildService(BlockCallService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		System.out.println("Blocking service running: " + BlockCallService.isRunning());

		View screen = main.getWindow().getDecorView();
		printTexts(screen);
		// The latest AlertDialog is the one MainActivity showed during setup, so its texts are
		// printed as well.
		printTexts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
		// NATIVE graphics mode lets draw produce real pixels, at the window size that setup's
		// layout gave the decor view.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The target directory must already exist; try-with-resources closes the file even if
		// compress throws.
		try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("Screen written to target/screen.png");
	}

	private static void printTexts(View view) {
		// isShown also checks ancestors, so texts inside hidden groups are skipped even though the
		// walk still visits them.
		if (view instanceof TextView && view.isShown()) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
