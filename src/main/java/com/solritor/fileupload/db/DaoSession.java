/*
 * greenDAO session for the single UploadTaskDao. The constructor clones that DAO's config from the
 * given map, so the shared entry is left untouched, and gives the clone an identity scope of the
 * requested type. It then registers the DAO for UploadTask so generic session operations on those
 * entities reach it. clear() empties that scope, dropping cached entity instances but not stored
 * rows.
 */
package com.solritor.fileupload.db;

import com.solritor.fileupload.model.UploadTask;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig uploadTaskDaoConfig;

    private final UploadTaskDao uploadTaskDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        uploadTaskDaoConfig = daoConfigMap.get(UploadTaskDao.class).clone();
        uploadTaskDaoConfig.initIdentityScope(type);

        uploadTaskDao = new UploadTaskDao(uploadTaskDaoConfig, this);

        registerDao(UploadTask.class, uploadTaskDao);
    }

    public void clear() {
        uploadTaskDaoConfig.clearIdentityScope();
    }

    public UploadTaskDao getUploadTaskDao() {
        return uploadTaskDao;
    }

}
