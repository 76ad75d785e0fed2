/*
 * Drives the launcher screen under Robolectric by starting whatever activity the manifest's
 * launcher intent names. The tests check that this is MainActivity and that it shows its two
 * buttons. They check that it asks for phone-state, location and storage permissions only when
 * phone state is not already granted. They also check that each button starts a screen the
 * manifest declares.
 */
package com.braveria.cbfscellidtracker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the app as Android's launcher does: from the manifest's launcher intent. */
    private Activity launch() throws ClassNotFoundException {
        // Going through the package manager, rather than building MainActivity directly, makes the
        // tests fail if the manifest stops marking it as the launcher.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, so any permission request
        // made on the way is already recorded.
        return Robolectric.buildActivity(screen, launcher).setup().get();
    }

    @Test
    public void launcherOpensMainActivityWithTwoButtonsAndAsksForPermissions() throws Exception {
        Activity main = launch();

        assertEquals(MainActivity.class, main.getClass());
        assertEquals("Spot Cell-Id", ((Button) main.findViewById(R.id.btn_spot)).getText().toString());
        assertEquals("Route Cell-Id", ((Button) main.findViewById(R.id.btn_route)).getText().toString());
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(10, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
    }

    @Test
    public void grantedPhoneStateAsksForNothing() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        // With only READ_PHONE_STATE granted, the screen is expected to request nothing, although
        // the other four permissions stay ungranted.
        assertNull(shadowOf(launch()).getLastRequestedPermission());
    }

    @Test
    public void buttonsOpenSpotAndRouteScreens() throws Exception {
        Activity main = launch();

        main.findViewById(R.id.btn_spot).performClick();
        // getNextStartedActivity removes the intent it returns, so the two calls yield the Spot
        // and Route intents in click order.
        Intent spot = shadowOf(main).getNextStartedActivity();
        main.findViewById(R.id.btn_route).performClick();
        Intent route = shadowOf(main).getNextStartedActivity();

        assertEquals(SpotCellIdNewActivity.class.getName(), spot.getComponent().getClassName());
        assertEquals(RouteCellIdActivity.class.getName(), route.getComponent().getClassName());
        // A non-null resolution shows that both target screens are declared in the manifest, not
        // only named in the intents.
        assertNotNull(app.getPackageManager().resolveActivity(spot, 0));
        assertNotNull(app.getPackageManager().resolveActivity(route, 0));
    }
}
