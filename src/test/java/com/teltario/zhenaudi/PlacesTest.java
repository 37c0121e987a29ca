/*
 * Walks places, scenes and home actions through the app's screens, and checks each step against
 * GatewayServer's maps (places, devices, scenes, his, dis) and its device attributes. Each flow is
 * a chain of clicks, dialogs and started activities. A step runs only after an app.waitFor has
 * seen the previous reply reach the gateway, the list on screen, or both. The static helpers pick
 * a dialog list item, find a list row by its shown text, and look up a place id or a device by
 * name. They fail the test with AssertionError when nothing matches. The maps read from the
 * gateway are held and read again in later polls, so the polls see the gateway's later changes.
 */
package com.teltario.zhenaudi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import com.teltario.zhenaudi.datastore.SmartHomeScene;

import standin.GatewayServer;

/** Places and their devices, scenes and their devices, home actions and run. */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

    @Rule
    public AppRun app = new AppRun();

    /** A private place added with an icon, a device moved in, renamed from the list's menu, made public and removed in its detail. */
    @Test
    public void placeLifeCycleWithMovedDevice() {
        final MainActivity main = app.home();
        final GatewayServer gateway = app.hosts.gateway;
        // Switches the home screen to its places tab and waits until Bedroom is listed.
        final AdapterView<?> places = placeList(main);

        AppRun.click(main, R.id.btn_add);
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.edt_place_name)).setText("Study");
        // Item 1 of the add dialog's list. The owner check below then shows that the place belongs
        // to the signed-in account.
        choose(add, 1);
        add.findViewById(R.id.btn_ok).performClick();
        // The picture dialog follows the add, and once it shows the place already exists on the
        // gateway.
        final String pictureFrom = main.getString(R.string.take_picture_from);
        app.waitFor("the picture dialog", new Callable<Boolean>() {
            public Boolean call() {
                return AppRun.dialogText().contains(pictureFrom);
            }
        });
        final String id = placeId(gateway, "Study");
        assertEquals(AppRun.ACCOUNT, gateway.places.get(Integer.valueOf(id)).get("placeowner"));
        // Item 2 of the picture dialog. After it the place's photoid must no longer be "0".
        choose(ShadowDialog.getLatestDialog(), 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();

        MoveDeviceToPlaceActivity move = app.started(main, MoveDeviceToPlaceActivity.class);
        assertFalse("0".equals(gateway.places.get(Integer.valueOf(id)).get("photoid")));
        final ListView devices = (ListView) move.findViewById(R.id.place_list_view);
        app.waitFor("the devices to move", new Callable<Boolean>() {
            public Boolean call() {
                return AppRun.shown(devices).contains("Plug");
            }
        });
        // Builds a fresh row view for Plug and clicks its check box, which marks the plug to be
        // moved.
        devices.getAdapter().getView(rowOf(devices, "Plug"), null, devices).findViewById(R.id.chk_move_me).performClick();
        AppRun.click(move, R.id.title_bar_btn_right);
        final GatewayServer.Device plug = device(gateway, "Plug");
        app.waitFor("the plug moved", new Callable<Boolean>() {
            public Boolean call() {
                // The gateway keeps placeid as a string, so the id found by placeId is compared as
                // a string.
                return id.equals(plug.info.get("placeid"));
            }
        });
        app.waitFor("the place listed", new Callable<Boolean>() {
            public Boolean call() {
                // The list shows a private place with the private_place text after its name.
                return AppRun.shown(places).contains("Study " + main.getString(R.string.private_place));
            }
        });

        ViewGroup row = (ViewGroup) places.getAdapter().getView(rowOf(places, "Study"), null, places);
        // The last child of the place row is the button that opens its popup menu.
        row.getChildAt(row.getChildCount() - 1).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.placeMenu_changeName));
        rename(ShadowDialog.getLatestDialog(), "Office");
        final Map<String, String> place = gateway.places.get(Integer.valueOf(id));
        app.waitFor("the place renamed", new Callable<Boolean>() {
            public Boolean call() {
                return "Office".equals(place.get("placename")) && AppRun.shown(places).contains("Office");
            }
        });

        // The ListView cast holds because placeList found the view by place_list_view.
        shadowOf((ListView) places).performItemClick(rowOf(places, "Office"));
        final MyPlaceDetail detail = app.started(main, MyPlaceDetail.class);
        final ListView info = (ListView) detail.findViewById(R.id.place_information);
        assertTrue(AppRun.shown(info), AppRun.shown(info).contains("Office"));
        // Row 1 of the information list opens the privacy dialog.
        shadowOf(info).performItemClick(1);
        Dialog privacy = ShadowDialog.getLatestDialog();
        privacy.findViewById(R.id.rb_public).performClick();
        privacy.findViewById(R.id.btn_ok).performClick();
        app.waitFor("the place public", new Callable<Boolean>() {
            public Boolean call() {
                // A public place has placeowner "0" on the gateway, and the list shows
                // public_place.
                return "0".equals(place.get("placeowner")) && AppRun.shown(info).contains(main.getString(R.string.public_place));
            }
        });

        // The device tab builds its grid only when shown, so the grid is looked up on every poll.
        AppRun.click(detail, R.id.btn_device);
        app.waitFor("the plug in the place", new Callable<Boolean>() {
            public Boolean call() {
                AdapterView<?> inPlace = (AdapterView<?>) detail.findViewById(R.id.device_gridview);
                return inPlace != null && AppRun.shown(inPlace).contains("Plug");
            }
        });
        // Waits for the information tab to come back before pressing remove on the detail screen.
        AppRun.click(detail, R.id.btn_information);
        app.waitFor("the information tab", new Callable<Boolean>() {
            public Boolean call() {
                return detail.findViewById(R.id.place_information) != null;
            }
        });
        AppRun.click(detail, R.id.btn_remove);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        app.waitFor("the place removed and no longer listed", new Callable<Boolean>() {
            public Boolean call() {
                // Removal must finish the detail screen and drop the place from the home list.
                return detail.isFinishing() && !AppRun.shown(places).contains("Office");
            }
        });
        assertFalse(gateway.places.containsKey(Integer.valueOf(id)));
        // The plug left in the removed place goes back to placeid "0".
        assertEquals("0", plug.info.get("placeid"));
    }

    /** A scene added with an icon, renamed, its device state and home action chosen, run on the gateway, removed. */
    @Test
    public void sceneLifeCycleAndRun() {
        final GatewayServer gateway = app.hosts.gateway;
        final GatewayServer.Device plug = device(gateway, "Plug");
        final int plugId = Integer.parseInt(plug.info.get("deviceid"));
        int meter = Integer.parseInt(device(gateway, "Smart meter").info.get("deviceid"));
        // A home action with the plug as source and the smart meter as target. It is the only
        // action offered when the scene's actions are chosen.
        final int action = gateway.addAction(plugId, 6, 0, "(0,1)", meter, 6, 1, "Meter with plug");
        // the plug alone in the bedroom
        plug.info.put("placeid", placeId(gateway, "Bedroom"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final MainActivity main = app.home();
        AdapterView<?> places = placeList(main);
        shadowOf((ListView) places).performItemClick(rowOf(places, "Bedroom"));
        final MyPlaceDetail detail = app.started(main, MyPlaceDetail.class);
        AppRun.click(detail, R.id.btn_scene);
        final ListView[] scenes = new ListView[1];
        app.waitFor("the scene tab", new Callable<Boolean>() {
            public Boolean call() {
                return (scenes[0] = (ListView) detail.findViewById(R.id.listScene)) != null;
            }
        });

        AppRun.click(detail, R.id.btn_add);
        rename(ShadowDialog.getLatestDialog(), "Night");
        final String pictureFrom = main.getString(R.string.take_picture_from);
        app.waitFor("the picture dialog", new Callable<Boolean>() {
            public Boolean call() {
                return AppRun.dialogText().contains(pictureFrom);
            }
        });
        // The only scene on the gateway right after the add. This map is read later for its
        // photoid and name.
        final Map<String, String> scene = gateway.scenes.values().iterator().next();
        choose(ShadowDialog.getLatestDialog(), 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        app.waitFor("the scene with its picture listed", new Callable<Boolean>() {
            public Boolean call() {
                // listed from the app's data with the picture's id (a scene whose picture is not there yet is left out)
                return !"0".equals(scene.get("photoid")) && AppRun.shown(scenes[0]).contains("Night")
                        && String.valueOf(((SmartHomeScene) scenes[0].getAdapter().getItem(0)).getPhotoId()).equals(scene.get("photoid"));
            }
        });

        ((ViewGroup) scenes[0].getAdapter().getView(0, null, scenes[0])).getChildAt(0).performClick();
        // Child 0 of the scene row opens SceneListDeviceActivity.
        final SceneListDeviceActivity edit = app.started(detail, SceneListDeviceActivity.class);
        final ListView sceneDevices = (ListView) edit.findViewById(R.id.listSceneDevice);
        app.waitFor("the place's devices for the scene", new Callable<Boolean>() {
            public Boolean call() {
                return AppRun.shown(sceneDevices).contains("Plug");
            }
        });
        Spinner state = (Spinner) sceneDevices.getAdapter().getView(rowOf(sceneDevices, "Plug"), null, sceneDevices).findViewById(R.id.scene_device_spinner);
        // getPosition finds ON by the screen's own ON string, and the listener is then called with
        // that position.
        int on = ((ArrayAdapter<String>) state.getAdapter()).getPosition(edit.getString(R.string.ON));
        state.getOnItemSelectedListener().onItemSelected(state, new View(edit), on, on);
        AppRun.click(edit, R.id.textSceneName);
        // The rename is sent only when the editor is saved with title_bar_btn_right.
        rename(ShadowDialog.getLatestDialog(), "Evening");

        AppRun.click(edit, R.id.add_his_btn);
        final HomeActionsInSceneActivity inScene = app.started(edit, HomeActionsInSceneActivity.class);
        AppRun.click(inScene, R.id.btn_add);
        SeletctHomeActionsActivity select = app.started(inScene, SeletctHomeActionsActivity.class);
        final ListView all = (ListView) select.findViewById(R.id.select_homeactions_homeactions);
        app.waitFor("the home actions to choose", new Callable<Boolean>() {
            public Boolean call() {
                return all.getAdapter().getCount() == 1;
            }
        });
        all.getAdapter().getView(0, null, all).findViewById(R.id.chk_action).performClick();
        AppRun.click(select, R.id.select_homeactions_ok);
        app.waitFor("the home action in the scene", new Callable<Boolean>() {
            public Boolean call() {
                // The chosen action must be stored in the gateway's his map with the action id
                // returned by addAction.
                return gateway.his.size() == 1;
            }
        });
        assertEquals(String.valueOf(action), gateway.his.values().iterator().next().get("homeactionid"));
        // The refresh makes the scene's own list show the action before that screen is closed.
        AppRun.click(inScene, R.id.btn_refresh);
        final ListView inSceneList = (ListView) inScene.findViewById(R.id.his_selected_homeactions);
        app.waitFor("the scene's home action listed", new Callable<Boolean>() {
            public Boolean call() {
                return inSceneList.getAdapter().getCount() == 1;
            }
        });
        // Closed by the test so the flow returns to the scene editor.
        inScene.finish();

        AppRun.click(edit, R.id.title_bar_btn_right);
        app.waitFor("the scene saved", new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        // Saving must finish the editor and send the new name to the gateway.
        assertEquals("Evening", scene.get("scenename"));

        AppRun.click(detail, R.id.btn_refresh);
        app.waitFor("the renamed scene listed", new Callable<Boolean>() {
            public Boolean call() {
                return AppRun.shown(scenes[0]).contains("Evening");
            }
        });
        // Before the run the plug's attribute 6/0 is "0", and running the scene must set it to
        // "1", the ON chosen above.
        assertEquals("0", gateway.attribute(plugId, 6, 0));
        ((ViewGroup) scenes[0].getAdapter().getView(0, null, scenes[0])).getChildAt(1).performClick();
        // Child 1 of the scene row, clicked just above, runs the scene.
        app.waitFor("the scene run on the gateway", new Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(gateway.attribute(plugId, 6, 0));
            }
        });

        AppRun.click(detail, R.id.btn_remove);
        // Item 0 of the removal dialog, followed by two OK presses.
        choose(ShadowDialog.getLatestDialog(), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        app.waitFor("the scene removed", new Callable<Boolean>() {
            public Boolean call() {
                return gateway.scenes.isEmpty() && scenes[0].getAdapter().getCount() == 0;
            }
        });
        // Removing the scene must also empty the gateway's dis and his maps.
        assertTrue(gateway.dis.isEmpty() && gateway.his.isEmpty());
    }

    /** The add dialog refuses an empty name (here left by the name filter) without a word or a request. */
    @Test
    public void emptyPlaceNameIsRefused() {
        MainActivity main = app.home();
        AdapterView<?> places = placeList(main);
        AppRun.click(main, R.id.btn_add);
        final Dialog add = ShadowDialog.getLatestDialog();
        EditText name = (EditText) add.findViewById(R.id.edt_place_name);
        name.setText("#!");
        // The field's filter drops both characters, leaving an empty name.
        assertEquals("", name.getText().toString());
        add.findViewById(R.id.btn_ok).performClick();
        app.waitFor("the dialog closed", new Callable<Boolean>() {
            public Boolean call() {
                return !add.isShowing();
            }
        });
        // no task started (it would show its progress), nothing sent, no place added
        assertEquals("", AppRun.dialogText());
        assertFalse(app.hosts.gateway.commands().contains("placeadd"));
        // Still the two places listed at the start.
        assertEquals(2, places.getAdapter().getCount());
    }

    /** The places tab of the home screen, once it lists the gateway's places. */
    private AdapterView<?> placeList(final MainActivity main) {
        AppRun.click(main, R.id.btn_smart_trigger);
        final AdapterView<?>[] places = new AdapterView<?>[1];
        app.waitFor("the places listed", new Callable<Boolean>() {
            public Boolean call() {
                places[0] = (AdapterView<?>) main.findViewById(R.id.place_list_view);
                return places[0] != null && AppRun.shown(places[0]).contains("Bedroom");
            }
        });
        return places[0];
    }

    /** Types a name into an edit dialog and presses OK. */
    static void rename(Dialog dialog, String name) {
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText(name);
        dialog.findViewById(R.id.btn_ok).performClick();
    }

    /**
     * Fails with ClassCastException if the dialog has no ListView under select_dialog_listview.
     */
    static void choose(Dialog dialog, int item) {
        shadowOf((ListView) dialog.findViewById(R.id.select_dialog_listview)).performItemClick(item);
    }

    static int rowOf(AdapterView<?> list, String text) {
        // Relies on shown() giving one line per row in adapter order, so a line's index is its row
        // position. It returns the first line containing text, so a name that is part of another
        // matches the earlier row.
        String[] rows = AppRun.shown(list).split("\n");
        for (int i = 0; i < rows.length; i++)
            if (rows[i].contains(text))
                return i;
        throw new AssertionError(text + " not in " + AppRun.shown(list));
    }

    static String placeId(GatewayServer gateway, String name) {
        // Returns the placeid of the first place whose placename equals name.
        for (Map<String, String> p : gateway.places.values())
            if (name.equals(p.get("placename")))
                return p.get("placeid");
        throw new AssertionError(name);
    }

    static GatewayServer.Device device(GatewayServer gateway, String name) {
        // Returns the first device whose devicename equals name.
        for (GatewayServer.Device d : gateway.devices.values())
            if (name.equals(d.info.get("devicename")))
                return d;
        throw new AssertionError(name);
    }
}
