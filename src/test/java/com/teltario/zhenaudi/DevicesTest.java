/*
 * Exercises device control through the app's screens under Robolectric. Each test opens the home
 * grid or a device's detail screen, taps or types as a user would, and then checks both the
 * attributes and requests recorded by the gateway server and the device model in RemoteDatastore.
 * The private helpers find a device's id by name in the gateway's device map, find its position
 * and switch in the home grid, open its detail screen, click detail rows by item id and answer the
 * latest dialog. The app reaches the gateway asynchronously, so results of an action are awaited
 * with app.waitFor, which waits until a described condition holds, before plain assertions read
 * them. One test instead gives an XML string straight to the TaiSEIA config parser.
 */
package com.teltario.zhenaudi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;

import java.io.ByteArrayInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.teltario.taiseia.TaiSEIAConfigFileParser;
import com.teltario.taiseia.TaiSEIA_Defs;
import com.teltario.zhenaudi.component.ImageButtonEx;
import com.teltario.zhenaudi.component.ImageSwitch;
import com.teltario.zhenaudi.component.JsSwitch;
import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.datastore.SmartHomeDevice;
import com.teltario.zhenaudi.datastore.device.VirtualHue;

import standin.GatewayServer;

/** Control devices from the list and the detail screen, add one by permit-join, rename, move, remove. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

    /**
     * JUnit makes a new test instance, and so a new AppRun, for each test; its hosts.gateway holds
     * the devices that tests add, read and change, and home() opens the main screen.
     */
    @Rule
    public AppRun app = new AppRun();

    /**
     * Returns the id from the device's "deviceid" info entry rather than the map key; the first
     * device with this name wins.
     */
    private int id(String name) {
        for (GatewayServer.Device d : app.hosts.gateway.devices.values())
            if (d.info.get("devicename").equals(name))
                return Integer.parseInt(d.info.get("deviceid"));
        // No device of that name: the error carries the name so the failing lookup is plain.
        throw new AssertionError(name);
    }

    /** The position of the device in the home screen's grid, -1 when it is not listed. */
    private static int row(MainActivity main, int deviceId) {
        GridView grid = (GridView) main.findViewById(R.id.device_gridview);
        // Walks the adapter's whole count, so off-screen devices are found too, matching on
        // SmartHomeDevice.getId.
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (((SmartHomeDevice) grid.getItemAtPosition(i)).getId() == deviceId)
                return i;
        return -1;
    }

    /** The switch of the device's row, as the grid shows it now. */
    private static ImageSwitch deviceSwitch(MainActivity main, int deviceId) {
        GridView grid = (GridView) main.findViewById(R.id.device_gridview);
        // The grid holds child views only for visible rows, so the adapter position minus the
        // first visible position gives the child index; the switch inside the row uses the device
        // id as its view id, so the device must be listed and on screen.
        return (ImageSwitch) grid.getChildAt(row(main, deviceId) - grid.getFirstVisiblePosition()).findViewById(deviceId);
    }

    /** Opens the device's detail screen by clicking its row, as the user does. */
    private MyDeviceDetailActivity detail(MainActivity main, int deviceId) {
        GridView grid = (GridView) main.findViewById(R.id.device_gridview);
        int i = row(main, deviceId);
        // Passes the row's child view with position as both position and id; app.started then
        // returns the detail activity that main launched.
        grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, i);
        return app.started(main, MyDeviceDetailActivity.class);
    }

    /** Clicks the detail list's row of this id (1000 place, 1001 name, 1100-1102 window covering). */
    private static void clickRow(MyDeviceDetailActivity detail, int rowId) {
        ListView list = (ListView) detail.findViewById(R.id.lv_information);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItemId(i) == rowId) {
                // Rows are matched by adapter item id, not position, so the test does not depend
                // on row order; no view is passed.
                list.performItemClick(null, i, rowId);
                return;
            }
        // The message lists the rows as shown, to tell which screen or device lacked the row.
        throw new AssertionError("no row " + rowId + " in " + AppRun.shown(list));
    }

    /** Types the text (if any) into the dialog shown last and presses its OK button. */
    private void answerDialog(String text) {
        // The dialog may be opened after some asynchronous work, so the helper first waits until a
        // latest dialog exists and is showing.
        app.waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A null text is for confirm-only dialogs, such as the removal check in the last test,
        // which have no edit field.
        if (text != null)
            ((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText(text);
        dialog.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void switchesAPlugFromTheListAndABlindFromItsDetail() {
        final GatewayServer gateway = app.hosts.gateway;
        // The blind is added before home() so it is already among the devices the home grid lists;
        // its single attribute sits on cluster 258, index 0.
        final int blind = gateway.addDevice("Blind", 514, 0, 0, 0, new int[] { 258, 0, 0x30 });
        final MainActivity main = app.home();
        final int plug = id("Plug");
        // The plug starts off.
        assertFalse(deviceSwitch(main, plug).isChecked());

        deviceSwitch(main, plug).performClick();
        // The gateway side is checked first, then the app's model and the switch, which follow
        // only once the gateway's reply reaches the app.
        app.waitFor("the plug on at the gateway", () -> "1".equals(gateway.attribute(plug, 6, 0)));
        app.waitFor("the plug on in the app", () -> RemoteDatastore.get().getDeviceById(plug).getValue() == 1 && deviceSwitch(main, plug).isChecked());

        MyDeviceDetailActivity detail = detail(main, blind);
        app.waitFor("the blind's rows", () -> ((ListView) detail.findViewById(R.id.lv_information)).getAdapter().getCount() > 0);
        // Row 1101 is one of the window covering rows; the gateway should store "1" in attribute
        // 258/0 and the request should name cluster 258.
        clickRow(detail, 1101);
        app.waitFor("the blind closed at the gateway", () -> "1".equals(gateway.attribute(blind, 258, 0)));
        assertTrue(gateway.lastRequest("devicecontrol"), gateway.lastRequest("devicecontrol").contains("<clusterid>258</clusterid>"));
        app.waitFor("the blind closed in the app", () -> RemoteDatastore.get().getDeviceById(blind).getValueFromAttr() == 1);
    }

    private static JsSwitch swing(ListView rows) {
        // Only drawn children are searched, not the adapter, so the swing row must be on screen;
        // the row is matched by text starting with "Swing".
        for (int i = 0; i < rows.getChildCount(); i++)
            if (AppRun.texts(rows.getChildAt(i)).startsWith("Swing"))
                return (JsSwitch) rows.getChildAt(i).findViewById(R.id.row_general_switchcb);
        throw new AssertionError("no swing row in " + AppRun.shown(rows));
    }

    /** The swing row of a fan's detail: drawing it sends nothing, each tap sends one command. */
    @Test
    public void switchRowSendsOneCommandATap() {
        final GatewayServer gateway = app.hosts.gateway;
        // A fan with three attributes on cluster 65450 at indices 0, 2 and 3.
        final int fan = gateway.addDevice("Fan", 59907, 0, 0, 0, new int[] { 65450, 0, 0x42 }, new int[] { 65450, 2, 0x42 }, new int[] { 65450, 3, 0x42 });
        gateway.setAttribute(fan, 65450, 2, GatewayServer.taiseia(15, "TELTARIO", "FAN01", 0, 0, 1, 5, 0, 1));
        // Only the last six characters of this value change in the test: the waits below expect
        // them to read "050001" after one tap and "050000" after the next.
        gateway.setAttribute(fan, 65450, 3, "07" + "000001" + "050000");
        final ListView rows = (ListView) detail(app.home(), fan).findViewById(R.id.lv_information);
        app.waitFor("the swing row", () -> AppRun.shown(rows).contains("Swing"));
        swing(rows).performClick();
        app.waitFor("swing on at the gateway and in the row", () -> gateway.attribute(fan, 65450, 3).endsWith("050001") && swing(rows).isChecked());
        swing(rows).performClick();
        app.waitFor("swing off at the gateway and in the row", () -> gateway.attribute(fan, 65450, 3).endsWith("050000") && !swing(rows).isChecked());
        // Counts devicerwattr requests carrying param 133 over an array copy of the request log,
        // each entry being a request name and its body.
        int sent = 0;
        for (String[] request : gateway.requests.toArray(new String[0][]))
            sent += request[0].equals("devicerwattr") && request[1].contains("<param>133</param>") ? 1 : 0;
        // Exactly two means one per tap: drawing the row, and redrawing it after each reply, sent
        // none.
        assertEquals(2, sent);
    }

    @Test
    public void setsTheAirConditionersTemperatureFromItsDetail() {
        final GatewayServer gateway = app.hosts.gateway;
        final MainActivity main = app.home();
        final int ac = id("Air conditioner");
        final MyDeviceDetailActivity detail = detail(main, ac);
        final ListView rows = (ListView) detail.findViewById(R.id.lv_information);
        // 26°C is the set temperature before the change.
        app.waitFor("the set temperature shown", () -> AppRun.shown(rows).contains("26\u00b0C"));
        // getView renders each row afresh, so the temperature row is found even when it is not on
        // screen; every row whose text starts with "Temperature " is clicked.
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            if (AppRun.texts(rows.getAdapter().getView(i, null, rows)).startsWith("Temperature "))
                rows.performItemClick(null, i, rows.getAdapter().getItemId(i));
        app.waitFor("the temperatures offered", () -> AppRun.dialogText().contains("24\u00b0C"));
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.select_dialog_listview);
        // The test expects choice position 8 to be 24°C, checked both on screen and in the request
        // below.
        choices.performItemClick(null, 8, 8);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        app.waitFor("the new temperature shown", () -> AppRun.shown(rows).contains("24\u00b0C"));
        // The write is expected as params 131, 0 and 24, one per line.
        assertTrue(gateway.lastRequest("devicerwattr"), gateway.lastRequest("devicerwattr").contains("<param>131</param>\n<param>0</param>\n<param>24</param>"));
    }

    /** Profile payloads written as child elements: an empty child keeps its place, and a payload with no value attribute is read from its children too. */
    @Test
    public void profilePayloadsAreReadFromTheirChildElements() {
        // The ON payload has an empty value attribute and three children, one of them empty; the
        // OFF payload has no value attribute.
        String xml = "<config><device_info brand=\"b\" type=\"t\" description=\"d\"/>"
                + "<profile description=\"ON\"><controlParams cluster=\"6\" command=\"1\"><payload value=\"\"><a>1</a><b></b><c>3</c></payload></controlParams></profile>"
                + "<profile description=\"OFF\"><controlParams cluster=\"6\" command=\"0\"><payload><a>0</a></payload></controlParams></profile></config>";
        TaiSEIA_Defs.TaiSEIAConfigFile config = new TaiSEIAConfigFileParser(null).readConfigFile(new ByteArrayInputStream(xml.getBytes()));
        // The payload is the children's markup as written, with the empty b element kept in place.
        assertEquals("<a>1</a><b></b><c>3</c>", config.getControlparametersBydes("ON").getPayload());
        assertEquals("<a>0</a>", config.getControlparametersBydes("OFF").getPayload());
    }

    @Test
    public void dimsAHueLightFromItsDetail() {
        final GatewayServer gateway = app.hosts.gateway;
        final MainActivity main = app.home();
        final int hue = id("Hue light");
        final ListView rows = (ListView) detail(main, hue).findViewById(R.id.lv_information);
        // Six drawn rows means the brightness bar has appeared; item id 1009 at position 5 is that
        // bar.
        app.waitFor("the brightness bar shown", () -> rows.getChildCount() == 6);
        assertEquals(1009, rows.getItemIdAtPosition(5));
        SeekBar brightness = (SeekBar) rows.getChildAt(5).findViewById(R.id.row_general_seekbar);
        brightness.setProgress(200);
        // setProgress alone does not end a drag, so the listener's onStopTrackingTouch is called
        // directly, as when a user lets go of the bar.
        shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
        // Brightness lands in attribute 8/0; the request goes to cluster 770, and attribute 768/0
        // must stay "0".
        app.waitFor("the brightness at the gateway", () -> "200".equals(gateway.attribute(hue, 8, 0)));
        assertTrue(gateway.lastRequest("devicecontrol"), gateway.lastRequest("devicecontrol").contains("<clusterid>770</clusterid>"));
        assertEquals("0", gateway.attribute(hue, 768, 0));
        app.waitFor("the brightness in the app", () -> ((VirtualHue) RemoteDatastore.get().getDeviceById(hue)).getValueFromBrightness() == 200);
    }

    @Test
    public void signsTheAiCameraInFromItsDetail() {
        final GatewayServer gateway = app.hosts.gateway;
        final MainActivity main = app.home();
        final int camera = id("AI camera");
        final MyDeviceDetailActivity detail = detail(main, camera);
        final ListView rows = (ListView) detail.findViewById(R.id.lv_information);
        // Before sign-in the camera shows the not-certified status.
        app.waitFor("the camera not certified", () -> AppRun.shown(rows).contains(detail.getString(R.string.aicam_status_no_certified)));
        // Row 1004 opens the sign-in dialog, recognised by its account field.
        clickRow(detail, 1004);
        app.waitFor("the sign-in dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.account) != null);
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.account)).setText("admin");
        ((EditText) login.findViewById(R.id.password)).setText(gateway.devices.get(camera).info.get("_password"));
        login.findViewById(R.id.btn_ok).performClick();
        app.waitFor("the camera signed in", () -> AppRun.dialogText().contains(detail.getString(R.string.aicam_login)));
        // A successful sign-in sets attribute 65536/1 to "1" at the gateway.
        assertEquals("1", gateway.attribute(camera, 65536, 1));
        app.waitFor("the camera certified", () -> AppRun.shown(rows).contains(detail.getString(R.string.aicam_status_certified)));
    }

    @Test
    public void refusedSwitchShowsTheDeviceOfflineAndKeepsItsState() {
        final GatewayServer gateway = app.hosts.gateway;
        final MainActivity main = app.home();
        final int plug = id("Plug");
        // With the plug offline the gateway refuses the switch request.
        gateway.setOnline(plug, false);
        deviceSwitch(main, plug).performClick();
        // The request must have been sent before the offline display is checked, so the check is
        // for the refusal and not for a request never made.
        app.waitFor("the switch sent", () -> gateway.lastRequest("devicecontrol") != null);
        final String offline = main.getString(R.string.Off_line);
        // The refused switch shows the offline text and is disabled, while both the gateway and
        // the model keep the plug off.
        app.waitFor("the plug shown offline", () -> offline.equals(deviceSwitch(main, plug).getTextOn()) && !deviceSwitch(main, plug).isEnabled());
        assertTrue(gateway.lastRequest("devicecontrol").contains("<deviceid>" + plug + "</deviceid>"));
        assertEquals("0", gateway.attribute(plug, 6, 0));
        assertEquals(0, RemoteDatastore.get().getDeviceById(plug).getValue());
    }

    @Test
    public void addsANewDeviceByPermitJoinAndNamesIt() {
        final GatewayServer gateway = app.hosts.gateway;
        final MainActivity main = app.home();
        AppRun.click(main, R.id.btn_add);
        final AddDeviceActivity add = app.started(main, AddDeviceActivity.class);
        final ImageButtonEx start = (ImageButtonEx) add.findViewById(R.id.button1);
        // The start button is pressed only once it shows the add-device title.
        app.waitFor("the start caption", () -> start.getText().toString().equals(add.getString(R.string.add_device_title)));
        start.performClick();
        app.waitFor("permit-join open", gateway::isPermitJoinOpen);
        // A device joined at the gateway while permit-join is open should appear in the add
        // screen's list.
        gateway.addDevice("Plug", 81, 0, 0, 0, new int[] { 6, 0, 0x10 });
        final ListView joined = (ListView) add.findViewById(R.id.lstDevices);
        app.waitFor("the joined device listed", () -> joined.getAdapter().getCount() == 1);
        joined.performItemClick(null, 0, 0);
        // Clicking the joined row opens the naming dialog; the new name must reach the gateway's
        // device info.
        answerDialog("Hall lamp");
        app.waitFor("the new name listed", () -> AppRun.shown(joined).contains("Hall lamp"));
        assertTrue(gateway.devices.containsKey(id("Hall lamp")));
        // Leaving the add screen closes permit-join at the gateway.
        add.onBackPressed();
        app.finished(add, main);
        assertFalse(gateway.isPermitJoinOpen());
        app.waitFor("the new device on the home screen", () -> AppRun.shown((AdapterView<?>) main.findViewById(R.id.device_gridview)).contains("Hall lamp"));
    }

    @Test
    public void renamesMovesAndRemovesADeviceFromItsDetail() {
        final GatewayServer gateway = app.hosts.gateway;
        final MainActivity main = app.home();
        final int plug = id("Plug");
        MyDeviceDetailActivity detail = detail(main, plug);
        final ListView rows = (ListView) detail.findViewById(R.id.lv_information);
        app.waitFor("the plug's rows", () -> rows.getAdapter().getCount() > 0);

        // Row 1001 renames the device through a text dialog, row 1000 moves it through a list of
        // places.
        clickRow(detail, 1001);
        answerDialog("Desk lamp");
        app.waitFor("the new name shown", () -> AppRun.shown(rows).contains("Desk lamp"));
        assertEquals("Desk lamp", gateway.devices.get(plug).info.get("devicename"));

        clickRow(detail, 1000);
        app.waitFor("the places offered", () -> AppRun.dialogText().contains("Bedroom"));
        ListView places = ShadowDialog.getLatestDialog().findViewById(R.id.select_dialog_listview);
        // Picks the place whose label contains "Bedroom", then confirms with OK.
        for (int i = 0; i < places.getAdapter().getCount(); i++)
            if (places.getAdapter().getItem(i).toString().contains("Bedroom"))
                places.performItemClick(null, i, i);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        app.waitFor("the new place shown", () -> AppRun.shown(rows).contains("Bedroom"));
        // The gateway stores the plug's place as a placeid, which is looked up in its places map.
        assertEquals("Bedroom", gateway.places.get(Integer.valueOf(gateway.devices.get(plug).info.get("placeid"))).get("placename"));
        // The home grid is checked only after the detail screen has finished, when it shows the
        // new name and place together.
        detail.finish();
        app.finished(detail, main);
        app.waitFor("the list showing both", () -> AppRun.shown((AdapterView<?>) main.findViewById(R.id.device_gridview)).contains("Desk lamp Bedroom"));

        final MyDeviceDetailActivity again = detail(main, plug);
        AppRun.click(again, R.id.btn_remove);
        // Removal asks for confirmation only, so no text is typed.
        answerDialog(null);
        app.waitFor("the detail closed", again::isFinishing);
        assertFalse(gateway.devices.containsKey(plug));
        // Once the gateway has dropped the plug, the home grid should no longer list it, so row
        // returns -1.
        app.waitFor("the plug gone from the list", () -> row(main, plug) < 0);
    }
}
