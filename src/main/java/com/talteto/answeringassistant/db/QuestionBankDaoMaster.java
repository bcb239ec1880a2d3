/*
 * Opens the question-bank database at DaoMaster's schema version and creates all four tables on
 * first use. When the version changes in either direction, it drops every table and recreates it
 * empty, discarding all stored questions.
 */
package com.talteto.answeringassistant.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talteto.answeringassistant.dbModule.DaoMaster;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;

/**
 * 题库数据库的 OpenHelper：建四张题库表；版本变化时删表重建，题库重新下载。
 */
public class QuestionBankDaoMaster extends DatabaseOpenHelper {
    private static String TAG = "QuestionBankDaoMaster";

    public QuestionBankDaoMaster(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory, DaoMaster.SCHEMA_VERSION);
    }

    @Override
    public void onCreate(Database db) {
        Log.i(TAG, "Creating tables for schema version " + DaoMaster.SCHEMA_VERSION);
        // ifNotExists is false, so this must only run when the tables are absent: on a fresh
        // database, or right after the drop in onUpgrade.
        DaoMaster.createAllTables(db, false);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        Log.i(TAG, "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
        DaoMaster.dropAllTables(db, true);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // This goes through the helper's SQLiteDatabase overload of onUpgrade, which wraps the
        // database and ends in the same drop-and-recreate.
        onUpgrade(db, oldVersion, newVersion);
    }
}
