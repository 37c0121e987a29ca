package com.teltario.zhenaudi;

import static org.junit.Assert.assertEquals;

import static com.teltario.zhenaudi.gateway.ReplyingConnector.device;
import static com.teltario.zhenaudi.gateway.ReplyingConnector.place;
import static com.teltario.zhenaudi.gateway.ReplyingConnector.reply;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.teltario.zhenaudi.common.ModifiedInfo;
import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.gateway.ReplyingConnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

/** The rules of the time ranges in a home action's trigger, as the edit screen reads and writes them. */
@RunWith(RobolectricTestRunner.class)
public class HomeActionTimeRangeTest {

    /** Opens the stored action on the edit screen and saves it unchanged; gives the trigger event sent to the gateway. */
    private static String resave(String triggerEvent) throws Exception {
        ReplyingConnector gateway = ReplyingConnector.install();
        gateway.sync(place(1, "Den"), device(601, "Plug", "5", "0") + device(602, "Lamp", "5", "0"));
        gateway.replies.put("homeactiongetinfo", reply("homeactiongetinfo", "<homeactioninfo><homeactionid>9</homeactionid>"
                + "<sourcedeviceid>601</sourcedeviceid><sourceclusterid>6</sourceclusterid><sourceattrid>0</sourceattrid>"
                + "<triggerevent>" + triggerEvent + "</triggerevent><targetdeviceid>602</targetdeviceid><targetclusterid>6</targetclusterid>"
                + "<targetcommandid>1</targetcommandid><status>1</status><targetpayload></targetpayload></homeactioninfo>"));
        gateway.replies.put("homeactionupdateinfo", reply("homeactionupdateinfo", ""));
        ModifiedInfo modified = new ModifiedInfo();
        modified.modifiedDate = String.valueOf(System.nanoTime());
        RemoteDatastore.get().IsUpdateAction(null, modified);

        HomeActionAddActivity screen = Robolectric.buildActivity(HomeActionAddActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActionAddActivity.class).putExtra("ACTION_ID", 9)).setup().get();
        screen.onDone(null);
        String sent = "";
        for (int i = 0; i < 100 && !sent.contains("<triggerevent>"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            sent = gateway.requests.get(gateway.requests.size() - 1);
        }
        return sent.substring(sent.indexOf("<triggerevent>") + 14, sent.indexOf("</triggerevent>"));
    }

    @Test
    public void rangesSurviveTheEditScreen() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Taipei"));
        try {
            // Monday and Wednesday, 22:00 to 02:00 local at +8: each day's range is 14:00 to 18:00 GMT
            String days = "(0,1)(66,2,14,0,2,18,0)(66,4,14,0,4,18,0)";
            assertEquals(days, resave(days));
            // every day, 02:00 to 10:00 local: the start is 18:00 GMT (2 - 8 rolls over)
            assertEquals("(0,1)(66,0,18,0,0,2,0)", resave("(0,1)(66,0,18,0,0,2,0)"));
            // no range stays no range
            assertEquals("(0,1)", resave("(0,1)"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void rangesAcrossSaturdayNightOrGmtMidnightKeepTheirDays() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        try {
            // Saturday 22:00 to 02:00 in GMT: the end falls on Sunday (1), not on day 8
            TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
            assertEquals("(0,1)(66,7,22,0,1,2,0)", resave("(0,1)(66,7,22,0,1,2,0)"));
            // Sunday 16:00 to 20:00 at -8 starts at Monday 00:00 GMT, not at hour 24 of Sunday
            TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+8"));
            assertEquals("(0,1)(66,2,0,0,2,4,0)", resave("(0,1)(66,2,0,0,2,4,0)"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
