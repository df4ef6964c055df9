/*
 * Opens the upload database through greenDAO's DaoMaster helper. When the schema version rises,
 * onUpgrade hands the UploadTaskDao table to MigrationHelper.migrate. It also passes callbacks
 * that drop and create all tables through DaoMaster, which lets the migration rebuild the schema
 * with or without existence checks.
 */
package com.solritor.fileupload.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.database.Database;

public class SQLiteOpenHelper extends DaoMaster.OpenHelper {


    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        MigrationHelper.migrate(db, new MigrationHelper.ReCreateAllTableListener() {
            @Override
            public void onCreateAllTables(Database db, boolean ifNotExists) {
                DaoMaster.createAllTables(db, ifNotExists);
            }

            @Override
            public void onDropAllTables(Database db, boolean ifExists) {
                DaoMaster.dropAllTables(db, ifExists);
            }
        }, UploadTaskDao.class);
    }
}
