/*
 * Maps Account objects to rows of the ACCOUNT table for greenDAO. createTable issues the DDL,
 * bindValues writes an entity's fields into a prepared statement, readEntity fills an entity from
 * a cursor, and the key methods let AbstractDao assign and track the row id. Column order is the
 * same in Properties, the DDL, the bind indices and the cursor offsets. Bind indices are one
 * higher because SQLite parameters start at 1. DaoHelper builds the instance from a DaoConfig that
 * reads this class.
 */
package com.velvonex.sdk.database.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "ACCOUNT", in the form greenDAO's generator gives.
 */
public class AccountDao extends AbstractDao<Account, Long> {

    /**
     * DaoConfig reads this static field by name to learn which table the DAO targets.
     */
    public static final String TABLENAME = "ACCOUNT";

    /**
     * Properties of entity Account.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position, which equals its cursor offset in
         * readEntity. Id is the only property flagged as primary key, and it maps to column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserName = new Property(1, String.class, "userName", false, "USER_NAME");
        public final static Property NickName = new Property(2, String.class, "nickName", false, "NICK_NAME");
        public final static Property OpenId = new Property(3, String.class, "openId", false, "OPEN_ID");
        public final static Property TempToken = new Property(4, String.class, "tempToken", false, "TEMP_TOKEN");
        public final static Property Password = new Property(5, String.class, "password", false, "PASSWORD");
        public final static Property Email = new Property(6, String.class, "email", false, "EMAIL");
        public final static Property Tel = new Property(7, String.class, "tel", false, "TEL");
        public final static Property TelCode = new Property(8, String.class, "telCode", false, "TEL_CODE");
        public final static Property UserType = new Property(9, Integer.class, "userType", false, "USER_TYPE");
        public final static Property Gender = new Property(10, Integer.class, "gender", false, "GENDER");
        /**
         * Declared as Date but stored as INTEGER milliseconds; see bindValues and readEntity.
         */
        public final static Property CreateTime = new Property(11, java.util.Date.class, "createTime", false, "CREATE_TIME");
    }

    public AccountDao(DaoConfig config) {
        super(config);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // DaoHelper passes true, so running this against an existing table does nothing instead of
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"ACCOUNT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_NAME\" TEXT ," + // 1: userName
                "\"NICK_NAME\" TEXT ," + // 2: nickName
                "\"OPEN_ID\" TEXT ," + // 3: openId
                "\"TEMP_TOKEN\" TEXT ," + // 4: tempToken
                "\"PASSWORD\" TEXT ," + // 5: password
                "\"EMAIL\" TEXT ," + // 6: email
                "\"TEL\" TEXT ," + // 7: tel
                "\"TEL_CODE\" TEXT ," + // 8: telCode
                "\"USER_TYPE\" INTEGER ," + // 9: userType
                "\"GENDER\" INTEGER ," + // 10: gender
                "\"CREATE_TIME\" INTEGER);"); // 11: createTime
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Account entity) {
        // Statements are reused, so old bindings are cleared first; a null field then leaves its
        // parameter NULL instead of keeping a previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so on insert SQLite assigns the next row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(2, userName);
        }

        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(3, nickName);
        }

        String openId = entity.getOpenId();
        if (openId != null) {
            stmt.bindString(4, openId);
        }

        String tempToken = entity.getTempToken();
        if (tempToken != null) {
            stmt.bindString(5, tempToken);
        }

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(6, password);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(7, email);
        }

        String tel = entity.getTel();
        if (tel != null) {
            stmt.bindString(8, tel);
        }

        String telCode = entity.getTelCode();
        if (telCode != null) {
            stmt.bindString(9, telCode);
        }

        Integer userType = entity.getUserType();
        if (userType != null) {
            // The Integer is unboxed and widened for bindLong; for example, userType 3 is stored
            // as INTEGER 3.
            stmt.bindLong(10, userType);
        }

        Integer gender = entity.getGender();
        if (gender != null) {
            stmt.bindLong(11, gender);
        }

        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            // Stored as epoch milliseconds. For example, a Date 1500 ms after the epoch is written
            // as 1500 and read back by readEntity as new Date(1500).
            stmt.bindLong(12, createTime.getTime());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Account entity) {
        // This overload only wraps the statement and delegates, so the column mapping lives in the
        // DatabaseStatement version alone.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row; column 0, the id, sits at
        // offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Account readEntity(Cursor cursor, int offset) {
        Account entity = new Account();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Account entity, int offset) {
        // Each column is checked with isNull first because getLong and getInt do not report NULL;
        // otherwise an unset userType or gender could come back as 0 instead of null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNickName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOpenId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTempToken(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPassword(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setEmail(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTel(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTelCode(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUserType(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setGender(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setCreateTime(cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)));
    }

    @Override
    protected final Long updateKeyAfterInsert(Account entity, long rowId) {
        // Runs after an insert: the new row id becomes the entity's id, so the object can be
        // updated or deleted by key afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Account entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Account entity) {
        // AbstractDao.save calls this: true means update the row, false means insert a new one.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true makes greenDAO call updateKeyAfterInsert after each insert and attach the
        // entity to its identity scope.
        return true;
    }
}
