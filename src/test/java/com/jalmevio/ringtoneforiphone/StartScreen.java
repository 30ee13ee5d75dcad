/*
 * Finds the launcher activity from the package manager's launch intent instead of naming a class,
 * builds it through setup() and idles the main looper so the layout pass gives the decor view a
 * size. Native graphics mode makes drawing that view into an ARGB bitmap produce real pixels,
 * written out as PNG.
 */
package com.jalmevio.ringtoneforiphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start, left out of the plain test run: Robolectric, the host here, opens the app as Android's
 * launcher would and saves what the screen shows to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen
{
	@Test
	public void start() throws Exception
	{
		Context app=RuntimeEnvironment.getApplication();
		Intent launch=app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher=Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity=Robolectric.buildActivity(launcher,launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View screen=activity.getWindow().getDecorView();
		// createBitmap throws on a zero width or height, which is what a view without a layout
		// pass would give.
		Bitmap bitmap=Bitmap.createBitmap(screen.getWidth(),screen.getHeight(),Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out=new FileOutputStream("target/start-screen.png"))
		{
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG,100,out);
		}
	}
}
