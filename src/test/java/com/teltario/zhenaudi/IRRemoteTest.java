/*
 * Runs the IR remote screens against GatewayServer. It opens remotes from the home grid, sends
 * keys, learns and edits custom keys, adds remotes from the IR hub's detail through the smart
 * picker or learning mode, and sets the hub's signal mode. Each step is checked directly against
 * the gateway's state: its remotes and their keys, irSent, commands() and device attributes.
 * Replies arrive asynchronously, so each step waits through app.waitFor until a condition holds: a
 * progress dialog has closed, a button is enabled, or a text appears in a list.
 */
package com.teltario.zhenaudi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import com.teltario.zhenaudi.datastore.SmartHomeDevice;
import com.teltario.zhenaudi.zi.CreatControllerActivity;
import com.teltario.zhenaudi.zi.EditKeyActivity;
import com.teltario.zhenaudi.zi.IRRemoteControlActivity_AC;
import com.teltario.zhenaudi.zi.IRRemoteControlActivity_Others;
import com.teltario.zhenaudi.zi.IRRemoteControlActivity_TV;
import com.teltario.zhenaudi.zi.LearningModeActivity;
import com.teltario.zhenaudi.zi.SmartPickerActivity;

import standin.GatewayServer;

/** IR remotes from the home screen, and new remotes from the IR hub's detail, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class IRRemoteTest {

    /**
     * The TV remote is device 606 on hub 604, with controller id 1, as the intent extras checked
     * in tvRemoteSendsKeyAndIsDeleted show.
     */
    private static final int HUB = 604, TV = 606;

    @Rule
    public AppRun app = new AppRun();
    /**
     * Taken from each test's AppRun, so every test works on a gateway of its own.
     */
    private GatewayServer gw;
    private MainActivity main;

    @Before
    public void setUp() {
        gw = app.hosts.gateway;
        gw.irWaitMillis = 300;
    }

    /** Clicks the device's item in the home screen's grid. */
    private void openDevice(int deviceId) {
        // Matches on the SmartHomeDevice id, not the position, and fails the test if no item has
        // that id.
        AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.device_gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (((SmartHomeDevice) grid.getItemAtPosition(i)).getId() == deviceId) {
                shadowOf(grid).performItemClick(i);
                return;
            }
        throw new AssertionError("device " + deviceId + " not listed");
    }

    private void waitFor(String what, Callable<Boolean> condition) {
        app.waitFor(what, condition);
    }

    /** Waits until the app has handled the reply to what it asked while its progress dialog showed. */
    private void replied() {
        // Captured at call time, so replied() must run right after the action that showed the
        // progress dialog. If it ran later, it would watch an older dialog that may already be
        // closed.
        final Dialog progress = ShadowDialog.getLatestDialog();
        waitFor("the reply handled", new Callable<Boolean>() {
            public Boolean call() {
                return !progress.isShowing();
            }
        });
    }

    private void waitEnabled(final Activity activity, final int id) {
        waitFor("button enabled", new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(id).isEnabled();
            }
        });
    }

    private void waitListed(final AdapterView<?> list, final String text) {
        waitFor(text + " listed", new Callable<Boolean>() {
            public Boolean call() {
                return AppRun.shown(list).contains(text);
            }
        });
    }

    private String[] lastSent() {
        // The latest IR send. The tests read index 2 as the key name and index 3 as the code, and
        // the assertion in tvRemoteSendsKeyAndIsDeleted lists hub, controller, key and code in
        // that order.
        return gw.irSent.get(gw.irSent.size() - 1);
    }

    private IRRemoteControlActivity_TV tvRemote() {
        // Also sets the main field, which openDevice and app.finished rely on later.
        main = app.home();
        openDevice(TV);
        IRRemoteControlActivity_TV tv = app.started(main, IRRemoteControlActivity_TV.class);
        // Tests click keys only after the power button has become enabled.
        waitEnabled(tv, R.id.ir_tv_btn_power);
        return tv;
    }

    @Test
    public void tvRemoteSendsKeyAndIsDeleted() {
        IRRemoteControlActivity_TV tv = tvRemote();
        assertEquals("1", tv.getIntent().getStringExtra("CTRLER_ID"));
        assertEquals(String.valueOf(HUB), tv.getIntent().getStringExtra("DEVICE_ID"));
        AppRun.click(tv, R.id.ir_tv_btn_power);
        final String success = tv.getString(R.string.ir_send_key_success);
        waitFor("the success toast", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(success);
            }
        });
        // irCode gives the code the gateway holds for model TV101's power key, so the code sent
        // must be exactly that one.
        assertArrayEquals(new String[] { "604", "1", "IR_KEY_POWER_TOGGLE", GatewayServer.irCode("TV101", "IR_KEY_POWER_TOGGLE") }, lastSent());

        AppRun.click(tv, R.id.btn_menu);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's item listener is called directly with the Delete item.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.Delete_Remote_Control));
        assertTrue(AppRun.dialogText(), AppRun.dialogText().contains(tv.getString(R.string.ir_delete_controller_content)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // After OK the remote screen must finish back to main, and the gateway must have lost both
        // remote 1 and device 606.
        app.finished(tv, main);
        assertTrue(gw.remotes.isEmpty());
        assertFalse(gw.devices.containsKey(TV));
    }

    /** A remote deleted on the gateway (from another phone) that this one still lists: its keys are asked for four times, then no more. */
    @Test
    public void keysOfARemoteTheGatewayNoLongerHasAreAskedForAFewTimesOnly() {
        main = app.home();
        // Remote 1 is removed only on the gateway, so the app still lists the TV and asks for keys
        // that are no longer there.
        gw.remotes.remove(1);
        openDevice(TV);
        app.started(main, IRRemoteControlActivity_TV.class);
        waitFor("the queries given up", new Callable<Boolean>() {
            // The poll stops at once if more than 4 queries were sent. Otherwise it stops after 50
            // unchanged polls, once at least one query has been seen. For example, counts 1, 2, 3,
            // 4 followed by 50 polls at 4 end the wait, and the assertion sees 4.
            int asked, quiet;
            public Boolean call() {
                int now = Collections.frequency(gw.commands(), "irserviceremotectrlquerykeys");
                quiet = now == asked ? quiet + 1 : 0;
                asked = now;
                return asked > 4 || asked > 0 && quiet >= 50;
            }
        });
        assertEquals(4, Collections.frequency(gw.commands(), "irserviceremotectrlquerykeys"));
    }

    @Test
    public void refusedKeySendShowsNoSuccess() {
        IRRemoteControlActivity_TV tv = tvRemote();
        // Baseline for irSent, taken before the muting key is removed so that the send of
        // IR_KEY_MUTING is refused.
        int sent = gw.irSent.size();
        gw.remotes.get(1).keys.remove("IR_KEY_MUTING");
        AppRun.click(tv, R.id.ir_tv_btn_mute);
        replied();
        // The request must still reach the gateway, while irSent must not grow and no success
        // toast must show.
        assertTrue(gw.lastRequest("irserviceremotectrlsendkey").contains("IR_KEY_MUTING"));
        assertFalse(ShadowToast.showedToast(tv.getString(R.string.ir_send_key_success)));
        assertEquals(sent, gw.irSent.size());
    }

    @Test
    public void customKeyIsLearnedRenamedAndDeleted() {
        // addRemote returns the new controller id, and the remote's device in the home grid is
        // read back from gw.remotes.
        final int ctrl = gw.addRemote(HUB, "0", "0", "cc");
        main = app.home();
        openDevice(gw.remotes.get(ctrl).device);
        IRRemoteControlActivity_Others remote = app.started(main, IRRemoteControlActivity_Others.class);
        // The signal is given to the hub before the add click. The click must then store it as a
        // key named default with the code 1234ABCD.
        gw.receiveIR(HUB, "1234ABCD");
        AppRun.click(remote, R.id.ir_bar_btn_add_custom);
        AdapterView<?> keys = (AdapterView<?>) remote.findViewById(R.id.custom_list);
        waitListed(keys, "default");
        // The generated key id is unknown, so the only entry is taken. Index 0 of its value is the
        // name and index 1 the code, as the rename wait below reads them.
        String key = gw.remotes.get(ctrl).keys.keySet().iterator().next();
        assertEquals("1234ABCD", gw.remotes.get(ctrl).keys.get(key)[1]);

        // A long click on row 0 opens EditKeyActivity. The listener is called directly, with a
        // null view.
        keys.getOnItemLongClickListener().onItemLongClick(keys, null, 0, 0);
        EditKeyActivity edit = app.started(remote, EditKeyActivity.class);
        // Waits for the editor's request to be answered before the name is typed.
        replied();
        AppRun.type(edit, R.id.edit_kbk_name, "Lamp");
        AppRun.click(edit, R.id.btn_end_kbk);
        waitFor("the key renamed", new Callable<Boolean>() {
            public Boolean call() {
                return gw.remotes.get(ctrl).keys.values().iterator().next()[0].equals("Lamp");
            }
        });
        app.finished(edit, remote);

        keys.getOnItemLongClickListener().onItemLongClick(keys, null, 0, 0);
        edit = app.started(remote, EditKeyActivity.class);
        AppRun.click(edit, R.id.btn_remove);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        app.finished(edit, remote);
        assertTrue(gw.remotes.get(ctrl).keys.isEmpty());
    }

    @Test
    public void tvRemoteAddsCustomKeyAfterTheKeyEditor() {
        IRRemoteControlActivity_TV tv = tvRemote();
        AppRun.click(tv, R.id.ir_btn_custom);
        final AdapterView<?> keys = (AdapterView<?>) tv.findViewById(R.id.custom_list);
        gw.receiveIR(HUB, "1234ABCD");
        AppRun.click(tv, R.id.ir_bar_btn_add_custom);
        waitListed(keys, "default");
        // Each add click first waits for the add button to be enabled again.
        waitEnabled(tv, R.id.ir_bar_btn_add_custom);
        keys.getOnItemLongClickListener().onItemLongClick(keys, null, 0, 0);
        EditKeyActivity edit = app.started(tv, EditKeyActivity.class);
        replied();
        // Leaving the editor with back must return to the TV remote, and a second key must still
        // be addable there.
        edit.onBackPressed();
        app.finished(edit, tv);

        waitEnabled(tv, R.id.ir_bar_btn_add_custom);
        gw.receiveIR(HUB, "5678CDEF");
        AppRun.click(tv, R.id.ir_bar_btn_add_custom);
        waitFor("the second key listed", new Callable<Boolean>() {
            public Boolean call() {
                return keys.getAdapter().getCount() == 2;
            }
        });
        waitEnabled(tv, R.id.ir_bar_btn_add_custom);
        // A click on row 1 sends the second key, so the code sent must be the one learned second.
        keys.performItemClick(null, 1, 0);
        replied();
        assertEquals("5678CDEF", lastSent()[3]);
    }

    /** The IR hub's detail, and its button that adds a remote. */
    private MyDeviceDetailActivity hubDetail() {
        main = app.home();
        openDevice(HUB);
        return app.started(main, MyDeviceDetailActivity.class);
    }

    private CreatControllerActivity createController(MyDeviceDetailActivity detail) {
        AppRun.click(detail, R.id.ir_add_ctrl_layout);
        return app.started(detail, CreatControllerActivity.class);
    }

    @Test
    public void smartPickerAddsTheMatchedRemote() {
        CreatControllerActivity create = createController(hubDetail());
        // Row 1 of the type list is AC, while learningModeListsTheModelHeard uses row 0 for TV.
        shadowOf((ListView) create.findViewById(R.id.type_list)).performItemClick(1); // AC
        SmartPickerActivity picker = app.started(create, SmartPickerActivity.class);
        ListView brands = (ListView) picker.findViewById(R.id.smartpicker_brand_listview);
        waitListed(brands, "Teltario");
        shadowOf(brands).performItemClick(0);
        replied();
        // Three rounds, each sending a trial key, checking that its code is model AC101's code for
        // that key, and answering yes. After them, the model list must offer AC101.
        for (int i = 0; i < 3; i++) {
            AppRun.click(picker, R.id.btn_sendkey);
            replied();
            assertEquals(GatewayServer.irCode("AC101", lastSent()[2]), lastSent()[3]);
            AppRun.click(picker, R.id.yes_btn);
            replied();
        }
        ListView models = (ListView) picker.findViewById(R.id.smartpicker_ctrl_listview);
        waitListed(models, "AC101");
        shadowOf(models).performItemClick(0);
        IRRemoteControlActivity_AC ac = app.started(picker, IRRemoteControlActivity_AC.class);
        waitEnabled(ac, R.id.ir_ac_btn_power);
        // The new remote takes controller id 2, after the TV's 1, and belongs to the hub it was
        // added from.
        GatewayServer.Remote added = gw.remotes.get(2);
        assertEquals("AC101", added.model);
        assertEquals(HUB, added.hub);
    }

    @Test
    public void learningModeListsTheModelHeard() {
        CreatControllerActivity create = createController(hubDetail());
        shadowOf((ListView) create.findViewById(R.id.type_list)).performItemClick(0); // TV
        LearningModeActivity learning = app.started(create, LearningModeActivity.class);
        ListView brands = (ListView) learning.findViewById(R.id.learningmode_brand_listview);
        waitListed(brands, "Teltario");
        shadowOf(brands).performItemClick(0);
        waitEnabled(learning, R.id.btn_learning_mode);
        // A code of model TV102 is given to the hub before learning starts, so the app must list
        // TV102 as the model it heard.
        gw.receiveIR(HUB, GatewayServer.irCode("TV102", "IR_KEY_POWER_TOGGLE"));
        AppRun.click(learning, R.id.btn_learning_mode);
        waitListed((ListView) learning.findViewById(R.id.learningmode_listview_ctrlers), "TV102");
    }

    @Test
    public void signalModeIsSetOnTheHub() {
        MyDeviceDetailActivity detail = hubDetail();
        final ListView items = (ListView) detail.findViewById(R.id.lv_information);
        final int[] row = { -1 };
        waitFor("the signal mode row", new Callable<Boolean>() {
            public Boolean call() {
                // Searches by item id rather than position, and keeps the last row that matches.
                // The wait ends once any row matches.
                for (int i = 0; i < items.getAdapter().getCount(); i++)
                    if (items.getAdapter().getItemId(i) == SmartHomeDevice.IR_Signal_Mode_Item_Id)
                        row[0] = i;
                return row[0] >= 0;
            }
        });
        shadowOf(items).performItemClick(row[0]);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 must be checked at first. Picking 0 and pressing OK must then write "0" to
        // attribute 65451/2 of the hub.
        assertEquals(1, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog.getListView()).performItemClick(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the signal mode set", new Callable<Boolean>() {
            public Boolean call() {
                return "0".equals(gw.attribute(HUB, 65451, 2));
            }
        });
    }
}
