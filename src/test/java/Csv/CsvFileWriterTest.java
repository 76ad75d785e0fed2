/*
 * Checks that writeCsvFile reports a failed write only through a Toast. The target sits in a
 * cache-dir folder that is never created, so FileWriter cannot open it, and the call must still
 * return normally.
 */
package Csv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.braveria.cbfscellidtracker.NeighbourCellsModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CsvFileWriterTest {
    @Test
    public void unwritablePathToastsFailureAndThrowsNothing() {
        File missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "no-such-folder/out.csv");

        CsvFileWriter.writeCsvFile(missing.getPath(), new ArrayList<NeighbourCellsModel>(), RuntimeEnvironment.getApplication());

        // No file may appear, and the latest Toast must carry the failure text with the full path.
        assertFalse(missing.exists());
        assertEquals("Saving failed: " + missing.getPath(), ShadowToast.getTextOfLatestToast());
    }
}
