/*
 * Stores two history entries through RemoteDatastore, reads the history table back through its
 * cursor, and renders the row with HistoryArrayListWithTagAdapter as HistoryProxy lists it: a date
 * header, then the entry. Only the warningsensortrigger entry is left in the table, since the
 * cursor count is one. Its GMT start time is shown in the default time zone, which the test sets
 * to +8 and restores in finally so that later tests keep their own zone.
 */
package com.teltario.zhenaudi;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.teltario.zhenaudi.adapter.HistoryArrayListWithTagAdapter;
import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.datastore.SmartHomeDatabase;
import com.teltario.zhenaudi.datastore.SmartHomeDatabaseManager;
import com.teltario.zhenaudi.history.HistoryProxy.HistoryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.TimeZone;

/** A history record as the TSDB reports it, through the history table and HistoryParser, to the text the history list shows. */
@RunWith(RobolectricTestRunner.class)
public class HistoryListTest {

    private static final String RECORD = "<?xml version='1.0' encoding='utf-8'?>\n<warningsensortrigger>\n"
            + "  <homeactioninfo>\n    <sourcedeviceid>605</sourcedeviceid>\n    <sourcedevicename>Hall motion</sourcedevicename>\n"
            + "    <sourcezbdeviceid>1026</sourcezbdeviceid>\n    <sourceplacename>@LivingRoom</sourceplacename>\n"
            + "    <iaszonetype>13</iaszonetype>\n    <sourceclusterid>1280</sourceclusterid>\n    <sourceattrid>0</sourceattrid>\n"
            + "    <triggerevent> (21,1) </triggerevent>\n  </homeactioninfo>\n</warningsensortrigger>";

    /**
     * Builds one JSON entry of the shape bulkInsertHistory reads. Quotes and newlines in the XML
     * are escaped so that it stays one JSON string, so each newline in RECORD becomes the two
     * characters \n.
     */
    private static String entry(String time, String attribute, String data) {
        return "{\"StartTime\":\"" + time + "\",\"USER_ID\":\"u1\",\"AttributeID\":\"" + attribute + "\",\"Data\":\""
                + data.replace("\"", "\\\"").replace("\n", "\\n") + "\"}";
    }

    @Test
    public void sensorTriggerShowsPlaceAndEventAtLocalTime() {
        TimeZone zone = TimeZone.getDefault();
        // Set before any time is formatted, because the adapter formats times in the default zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Taipei"));
        try {
            // A new database, so the cursor below holds only the rows inserted here.
            SmartHomeDatabaseManager.reInitializeInstance(new SmartHomeDatabase(RuntimeEnvironment.getApplication()));
            RemoteDatastore.get().bulkInsertHistory("{\"entries\":[" + entry("2024-05-06 23:30:00", "warningsensortrigger", RECORD)
                    + "," + entry("2024-05-06 23:40:00", "devicecontrol", "<devicecontrol/>") + "]}");

            // The bounds 0 and Long.MAX_VALUE take every stored time.
            Cursor cursor = RemoteDatastore.get().getHistoryCursor(0, Long.MAX_VALUE);
            assertEquals(1, cursor.getCount());
            // as HistoryProxy lists them: a date header, then the entry
            ArrayList<HistoryItem> items = new ArrayList<HistoryItem>();
            // Columns 0, 1, 3 and 4 go into HistoryItem in the same order for both items. Only the
            // first flag differs, and it makes item 0 the date header.
            items.add(new HistoryItem(true, cursor.getLong(1), cursor.getString(0), cursor.getString(3), cursor.getString(4)));
            items.add(new HistoryItem(false, cursor.getLong(1), cursor.getString(0), cursor.getString(3), cursor.getString(4)));
            cursor.close();
            HistoryArrayListWithTagAdapter adapter = new HistoryArrayListWithTagAdapter(RuntimeEnvironment.getApplication(), 0, items);
            FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

            // the stored time is GMT: shown at +8 it is the next morning
            assertEquals("2024-05-07", text(adapter.getView(0, null, parent), R.id.history_date));
            View row = adapter.getView(1, null, parent);
            // 23:30 GMT plus eight hours is 31:30, which wraps to 07:30 on the following day.
            assertEquals("07:30", text(row, R.id.txt_time));
            // The headline is the place's shown name followed by " : ".
            assertEquals("Living room : ", text(row, R.id.txt_headline));
            // The detail is the source device's name followed by the text for its trigger event.
            assertEquals("Hall motion detected motion", text(row, R.id.txt_detail));
        } finally {
            // Restored in finally, so the zone is reset even when an assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    private static String text(View view, int id) {
        // Fails with ClassCastException if the view under id is not a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
