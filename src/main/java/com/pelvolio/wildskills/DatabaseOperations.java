/*
 * Reads and writes one app database through SQLiteOpenHelper. The file is named "app_db" plus a
 * caller-supplied suffix, and its four tables are created on first open: documentation entries,
 * per-id detail rows with three flags and a memo, weekly scores and weekly quiz results. Each
 * method does its work through the helper passed as its first argument, not through this instance.
 * Every query returns an open Cursor that the caller must close. Score and quiz updates read the
 * week's current row first, then insert it or add to it; detail updates change only rows that
 * already exist.
 */
package com.pelvolio.wildskills;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseOperations extends SQLiteOpenHelper {
    /**
     * Schema version handed to SQLiteOpenHelper; opening a stored database with a lower version
     * calls onUpgrade.
     */
    public static final int database_version = 1;

    /**
     * Because docu_id is an INTEGER PRIMARY KEY, it aliases the rowid, so an insert without an id
     * gets the next number automatically; docu_deleted holds 1 or 0.
     */
    public String CREATE_DOCU_TABLE = "CREATE TABLE "
            + "docu_table" + "(" + "docu_id" + " INTEGER PRIMARY KEY NOT NULL,"
            + "docu_text" + " TEXT," + "docu_deleted" + " INT," + "docu_rating" + " INT,"
            + "docu_course" + " TEXT);";

    /**
     * Detail rows are keyed by a text id, so a second insert with the same id is rejected by
     * SQLite; the three flags hold 1 or 0.
     */
    public String CREATE_DOCUDETAIL_TABLE = "CREATE TABLE "
            + "docudetail_table" + "(" + "docudetail_id" + " TEXT PRIMARY KEY NOT NULL,"
            + "docudetail_flag0" + " INT," + "docudetail_flag1" + " INT," + "docudetail_flag2" + " INT,"
            + "docudetail_memo" + " TEXT);";

    /**
     * Nothing in the schema stops two rows having the same week; updateSCORE looks up the week
     * first and inserts only when none is found.
     */
    public String CREATE_SCORE_TABLE = "CREATE TABLE "
            + "score_table" + "(" + "score_week" + " INT,"
            + "score" + " INT);";

    /**
     * Like score_table, there is no key; updateQUIZ keeps one row per week by checking first, and
     * quiz_attempts counts how many scores were added.
     */
    public String CREATE_QUIZ_TABLE = "CREATE TABLE "
            + "quiz_table" + "(" + "quiz_week" + " INT,"
            + "quiz_score" + " INT,"
            + "quiz_attempts" + " INT);";

    /**
     * The suffix selects the file, so "2" opens "app_db2" and "" opens "app_db"; the file itself
     * is opened lazily on the first get...Database call.
     */
    public DatabaseOperations(Context context, String suffix) {
        super(context, "app_db" + suffix, null, database_version);
        Log.d("NEW DATABASE", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX " + suffix);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls onCreate only when the file is first created, so all four tables
        // appear together in that single pass.
        db.execSQL(CREATE_DOCU_TABLE);
        db.execSQL(CREATE_DOCUDETAIL_TABLE);
        db.execSQL(CREATE_SCORE_TABLE);
        db.execSQL(CREATE_QUIZ_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    // **********************************
    // ** Dokumentation (Dokuliste)
    // **********************************

    public long enterDOCUEntry(DatabaseOperations DOCUob, String text, boolean deleted, int rating, String course) {
        // docu_id is left out so SQLite assigns it; insert returns that new id, or -1 if the row
        // could not be written.
        SQLiteDatabase SQ = DOCUob.getWritableDatabase();
        ContentValues CV = new ContentValues();
        CV.put("docu_text", text);
        // Booleans are stored as 1/0, which is what the docu_deleted=0 filter in getDOCUACTIVE and
        // the nonzero test in DocuItem expect.
        CV.put("docu_deleted", (deleted ? 1 : 0));
        CV.put("docu_rating", rating);
        CV.put("docu_course", course);
        long k = SQ.insert("docu_table", null, CV);
        return k;
    }

    public long updateDOCUEntry(DatabaseOperations DOCUob, int id, String text, boolean deleted, int rating, String course) {
        SQLiteDatabase SQ = DOCUob.getWritableDatabase();
        ContentValues CV = new ContentValues();
        CV.put("docu_id", id);
        CV.put("docu_text", text);
        CV.put("docu_deleted", (deleted ? 1 : 0));
        CV.put("docu_rating", rating);
        CV.put("docu_course", course);
        // Returns the count of changed rows, 1 when the id exists and 0 otherwise; docu_id is
        // written back with its own value.
        long k = SQ.update("docu_table", CV, "docu_id=" + "'" + id + "'", null);
        return k;
    }

    public Cursor getDOCU(DatabaseOperations DOCUob) {
        SQLiteDatabase sqliteDatabase = DOCUob.getWritableDatabase();
        // Column order fixes the cursor indices: 0 id, 1 text, 2 deleted flag, 3 rating.
        String[] columns = {"docu_id", "docu_text", "docu_deleted", "docu_rating"};
        Cursor CR = sqliteDatabase.query("docu_table", columns, null, null, null, null, null);
        return (CR);
    }

    public Cursor getDOCUACTIVE(DatabaseOperations DOCUob) {
        SQLiteDatabase sqliteDatabase = DOCUob.getReadableDatabase();
        String[] columns = {"docu_id", "docu_text", "docu_deleted", "docu_rating"};
        // Only rows whose deleted flag is 0 are returned, in the same column order as getDOCU.
        Cursor CR = sqliteDatabase.query("docu_table", columns, "docu_deleted=0", null, null, null, null);
        return (CR);
    }

    public Cursor getDOCUEntry(DatabaseOperations DOCUob, int docu_id) {
        SQLiteDatabase sqliteDatabase = DOCUob.getReadableDatabase();
        String[] columns = {"docu_id", "docu_text", "docu_deleted", "docu_rating"};
        // docu_id is the primary key, so the cursor holds one row or, for an unknown id, none.
        Cursor CR = sqliteDatabase.query("docu_table", columns, "docu_id=" + docu_id, null, null, null, null);
        return (CR);
    }

    // **********************************
    // ** Dokumentation (Detail)
    // **********************************

    public void enterDOCUDETAILEntry(DatabaseOperations detailDOCU, String docudetail_id, boolean flag0, boolean flag1, boolean flag2, String docudetail_memo) {
        // The insert result is discarded, so calling this for an id that already has a row leaves
        // the stored flags and memo as they were.
        SQLiteDatabase sqliteDatabase = detailDOCU.getWritableDatabase();
        ContentValues CV = new ContentValues();
        CV.put("docudetail_id", docudetail_id);

        if (flag0)
            CV.put("docudetail_flag0", 1);
        else
            CV.put("docudetail_flag0", 0);

        if (flag1)
            CV.put("docudetail_flag1", 1);
        else
            CV.put("docudetail_flag1", 0);

        if (flag2)
            CV.put("docudetail_flag2", 1);
        else
            CV.put("docudetail_flag2", 0);

        CV.put("docudetail_memo", docudetail_memo);
        Log.d("DB INSERT", docudetail_id + " " + flag0 + " " + flag1 + " " + flag2 + " " + docudetail_memo);
        sqliteDatabase.insert("docudetail_table", null, CV);
    }

    public void updateDOCUDETAILEntry(DatabaseOperations detailDOCU, String docudetail_id, boolean flag0, boolean flag1, boolean flag2, String docudetail_memo) {
        SQLiteDatabase sqliteDatabase = detailDOCU.getWritableDatabase();
        ContentValues CV = new ContentValues();
        CV.put("docudetail_id", docudetail_id);

        if (flag0)
            CV.put("docudetail_flag0", 1);
        else
            CV.put("docudetail_flag0", 0);

        if (flag1)
            CV.put("docudetail_flag1", 1);
        else
            CV.put("docudetail_flag1", 0);

        if (flag2)
            CV.put("docudetail_flag2", 1);
        else
            CV.put("docudetail_flag2", 0);

        CV.put("docudetail_memo", docudetail_memo);

        // This changes nothing when no row has this id, so the row must first be created with
        // enterDOCUDETAILEntry.
        sqliteDatabase.update("docudetail_table", CV, "docudetail_id=?", new String[]{docudetail_id});
    }

    public Cursor getDOCUDETAIL(DatabaseOperations detailDOCU) {
        SQLiteDatabase sqliteDatabase = detailDOCU.getWritableDatabase();
        // Indices read by callers: 0 id, 1 to 3 the flags, 4 the memo.
        String[] columns = {"docudetail_id", "docudetail_flag0", "docudetail_flag1", "docudetail_flag2", "docudetail_memo"};
        Cursor CR = sqliteDatabase.query("docudetail_table", columns, null, null, null, null, null);
        return (CR);
    }

    public Cursor getDOCUDETAILEntry(DatabaseOperations detailDOCU, String docudetail_id) {
        Log.d("getDOCUDETAILEntry", docudetail_id);
        SQLiteDatabase sqliteDatabase = detailDOCU.getWritableDatabase();
        String[] columns = {"docudetail_id", "docudetail_flag0", "docudetail_flag1", "docudetail_flag2", "docudetail_memo"};
        // The id is bound as an argument, so it is matched as literal text; the primary key limits
        // the result to zero or one row.
        Cursor CR = sqliteDatabase.query("docudetail_table", columns, "docudetail_id=?", new String[]{docudetail_id}, null, null, null);
        return (CR);
    }

    /**
     * Adds sc to the week's running total rather than replacing it: if week 5 holds 10 and sc is
     * 3, the row becomes 13; if week 5 has no row, one is inserted with 3.
     */
    public void updateSCORE(DatabaseOperations DOCUob, int week, int sc) {

        Cursor sc0 = DOCUob.getSCOREEntry(DOCUob, week);
        // On an empty cursor moveToFirst just returns false; getInt is reached only in the branch
        // where getCount shows a row.
        sc0.moveToFirst();

        SQLiteDatabase SQ = DOCUob.getWritableDatabase();
        ContentValues CV = new ContentValues();
        CV.put("score_week", week);
        long k = 1;

        if (sc0.getCount() == 0) {
            CV.put("score", sc);
            k = SQ.insert("score_table", null, CV);
        } else {
            // Column 1 is score in getSCOREEntry's column order.
            int sc1 = sc + sc0.getInt(1);
            CV.put("score", sc1);
            // score_week is compared with the quoted text '5'; SQLite applies the column's integer
            // affinity to that literal, so it matches the stored 5.
            k = SQ.update("score_table", CV, "score_week=" + "'" + week + "'", null);
        }
        sc0.close();
    }

    public Cursor getSCORE(DatabaseOperations DOCUob) {
        SQLiteDatabase sqliteDatabase = DOCUob.getWritableDatabase();
        String[] columns = {"score_week", "score"};
        // Newest week first.
        Cursor CR = sqliteDatabase.query("score_table", columns, null, null, null, null, "score_week DESC");
        return (CR);
    }

    public Cursor getSCOREEntry(DatabaseOperations DOCUob, int week) {
        SQLiteDatabase sqliteDatabase = DOCUob.getWritableDatabase();
        String[] columns = {"score_week", "score"};
        Cursor CR = sqliteDatabase.query("score_table", columns, "score_week=" + week, null, null, null, "score_week DESC");
        return (CR);
    }

    public Cursor getQUIZ(DatabaseOperations DOCUob) {
        SQLiteDatabase sqliteDatabase = DOCUob.getWritableDatabase();
        String[] columns = {"quiz_week", "quiz_score", "quiz_attempts"};
        Cursor CR = sqliteDatabase.query("quiz_table", columns, null, null, null, null, "quiz_week DESC");
        return (CR);
    }

    public Cursor getQUIZEntry(DatabaseOperations DOCUob, int week) {
        SQLiteDatabase sqliteDatabase = DOCUob.getWritableDatabase();
        String[] columns = {"quiz_week", "quiz_score", "quiz_attempts"};
        Cursor CR = sqliteDatabase.query("quiz_table", columns, "quiz_week=" + week, null, null, null, "quiz_week DESC");
        return (CR);
    }

    /**
     * Works like updateSCORE and also counts attempts: a first score of 4 for week 2 stores 4 with
     * 1 attempt, and a later 3 makes it 7 with 2 attempts.
     */
    public void updateQUIZ(DatabaseOperations DOCUob, int week, int sc) {
        Log.d("dbop: ", "try to update quiz table");
        Cursor sc0 = DOCUob.getQUIZEntry(DOCUob, week);
        sc0.moveToFirst();

        SQLiteDatabase SQ = DOCUob.getWritableDatabase();
        ContentValues CV = new ContentValues();
        CV.put("quiz_week", week);
        long k = 1;

        if (sc0.getCount() == 0) {
            CV.put("quiz_score", sc);
            CV.put("quiz_attempts", 1);
            k = SQ.insert("quiz_table", null, CV);
            // insert returns the new row id, or -1 on failure
            if (k != -1)
                Log.d("dbop: ", "updated quiz table");
            else
                Log.d("dbop: ", "not updated quiz table");
        } else {
            int sc1 = sc + sc0.getInt(1);
            CV.put("quiz_score", sc1);
            // Column 2 is quiz_attempts in getQUIZEntry's column order.
            CV.put("quiz_attempts", sc0.getInt(2) + 1);
            k = SQ.update("quiz_table", CV, "quiz_week=" + "'" + week + "'", null);
        }
        sc0.close();
    }
}
