package com.lorvavo.kdt;

import android.app.Activity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command: runs the app as a phone would, from the launcher screen, against the
 * local web service, then prints the screen in front and saves a picture of it as target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		Robolectric.buildActivity(GateActivity.class).setup();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Activity front = startNext().get();
		waitFor(() -> true);
		System.out.println("Screen in front: " + front.getClass().getSimpleName());
		System.out.println("Saved " + screenshot(front, "start"));
	}
}
