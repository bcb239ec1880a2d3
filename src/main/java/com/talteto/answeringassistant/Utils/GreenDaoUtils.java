/*
 * Opens the app's greenDAO database once and wraps its one session in static, locked helpers for
 * the question bank tables. Each helper first makes sure getInstance has run with the application
 * context, then loads, inserts, deletes or queries through the shared DaoSession. The test queries
 * draw up to 30 random rows from a table, and the like query filters question items by title.
 * Helpers lock Lock while getInstance locks the class, so a lazy open from a helper holds both.
 */
package com.talteto.answeringassistant.Utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talteto.answeringassistant.db.QuestionBankDaoMaster;
import com.talteto.answeringassistant.dbModule.DaoMaster;
import com.talteto.answeringassistant.dbModule.DaoSession;
import com.talteto.answeringassistant.dbModule.ElecQuestionItem;
import com.talteto.answeringassistant.dbModule.HistoryQuestionItem;
import com.talteto.answeringassistant.dbModule.JianfenQuestionItem;
import com.talteto.answeringassistant.dbModule.QuestionItem;
import com.talteto.answeringassistant.dbModule.QuestionItemDao;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class GreenDaoUtils {
    private static String TAG = "GreenDaoUtils";

    /**
     * Set together in getInstance and reused for the rest of the process.
     */
    private static DaoMaster daoMaster;
    private static DaoSession daoSession;
    private static QuestionBankDaoMaster devOpenHelper;
    private static SQLiteDatabase db;

    /**
     * Non-null once the database is open; the helpers test it to decide whether to open it.
     */
    private static GreenDaoUtils instance = null;

    private GreenDaoUtils() {

    }

    /**
     * The first call opens the helper, database handle and session; later calls reuse them.
     */
    public static GreenDaoUtils getInstance(Context context) {
        Log.i(TAG, "getInstance");
        //synchronized 作用:多个线程访问,先到先得
        synchronized (GreenDaoUtils.class) {
            if (instance == null) {
                instance = new GreenDaoUtils();
                // Opens the database named assistant-db through this helper, then builds the
                // master and a session on that handle; each step needs the one before it.
                devOpenHelper = new QuestionBankDaoMaster(context, "assistant-db", null);
                db = devOpenHelper.getWritableDatabase();
                daoMaster = new DaoMaster(db);
                daoSession = daoMaster.newSession();
            }
        }
        return instance;
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * Makes the static helpers below run one at a time against the shared session.
     */
    private static final Object Lock = new Object();

    /**
     * 查询题目表的全部数据
     */
    public static List<QuestionItem> loadAllQuestionItem() {
        synchronized (Lock) {
            if (instance == null) {
                getInstance(ContextUtils.getApplicationContext());
            }
            // Returns every row of the question item table; an empty table gives an empty list.
            return daoSession.loadAll(QuestionItem.class);
        }
    }

    /**
     * 按照 id 获取表中数据
     */
    public static QuestionItem loadQuestionItemById(Long id) {
        synchronized (Lock) {
            if (instance == null) {
                getInstance(ContextUtils.getApplicationContext());
            }
            // load returns null when no row has this id.
            return daoSession.load(QuestionItem.class, id);
        }
    }

    /**
     * 插入一条题目数据
     */
    public static void insertQuestionItem(QuestionItem item) {
        synchronized (Lock) {
            if (instance == null) {
                getInstance(ContextUtils.getApplicationContext());
            }
            daoSession.insert(item);
        }
    }

    /**
     * 插入全部题目数据
     */
    public static void insertAllQuestionItems(List<QuestionItem> items) {
        synchronized (Lock) {
            if (instance == null) {
                getInstance(ContextUtils.getApplicationContext());
            }
            // One insert call per item, in list order; an empty list inserts nothing.
            for (QuestionItem item : items) {
                daoSession.insert(item);
            }
        }
    }

    /**
     * 删除全部题目数据
     */
    public static void deleteAllQuestionItems() {
        synchronized (Lock) {
            if (instance == null) {
                getInstance(ContextUtils.getApplicationContext());
            }
            // Removes every row of the question item table.
            daoSession.deleteAll(QuestionItem.class);
        }
    }

    /**
     * Same per-item insert as insertAllQuestionItems, here for the history table.
     */
    public static void insertAllHistoryQuestionItems(List<HistoryQuestionItem> items) {
        synchronized (Lock) {
            if (instance == null) {
                getInstance(ContextUtils.getApplicationContext());
            }
            for (HistoryQuestionItem item : items) {
                daoSession.insert(item);
            }
        }
    }

    public static void deleteAllHistoryQuestionItems() {
        synchronized (Lock) {
            if (instance == null) {
                getInstance(ContextUtils.getApplicationContext());
            }
            daoSession.deleteAll(HistoryQuestionItem.class);
        }
    }

    public static void insertAllJianfenQuestionItems(List<JianfenQuestionItem> items) {
        synchronized (Lock) {
            if (instance == null) {
                getInstance(ContextUtils.getApplicationContext());
            }
            for (JianfenQuestionItem item : items) {
                daoSession.insert(item);
            }
        }
    }

    public static void deleteAllJianfenQuestionItems() {
        synchronized (Lock) {
            if (instance == null) {
                getInstance(ContextUtils.getApplicationContext());
            }
            daoSession.deleteAll(JianfenQuestionItem.class);
        }
    }

    public static void insertAllElecQuestionItems(List<ElecQuestionItem> items) {
        synchronized (Lock) {
            if (instance == null) {
                getInstance(ContextUtils.getApplicationContext());
            }
            for (ElecQuestionItem item : items) {
                daoSession.insert(item);
            }
        }
    }

    public static void deleteAllElecQuestionItems() {
        synchronized (Lock) {
            if (instance == null) {
                getInstance(ContextUtils.getApplicationContext());
            }
            daoSession.deleteAll(ElecQuestionItem.class);
        }
    }

    public static List<QuestionItem> queryQuestionItemsLike(String title) {
        synchronized (Lock) {
            if (instance == null) {
                getInstance(ContextUtils.getApplicationContext());
            }
            QueryBuilder<QuestionItem> qbu = daoSession.queryBuilder(QuestionItem.class);
            // like builds a SQL LIKE, so the caller supplies the wildcards: "%fire%" matches
            // titles containing fire, while a plain word matches only an equal title, ignoring
            // ASCII case in SQLite.
            qbu.where(QuestionItemDao.Properties.Title.like(title));
            return qbu.list();
        }
    }

    public static List<QuestionItem> queryQuestionItemsTest() {
        synchronized (Lock) {
            if (instance == null) {
                getInstance(ContextUtils.getApplicationContext());
            }
            QueryBuilder<QuestionItem> qbu = daoSession.queryBuilder(QuestionItem.class);
            // ORDER BY RANDOM() with LIMIT 30 draws a new random sample of at most 30 rows on each
            // call; a smaller table returns all its rows in random order.
            qbu.orderRaw("RANDOM()").limit(30);
            return qbu.list();
        }
    }

    public static List<HistoryQuestionItem> queryHistoryQuestionItemsTest() {
        synchronized (Lock) {
            if (instance == null) {
                getInstance(ContextUtils.getApplicationContext());
            }
            QueryBuilder<HistoryQuestionItem> qbu = daoSession.queryBuilder(HistoryQuestionItem.class);
            // Same random draw of up to 30 rows, from the history table.
            qbu.orderRaw("RANDOM()").limit(30);
            return qbu.list();
        }
    }


    public static List<JianfenQuestionItem> queryJianfenQuestionItemsTest() {
        synchronized (Lock) {
            if (instance == null) {
                getInstance(ContextUtils.getApplicationContext());
            }
            QueryBuilder<JianfenQuestionItem> qbu = daoSession.queryBuilder(JianfenQuestionItem.class);
            // Same random draw of up to 30 rows, from the Jianfen table.
            qbu.orderRaw("RANDOM()").limit(30);
            return qbu.list();
        }
    }

    public static List<ElecQuestionItem> queryElecQuestionItemsTest() {
        synchronized (Lock) {
            if (instance == null) {
                getInstance(ContextUtils.getApplicationContext());
            }
            QueryBuilder<ElecQuestionItem> qbu = daoSession.queryBuilder(ElecQuestionItem.class);
            qbu.orderRaw("RANDOM()").limit(30);
            // Same random draw of up to 30 rows, from the Elec table.
            return qbu.list();
        }
    }

}
