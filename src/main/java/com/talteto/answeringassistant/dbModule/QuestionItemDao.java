/*
 * Maps Question subclasses to and from any of the four identical question tables. The row class to
 * build on read is chosen by the constructor argument. The table is chosen by the DaoConfig the
 * instance was created with. Writes bind the five columns in table order, and reads fill a new
 * instance, made by reflection, from consecutive cursor columns.
 */
package com.talteto.answeringassistant.dbModule;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * 题库表的 DAO，按 greenDAO 生成代码的样子手写；四张表列相同，共用本类，每张表一个实例。
 */
public class QuestionItemDao<T extends Question> extends AbstractDao<T, Long> {

    /**
     * greenDAO 的 DaoConfig 在构造时反射读取本字段作表名；四张表共用本类，
     * 所以由 newConfig 先设好表名再建 DaoConfig，其余代码不读它。
     */
    public static String TABLENAME;

    /**
     * 列属性，DaoConfig 反射读取 QuestionItemDao$Properties；四张表共用同一组 Property。
     */
    public static class Properties {
        /**
         * The ordinals 0 to 4 must match the column order in createTable and the offsets that
         * readEntity reads.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Option = new Property(2, String.class, "option", false, "OPTION");
        public final static Property Answer = new Property(3, String.class, "answer", false, "ANSWER");
        public final static Property Type = new Property(4, int.class, "type", false, "TYPE");
    }

    private final Class<T> entityClass;

    public QuestionItemDao(DaoConfig config, DaoSession daoSession, Class<T> entityClass) {
        super(config, daoSession);
        this.entityClass = entityClass;
    }

    /**
     * This is synchronized because the static table name is written here and read while DaoConfig
     * is being built. Two concurrent calls could otherwise give a config the wrong table.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static synchronized DaoConfig newConfig(Database db, String tablename) {
        TABLENAME = tablename;
        return new DaoConfig(db, (Class) QuestionItemDao.class);
    }

    public static void createTable(Database db, String tablename, boolean ifNotExists) {
        // With ifNotExists set, creating a table that already exists is a no-op instead of an SQL
        // error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"" + tablename + "\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"OPTION\" TEXT," + // 2: option
                "\"ANSWER\" TEXT," + // 3: answer
                "\"TYPE\" INTEGER NOT NULL );"); // 4: type
    }

    public static void dropTable(Database db, String tablename, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + tablename + "\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, T entity) {
        // Bindings are cleared first, because the statement is reused across entities. A null
        // field therefore becomes NULL rather than the previous row's value.
        stmt.clearBindings();
        // Statement parameters start at 1, so each column's ordinal plus one is its index. An
        // unbound id is NULL, which makes SQLite assign the next key.
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        bindString(stmt, 2, entity.getTitle());
        bindString(stmt, 3, entity.getOption());
        bindString(stmt, 4, entity.getAnswer());
        stmt.bindLong(5, entity.getType());
    }

    /**
     * A null value is left unbound, and after clearBindings that stores NULL.
     */
    private static void bindString(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, T entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key reads as null instead of 0.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public T readEntity(Cursor cursor, int offset) {
        T entity;
        try {
            // Every row class must have an accessible no-argument constructor. Otherwise reading
            // fails with a DaoException.
            entity = entityClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new DaoException("Could not create " + entityClass.getName(), e);
        }
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, T entity, int offset) {
        // The offset is the cursor column of _id, and the other columns follow it in property
        // order.
        entity.setId(readKey(cursor, offset));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOption(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAnswer(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // TYPE is NOT NULL, so it is read without a null check.
        entity.setType(cursor.getInt(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(T entity, long rowId) {
        // The generated row id is written back into the entity, so a later update or delete can
        // find its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(T entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(T entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
