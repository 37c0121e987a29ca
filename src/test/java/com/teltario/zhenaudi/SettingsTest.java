/*
 * Drives the home screen's drawer under Robolectric and checks that each settings action reaches
 * the GatewayServer held by the AppRun rule, read back through its settings, devices, users and
 * ota maps and its command log. settings() opens the gateway settings list, row() finds a row by
 * its title, and click(), toggle() and enter() act on that row or on the password dialog it opens.
 * find() walks the dialog's views to reach its edit field. endProcess() clears the BSPInfoManager
 * singleton's flags around every test, since that state would otherwise carry from one test to the
 * next. The tests start from the root password "0000": the second test is refused with "1234" and
 * let in with "0000".
 */
package com.teltario.zhenaudi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.teltario.zhenaudi.BSPInfo.BSPInfoManager;
import com.teltario.zhenaudi.adapter.GeneralItem;

import standin.GatewayServer;

/** Gateway settings and administrator, firmware update, FAQ: from the drawer of the home screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Each test reaches the home screen, the gateway, the request code of the last launch and the
     * polling waits through this rule.
     */
    @Rule
    public AppRun app = new AppRun();

    @Before
    @After
    public void endProcess() {
        // What a new process of the app would start with; before too, as the last test's sync may end after it
        BSPInfoManager.getInstance().setDataExist(false);
        BSPInfoManager.getInstance().setIsBSPFirstRelease(false);
        BSPInfoManager.getInstance().setIsBSPNeedUpgrade(false);
    }

    @Test
    public void gatewaySettingsReachTheGateway() {
        final MainActivity main = app.home();
        final GatewayServer gateway = app.hosts.gateway;
        final ListView list = settings(main);

        // The rename dialog's edit field is found by its id, edt_new_scene, and OK sends the new
        // name.
        click(list, R.string.name);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.edt_new_scene)).setText("Attic hub");
        rename.findViewById(R.id.btn_ok).performClick();
        // row() runs on each poll, so the row index comes from the adapter's current contents.
        app.waitFor("the new name listed", new Callable<Boolean>() {
            public Boolean call() {
                return ((GeneralItem) list.getAdapter().getItem(row(list, R.string.name))).message.equals("Attic hub");
            }
        });
        // boxdisplayname holds what the app sent, so the name also reached the gateway, not only
        // the list.
        assertEquals("Attic hub", gateway.settings.get("boxdisplayname"));

        // Each switch is checked by its gateway setting: the LED goes to "0" and Miracast to "1",
        // compared as exact strings.
        toggle(list, R.string.Light);
        waitFor("the LED off", "boxlightstatus", "0");
        toggle(list, R.string.miracast_enable);
        waitFor("Miracast on", "miracastenable", "1");
        // The security switch opens a password dialog first, and only after "0000" is entered does
        // needpwd become "1".
        toggle(list, R.string.security);
        enter("0000");
        waitFor("the security on", "needpwd", "1");

        // Each row that starts an activity is finished, and app.finished waits for main to return,
        // before the next row is clicked on main.
        click(list, R.string.About);
        AboutActivity about = app.started(main, AboutActivity.class);
        about.finish();
        app.finished(about, main);
        click(list, R.string.notification);
        NotificationActivity notification = app.started(main, NotificationActivity.class);
        notification.finish();
        app.finished(notification, main);

        // faq_link can be null until the FAQ view is built, which is why the condition checks for
        // null before reading its text.
        shadowOf((ListView) main.findViewById(R.id.menu)).performItemClick(5);
        app.waitFor("the FAQ shown", new Callable<Boolean>() {
            public Boolean call() {
                TextView faq = (TextView) main.findViewById(R.id.faq_link);
                return faq != null && faq.getText().toString().equals(main.getString(R.string.faq_content));
            }
        });
    }

    @Test
    public void administratorPasswordGuardsRootAccessPasswordChangeAndReset() {
        MainActivity main = app.home();
        final GatewayServer gateway = app.hosts.gateway;
        ListView list = settings(main);

        // A wrong password first: "1234" brings up the Wrong_Password message, and its OK button
        // closes it before the row is tried again with "0000".
        click(list, R.string.Administrator);
        enter("1234");
        final String wrong = main.getString(R.string.Wrong_Password);
        app.waitFor("the wrong password refused", new Callable<Boolean>() {
            public Boolean call() {
                return AppRun.dialogText().contains(wrong);
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        click(list, R.string.Administrator);
        enter("0000");
        final RootAccessActivity root = app.started(main, RootAccessActivity.class);
        // The member list can be absent at first, so the condition waits for both the list and the
        // signed-in account in it.
        app.waitFor("the members listed for the administrator", new Callable<Boolean>() {
            public Boolean call() {
                ListView members = (ListView) root.findViewById(R.id.member_list_view);
                return members != null && AppRun.shown(members).contains(AppRun.ACCOUNT);
            }
        });
        root.finish();

        // The old password "0000" and the new "2468", typed twice, are sent. txt_error then shows
        // the success message, and the gateway stores "2468" under _rootpassword.
        click(list, R.string.change_password);
        final ChangePasswordActivity change = app.started(main, ChangePasswordActivity.class);
        AppRun.type(change, R.id.edt_old_pwd, "0000");
        AppRun.type(change, R.id.edt_new_pwd, "2468");
        AppRun.type(change, R.id.edt_confirm_new_pwd, "2468");
        AppRun.click(change, R.id.btn_confirm);
        final String changed = main.getString(R.string.Root_Password_Changed_Complete);
        app.waitFor("the password changed", new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) change.findViewById(R.id.txt_error)).getText().toString().equals(changed);
            }
        });
        assertEquals("2468", gateway.settings.get("_rootpassword"));
        change.finish();

        // The reset asks for confirmation first, and then for the root password, which is now
        // "2468" after the change above.
        click(list, R.string.reset_system);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        enter("2468");
        final String confirm = main.getString(R.string.reset_gateway_confirm);
        app.waitFor("the reset confirmed", new Callable<Boolean>() {
            public Boolean call() {
                return AppRun.dialogText().contains(confirm);
            }
        });
        // Once the reset is confirmed the gateway has no devices left, and OK leads back to
        // SignInActivity.
        assertTrue(gateway.devices.isEmpty());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        app.started(main, SignInActivity.class);
    }

    @Test
    public void signOutAndDisconnectLeadBackToSignIn() {
        final MainActivity main = app.home();
        ListView list = settings(main);
        // Logging out and confirming starts SignInActivity with request code 103.
        click(list, R.string.log_out);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        SignInActivity signIn = app.started(main, SignInActivity.class);
        assertEquals(103, app.requestCode);

        // After signing in again, disconnecting removes the account from the gateway's users, and
        // the positive button of the success dialog leads back to sign-in.
        app.signIn(signIn, AppRun.ACCOUNT, AppRun.PASSWORD);
        app.finished(signIn, main);
        list = settings(main);
        click(list, R.string.disconnect_gateway);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        final String done = main.getString(R.string.disconnect_gateway_success);
        app.waitFor("the gateway disconnected", new Callable<Boolean>() {
            public Boolean call() {
                return AppRun.dialogText().contains(done);
            }
        });
        assertFalse(app.hosts.gateway.users.containsKey(AppRun.ACCOUNT));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.started(main, SignInActivity.class);
    }

    @Test
    public void oldFirmwareMustBeUpdatedToTheNewVersion() {
        final GatewayServer gateway = app.hosts.gateway;
        // The gateway reports the same old build both in its settings and in its OTA state before
        // the app starts, so the update prompt comes up on the home screen.
        String old = "HG100_V1_SA_2.0.9_20170911_80610000";
        gateway.settings.put("boxbuildnumber", old);
        gateway.ota.put("buildnumber", old);
        final MainActivity main = app.home();
        final String prompt = main.getString(R.string.ota_new_function2);
        // A one-element array lets the anonymous Callable hand out the dialog it finds, since it
        // can only capture final locals.
        final AlertDialog[] dialog = new AlertDialog[1];
        app.waitFor("the update prompt", new Callable<Boolean>() {
            public Boolean call() {
                // All dialogs shown so far are scanned, and the last AlertDialog still showing
                // whose message equals ota_new_function2 is kept.
                for (Dialog shown : ShadowDialog.getShownDialogs())
                    if (shown.isShowing() && shown instanceof AlertDialog && prompt.equals(shadowOf((AlertDialog) shown).getMessage().toString()))
                        dialog[0] = (AlertDialog) shown;
                return dialog[0] != null;
            }
        });
        // Accepting the prompt starts OtaActivity with request code 102.
        dialog[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final OtaActivity ota = app.started(main, OtaActivity.class);
        assertEquals(102, app.requestCode);
        app.waitFor("the gateway on the new build", new Callable<Boolean>() {
            public Boolean call() {
                return gateway.ota.get("buildnumber").equals(gateway.ota.get("_newbuild"));
            }
        });
        assertEquals(gateway.ota.get("_newbuild"), gateway.settings.get("boxbuildnumber"));
        // containsAll only checks that these four OTA commands were sent, not their order or how
        // often.
        assertTrue(gateway.commands().containsAll(Arrays.asList("otagetstate", "otacheckupdate", "otagetdownloadinfo", "otadownloadcontrol")));
        // UpdateGatewayTask shows its progress for 142 s before it waits for the gateway back
        final TextView version = (TextView) ota.findViewById(R.id.cur_vesion);
        // Each condition turns true once 3.0.2 shows or 25 s after it was made, and the loop runs
        // it at most 8 times: about 200 s in all, which covers the 142 s of progress and leaves
        // time for the gateway's return.
        for (int i = 0; i < 8 && !version.getText().toString().equals("3.0.2"); i++)
            app.waitFor("the new version shown", new Callable<Boolean>() {
                long end = System.currentTimeMillis() + 25000;
                public Boolean call() {
                    return version.getText().toString().equals("3.0.2") || System.currentTimeMillis() > end;
                }
            });
        assertEquals("3.0.2", version.getText().toString());
        assertTrue(ShadowToast.showedToast(main.getString(R.string.update_complete)));
        ota.finish();
        app.finished(ota, main);

        // Opening System update again shows 3.0.2 as current and the no_version_to_update note
        // instead of release notes.
        click(settings(main), R.string.System_update);
        final OtaActivity again = app.started(main, OtaActivity.class);
        app.waitFor("no newer version offered", new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) again.findViewById(R.id.cur_vesion)).getText().toString().equals("3.0.2")
                        && ((TextView) again.findViewById(R.id.release_note_detail)).getText().toString().equals(main.getString(R.string.no_version_to_update));
            }
        });
    }

    /** Opens drawer item 4, the gateway settings, once its rows are listed. */
    private ListView settings(MainActivity main) {
        shadowOf((ListView) main.findViewById(R.id.menu)).performItemClick(4);
        final ListView[] list = new ListView[1];
        app.waitFor("the settings listed", new Callable<Boolean>() {
            public Boolean call() {
                list[0] = (ListView) main.findViewById(R.id.lstSetting_Gateway);
                // The list view can exist before its rows load, so an empty adapter keeps the wait
                // going.
                return list[0] != null && list[0].getAdapter().getCount() > 0;
            }
        });
        return list[0];
    }

    /**
     * Polls the gateway's value for one settings key until it equals the expected text exactly,
     * such as "0" or "1".
     */
    private void waitFor(String what, final String setting, final String value) {
        app.waitFor(what, new Callable<Boolean>() {
            public Boolean call() {
                return app.hosts.gateway.settings.get(setting).equals(value);
            }
        });
    }

    /**
     * Compares each GeneralItem's title with the resolved string and returns the first match. If
     * no row matches, the AssertionError names the missing title and fails the test.
     */
    private static int row(ListView list, int title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((GeneralItem) list.getAdapter().getItem(i)).title.equals(list.getContext().getString(title)))
                return i;
        throw new AssertionError("no row " + list.getContext().getString(title));
    }

    private static void click(ListView list, int title) {
        shadowOf(list).performItemClick(row(list, title));
    }

    /** Taps the switch of a shown row: a new row view would set its switch, and so send the row's state again. */
    private static void toggle(ListView list, int title) {
        // getChildAt counts only the rows on screen, so the first visible position is taken off:
        // row 7 with row 3 first on screen is child 4. The row must be on screen.
        list.getChildAt(row(list, title) - list.getFirstVisiblePosition()).findViewById(R.id.row_general_switchcb).performClick();
    }

    /** Types into the shown password dialog and presses OK. */
    private static void enter(String password) {
        // Only the newest dialog is used, and the first edit field found in its window gets the
        // password.
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView()).setText(password);
        dialog.findViewById(R.id.btn_ok).performClick();
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null if the tree has
     * none.
     */
    private static EditText find(View view) {
        if (view instanceof EditText)
            return (EditText) view;
        // The loop condition checks for ViewGroup, so a leaf view that is not an EditText skips
        // the loop and gives null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText edit = find(((ViewGroup) view).getChildAt(i));
            if (edit != null)
                return edit;
        }
        return null;
    }
}
