/*
 * Builds the SDK's one AccountDao. An inline SQLiteOpenHelper opens or creates velvonex_sdk.db and
 * creates the ACCOUNT table on first open, and a DaoConfig over the writable database feeds the
 * DAO. All of this happens in the constructor, which the synchronized getInstance runs once, so
 * the file is opened on the thread that makes the first call.
 */
package com.velvonex.sdk.database;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velvonex.sdk.database.entity.AccountDao;

import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Opens the SDK's SQLite file, creates its table and hands out the DAO.
 */
public class DaoHelper {

    private static final String DB_NAME = "velvonex_sdk.db";
    private static final int DB_VERSION = 1;

    private static DaoHelper mInstance;

    private final AccountDao accountDao;

    private DaoHelper(Application application) {
        SQLiteOpenHelper openHelper = new SQLiteOpenHelper(application, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                AccountDao.createTable(new StandardDatabase(db), true);
            }

            // onUpgrade is empty, so raising DB_VERSION leaves the existing table and its columns
            // as they are.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // getWritableDatabase opens the file at this point and runs onCreate first if the file
        // does not exist yet.
        DaoConfig config = new DaoConfig(new StandardDatabase(openHelper.getWritableDatabase()), AccountDao.class);
        // greenDAO's session default: one entity object per row, shared by concurrent updates
        config.initIdentityScope(IdentityScopeType.Session);
        accountDao = new AccountDao(config);
    }

    public static synchronized DaoHelper getInstance(Application application) {
        if (mInstance == null) {
            mInstance = new DaoHelper(application);
        }
        return mInstance;
    }

    public AccountDao getAccountDao() {
        return accountDao;
    }
}
