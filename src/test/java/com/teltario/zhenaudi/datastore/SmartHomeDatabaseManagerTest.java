/*
 * Starts from a fresh SmartHomeDatabase and calls checkDatabaseValidation three times, so no uuid
 * from another test is stored. The first uuid seen is accepted, as is the same uuid again, and a
 * different uuid is then rejected.
 */
package com.teltario.zhenaudi.datastore;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmartHomeDatabaseManagerTest {

    @Test
    public void databaseKeepsTheFirstGatewayUuid() {
        SmartHomeDatabaseManager.reInitializeInstance(new SmartHomeDatabase(RuntimeEnvironment.getApplication()));

        assertTrue(SmartHomeDatabaseManager.checkDatabaseValidation("gateway-a"));
        assertTrue(SmartHomeDatabaseManager.checkDatabaseValidation("gateway-a"));
        assertFalse(SmartHomeDatabaseManager.checkDatabaseValidation("gateway-b"));
    }
}
