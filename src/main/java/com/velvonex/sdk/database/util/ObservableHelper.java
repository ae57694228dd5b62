/*
 * Builds RxJava ObservableOnSubscribe sources that read and change the Account table through the
 * greenDAO AccountDao obtained from DaoHelper. Each source runs its query only when subscribed, on
 * whatever thread the subscription runs on, and emits a single value through onNext: a list, an
 * Account or a Boolean. Failures are caught, logged and turned into a fallback value (an empty
 * list, a blank Account or false) rather than an error signal. getInstance must run first, because
 * every source reads the Application it stores. Reads sort by CreateTime descending, and the
 * update methods reset CreateTime to now, so an updated row moves to the front of those reads.
 */
package com.velvonex.sdk.database.util;

import android.app.Application;
import android.text.TextUtils;

import com.velvonex.sdk.database.DaoHelper;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.database.entity.AccountDao;
import com.velvonex.sdk.utils.Log;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

public class ObservableHelper {

    /**
     * Published under double-checked locking; volatile keeps another thread from seeing a partly
     * built instance.
     */
    private static volatile ObservableHelper mObservableHelper;
    /**
     * Set only by the first getInstance call. Later calls ignore their application argument.
     */
    private static Application mApp;

    /**
     * The first caller's application is kept for the life of the process. Every later call returns
     * the same instance without touching mApp.
     */
    public static ObservableHelper getInstance(Application application) {
        if (mObservableHelper == null) {
            synchronized (ObservableHelper.class) {
                if (mObservableHelper == null) {
                    // mApp is assigned before the volatile instance is published, so a caller
                    // that sees a non-null instance also finds mApp set.
                    mApp = application;
                    mObservableHelper = new ObservableHelper();
                }
            }
        }
        return mObservableHelper;
    }

