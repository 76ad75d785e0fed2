/*
 * Checks the spot screen, which starts sampling on its own Timer as soon as it opens. A tick fills
 * the serving-cell labels, MCC, MNC and the neighbour list, and adds one RecyclerView row. Clear
 * empties the list, and Save writes it as CSV. Radio values come from FakeRadio.setUp, which runs
 * before each screen is built because the first tick may arrive while it opens.
 */
package com.braveria.cbfscellidtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpotCellIdNewActivityTest {
    private SpotCellIdNewActivity open(String... permissions) {
        FakeRadio.setUp(permissions);
        return Robolectric.buildActivity(SpotCellIdNewActivity.class).setup().get();
    }

    private SpotCellIdNewActivity sampled() throws InterruptedException {
        SpotCellIdNewActivity spot = open(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The refresh label is written on every tick, even without location permission, so it
        // signals that a tick ran.
        FakeRadio.awaitTick(() -> !text(spot, R.id.tv_refresh_label).isEmpty());
        return spot;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void tickShowsServingAndNeighbourCellsAndListsOneRow() throws Exception {
        SpotCellIdNewActivity spot = sampled();

        assertEquals("Airtel,4G", text(spot, R.id.tv_network));
        assertEquals("Lac: 1201", text(spot, R.id.tv_lac));
        assertEquals("Cell-Id: 34567", text(spot, R.id.tv_CellId));
        assertEquals("MCC: 404", text(spot, R.id.tv_mcc));
        assertEquals("MNC: 450", text(spot, R.id.tv_mnc));
        assertEquals("Main Cell-Id: 404-450-1201-34567", text(spot, R.id.tv_main));
        // The count is 3, covering every cell-info entry including the LTE one, but only the two
        // GSM cells are printed as ids.
        assertEquals("Neighboring Cell-Id's: 3\n404-450-1201-34568\n404-450-1202-40001\n", text(spot, R.id.tv_neighbour));
        assertTrue(text(spot, R.id.tv_refresh_label).matches("Screen Refresh after: 2[01]"));
        RecyclerView list = spot.findViewById(R.id.rv_cellIds);
        // Measuring and laying out the RecyclerView creates its view holders; without this,
        // findViewHolderForAdapterPosition(0) returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_sno)).getText().toString());
        assertEquals("404-450-1201-34567", ((TextView) row.findViewById(R.id.tv_main_id)).getText().toString());
    }

    @Test
    public void noLocationPermissionAddsNoRow() throws Exception {
        SpotCellIdNewActivity spot = open(Manifest.permission.READ_PHONE_STATE);

        // With only READ_PHONE_STATE, the tick still runs but adds no row and leaves the network
        // label empty.
        FakeRadio.awaitTick(() -> !text(spot, R.id.tv_refresh_label).isEmpty());

        assertEquals(0, spot.arrayList.size());
        assertEquals("", text(spot, R.id.tv_network));
        // Clear on an already empty list must not throw.
        spot.findViewById(R.id.btn_clear).performClick();
    }

    @Test
    public void noServiceCdmaCellAndNoCellInfoStillListRow() throws Exception {
        // Coarse location alone is enough here for a row to be listed.
        FakeRadio.setUp(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
        FakeRadio.setNoService();
        SpotCellIdNewActivity spot = Robolectric.buildActivity(SpotCellIdNewActivity.class).setup().get();

        FakeRadio.awaitTick(() -> spot.arrayList.size() == 1);

        assertEquals("---1--1", spot.arrayList.get(0).cell_id);
        // A null cell-info list gives a neighbour count of 0 and no ids.
        assertEquals("Neighboring Cell-Id's: 0\n", text(spot, R.id.tv_neighbour));
    }

    @Test
    public void clearEmptiesListAndNumberingRestartsAtOne() throws Exception {
        SpotCellIdNewActivity spot = sampled();
        // setNetwork records a second sample at once, numbered 2.
        spot.setNetwork();
        assertEquals("2", spot.arrayList.get(1).sno);

        spot.findViewById(R.id.btn_clear).performClick();
        // Clear must reach the adapter too, not only arrayList.
        assertEquals(0, ((RecyclerView) spot.findViewById(R.id.rv_cellIds)).getAdapter().getItemCount());
        spot.setNetwork();

        assertEquals("1", spot.arrayList.get(0).sno);
    }

    @Test
    public void saveWritesListAsCsv() throws Exception {
        SpotCellIdNewActivity spot = sampled();
        spot.setNetwork();

        spot.findViewById(R.id.btn_save).performClick();

        // The spot screen's file lands directly in the CBFSCellIdTracker folder, so listFiles
        // without recursion finds it.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "CBFSCellIdTracker")
                .listFiles((dir, name) -> name.matches("CBFSCellIdTracker\\d+\\.csv"));
        assertEquals(1, saved.length);
        List<String> lines = Files.readAllLines(saved[0].toPath());
        assertEquals(3, lines.size());
        assertEquals("sno,cell_id,date_time", lines.get(0));
        assertEquals("1,404-450-1201-34567," + spot.arrayList.get(0).date_time, lines.get(1));
        // Each row is sno, cell id and that sample's date_time, in list order, matching the
        // header.
        assertEquals("2,404-450-1201-34567," + spot.arrayList.get(1).date_time, lines.get(2));
        // The Toast quotes the path CsvFileWriter was given, which equals the listed file.
        assertEquals("Saved " + saved[0], ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backOrUpArrowClosesScreen() throws Exception {
        SpotCellIdNewActivity spot = open();
        spot.onBackPressed();
        assertTrue(spot.isFinishing());
        FakeRadio.assertTimerCancelled(spot);
        // Destroying the screen must cancel its Timer as well.
        FakeRadio.assertTimerCancelled(Robolectric.buildActivity(SpotCellIdNewActivity.class).setup().destroy().get());

        SpotCellIdNewActivity other = open();
        assertTrue(shadowOf(other).clickMenuItem(android.R.id.home));
        assertTrue(other.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
    }
}
