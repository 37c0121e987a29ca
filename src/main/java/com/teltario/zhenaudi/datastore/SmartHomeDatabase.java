/*
 * Defines the SQLite schema of the local store as an SQLiteOpenHelper: onCreate builds every table
 * through CreateDatabase, and onUpgrade drops the listed tables and builds them again, so a
 * version change discards stored rows instead of migrating them. resetDatabase runs the same
 * drop-and-create sequence on demand. Each Create method runs one CREATE TABLE statement without
 * IF NOT EXISTS, so every created table must also be dropped before a recreate. The helper keeps a
 * weak reference to its Context to build a file path under the app's files directory.
 */
package com.teltario.zhenaudi.datastore;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.ref.WeakReference;

public class SmartHomeDatabase extends SQLiteOpenHelper {

    private static final String TAG_LOG = SmartHomeDatabase.class.getSimpleName();
    // / database configuration

    private static final String DATABASE_NAME = "audi.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which here
     * wipes and recreates all tables, so stored data is lost on any version bump.
     */
    private static final int DATABASE_VERSION = 17;
    public  String zbdeviceid = "";
    public  String zbdevicetype = "";
    public  String deviceOwner = "";

    /**
     * Held weakly so the helper does not keep the Context alive; getFilesDir needs the referent to
     * still be reachable when it is called.
     */
    private WeakReference<Context> mContext;

    public SmartHomeDatabase(Context paramContext) {
        super(paramContext, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = new WeakReference<Context>(paramContext);
    }

    /**
     * Builds the path of a fixed temp.jpg inside the Context's internal files directory, such as
     * "<filesDir>/temp.jpg"; no file is created here.
     */
    public String getFilesDir() {
        return mContext.get().getFilesDir()+"/temp.jpg";
    }

    /**
     * SQLiteOpenHelper calls this only when the database file is first created, and it builds the
     * full schema.
     */
    public void onCreate(SQLiteDatabase paramSQLiteDatabase) {
        CreateDatabase(paramSQLiteDatabase);
    }

    /**
     * Left empty, so opening an existing database runs no extra setup.
     */
    public void onOpen(SQLiteDatabase paramSQLiteDatabase) {
    }

    /**
     * Both version numbers are ignored: an upgrade from any old version drops every table and
     * recreates the current schema with no data migration.
     */
    public void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int oldVer, int nowVer) {
        DropDatabase(paramSQLiteDatabase);
        CreateDatabase(paramSQLiteDatabase);
    }

    /**
     * No table declares a foreign key, so creation order carries no dependency; a new table needs
     * a Create call here and a matching DropTable call in DropDatabase, or the next upgrade fails
     * on an existing table.
     */
    private void CreateDatabase(SQLiteDatabase paramSQLiteDatabase) {
        CreateConfig(paramSQLiteDatabase);
        CreateUpdateInfo(paramSQLiteDatabase);
        CreateDevice(paramSQLiteDatabase);
        CreatePlace(paramSQLiteDatabase);
        CreateScene(paramSQLiteDatabase);
        CreateSceneProfile(paramSQLiteDatabase);
        CreateHomeAction(paramSQLiteDatabase);
        CreateMember(paramSQLiteDatabase);
        CreatePhoto(paramSQLiteDatabase);
        CreateNode(paramSQLiteDatabase);
        CreateEndpoint(paramSQLiteDatabase);
        CreateCluster(paramSQLiteDatabase);
        CreateAttrbute(paramSQLiteDatabase);
        CreateDis(paramSQLiteDatabase);
        CreateGateway(paramSQLiteDatabase);
        CreateHistory(paramSQLiteDatabase);
        CreateStatistic(paramSQLiteDatabase);
    }

    /**
     * SmartHomeDatabaseManager.resetDatabase calls this to empty the store: every table is dropped
     * and recreated, so all rows, including the Configurate entries, are lost.
     */
    public void resetDatabase(SQLiteDatabase paramSQLiteDatabase) {
        ClearDatabase(paramSQLiteDatabase);
    }

