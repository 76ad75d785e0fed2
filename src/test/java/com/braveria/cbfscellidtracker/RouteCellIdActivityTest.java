/*
 * Exercises the route screen's sampling cycle under Robolectric with the radio values from
 * FakeRadio. Start begins timed samples into arrayList, and each distinct cell is also kept once
 * in arrayList_unique. Pause toggles with Resume, Stop unlocks Clear and Save, and Save writes
 * both lists as CSV under a date and time folder tree. Tests get samples either by waiting for a
 * Timer tick through FakeRadio.awaitTick or by calling setNetwork, which records one sample at
 * once. FakeRadio.setUp runs before the activity is built, since the first tick can run while the
 * screen opens.
 */
package com.braveria.cbfscellidtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class RouteCellIdActivityTest {
    private RouteCellIdActivity open(String... permissions) {
        FakeRadio.setUp(permissions);
        return Robolectric.buildActivity(RouteCellIdActivity.class).setup().get();
    }

    /** Opens the screen with every permission, presses Start and waits for the first sample. */
    private RouteCellIdActivity started() throws InterruptedException {
        // Fine location is granted here; noFineLocationShowsNetworkOnly shows that without it,
        // ticks update the network label but add no sample.
        RouteCellIdActivity route = open(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        click(route, R.id.btn_start);
        FakeRadio.awaitTick(() -> route.arrayList.size() == 1);
        return route;
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Start, Stop, Pause, Clear, Save: which of them are usable. */
    private static void assertEnabled(Activity screen, boolean start, boolean stop, boolean pause, boolean clear, boolean save) {
        boolean[] expected = {start, stop, pause, clear, save};
        int[] ids = {R.id.btn_start, R.id.btn_stop, R.id.btn_pause, R.id.btn_clear, R.id.btn_save};
        for (int i = 0; i < ids.length; i++) {
            // The resource entry name is the assertion message, so a failure names the button
            // whose state was wrong.
            assertEquals(screen.getResources().getResourceEntryName(ids[i]), expected[i], screen.findViewById(ids[i]).isEnabled());
        }
    }

    private static List<Path> saved(String pattern) throws Exception {
        // Files.walk descends into the date and time subfolders that Save creates, so files are
        // matched by name at any depth.
        try (Stream<Path> files = Files.walk(new File(Environment.getExternalStorageDirectory(), "CBFSCellIdTracker").toPath())) {
            return files.filter(file -> file.getFileName().toString().matches(pattern)).collect(Collectors.toList());
        }
    }

    @Test
    public void startSamplesWithCountdownAndButtonStates() throws Exception {
        RouteCellIdActivity route = open(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        assertEnabled(route, true, false, false, false, false);

        click(route, R.id.btn_start);
        assertEnabled(route, false, true, true, false, false);
        FakeRadio.awaitTick(() -> route.arrayList.size() == 1);

        assertEquals("Airtel,4G", text(route, R.id.tv_networkR));
        // The regex accepts 20 or 21, so the check does not depend on how far the countdown has
        // moved by the time it is read.
        assertTrue(text(route, R.id.tv_refresh_labelR).matches("Screen Refresh after: 2[01]"));
        // The sample id joins MCC, MNC, LAC and CID with dashes. Here 404 and 450 come from
        // operator 404450, then 1201 and 34567 from the serving GSM cell, not from the neighbour
        // list.
        assertEquals("404-450-1201-34567", route.arrayList.get(0).cell_id);
        assertEquals(1, route.arrayList_unique.size());
        assertTrue(ShadowLog.getLogsForTag("Spotcell").isEmpty());
    }

    @Test
    public void noFineLocationShowsNetworkOnly() throws Exception {
        RouteCellIdActivity route = open(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
        click(route, R.id.btn_start);

        // The wait is on the network label instead of the list, because with only coarse location
        // no sample is ever added.
        FakeRadio.awaitTick(() -> !text(route, R.id.tv_networkR).isEmpty());

        assertEquals("Airtel,4G", text(route, R.id.tv_networkR));
        assertEquals(0, route.arrayList.size());
        assertEquals(0, route.arrayList_unique.size());
        // Pause, Resume, Stop and Clear must not throw while both lists are empty.
        click(route, R.id.btn_pause);
        click(route, R.id.btn_pause);
        click(route, R.id.btn_stop);
        click(route, R.id.btn_clear);
    }

    @Test
    public void noServiceAndNoCellInfoStillRecordSample() throws Exception {
        FakeRadio.setUp(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        FakeRadio.setNoService();
        RouteCellIdActivity route = Robolectric.buildActivity(RouteCellIdActivity.class).setup().get();
        click(route, R.id.btn_start);

        FakeRadio.awaitTick(() -> route.arrayList.size() == 1);

        // With an empty operator and a CDMA serving cell, the id keeps its four dash-joined parts:
        // blank MCC and MNC and -1 in both cell fields, giving ---1--1. A sample is still
        // recorded.
        assertEquals("---1--1", route.arrayList.get(0).cell_id);
    }

    @Test
    public void pauseStopsSamplingAndResumeContinuesCountdown() throws Exception {
        RouteCellIdActivity route = started();
        // Lets five seconds of looper time pass so the countdown runs before its label is
        // captured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        String left = text(route, R.id.tv_refresh_labelR);

        click(route, R.id.btn_pause);
        assertEquals("Resume", text(route, R.id.btn_pause));
        assertEnabled(route, false, false, true, false, false);
        // Three more seconds of looper time while paused must leave the countdown label unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(left, text(route, R.id.tv_refresh_labelR));

        click(route, R.id.btn_pause);
        assertEquals("Pause", text(route, R.id.btn_pause));
        assertEnabled(route, false, true, true, false, false);
        FakeRadio.awaitTick(() -> route.arrayList.size() == 2);
        // After Resume, the next sample arrives while the label still reads the captured value, so
        // the countdown continues rather than restarting.
        assertEquals(left, text(route, R.id.tv_refresh_labelR));
    }

    @Test
    public void stopEnablesStartClearAndSave() throws Exception {
        RouteCellIdActivity route = started();

        click(route, R.id.btn_stop);

        assertEnabled(route, true, false, false, true, true);
    }

    @Test
    public void clearEmptiesListKeepingEachDistinctCellOnce() throws Exception {
        RouteCellIdActivity route = started();
        // Calling setNetwork directly records a second sample of the same cell, so arrayList grows
        // to 2 while arrayList_unique stays at 1.
        route.setNetwork();
        assertEquals(2, route.arrayList.size());
        assertEquals(1, route.arrayList_unique.size());
        click(route, R.id.btn_stop);

        click(route, R.id.btn_clear);

        assertEquals(0, route.arrayList.size());
        // Clear empties only the sample list; the distinct-cell list keeps its one entry.
        assertEquals(1, route.arrayList_unique.size());
        assertEnabled(route, true, false, false, false, false);
        route.setNetwork();
        // Numbering restarts at 1 for the first sample after Clear.
        assertEquals("1", route.arrayList.get(0).sno);
    }

    @Test
    public void saveWritesAllSamplesAndDistinctCellsButNoFileForEmptyList() throws Exception {
        RouteCellIdActivity route = started();
        route.setNetwork();
        click(route, R.id.btn_stop);

        click(route, R.id.btn_save);

        // The two name patterns differ only by the underscore. CBFSCellIdTracker_<digits>.csv
        // holds every sample and CBFSCellIdTracker<digits>.csv holds the distinct cells.
        List<Path> all = saved("CBFSCellIdTracker_\\d+\\.csv");
        List<Path> distinct = saved("CBFSCellIdTracker\\d+\\.csv");
        assertEquals(1, all.size());
        assertEquals(1, distinct.size());
        // The file sits in a folder named by time as two-digit hours, minutes and seconds. That
        // folder sits inside one named by day, three-letter month and four-digit year.
        assertTrue(all.get(0).getParent().getFileName().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        assertTrue(all.get(0).getParent().getParent().getFileName().toString().matches("\\d\\d-\\w{3}-\\d{4}"));
        // The header plus two samples gives three lines; the distinct file has the header plus one
        // cell, so two lines.
        assertEquals(3, Files.readAllLines(all.get(0)).size());
        assertEquals("2,404-450-1201-34567," + route.arrayList.get(1).date_time, Files.readAllLines(all.get(0)).get(2));
        assertEquals(2, Files.readAllLines(distinct.get(0)).size());

        click(route, R.id.btn_clear);
        click(route, R.id.btn_save);

        // After Clear, the sample list is empty and no new all-samples file appears. The kept
        // distinct cell is written again, though, giving a second distinct file.
        assertEquals(1, saved("CBFSCellIdTracker_\\d+\\.csv").size());
        assertEquals(2, saved("CBFSCellIdTracker\\d+\\.csv").size());
    }

    @Test
    public void backOrUpArrowClosesScreen() throws Exception {
        RouteCellIdActivity route = open();
        route.onBackPressed();
        assertTrue(route.isFinishing());
        FakeRadio.assertTimerCancelled(route);
        // A screen closed through destroy, not the back key, must also have cancelled its Timer.
        FakeRadio.assertTimerCancelled(Robolectric.buildActivity(RouteCellIdActivity.class).setup().destroy().get());

        RouteCellIdActivity other = open();
        assertTrue(shadowOf(other).clickMenuItem(android.R.id.home));
        assertTrue(other.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
    }

    @Test
    public void bothScreensMapNetworkTypeToGeneration() {
        TelephonyManager radio = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        RouteCellIdActivity route = open(Manifest.permission.READ_PHONE_STATE);
        // The Spot screen is built without another FakeRadio.setUp, so it reads the same radio the
        // route screen was given.
        SpotCellIdNewActivity spot = Robolectric.buildActivity(SpotCellIdNewActivity.class).setup().get();
        int[] types = {TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_HSPAP,
                TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_NR};
        // GPRS maps to 2G, HSPAP to 3G and LTE to 4G; both screens must report NR as Unknown.
        String[] generations = {"2G", "3G", "4G", "Unknown"};
        for (int i = 0; i < types.length; i++) {
            shadowOf(radio).setNetworkType(types[i]);
            assertEquals(generations[i], route.getNetworkType(radio));
            assertEquals(generations[i], spot.getNetworkType(radio));
        }
    }
}
