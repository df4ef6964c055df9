/*
 * Holds one process-wide DBManager, created by the holder class on first getInstance, which opens
 * file_upload_solritor.db and caches a single greenDAO session. init must run before the first
 * getSession, because the helper is built from the stored context; getSession is synchronized so
 * concurrent first calls create only one session.
 */
package com.solritor.fileupload.db;

import android.content.Context;

public class DBManager {
    private DaoSession mDaoSession;
    private Context mContext;

    public static DBManager getInstance() {
        return Builder.instance;
    }

    private DBManager() {
    }

    public void init(Context context) {
        this.mContext = context;
    }

    public synchronized DaoSession getSession() {
        if (mDaoSession == null) {
            com.solritor.fileupload.db.SQLiteOpenHelper helper = new SQLiteOpenHelper(mContext, "file_upload_solritor.db", null);
            DaoMaster mDaoMaster = new DaoMaster(helper.getWritableDb());
            mDaoSession = mDaoMaster.newSession();
        }
        return mDaoSession;
    }

    private static class Builder {
        public static DBManager instance = new DBManager();
    }
}