    /**
     * Each drop uses IF EXISTS, so names with no matching table, such as His, which no Create
     * method builds, pass without error.
     */
    private void DropDatabase(SQLiteDatabase paramSQLiteDatabase) {

        if (paramSQLiteDatabase == null) {
            return;
        }

        DropTable(paramSQLiteDatabase, "UpdatedInfo");
        DropTable(paramSQLiteDatabase, "Device");
        DropTable(paramSQLiteDatabase, "Place");
        DropTable(paramSQLiteDatabase, "Scene");
        DropTable(paramSQLiteDatabase, "SceneProfile");
        DropTable(paramSQLiteDatabase, "HomeAction");
        DropTable(paramSQLiteDatabase, "Member");
        DropTable(paramSQLiteDatabase, "Photo");

        DropTable(paramSQLiteDatabase, "Node");
        DropTable(paramSQLiteDatabase, "Endpoint");
        DropTable(paramSQLiteDatabase, "Cluster");
        DropTable(paramSQLiteDatabase, "Attrbute");
        DropTable(paramSQLiteDatabase, "Dis");
        DropTable(paramSQLiteDatabase, "His");
        DropTable(paramSQLiteDatabase, "Configurate");
        DropTable(paramSQLiteDatabase, "Gateway");
        DropTable(paramSQLiteDatabase, "History");
        DropTable(paramSQLiteDatabase, "Statistic");
    }

    /**
     * Runs the same drop-then-create sequence as onUpgrade, returning early on a null handle.
     */
    private void ClearDatabase(SQLiteDatabase paramSQLiteDatabase) {

        if (null == paramSQLiteDatabase) {
            return;
        }

        DropDatabase(paramSQLiteDatabase);
        CreateDatabase(paramSQLiteDatabase);
    }

    /**
     * The table name is concatenated into the SQL; the callers in this class pass only fixed
     * literal names.
     */
    private void DropTable(SQLiteDatabase paramSQLiteDatabase, String tableName) {
        paramSQLiteDatabase.execSQL("DROP TABLE if EXISTS " + tableName);
    }

    private void ClearTable(SQLiteDatabase paramSQLiteDatabase, String tableName) {
        paramSQLiteDatabase.execSQL("DELETE FROM " + tableName);
    }

    /**
     * Tracks one modification time per table name; the primary key on tableName allows a single
     * row per table, and -1 is the default when no time is given.
     */
    private void CreateUpdateInfo(SQLiteDatabase paramSQLiteDatabase) {
        String str = "CREATE TABLE UpdatedInfo("
                + "  tableName TEXT NOT NULL PRIMARY KEY,"
                + " modifiedTime INTEGER DEFAULT -1)";
        paramSQLiteDatabase.execSQL(str);
    }

    /**
     * Device rows are keyed by an integer id and refer to a place and a photo by plain number
     * columns with no declared constraint; zbdeviceid, zbdevicetype and deviceOwner default to 0
     * when omitted on insert.
     */
    private void CreateDevice(SQLiteDatabase paramSQLiteDatabase) {
        String str = "CREATE TABLE Device("
                + "  id             INTEGER NOT NULL PRIMARY KEY,"
                + " name           TEXT NOT NULL,"
                + " type           INTEGER DEFAULT 4294967295,"
                + " placeId        INTEGER NOT NULL,"
                + " photoId        INTEGER DEFAULT 4294967295,"
                + " modifiedTime   INTEGER DEFAULT 0,"
                + " addedTime      INTEGER DEFAULT 0,"
                + " displayOrder   INTEGER DEFAULT 0,"
                + " zbdeviceid\t  INTEGER DEFAULT 0,"
                + " zbdevicetype   INTEGER DEFAULT 0,"
                + " deviceOwner    TEXT DEFAULT 0,"
                + " status    INTEGER DEFAULT 0,"
                + " firedTime\t\tINTEGER DEFAULT 0,"
                + " firedValue\t\tINTEGER DEFAULT 0)";
        paramSQLiteDatabase.execSQL(str);
    }

    /**
     * Place rows must be given a name and an ownerId on insert; the other columns have defaults.
     */
    private void CreatePlace(SQLiteDatabase paramSQLiteDatabase) {
        String str = "CREATE TABLE Place("
                + "  id             INTEGER NOT NULL PRIMARY KEY,"
                + " name           TEXT NOT NULL,"
                + " photoId        INTEGER DEFAULT 4294967295,"
                + " modifiedTime   INTEGER DEFAULT 0,"
                + " addedTime      INTEGER DEFAULT 0,"
                + " ownerId        TEXT NOT NULL)";
        paramSQLiteDatabase.execSQL(str);
    }

    /**
     * Scene keeps photoModifiedTime apart from modifiedTime, so the photo's change time can be
     * updated without touching the scene's.
     */
    private void CreateScene(SQLiteDatabase paramSQLiteDatabase) {
        String str = "CREATE TABLE Scene("
                + "  id             \t\tINTEGER NOT NULL PRIMARY KEY,"
                + " name           \t\tTEXT NOT NULL,"
                + " placeId        \t\tINTEGER NOT NULL," + " photoId        \t\tINTEGER DEFAULT 4294967295,"
                + " modifiedTime   \t\tINTEGER DEFAULT 0," + " photoModifiedTime   \tINTEGER DEFAULT 0)";
        paramSQLiteDatabase.execSQL(str);
    }

