/*
 * Checks how mesh and user rows and their per-mesh tables are stored, using a fresh harness for
 * each test. Each test calls Harness.fresh(), then signs in, which stores the user row and the
 * default "Lumivo" mesh row with its tables. The test then reads rows back through MeshDao and
 * UserDao. Table presence is checked in sqlite_master of the singleton database, so the harness
 * must be reset before sign-in and before any DAO call.
 */
package com.tuya.smart.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.DatabaseUtils;
import android.database.SQLException;

import com.braralor.meshlamp.Harness;
import com.braralor.meshlamp.model.Mesh;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The mesh rows and their tables (MeshTableHelper, MeshDao) and the user rows (UserDao). */
@RunWith(RobolectricTestRunner.class)
public class MeshStorageTest {
    private static final String ACCOUNT = "user@example.com";

    private static boolean exists(String table) {
        // sqlite_master holds one row per schema object and table names are unique, so the count
        // is 1 when the table exists and 0 when it does not.
        return DatabaseUtils.queryNumEntries(MeshDatabaseHelper.getInstance().getDatabase(), "sqlite_master",
                "type='table' and name=?", new String[]{table}) == 1;
    }

    /**
     * True only when the device, group and scene tables named from this alias all exist; one
     * missing table makes it false.
     */
    private static boolean tablesOf(String alias) {
        MeshTableHelper names = MeshTableHelper.getInstance();
        return exists(names.deviceTableName(alias)) && exists(names.groupTableName(alias))
                && exists(names.sceneTableName(alias));
    }

    @Test
    public void defaultMeshAndAddedMeshHaveTablesAndRows() {
        Harness.fresh();
        Harness.signIn(ACCOUNT, "secret1"); // the launcher creates the default mesh
        MeshTableHelper helper = MeshTableHelper.getInstance();
        // The arguments go alias, then key and show name, then password, then netId, as the
        // assertions below show: tables are named after "Office" while the row is keyed
        // "office-mesh".
        assertTrue(helper.addMesh("Office", "office-mesh", "pw1234", "42") > 0);

        Map<String, Mesh> meshes = DeviceManager.getMeshDao().queryAllMeshes();
        // Two rows: the default mesh from sign-in plus the one added above.
        assertEquals(2, meshes.size());
        Mesh lumivo = meshes.get("Lumivo");
        assertEquals("Lumivo", lumivo.showName);
        assertEquals("<FACTORY_PASSWORD>", lumivo.password);
        assertEquals(helper.deviceTableName("Lumivo"), lumivo.deviceTable);
        assertEquals(helper.groupTableName("Lumivo"), lumivo.groupTable);
        assertTrue(tablesOf("Lumivo"));
        // Keyed by account, tables named after the alias.
        Mesh office = meshes.get("office-mesh");
        assertEquals("office-mesh", office.showName);
        assertEquals("pw1234", office.password);
        assertEquals("Lumivo", office.factoryName);
        assertEquals("42", office.netId);
        assertEquals(helper.deviceTableName("Office"), office.deviceTable);
        // A newly added mesh starts with no gateway data.
        assertTrue(office.gatewayData.isEmpty());
        assertTrue(tablesOf("Office"));
    }

    @Test
    public void meshRowUpdatesDeleteAndDrop() {
        Harness.fresh();
        Harness.signIn(ACCOUNT, "secret1");
        MeshDao meshes = DeviceManager.getMeshDao(); // updateMeshGatewayId: GatewayTest
        // The update returns the number of rows changed: 1 for an existing key, and 0 for an
        // unknown one rather than an exception.
        assertEquals(1, meshes.updateMeshAlarmData("[32769]", "Lumivo"));
        assertEquals(0, meshes.updateMeshAlarmData("[1]", "nobody"));
        assertEquals("[32769]", meshes.queryAllMeshes().get("Lumivo").mAlarmStr);

        // Deleting the row keeps the tables until dropTables; a second drop finds none.
        assertEquals(1, meshes.deleteMesh("Lumivo"));
        assertTrue(meshes.queryAllMeshes().isEmpty());
        assertTrue(tablesOf("Lumivo"));
        MeshTableHelper.getInstance().dropTables("Lumivo");
        assertFalse(exists(MeshTableHelper.getInstance().deviceTableName("Lumivo")));
        assertFalse(exists(MeshTableHelper.getInstance().groupTableName("Lumivo")));
        assertFalse(exists(MeshTableHelper.getInstance().sceneTableName("Lumivo")));
        // dropTables throws SQLException when the tables are already gone, so it must run only
        // once per alias.
        try {
            MeshTableHelper.getInstance().dropTables("Lumivo");
            fail("dropping missing tables");
        } catch (SQLException expected) {
        }
    }

    @Test
    public void signInStoresTheUserRow() {
        Harness.fresh();
        Harness.signIn(ACCOUNT, "secret1");
        UserDao users = new UserDao();
        UserBean user = users.queryUser(ACCOUNT);
        assertEquals(ACCOUNT, user.account);
        // Sign-in stores country code "86" and uses the account as the nickname.
        assertEquals("86", user.countryCode);
        assertEquals(ACCOUNT, user.nickName);
        assertEquals(1, users.updateRecentlyMesh("Lumivo", ACCOUNT));
        assertEquals("Lumivo", users.queryUser(ACCOUNT).recentlyMesh);
        // An unknown account changes no row, and queryUser returns null for it.
        assertEquals(0, users.updateRecentlyMesh("Lumivo", "nobody"));
        assertNull(users.queryUser("nobody"));
        // Every cursor opened by the DAO queries above must have been closed.
        assertEquals(0, Harness.openCursors());
    }
}
