/*
 * Creates and upgrades a local SQLite database named ENDE that has four text-only tables. One
 * holds track points and three hold finished-run, event-finish and challenge-finish JSON payloads
 * with their ids. The first construction appends the column lists to shared static buffers.
 * onCreate and onUpgrade then run those buffers as CREATE TABLE statements. An upgrade drops and
 * recreates every table, so stored rows do not survive a change of AppConstant.DB_VERSION.
 */
package com.dorbetec.ende.provider.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorbetec.ende.utils.AppConstant;

public class DataOpenHelper extends SQLiteOpenHelper {

    /**
     * Each buffer starts as only the CREATE TABLE IF NOT EXISTS prefix and becomes a full
     * statement only after the constructor has run once, so it must not be executed before any
     * instance exists.
     */
    private static final StringBuffer createTrackTable = new StringBuffer("CREATE TABLE IF NOT EXISTS ");
    private static final StringBuffer createFinishRunTable = new StringBuffer("CREATE TABLE IF NOT EXISTS ");
    private static final StringBuffer createEventFinishRunTable = new StringBuffer("CREATE TABLE IF NOT EXISTS ");
    private static final StringBuffer createFinishRunChallange = new StringBuffer("CREATE TABLE IF NOT EXISTS ");
    /**
     * Guards the appends so that a second instance does not add the column list again and produce
     * invalid SQL such as a doubled "trackdb (...)trackdb (...)".
     */
    private static boolean createStatementsBuilt = false;

    public DataOpenHelper(Context context) {
        super(context, "ENDE", null, AppConstant.DB_VERSION);
        // The create statements are shared, so they are completed only once
        synchronized (DataOpenHelper.class) {
            if (createStatementsBuilt) {
                return;
            }
            createStatementsBuilt = true;

            createTrackTable.append("trackdb").append(" (");
            createTrackTable.append("number").append(" TEXT PRIMARY KEY, ");
            createTrackTable.append("longitude").append(" TEXT, ");
            createTrackTable.append("latitude").append(" TEXT, ");
            createTrackTable.append("totalTime").append(" TEXT)");

            createFinishRunTable.append("finishdb").append(" (");
            createFinishRunTable.append("json").append(" TEXT, ");
            createFinishRunTable.append("activity_id").append(" TEXT)");

            createEventFinishRunTable.append("eventfinishdb").append(" (");
            createEventFinishRunTable.append("json_event_string").append(" TEXT, ");
            createEventFinishRunTable.append("event_id").append(" TEXT)");

            createFinishRunChallange.append("challangefinishdb").append(" (");
            createFinishRunChallange.append("json_challange_string").append(" TEXT, ");
            createFinishRunChallange.append("challange_act_id").append(" TEXT)");
        }

    }

    /**
     * The IF NOT EXISTS prefix lets these statements run again in onUpgrade without failing for a
     * table that is still present.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTrackTable.toString());
        db.execSQL(createFinishRunTable.toString());
        db.execSQL(createEventFinishRunTable.toString());
        db.execSQL(createFinishRunChallange.toString());

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < newVersion) {
            StringBuffer deleteTableTrack = new StringBuffer("DROP TABLE IF EXISTS ");
            deleteTableTrack.append("trackdb");

            StringBuffer deleteTableFinshRun = new StringBuffer("DROP TABLE IF EXISTS ");
            deleteTableFinshRun.append("finishdb");

            StringBuffer deleteTableEventFinshRun = new StringBuffer("DROP TABLE IF EXISTS ");
            deleteTableEventFinshRun.append("eventfinishdb");

            StringBuffer deleteTableChallangeFinshRun = new StringBuffer("DROP TABLE IF EXISTS ");
            deleteTableChallangeFinshRun.append("challangefinishdb");

            // All drops run before any create, so each table is rebuilt empty with the current
            // column list from the shared buffers.
            db.execSQL(deleteTableTrack.toString());
            db.execSQL(deleteTableFinshRun.toString());
            db.execSQL(deleteTableEventFinshRun.toString());
            db.execSQL(deleteTableChallangeFinshRun.toString());

            db.execSQL(createTrackTable.toString());
            db.execSQL(createFinishRunTable.toString());
            db.execSQL(createEventFinishRunTable.toString());
            db.execSQL(createFinishRunChallange.toString());

        }
    }
}