    /**
     * The composite key (sceneId, deviceId) allows one cluster, command and payload entry per
     * device per scene; a second insert for the same pair conflicts.
     */
    private void CreateSceneProfile(SQLiteDatabase paramSQLiteDatabase) {
        String str = "CREATE TABLE SceneProfile("
                + "  sceneId        INTEGER NOT NULL,"
                + " deviceId       INTEGER NOT NULL,"
                + " clusterId \t\tINTEGER NOT NULL,"
                + " commandId \t\tINTEGER NOT NULL,"
                + " payload \t\tTEXT,"
                + " modifiedTime   INTEGER DEFAULT 0,"
                + " PRIMARY KEY ( sceneId, deviceId))";
        paramSQLiteDatabase.execSQL(str);
    }

    /**
     * Each home action links a source device, cluster and attribute with a trigger event blob to a
     * target device, cluster, command and payload; status and description may be null.
     */
    private void CreateHomeAction(SQLiteDatabase paramSQLiteDatabase) {
        String str = "CREATE TABLE HomeAction("
                + "  homeActionId      \tINTEGER NOT NULL PRIMARY KEY,"
                + " sourceDeviceId \tINTEGER NOT NULL,"
                + " sourceClusterId \tINTEGER NOT NULL,"
                + " sourceAttributeId \tINTEGER NOT NULL,"
                + " triggerEvent   \tBLOB,"
                + " targetDeviceId    \tINTEGER NOT NULL,"
                + " triggerClusterId \tINTEGER NOT NULL,"
                + " triggerCommandId \tINTEGER NOT NULL,"
                + " triggerPayload \tTEXT,"
                + " status         \tINTEGER,"
                + " description    \tTEXT,"
                + " modifiedTime   \tINTEGER DEFAULT 0)";
        paramSQLiteDatabase.execSQL(str);
    }

    /**
     * Members are keyed by a text accountId, unlike the integer ids of Device and Place.
     */
    private void CreateMember(SQLiteDatabase paramSQLiteDatabase) {
        String str = "CREATE TABLE Member("
                + "  accountId      TEXT NOT NULL PRIMARY KEY,"
                + " name           TEXT NOT NULL,"
                + " photoId        INTEGER DEFAULT 0,"
                + " addedTime\t\tINTEGER DEFAULT 0,"
                + " modifiedTime   INTEGER DEFAULT 0)";
        paramSQLiteDatabase.execSQL(str);
    }

    /**
     * Keeps image bytes as a BLOB under an integer id.
     */
    private void CreatePhoto(SQLiteDatabase paramSQLiteDatabase) {
        String str = "CREATE TABLE Photo("
                + "  id INTEGER NOT NULL PRIMARY KEY,"
                + " modifiedTime   INTEGER DEFAULT 0,"
                + " image          BLOB)";
        paramSQLiteDatabase.execSQL(str);
    }

    /**
     * Node, Endpoint, Cluster and Attrbute declare no primary key, so the same eui64 can be
     * inserted more than once and the database does not reject duplicates.
     */
    private void CreateNode(SQLiteDatabase paramSQLiteDatabase) {
        String str = "CREATE TABLE Node("
                + "  eui64 \tTEXT NOT NULL,"
                + " node_id TEXT NOT NULL,"
                + " modifiedTime   INTEGER DEFAULT 0)";
        paramSQLiteDatabase.execSQL(str);
    }

    /**
     * Each row ties an endpoint_id and eui64 pair to a device_id that defaults to 0, with profile
     * and zbdevice ids kept as text.
     */
    private void CreateEndpoint(SQLiteDatabase paramSQLiteDatabase) {
        String str = "CREATE TABLE Endpoint("
                + "  endpoint_id \tTEXT NOT NULL,"
                + " eui64 \t\t\tTEXT NOT NULL,"
                + " device_id \t\tINTEGER DEFAULT 0,"
                + " profile_id \tTEXT NOT NULL,"
                + " zbdevice_id \tTEXT NOT NULL,"
                + " modifiedTime   INTEGER DEFAULT 0)";
        paramSQLiteDatabase.execSQL(str);
    }

