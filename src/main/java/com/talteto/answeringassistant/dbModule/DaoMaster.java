/*
 * Maps each of the four row classes to its own table and runs create or drop over all of them,
 * with one shared DAO class. Each instance builds one DaoConfig per table, and every DaoSession it
 * opens receives those configs.
 */
package com.talteto.answeringassistant.dbModule;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 题库数据库的入口：四个题库各一张表，newSession() 开会话。
 */
public class DaoMaster extends AbstractDaoMaster {
    private static String TAG = "DaoMaster";

    public static final int SCHEMA_VERSION = 1;

    /**
     * 行类 -> 表名：百科 bktk、党史 dslx、加分 jfxx、电力 dlgsxx
     */
    private static final Map<Class<? extends Question>, String> TABLES = new LinkedHashMap<>();

    static {
        // A LinkedHashMap keeps this insertion order, so tables are created, dropped and
        // configured in the same sequence each time.
        TABLES.put(QuestionItem.class, "QUESTION_ITEM");
        TABLES.put(HistoryQuestionItem.class, "HISTORY_QUESTION_ITEM");
        TABLES.put(JianfenQuestionItem.class, "JIANFEN_QUESTION_ITEM");
        TABLES.put(ElecQuestionItem.class, "ELEC_QUESTION_ITEM");
    }

    /**
     * The configs are per instance, because each is tied to this instance's database.
     */
    private final Map<Class<? extends Question>, DaoConfig> questionConfigMap = new LinkedHashMap<>();

    public static void createAllTables(Database db, boolean ifNotExists) {
        for (String tablename : TABLES.values()) {
            Log.i(TAG, "createTable:" + tablename);
            QuestionItemDao.createTable(db, tablename, ifNotExists);
        }
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        for (String tablename : TABLES.values()) {
            Log.i(TAG, "dropTable:" + tablename);
            QuestionItemDao.dropTable(db, tablename, ifExists);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(new StandardDatabase(db), SCHEMA_VERSION);
        for (Map.Entry<Class<? extends Question>, String> entry : TABLES.entrySet()) {
            // Each newConfig call sets the shared static table name before building its config.
            // The configs are therefore built one at a time in this loop.
            questionConfigMap.put(entry.getKey(), QuestionItemDao.newConfig(this.db, entry.getValue()));
        }
    }

    @Override
    public DaoSession newSession() {
        // A session identity scope caches loaded rows by key for the life of that session.
        return newSession(IdentityScopeType.Session);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        // All sessions receive the same map, and DaoSession clones each config before changing it.
        return new DaoSession(db, type, questionConfigMap);
    }
}
