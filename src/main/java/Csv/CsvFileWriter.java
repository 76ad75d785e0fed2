package Csv;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.braveria.cbfscellidtracker.NeighbourCellsModel;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Writes the listed rows as CSV: a header line, then one line per row. The outcome is shown as a
 * Toast; nothing is thrown to the caller.
 */
public class CsvFileWriter {
    private static final String COMMA_DELIMITER = ",";
    private static final String NEW_LINE_SEPARATOR = "\n";
    private static final String FILE_HEADER = "sno,cell_id,date_time";

    public static void writeCsvFile(String fileName, ArrayList<NeighbourCellsModel> list, Context context) {
        try (FileWriter fileWriter = new FileWriter(fileName)) {
            fileWriter.append(FILE_HEADER).append(NEW_LINE_SEPARATOR);
            for (NeighbourCellsModel row : list) {
                fileWriter.append(row.sno).append(COMMA_DELIMITER)
                        .append(row.cell_id).append(COMMA_DELIMITER)
                        .append(row.date_time).append(NEW_LINE_SEPARATOR);
            }
        } catch (IOException e) {
            Log.e("CsvFileWriter", "Unable to write " + fileName, e);
            Toast.makeText(context, "Saving failed: " + fileName, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(context, "Saved " + fileName, Toast.LENGTH_LONG).show();
    }
}