    /**
     * 获取Account表中所有账号信息
     */
    public ObservableOnSubscribe<List<Account>> getAllAccountObservable() {
        return new ObservableOnSubscribe<List<Account>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Account>> e) {
                try {
                    // Sorts newest first. The list is read in full each time someone subscribes.
                    List<Account> accounts = DaoHelper.getInstance(mApp).getAccountDao().queryBuilder().orderDesc(AccountDao.Properties.CreateTime).build().list();
                    if (accounts == null) {
                        accounts = new ArrayList<>();
                    }
                    e.onNext(accounts);
                } catch (Exception error) {
                    // On failure an empty list is emitted, so subscribers waiting for a value get
                    // one.
                    Log.e("getAllAccountObservable == " + error.getMessage());
                    e.onNext(new ArrayList<Account>());
                }
            }
        };
    }

    /**
     * Emits the newest row by CreateTime. When the table is empty or the query fails, it emits a
     * new blank Account instead, because RxJava 2 does not accept null in onNext.
     */
    public ObservableOnSubscribe<Account> getLastLoginAccount() {
        return new ObservableOnSubscribe<Account>() {
            @Override
            public void subscribe(ObservableEmitter<Account> e) {
                try {
                    List<Account> accounts = DaoHelper.getInstance(mApp).getAccountDao().queryBuilder().orderDesc(AccountDao.Properties.CreateTime).build().list();
                    if (accounts != null && accounts.size() > 0) {
                        e.onNext(accounts.get(0));
                    } else {
                        e.onNext(new Account());
                    }
                } catch (Exception error) {
                    Log.e("getLastLoginAccount == " + error.getMessage());
                    e.onNext(new Account());
                }
            }
        };
    }

    /**
     * Builds one placeholder per array element and binds the values as query arguments. For {"2",
     * "8"} the clause becomes "where (USER_TYPE = ? OR USER_TYPE = ?) ORDER BY CREATE_TIME DESC",
     * and queryRaw appends it to the table's select.
     */
    public ObservableOnSubscribe<List<Account>> getAccountObservableByUserType(
            final String[] userType) {
        return new ObservableOnSubscribe<List<Account>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Account>> e) {
                try {
                    String sql = "where (";
                    // An empty array leaves "where ()", which is not valid SQL, so the query
                    // throws and an empty list is emitted.
                    for (int i = 0; i < userType.length; i++) {
                        if (i == 0) {
                            sql += "USER_TYPE = ?";
                        } else {
                            sql += " OR USER_TYPE = ?";
                        }
                    }
                    sql += ")";
                    sql += " ORDER BY CREATE_TIME DESC";
                    Log.d("getAccountObservableByUserType sql string is ==> " + sql);
                    // The array doubles as the selection arguments, so its order matches the
                    // placeholders one to one.
                    List<Account> result = DaoHelper.getInstance(mApp).getAccountDao()
                            .queryRaw(sql, userType);
                    if (result == null) {
                        result = new ArrayList<>();
                    }
                    e.onNext(result);
                } catch (Exception error) {
                    // As with getAllAccountObservable, an error emits an empty list.
                    Log.e("getAccountObservableByUserType == " + error.getMessage());
                    e.onNext(new ArrayList<Account>());
                }
            }
        };
    }

    /**
     * 插入一条账号信息到Account表中，先删除同一账号的旧记录
     *
     * @param account 需要保存的账号信息
     * @return 是否插入成功
     */
    public ObservableOnSubscribe<Boolean> saveAccountObservable(final Account account,
                                                                final int... accountTypes) {
        return new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {
                // The old rows' deletes and the insert commit together, so a failed insert keeps
                // the old rows.
                Database db = DaoHelper.getInstance(mApp).getAccountDao().getDatabase();
                db.beginTransaction();
                try {
                    Log.d("saveAccountObservable has been take");
                    QueryBuilder<Account> accountQueryBuilder = DaoHelper.getInstance(mApp).getAccountDao().queryBuilder();
                    // Types 2 to 7 are matched by openId alone, across all user types. Type 8 is
                    // matched by tel plus type. Every other type is matched by userName.
                    if (account.getUserType() == 2
                            || account.getUserType() == 3
                            || account.getUserType() == 4
                            || account.getUserType() == 5
                            || account.getUserType() == 7
                            || account.getUserType() == 6) {
                        accountQueryBuilder.where(AccountDao.Properties.OpenId.eq(account.getOpenId()));
                    } else if (account.getUserType() == 8) {
                        accountQueryBuilder.where(AccountDao.Properties.Tel.eq(account.getTel()), AccountDao.Properties.UserType.eq(account.getUserType()));
                    } else {
                        accountQueryBuilder.where(AccountDao.Properties.UserName.eq(account.getUserName()));
                    }
                    Query<Account> accountQuery = accountQueryBuilder.build();
                    List<Account> accounts = accountQuery.list();
                    Account tempAccount;
                    // Each old row may pass its telCode to the new account before the row is
                    // deleted. Once the new account has a code, isSetTelCode returns false, so the
                    // first qualifying row wins.
                    for (int i = 0, size = accounts.size(); i < size; ++i) {
                        tempAccount = accounts.get(i);
                        if (isSetTelCode(tempAccount, account)) {
                            account.setTelCode(tempAccount.getTelCode());
                        }
                        DaoHelper.getInstance(mApp).getAccountDao().delete(tempAccount);
                    }
                    // Insert runs after the deletes, inside the same transaction, so the replaced
                    // rows and the new one never coexist once the transaction commits.
                    long rowId = DaoHelper.getInstance(mApp).getAccountDao().insert(account);
                    // Reached only if insert did not throw. Without this mark, endTransaction
                    // rolls everything back.
                    db.setTransactionSuccessful();
                    // Emits true when insert returns a non-negative row id; an exception emits
                    // false, as the delete and update sources do.
                    e.onNext(rowId >= 0);
                } catch (Exception error) {
                    error.printStackTrace();
                    Log.e("saveAccountObservable == " + error.getMessage());
                    e.onNext(false);
                } finally {
                    // Runs on success and on failure alike. It commits only when
                    // setTransactionSuccessful was reached, and otherwise undoes the deletes.
                    db.endTransaction();
                }
            }
        };
    }

    // 非手机号类型的旧记录与新账号手机号相同时，沿用旧记录的区号
    private boolean isSetTelCode(Account otherAccount, Account account) {
        // A code already set on the new account is never overwritten.
        if (!TextUtils.isEmpty(account.getTelCode())) {
            return false;
        }
        // All of these must hold: neither account is type 8, both tels are non-empty and equal,
        // and the old telCode is non-empty and is a prefix of the tel. Example: both tels "12345",
        // old telCode "12", new code empty, types 2 and 2, which gives true.
        if (account.getUserType() != 8 &&
                !TextUtils.isEmpty(account.getTel()) &&
                otherAccount.getUserType() != 8 &&
                !TextUtils.isEmpty(otherAccount.getTel()) &&
                !TextUtils.isEmpty(otherAccount.getTelCode()) &&
                otherAccount.getTel().equals(account.getTel()) &&
                account.getTel().startsWith(otherAccount.getTelCode())) {
            return true;
        }
        return false;
    }

    /**
     * 按用户类型以openId或用户名删除对应的账号信息
     *
     * @param account 需要删除的账号信息
     * @return 成功/失败
     */
    public ObservableOnSubscribe<Boolean> deleteAccountObservable(final Account account) {
        // Runs without a transaction. A failure partway through the loop keeps the rows already
        // deleted and emits false.
        return new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {
                try {
                    QueryBuilder<Account> accountQueryBuilder = DaoHelper.getInstance(mApp).getAccountDao().queryBuilder();
                    // Unlike saveAccountObservable, there is no tel branch here, so type 8
                    // accounts are matched by userName.
                    if (account.getUserType() == 2
                            || account.getUserType() == 3
                            || account.getUserType() == 4
                            || account.getUserType() == 5
                            || account.getUserType() == 7
                            || account.getUserType() == 6) {
                        accountQueryBuilder.where(AccountDao.Properties.OpenId.eq(account.getOpenId()));
                    } else {
                        accountQueryBuilder.where(AccountDao.Properties.UserName.eq(account.getUserName()));
                    }
                    Query<Account> accountQuery = accountQueryBuilder.build();
                    List<Account> accounts = accountQuery.list();
                    Account tempAccount;
                    for (int i = 0, size = accounts.size(); i < size; ++i) {
                        tempAccount = accounts.get(i);
                        DaoHelper.getInstance(mApp).getAccountDao().delete(tempAccount);
                    }
                    // Also emits true when no row matched, because an empty result is not an
                    // error.
                    e.onNext(true);
                } catch (Exception error) {
                    e.onNext(false);
                    Log.e("deleteAccountObservable == " + error.getMessage());
                }
            }
        };
    }

    /**
     * Changes every row with this userName, whatever its type. Resetting CreateTime makes these
     * rows the newest in the sorted reads.
     */
    public ObservableOnSubscribe<Boolean> updateAccountPwdInDb(final String userName, final String pwd) {
        return new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {
                try {
                    QueryBuilder<Account> accountQueryBuilder = DaoHelper.getInstance(mApp).getAccountDao().queryBuilder().where(AccountDao.Properties.UserName.eq(userName));
                    Query<Account> accountQuery = accountQueryBuilder.build();
                    List<Account> accounts = accountQuery.list();
                    Account tempAccount;
                    for (int i = 0, size = accounts.size(); i < size; ++i) {
                        tempAccount = accounts.get(i);
                        tempAccount.setPassword(pwd);
                        tempAccount.setCreateTime(new Date());
                        // Each row is written separately with no transaction. An exception partway
                        // through keeps the earlier updates.
                        DaoHelper.getInstance(mApp).getAccountDao().update(tempAccount);
                    }
                    e.onNext(true);
                } catch (Exception error) {
                    e.onNext(false);
                    Log.e("updateAccountPwdInDb == " + error.getMessage());
                }
            }
        };
    }

    /**
     * Matches on tel alone, so rows of any user type that share the number are all updated.
     */
    public ObservableOnSubscribe<Boolean> updatePhoneAccountPwdInDb(final String tel, final String pwd) {
        return new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {
                try {
                    QueryBuilder<Account> accountQueryBuilder = DaoHelper.getInstance(mApp).getAccountDao().queryBuilder().where(AccountDao.Properties.Tel.eq(tel));
                    Query<Account> accountQuery = accountQueryBuilder.build();
                    List<Account> accounts = accountQuery.list();
                    Account tempAccount;
                    for (int i = 0, size = accounts.size(); i < size; ++i) {
                        tempAccount = accounts.get(i);
                        tempAccount.setPassword(pwd);
                        tempAccount.setCreateTime(new Date());
                        DaoHelper.getInstance(mApp).getAccountDao().update(tempAccount);
                    }
                    e.onNext(true);
                } catch (Exception error) {
                    e.onNext(false);
                    Log.e("updateAccountPwdInDb == " + error.getMessage());
                }
            }
        };
    }

    /**
     * Sets the gender and resets CreateTime on every row with this userName. A null gender is
     * passed straight through to the entity.
     */
    public ObservableOnSubscribe<Boolean> updateAccountGenderInDb(final String userName, final Integer gender) {
        return new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {
                try {
                    QueryBuilder<Account> accountQueryBuilder = DaoHelper.getInstance(mApp).getAccountDao().queryBuilder().where(AccountDao.Properties.UserName.eq(userName));
                    Query<Account> accountQuery = accountQueryBuilder.build();
                    List<Account> accounts = accountQuery.list();
                    Account tempAccount;
                    for (int i = 0, size = accounts.size(); i < size; ++i) {
                        tempAccount = accounts.get(i);
                        tempAccount.setGender(gender);
                        tempAccount.setCreateTime(new Date());
                        DaoHelper.getInstance(mApp).getAccountDao().update(tempAccount);
                    }
                    e.onNext(true);
                } catch (Exception error) {
                    e.onNext(false);
                    Log.e("updateAccountGenderInDb == " + error.getMessage());
                }
            }
        };
    }

    /**
     * Same as updateAccountGenderInDb, but matches every row sharing this tel.
     */
    public ObservableOnSubscribe<Boolean> updatePhoneAccountGenderInDb(final String tel, final Integer gender) {
        return new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {
                try {
                    QueryBuilder<Account> accountQueryBuilder = DaoHelper.getInstance(mApp).getAccountDao().queryBuilder().where(AccountDao.Properties.Tel.eq(tel));
                    Query<Account> accountQuery = accountQueryBuilder.build();
                    List<Account> accounts = accountQuery.list();
                    Account tempAccount;
                    for (int i = 0, size = accounts.size(); i < size; ++i) {
                        tempAccount = accounts.get(i);
                        tempAccount.setGender(gender);
                        tempAccount.setCreateTime(new Date());
                        DaoHelper.getInstance(mApp).getAccountDao().update(tempAccount);
                    }
                    e.onNext(true);
                } catch (Exception error) {
                    e.onNext(false);
                    Log.e("updateAccountGenderInDb == " + error.getMessage());
                }
            }
        };
    }
}
