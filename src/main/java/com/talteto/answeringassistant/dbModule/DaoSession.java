/*
 * Registers one DAO per question table, keyed by row class, using the configs that DaoMaster
 * passes in.
 */
package com.talteto.answeringassistant.dbModule;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * 一次数据库会话：每张题库表一个 QuestionItemDao，按行类注册，
 * insert、deleteAll、loadAll、load、queryBuilder 等由 AbstractDaoSession 按行类找到对应的 DAO。
 */
public class DaoSession extends AbstractDaoSession {

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends Question>, DaoConfig> daoConfigMap) {
        super(db);
        for (Map.Entry<Class<? extends Question>, DaoConfig> entry : daoConfigMap.entrySet()) {
            // The config is cloned so that this session's identity scope does not change the
            // master's shared config or any other session.
            DaoConfig config = entry.getValue().clone();
            config.initIdentityScope(type);
            registerQuestionDao(entry.getKey(), config);
        }
    }

    private <T extends Question> void registerQuestionDao(Class<T> entityClass, DaoConfig config) {
        // The row class is passed in so that the DAO can build rows of the right type when
        // reading.
        registerDao(entityClass, new QuestionItemDao<T>(config, this, entityClass));
    }
}
