/*
 * Drives the app's start-up under Robolectric: the launcher's SplashScreenActivity gate starts
 * SplashActivity, which starts LoginActivity. Each step launches the Intent the previous activity
 * started, so the test breaks if any screen starts a different activity. The second test takes the
 * network away and expects the gate to show its no-network view and start nothing. It then
 * restores a connected Wi-Fi network and expects the same gate to move on to the splash by itself.
 */
package com.jalrano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.jalrano.activity.LoginActivity;
import com.jalrano.activity.SplashScreenActivity;
import com.jalrano.splash.SplashActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The app's start: launcher -> splash -> login, and the no-network gate. */
public class StartTest extends AppTestBase {

    /**
     * The Robolectric test application serves as the Context for the launcher Intent and for the
     * connectivity system service.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launcherOpensLoginWithItsFields() throws Exception {
        SplashScreenActivity gate = launch(new Intent(app, SplashScreenActivity.class));
        // The started Intent is read from the gate instead of being built by hand, so its target
        // is the one the app really chose.
        Intent splash = nextStarted(gate);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        Intent login = nextStarted(launch(splash));
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        LoginActivity screen = launch(login);
        assertTrue(screen.findViewById(R.id.input_username).isShown());
        assertTrue(screen.findViewById(R.id.input_password).isShown());
        assertTrue(texts(screen).contains(screen.getString(R.string.Welcometo)));
    }

    @Test
    public void offlineShowsTheNoNetworkView() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active NetworkInfo, the shadowed ConnectivityManager reports no connection at
        // all when the gate checks.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashScreenActivity gate = launch(new Intent(app, SplashScreenActivity.class));
        View noNet = gate.findViewById(R.id.no_net_connection_view);
        waitUntil("the no-network view", noNet::isShown);
        // The pause gives the gate time to act after showing the view, so the null check shows it
        // stayed put while offline.
        Thread.sleep(300);
        assertNull(shadowOf(gate).getNextStartedActivity());
        // Polling moves on by itself once the network is back.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // No new launch happens here: the gate started earlier has to notice the network on its
        // own and start the splash.
        assertEquals(SplashActivity.class.getName(), nextStarted(gate).getComponent().getClassName());
    }
}