    /**
     * A cluster is identified by the text triple cluster_id, eui64 and endpoint_id; direction
     * defaults to 0.
     */
    private void CreateCluster(SQLiteDatabase paramSQLiteDatabase) {
        String str = "CREATE TABLE Cluster("
                + "  cluster_id \tTEXT NOT NULL,"
                + " eui64 \t\t\tTEXT NOT NULL,"
                + " endpoint_id \tTEXT NOT NULL,"
                + " direction      INTEGER DEFAULT 0,"
                + " modifiedTime   INTEGER DEFAULT 0)";
        paramSQLiteDatabase.execSQL(str);
    }

    /**
     * The table is spelled Attrbute here and in DropDatabase, and SQL against it must use that
     * spelling; value is NOT NULL, so every insert must supply one.
     */
    private void CreateAttrbute(SQLiteDatabase paramSQLiteDatabase) {
        String str = "CREATE TABLE Attrbute("
                + "  attribute_id \tTEXT NOT NULL,"
                + " eui64 \t\t\tTEXT NOT NULL,"
                + " endpoint_id \tTEXT NOT NULL,"
                + " cluster_id \tTEXT NOT NULL,"
                + " data_type \t    TEXT NOT NULL,"
                + " value          TEXT NOT NULL,"
                + " modifiedTime   INTEGER DEFAULT 0)";
        paramSQLiteDatabase.execSQL(str);
    }

    /**
     * Unlike SceneProfile, Dis has its own _id key, so several rows for one scene and device can
     * exist, and every column except modified_date must be given.
     */
    private void CreateDis(SQLiteDatabase paramSQLiteDatabase) {
        String str = "CREATE TABLE Dis("
                + "  _id INTEGER NOT NULL PRIMARY KEY,"
                + " scene_id \t\t\tINTEGER NOT NULL,"
                + " device_id \t\t\tINTEGER NOT NULL,"
                + " zb_cluster_id  \tINTEGER NOT NULL,"
                + " zb_command_id  \tINTEGER NOT NULL,"
                + " zb_command_payload TEXT NOT NULL,"
                + " modified_date      INTEGER DEFAULT 0)";
        paramSQLiteDatabase.execSQL(str);
    }

    /**
     * One row per gateway_id; security_status has no default, so it stays null when omitted, while
     * led and miracastenable default to 0.
     */
    private void CreateGateway(SQLiteDatabase paramSQLiteDatabase) {
        String str = "CREATE TABLE Gateway("
                + " gateway_id TEXT NOT NULL PRIMARY KEY,"
                + " gateway_name TEXT ,"
                + " gateway_uuid TEXT ,"
                + " led INTEGER DEFAULT 0,"
                + " gateway_bulder_number TEXT ,"
                + " smart_home_key TEXT ,"
                + " serial_number TEXT ,"
                + " security_status INTEGER ,"
                + " miracastenable INTEGER DEFAULT 0,"
                + " modified_date      INTEGER DEFAULT 0)";
        paramSQLiteDatabase.execSQL(str);
    }
    /**
     * A key/value table with property as primary key; SmartHomeDatabaseManager keeps the "uuid"
     * property here to compare against the uuid passed to checkDatabaseValidation.
     */
    private void CreateConfig(SQLiteDatabase paramSQLiteDatabase) {
        String str = "CREATE TABLE Configurate("
                + "  property TEXT NOT NULL PRIMARY KEY,"
                + " value TEXT"
                + ")";
        paramSQLiteDatabase.execSQL(str);
    }

    /**
     * AUTOINCREMENT makes _id keep rising and never reuse the id of a deleted row.
     */
    private void CreateHistory(SQLiteDatabase paramSQLiteDatabase) {
        String str = "CREATE TABLE History("
                + "  _id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + " date INTEGER NOT NULL,"
                + " user_id TEXT NOT NULL,"
                + " attribute TEXT NOT NULL,"
                + " record TEXT"
                + ")";
        paramSQLiteDatabase.execSQL(str);
    }
    /**
     * The six-column primary key allows one resultEntries value per schema, device MAC, cluster,
     * attribute and time window.
     */
    private void CreateStatistic(SQLiteDatabase paramSQLiteDatabase)
    {
        String str = "CREATE TABLE Statistic("
                + " schemaName TEXT NOT NULL,"
                + " endDeviceMAC TEXT NOT NULL,"
                + " clusterID TEXT NOT NULL,"
                + " attributeID TEXT NOT NULL,"
                + " startTime TEXT NOT NULL,"
                + " endTime TEXT NOT NULL,"
                + " resultEntries TEXT,"
                + " PRIMARY KEY(schemaName, endDeviceMAC, clusterID, attributeID, startTime, endTime)"
                + ")";
        paramSQLiteDatabase.execSQL(str);
    }
}
