/*
 * install() gives a fresh database and answers the app's gateway requests with replies built by
 * ReplyingConnector. Two sync() calls then store places and devices in RemoteDatastore. The first
 * stores one place and two devices. The second, for the same place, renames the plug, switches it
 * on and leaves the lamp out, and the checks show the plug updated and the lamp deleted.
 */
package com.teltario.zhenaudi.datastore;

import static com.teltario.zhenaudi.gateway.ReplyingConnector.device;
import static com.teltario.zhenaudi.gateway.ReplyingConnector.place;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.teltario.zhenaudi.gateway.ReplyingConnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How placegetinfo and devicegetinfo replies are parsed through XmlParser into what RemoteDatastore stores. */
@RunWith(RobolectricTestRunner.class)
public class RemoteDatastoreSyncTest {

    @Test
    public void repliesAreInsertedUpdatedAndDeleted() {
        ReplyingConnector gateway = ReplyingConnector.install();

        // Both devices sit in place 1, "Den", each an on/off device that starts at "0".
        gateway.sync(place(1, "Den"), device(601, "Plug", "10", "0") + device(602, "Lamp", "10", "0"));
        SmartHomeDevice plug = RemoteDatastore.get().getDeviceById(601);
        assertEquals("Plug", plug.getName());
        assertEquals("Den", plug.getPlace().getName(RuntimeEnvironment.getApplication()));
        // The lookup keys follow device(): eui64 "EUI601", endpoint "1", cluster "6", attribute
        // "0". The value reads "0" even though the reply wraps it in line breaks.
        assertEquals("0", RemoteDatastore.get().getAttrbuteBy_eui64_epID_cID_aID("EUI601", "1", "6", "0").get(0).getValue());
        assertEquals(2, RemoteDatastore.get().getAllDevices().size());

        // a newer reply renames the plug and switches it on, and no longer lists the lamp
        gateway.sync(place(1, "Den"), device(601, "Desk plug", "20", "1"));
        assertEquals("Desk plug", RemoteDatastore.get().getDeviceById(601).getName());
        assertEquals("1", RemoteDatastore.get().getAttrbuteBy_eui64_epID_cID_aID("EUI601", "1", "6", "0").get(0).getValue());
        // A device missing from the newer reply is gone: looking it up gives null, and the device
        // count drops to 1.
        assertNull(RemoteDatastore.get().getDeviceById(602));
        assertEquals(1, RemoteDatastore.get().getAllDevices().size());
    }
}
