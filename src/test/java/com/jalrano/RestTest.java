/*
 * Checks two shared views outside any back-end flow: the splash screen's Roboto version line and
 * the home layout's loading indicator. The indicator test pauses the Choreographer so that frames
 * advance only when the main looper is idled. It then samples the first dot's radius by drawing
 * the view onto a fresh canvas and reading the circles the shadow canvas recorded.
 */
package com.jalrano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.jalrano.font.RobotoTextView;
import com.jalrano.splash.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

import unnamed.AppConstants;

/**
 * The shared views the screens show: the splash screen's version line in Roboto (loaded from the
 * app's assets) and the home screen's loading indicator, which animates until it is hidden.
 */
public class RestTest extends AppTestBase {

    @Test
    public void splashShowsVersionInRobotoFont() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        RobotoTextView version = splash.findViewById(R.id.splash_version);

        assertTrue(version.getText().toString().startsWith(AppConstants.VERSION_LABEL));
        // assertSame requires the same Typeface instance that RobotoTextView.getTypeface returns
        // for this index, not just an equal one.
        assertSame(RobotoTextView.getTypeface(splash, 13), version.getTypeface());
        // This rules out the view having fallen back to the platform default.
        assertNotSame(Typeface.DEFAULT, version.getTypeface());
    }

    @Test
    public void homeIndicatorAnimatesUntilHidden() {
        // Frames follow the test's clock, so the animation can be caught midway.
        ShadowChoreographer.setPaused(true);
        // A bare Activity is enough, because only the inflated home layout and its indicator are
        // exercised.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(LayoutInflater.from(activity).inflate(R.layout.fragment_home, null));
        View indicator = activity.findViewById(R.id.aviLoadingIndicatorView);
        // The first layout starts the indicator (type 0: three dots shrinking in turn).
        frames(800);
        // After about 800 ms the animation is running, so this radius is a midway value.
        float moving = firstDotRadius(indicator);
        frames(200);
        // A further 208 ms (13 frames of 16 ms) must change the radius by more than the 0.01
        // tolerance.
        assertNotEquals(moving, firstDotRadius(indicator), 0.01f);

        // Hiding the view must stop the animation, so the radius measured now becomes the fixed
        // reference.
        indicator.setVisibility(View.GONE);
        float stopped = firstDotRadius(indicator);
        // This runs about 304 ms (19 frames) of further time, and the radius must stay within 0.01
        // of the stopped value.
        frames(300);
        assertEquals(stopped, firstDotRadius(indicator), 0.01f);
    }

    /** Lets ms milliseconds pass, one frame at a time (each idle runs one frame). */
    private static void frames(int ms) {
        // The loop rounds up to whole frames: 800 ms gives 50 idles and 200 ms gives 13.
        for (int t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Draws the indicator on a fresh canvas and returns the radius of the first dot it drew. */
    private static float firstDotRadius(View indicator) {
        // A new canvas each time means index 0 is the first circle of this draw alone, not one
        // left from an earlier sample.
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        indicator.draw(canvas);
        // Only the radius is compared, so the tests depend on the dot's size changing, not on its
        // position.
        return shadowOf(canvas).getDrawnCircle(0).radius;
    }
}
