/*
 * Runs the app against the GatewayServer in app.hosts.gateway to check home-action rules, account
 * members and the account photo from end to end. Tests reach the rule editor through newRule,
 * which opens drawer item 1 and its Add button, and answer each choice dialog with choose, which
 * clicks a list item by its label and presses OK. Results are read back from the gateway's
 * actions, users and photos maps and from the text that AppRun.shown renders for lists, with
 * waitFor polling wherever the app answers asynchronously. The photo test plays gallery and crop
 * results through the shadow activity and clears PhotoUtils' static mPhotoOutputUri by reflection.
 */
package com.teltario.zhenaudi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import com.teltario.zhenaudi.common.PhotoUtils;
import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.datastore.SmartHomeMember;
import com.teltario.zhenaudi.dialog.JsCustomDialog;

import standin.GatewayServer;

/** Home actions and members and photo, from the app's start against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RulesAndMembersTest {

    @Rule
    public AppRun app = new AppRun();

    /** A rule made on the editor is listed, fires on the gateway, shows on the device, is switched off, edited and removed. */
    @Test
    public void ruleLifeCycle() {
        final GatewayServer gateway = app.hosts.gateway;
        final int plug = id("Plug");
        // Lamp gets the Plug's placeid, so both sides of the listed rule show the same place name.
        final int lamp = gateway.addDevice("Lamp", 81, 0, Integer.parseInt(gateway.devices.get(plug).info.get("placeid")), 0, new int[] { 6, 0, 0x10 });
        final MainActivity main = app.home();
        HomeActionAddActivity add = newRule(main);
        choose("Device");
        choose("Plug");
        // edit1 opens the source's state choice; ON there is stored as triggerevent (0,1), as
        // asserted below.
        add.m_source.edit1.performClick();
        choose("ON");
        // The target image opens the dialog for the target type.
        add.m_target.image.performClick();
        choose("Device");
        choose("Lamp");
        add.m_target.edit1.performClick();
        choose("ON");
        // Done sends the rule, and finished waits until the editor has closed back to main.
        AppRun.click(add, R.id.btn_done);
        app.finished(add, main);
        assertEquals(1, gateway.actions.size());
        // rule is the gateway's own map for the action, and later checks read it again for status
        // and targetcommandid.
        final Map<String, String> rule = gateway.actions.values().iterator().next();
        assertEquals("" + plug, rule.get("sourcedeviceid"));
        assertEquals("(0,1)", rule.get("triggerevent"));
        assertEquals("" + lamp, rule.get("targetdeviceid"));
        final ListView rules = (ListView) main.findViewById(R.id.lst_home_action);
        app.waitFor("the rule listed", new Callable<Boolean>() {
            public Boolean call() {
                // AppRun.shown renders the list as text; exact equality checks the single row,
                // with Living room coming from the place both devices share.
                return AppRun.shown(rules).trim().equals("Plug Living room ON Lamp Living room ON");
            }
        });

        // the plug turns on: the gateway turns the lamp on
        gateway.setAttribute(plug, 6, 0, "1");
        // setAttribute alone runs no rules; fireActions evaluates the actions for the plug's (6,
        // 0), and the lamp must come out as 1.
        gateway.fireActions(plug, 6, 0);
        assertEquals("1", gateway.attribute(lamp, 6, 0));

        // switched off in the list, the rule no longer fires
        gateway.setAttribute(lamp, 6, 0, "0");
        // Clicks the switch on a row built fresh for position 0 through the adapter.
        rules.getAdapter().getView(0, null, rules).findViewById(R.id.switch1).performClick();
        app.waitFor("the rule disabled on the gateway", new Callable<Boolean>() {
            public Boolean call() {
                // Since rule is the gateway's map, a status of 0 written by the app shows up here
                // without looking the action up again.
                return "0".equals(rule.get("status"));
            }
        });
        gateway.fireActions(plug, 6, 0);
        assertEquals("0", gateway.attribute(lamp, 6, 0));

        // edited: the lamp turns off
        rules.getAdapter().getView(0, null, rules).findViewById(R.id.img_target).performClick();
        HomeActionAddActivity edit = app.started(main, HomeActionAddActivity.class);
        edit.m_target.edit1.performClick();
        choose("OFF");
        AppRun.click(edit, R.id.btn_done);
        app.finished(edit, main);
        // targetcommandid 0 goes with the OFF chosen for the lamp.
        assertEquals("0", rule.get("targetcommandid"));

        // the plug's detail page lists its rule
        drawer(main, 0);
        final AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.device_gridview);
        app.waitFor("the devices listed", new Callable<Boolean>() {
            public Boolean call() {
                return AppRun.shown(grid).contains("Plug");
            }
        });
        // indexOf turns the Plug's text row into the grid position that is clicked.
        shadowOf(grid).performItemClick(indexOf(AppRun.shown(grid), "Plug"));
        final MyDeviceDetailActivity page = app.started(main, MyDeviceDetailActivity.class);
        // The plug's detail page lists the rules it takes part in; the row now ends in OFF after
        // the edit.
        AppRun.click(page, R.id.btn_home_action);
        app.waitFor("the rule on the plug's page", new Callable<Boolean>() {
            public Boolean call() {
                ListView inDevice = (ListView) page.findViewById(R.id.lst_action_device);
                return inDevice != null && AppRun.shown(inDevice).trim().equals("Plug Living room ON Lamp Living room OFF");
            }
        });

        // finish closes the detail page, and finished waits until main is back before the drawer
        // is used again.
        page.finish();
        app.finished(page, main);

        // removed on the editor
        drawer(main, 1);
        final ListView list = (ListView) main.findViewById(R.id.lst_home_action);
        app.waitFor("the edited rule listed", new Callable<Boolean>() {
            public Boolean call() {
                // The wait ends once the adapter holds exactly one rule, so position 0 below is
                // the edited rule.
                return list.getAdapter().getCount() == 1;
            }
        });
        list.getAdapter().getView(0, null, list).findViewById(R.id.img_source).performClick();
        HomeActionAddActivity remove = app.started(main, HomeActionAddActivity.class);
        // Remove asks for confirmation with this text, and OK on the latest dialog confirms it.
        AppRun.click(remove, R.id.btn_remove);
        assertTrue(AppRun.dialogText(), AppRun.dialogText().contains("Delete this home action?"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        app.finished(remove, main);
        assertTrue(gateway.actions.isEmpty());
        // The gateway's command log must hold homeactionremove, besides the action being gone.
        assertTrue(gateway.commands().contains("homeactionremove"));
    }

    /** A T/H sensor's condition set on a fresh dialog, above 29 \u00b0C, reaches the gateway and opens again with its value. */
    @Test
    public void temperatureCondition() {
        GatewayServer gateway = app.hosts.gateway;
        MainActivity main = app.home();
        HomeActionAddActivity add = newRule(main);
        choose("Device");
        choose("T/H sensor");
        add.m_source.edit1.performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.th_dialog_edit_value)).setText("29");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        add.m_target.image.performClick();
        choose("Device");
        choose("Plug");
        AppRun.click(add, R.id.btn_done);
        app.finished(add, main);
        assertEquals("(4,2900)", gateway.actions.values().iterator().next().get("triggerevent"));

        final ListView rules = (ListView) main.findViewById(R.id.lst_home_action);
        app.waitFor("the rule listed", new Callable<Boolean>() {
            public Boolean call() {
                return rules.getAdapter().getCount() == 1;
            }
        });
        rules.getAdapter().getView(0, null, rules).findViewById(R.id.img_source).performClick();
        app.started(main, HomeActionAddActivity.class).m_source.edit1.performClick();
        // Reopening the rule's value dialog shows 29 again, so the stored 2900 comes back as the
        // typed value.
        assertEquals("29", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.th_dialog_edit_value)).getText().toString());
    }

    /** A timer rule: no Done and nothing sent before a target is chosen, no notification target, then the days and time reach the gateway. */
    @Test
    public void timerRuleNeedsATarget() {
        GatewayServer gateway = app.hosts.gateway;
        MainActivity main = app.home();
        HomeActionAddActivity add = newRule(main);
        choose("Time");
        // Choosing Time opens a TimePickerDialog; updateTime sets 07:30 and the positive button
        // accepts it.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The next dialog holds the day boxes; the final assertion counts six day entries, so this
        // click on chk_sun leaves six of the seven days chosen.
        ShadowDialog.getLatestDialog().findViewById(R.id.chk_sun).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(add.m_source.time.getText() + "", add.m_source.time.getText().toString().contains("07:30"));
        // title_edit_mode stays hidden while the rule has no target, and it shows once one is
        // chosen.
        assertFalse(add.findViewById(R.id.title_edit_mode).isShown());

        add.m_target.image.performClick();
        // The target choices for a timer rule do not list Notification.
        assertFalse(AppRun.dialogText(), AppRun.dialogText().contains("Notification"));
        choose("Device");
        choose("Plug");
        assertTrue(add.findViewById(R.id.title_edit_mode).isShown());
        // Nothing is sent to the gateway before Done, even with a full rule on screen.
        assertFalse(gateway.commands().contains("homeactionadd"));
        AppRun.click(add, R.id.btn_done);
        app.finished(add, main);
        Map<String, String> rule = gateway.actions.values().iterator().next();
        assertEquals("1", rule.get("sourcedeviceid"));
        // The hour sent is 7 minus the zone's raw offset in whole hours, wrapped into 0..23: at
        // UTC+8 this is (7 - 8 + 24) % 24 = 23, and at UTC-5 it is (7 + 5 + 24) % 24 = 12;
        // daylight saving is not counted and part-hour offsets are cut.
        int hour = (7 - TimeZone.getDefault().getRawOffset() / 3600000 + 24) % 24;
        // The trigger must start with (10,30), then minute 30 as (11,30), then the converted hour
        // as (12,h), then the day entries as (13,...).
        assertTrue(rule.get("triggerevent"), rule.get("triggerevent").startsWith("(10,30)(11,30)(12," + hour + ")(13,"));
        // Splitting on "(13," gives one more piece than there are occurrences, hence the minus
        // one; six day entries are expected.
        assertEquals(rule.get("triggerevent"), 6, rule.get("triggerevent").split("\\(13,").length - 1);
    }

    /** After connecting, MainActivity adds every day to a timer rule stored without days. */
    @Test
    public void oldTimerRulePatchedAfterConnect() {
        GatewayServer gateway = app.hosts.gateway;
        // addAction returns the key of the new action, whose trigger has a time but no (13,...)
        // day entries.
        final Map<String, String> rule = gateway.actions.get(gateway.addAction(1, 0, 0, "(10,30)(11,0)(12,8)", id("Plug"), 6, 1, "Old"));
        app.home();
        app.waitFor("the rule patched", new Callable<Boolean>() {
            public Boolean call() {
                // The patched trigger keeps the stored time unchanged and appends (13,1) through
                // (13,7), all seven days.
                return "(10,30)(11,0)(12,8)(13,1)(13,2)(13,3)(13,4)(13,5)(13,6)(13,7)".equals(rule.get("triggerevent"));
            }
        });
    }

    /** The members page lists a second account, the administrator removes it; the drawer photo is set from the gallery and removed. */
    @Test
    public void membersAndPhoto() throws Exception {
        final GatewayServer gateway = app.hosts.gateway;
        final MainActivity main = app.home();
        Map<String, String> ann = new LinkedHashMap<String, String>();
        String[] fields = { "asusaccount", "ann@mail.example", "username", "Ann", "photoid", "0", "timeadded", "1", "photomodifieddate", "0",
                "modifieddate", "" + System.currentTimeMillis() };
        // fields holds key and value pairs in turn, so stepping by two fills ann in that order.
        for (int i = 0; i < fields.length; i += 2)
            ann.put(fields[i], fields[i + 1]);
        // Ann is added only on the gateway, so the members page has to fetch her from there.
        gateway.users.put("ann@mail.example", ann);
        gateway.modified.put(11, System.currentTimeMillis() + 1000);
        drawer(main, 3);
        app.waitFor("both members listed", new Callable<Boolean>() {
            public Boolean call() {
                AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.member_grid_view);
                // Ann's row shows her username followed by her account, and the signed-in account
                // must be listed too.
                return grid != null && AppRun.shown(grid).contains(AppRun.ACCOUNT) && AppRun.shown(grid).contains("Ann ann@mail.example");
            }
        });

        // Settings > Administrator with the root password opens the members the owner may remove
        drawer(main, 4);
        final ListView settings = (ListView) main.findViewById(R.id.lstSetting_Gateway);
        app.waitFor("the settings listed", new Callable<Boolean>() {
            public Boolean call() {
                return AppRun.shown(settings).contains("Administrator");
            }
        });
        shadowOf(settings).performItemClick(indexOf(AppRun.shown(settings), "Administrator"));
        ((EditText) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.custom)).getChildAt(0)).setText("0000");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        RootAccessActivity admin = app.started(main, RootAccessActivity.class);
        final ListView members = (ListView) admin.findViewById(R.id.member_list_view);
        app.waitFor("the members listed", new Callable<Boolean>() {
            public Boolean call() {
                return members.getAdapter().getCount() == 2;
            }
        });
        // Picks Ann's row by the start of her account and confirms the removal on the dialog that
        // follows.
        shadowOf(members).performItemClick(indexOf(AppRun.shown(members), "ann@"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        app.waitFor("Ann removed", new Callable<Boolean>() {
            public Boolean call() {
                return !gateway.users.containsKey("ann@mail.example");
            }
        });
        // The userremove request must carry the gateway's _rootkey inside a rootkey element.
        assertTrue(gateway.lastRequest("userremove").contains("<rootkey>" + gateway.settings.get("_rootkey") + "</rootkey>"));

        // a picture from the gallery, cropped, becomes the account's photo on the gateway and in the app
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // jo is the gateway's map for the signed-in account, so changes to its photoid show up in
        // the waits below.
        final Map<String, String> jo = gateway.users.get(AppRun.ACCOUNT);
        main.findViewById(R.id.imv_personal_page).performClick();
        pick(R.id.personalPhoto_choose_gallery);
        ShadowActivity.IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // A real PNG is written, so the app has a readable file behind the URI the gallery hands
        // back.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        write(picture);
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        // The crop request must point at the picked file and carry an output URI; the test writes
        // the cropped image to that path itself.
        assertEquals(Uri.fromFile(picture), crop.intent.getData());
        write(new File(((Uri) crop.intent.getParcelableExtra("output")).getPath()));
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, null);
        app.waitFor("the photo on the gateway and in the app", new Callable<Boolean>() {
            public Boolean call() {
                // photoid must move off 0 and match the photo id that RemoteDatastore holds for
                // the account.
                return !jo.get("photoid").equals("0") && jo.get("photoid").equals("" + member().getPhotoId());
            }
        });
        assertTrue(gateway.photos.containsKey(Integer.valueOf(jo.get("photoid"))));

        // a crop result that arrives after the app was restarted (the output path held only in memory is gone) changes nothing
        main.findViewById(R.id.imv_personal_page).performClick();
        pick(R.id.personalPhoto_choose_gallery);
        gallery = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        crop = shadowOf(main).getNextStartedActivityForResult();
        Field output = PhotoUtils.class.getDeclaredField("mPhotoOutputUri");
        output.setAccessible(true);
        // The field is static, so set takes null as its target; clearing it makes the crop result
        // arrive with no output path known.
        output.set(null, null);
        int photos = gateway.photos.size();
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, null);
        // No photo is added to the gateway when the output path is gone.
        assertEquals(photos, gateway.photos.size());

        // removed: neither the gateway nor the app keeps a photo id
        main.findViewById(R.id.imv_personal_page).performClick();
        pick(R.id.personalPhoto_remove);
        app.waitFor("the photo removed", new Callable<Boolean>() {
            public Boolean call() {
                // Removal sets photoid back to 0 on the gateway and the photo id to 0 in
                // RemoteDatastore.
                return jo.get("photoid").equals("0") && member().getPhotoId() == 0;
            }
        });
    }

    /**
     * The app's own record of the account, as against the gateway's users map.
     */
    private static SmartHomeMember member() {
        return RemoteDatastore.get().getMemberInfo(AppRun.ACCOUNT);
    }

    /**
     * Calls the latest popup's item listener directly with the item found by id; the menu is never
     * clicked through.
     */
    private static void pick(int item) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    /** A small picture, as a camera or gallery app leaves it. */
    private static void write(File file) throws Exception {
        // A 64 by 64 red bitmap saved as PNG, where the quality of 100 has no effect; mkdirs
        // creates the folders of an output path that may not exist yet.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /**
     * Searches the gateway's devices by devicename and fails the test with the name if none
     * matches.
     */
    private int id(String name) {
        for (GatewayServer.Device d : app.hosts.gateway.devices.values())
            if (d.info.get("devicename").equals(name))
                return Integer.parseInt(d.info.get("deviceid"));
        throw new AssertionError(name);
    }

    /**
     * Returns the first row of rendered text that contains text, failing with the whole rendering
     * when no row does.
     */
    private static int indexOf(String lines, String text) {
        String[] rows = lines.split("\n");
        for (int i = 0; i < rows.length; i++)
            if (rows[i].contains(text))
                return i;
        throw new AssertionError(text + " not in " + lines);
    }

    /**
     * The Callable is true at once, so the wait ends on its first check; it only adds whatever
     * waitFor does before checking.
     */
    private void drawer(MainActivity main, int item) {
        shadowOf((ListView) main.findViewById(R.id.menu)).performItemClick(item);
        app.waitFor("the page shown", new Callable<Boolean>() {
            public Boolean call() {
                return true;
            }
        });
    }

    /** The home-action editor opened from the drawer's Add, its source choices showing. */
    private HomeActionAddActivity newRule(MainActivity main) {
        drawer(main, 1);
        AppRun.click(main, R.id.btn_add);
        HomeActionAddActivity add = app.started(main, HomeActionAddActivity.class);
        add.m_source.image.performClick();
        return add;
    }

    /** Checks the item of the dialog shown last and presses its OK button. */
    private static void choose(String item) {
        // Items are compared to the label with equals, so the adapter must hold the label strings
        // themselves; the click selects the item and OK confirms it.
        JsCustomDialog dialog = (JsCustomDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (item.equals(list.getAdapter().getItem(i))) {
                shadowOf(list).performItemClick(i);
                dialog.findViewById(R.id.btn_ok).performClick();
                return;
            }
        throw new AssertionError(item + " not in " + AppRun.shown(list));
    }
}
