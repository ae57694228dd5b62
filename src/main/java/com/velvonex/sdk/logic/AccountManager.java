/*
 * Holds the current account, user and role in one shared AccountManager, and keeps a local account
 * database in step with it and with the server. initLastLoginAccount loads the last login from the
 * database. When that row is missing or has no user type, it restores the list uploaded earlier
 * through VelvonexHttpHelper.getAccount, and sendAccount uploads guest, official and phone
 * accounts back. Each database helper runs its ObservableHelper source on an io thread and passes
 * the result to a consumer on the main thread. The password-change handlers update the stored
 * rows, re-upload the list and log the user out.
 */
package com.velvonex.sdk.logic;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.facebook.AccessToken;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvonex.sdk.VelvonexSDK;
import com.velvonex.sdk.bean.RoleInfo;
import com.velvonex.sdk.bean.User;
import com.velvonex.sdk.database.api.CustomizeConsumer;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.database.util.ObservableHelper;
import com.velvonex.sdk.event.EventObservable;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.SPUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Shared through newInstance(); the protected constructor allows subclasses.
 */
public class AccountManager {


    /**
     * Created on the first newInstance() call with no locking. Every later call returns this same
     * object.
     */
    private static AccountManager mInstance = null;

    private User user;

    /**
     * Three states matter. Null means the account has not been loaded yet. An Account whose user
     * type is null means loading ended with nothing usable. Anything else is the active account.
     * judgeAccountAvailable and getUserType treat the first two states the same way.
     */
    private Account mAccount;

    /**
     * Key under which the protocol-accepted flag is stored in the "velvonex_file" preferences.
     */
    private static final String PROTOCOL_CONFIRM = "protocol_confirm";

    protected AccountManager() {
    }


    public static AccountManager newInstance() {
        if (mInstance == null) {
            mInstance = new AccountManager();
        }
        return mInstance;
    }

    private RoleInfo roleInfo;

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setAccount(Account account) {
        this.mAccount = account;
    }


    /**
     * Logs when no user is set but still returns null, so callers must check the result.
     */
    public User getUser() {
        if (null == user) {
            Log.d("AccountManager getUser is null");
        }
        return user;
    }

    public Account getAccount() {
        if (null == mAccount) {
            Log.d("AccountManager getAccount is null");
        }
        return mAccount;
    }

    /**
     * 从数据库中初始化登录用户
     *
     * @param mContext
     */
    public void initLastLoginAccount(final Context mContext) {
        // Returns early once an account is held, so a repeated call never replaces it with an
        // older database row.
        if (mAccount != null) {
            Log.d("initLastLoginAccount == initLastLoginAccount is not null");
            return;
        }
        // The database helper is reached through Activity.getApplication(), so any other Context
        // type ends the method without loading.
        if (!(mContext instanceof Activity)) {
            Log.d("initLastLoginAccount fail , context not instanceof Activity");
            return;
        }
        getLastLoginAccount((Activity) mContext, new CustomizeConsumer<Account>() {
            @Override
            public void accept(Account account) {
                // Checks again because the database query finishes later on the main thread. By
                // then saveAccount may already have set an account, and that account takes
                // priority.
                if (mAccount != null) {
                    Log.d("getLastLoginAccount there is account already here");
                    return;
                }
                // A missing row, or one without a user type, counts as no local login and starts a
                // server restore.
                if (account == null || account.getUserType() == null) {
                    Log.d("initLastLoginAccount account is null");
                    VelvonexHttpHelper.getAccount(mContext, new ApiCallBack<String>() {
                        @Override
                        public void onFinished(int code, String result) {
                            try {
                                if (code == 0 && !TextUtils.isEmpty(result)) {
                                    // The server sends the account list as Base64 text. It is
                                    // decoded with NO_WRAP and then parsed as a JSON array of
                                    // Account.
                                    result = new String(Base64.decode(result.getBytes(), Base64.NO_WRAP));
                                    // A decoded value of the literal "null" is treated as no data.
                                    if (!TextUtils.isEmpty(result) && !result.equals("null")) {
                                        Log.d("initLastLoginAccount: accounts restored from the server");
                                        List<Account> tmp = new Gson().fromJson(result, new TypeToken<List<Account>>() {
                                        }.getType());
                                        if (tmp != null) {
                                            // saveAccount sets the current account on each pass,
                                            // and the next line then sets it back to the first
                                            // entry. Example: with [A, B, C], the current account
                                            // goes A, B, C and ends as A, while all three are
                                            // written to the database.
                                            for (Account acc : tmp) {
                                                AccountManager.newInstance().saveAccount(acc, mContext);
                                            }
                                            mAccount = tmp.get(0);
                                        }
                                    }
                                    // Any reply with code 0 and a non-empty body returns here,
                                    // even when the decoded list turned out empty. An empty array
                                    // makes tmp.get(0) throw, which is caught below and falls
                                    // through to the empty Account.
                                    return;
                                }
                            } catch (Exception e) {
                                // After an exception, or when the code is not 0 or the body is
                                // empty, control falls through to store an empty Account. That
                                // marks loading as finished, and judgeAccountAvailable still
                                // reports it unavailable.
                                e.printStackTrace();
                            }
                            //初始化为空
                            mAccount = new Account();
                        }
                    });
                } else {
                    Log.d("initLastLoginAccount account is ok");
                    mAccount = account;
                }
            }
        });
    }


    /**
     * The account becomes current at once, but the database write finishes later on an io thread.
     */
    public void saveAccount(final Account account, Context mContext) {
        setAccount(account);
        saveAccountInDb(account, mContext);
    }


    /**
     * 清除所有用户数据
     */
    public void clearAllUserInfo() {
        // The account and user are cleared before the Facebook token. If the token call throws,
        // the exception is printed and the in-memory state is already gone.
        try {
            setAccount(null);
            setUser(null);
            AccessToken.setCurrentAccessToken(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 上传本地所有游客 官方 电话账号 接口
     */
    public void sendAccount(final Context mContext) {
        // Selects accounts whose user type is "0", "1" or "8" and uploads them as one JSON array.
        // A null or empty result skips the request entirely.
        newInstance().getAccountsInDbByUserType(new String[]{"0", "1", "8"}, new CustomizeConsumer<List<Account>>() {
            @Override
            public void accept(List<Account> accounts) throws Exception {
                if (accounts != null && accounts.size() != 0) {
                    VelvonexHttpHelper.sendAccount(mContext, new Gson().toJson(accounts), new ApiCallBack<String>() {
                        @Override
                        public void onFinished(int code, String result) {
                            // Only success is logged; a failed upload is otherwise ignored.
                            if (code == 0) {
                                Log.d("sendAccount success");
                            }
                        }
                    });
                } else {
                    Log.d("sendAccount: OFFICIAL,GUEST,PHONE account is null,dont sendAccount");
                }
            }
        }, mContext);
    }

    /**
     * The Context must be an Activity, or the cast throws. The same io-thread and main-thread
     * pattern is shared by every database helper below.
     */
    public void deleteAccountInDb(final Account account, CustomizeConsumer<Boolean> boolCallback, Context mContext) {
        Observable.create(ObservableHelper.getInstance(((Activity) mContext).getApplication()).deleteAccountObservable(account)).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(boolCallback);
    }


    /**
     * 更新本地账号密码，无论是不是当前用户的更改都需要在本地更新
     *
     * @param userName
     * @param new_password
     */
    public void updateAccountPwdInDb(String userName, String new_password, CustomizeConsumer<Boolean> boolCallback, Context mContext) {
        // Matches rows by user name, so every stored copy of that login is updated, not just the
        // current account.
        Observable.create(ObservableHelper.getInstance(((Activity) mContext).getApplication()).updateAccountPwdInDb(userName, new_password)).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(boolCallback);
    }

    /**
     * 更新本地账号手机号密码，无论是不是当前用户的更改都需要在本地更新
     *
     * @param tel
     * @param new_password
     */
    public void updatePhoneAccountPwdInDb(String tel, String new_password, CustomizeConsumer<Boolean> boolCallback, Context mContext) {
        // Same as updateAccountPwdInDb, but matches rows by phone number instead of user name.
        Observable.create(ObservableHelper.getInstance(((Activity) mContext).getApplication()).updatePhoneAccountPwdInDb(tel, new_password)).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(boolCallback);
    }

    /**
     * 更新本地账号s_gender，无论是不是当前用户的更改都需要在本地更新
     *
     * @param userName
     * @param sex
     */
    public void updateAccountGenderInDb(String userName, Integer sex, CustomizeConsumer<Boolean> boolCallback, Context mContext) {
        // Matches rows by user name and writes the given gender value into each one.
        Observable.create(ObservableHelper.getInstance(((Activity) mContext).getApplication()).updateAccountGenderInDb(userName, sex)).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(boolCallback);
    }

    /**
     * 更新本地账号手机号s_gender，无论是不是当前用户的更改都需要在本地更新
     *
     * @param tel
     * @param sex
     */
    public void updatePhoneAccountGenderInDb(String tel, Integer sex, CustomizeConsumer<Boolean> boolCallback, Context mContext) {
        // Matches rows by phone number and writes the given gender value into each one.
        Observable.create(ObservableHelper.getInstance(((Activity) mContext).getApplication()).updatePhoneAccountGenderInDb(tel, sex)).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(boolCallback);
    }

    /**
     * Delivers the list of rows whose user type is in the given array to listCallback on the main
     * thread.
     */
    public void getAccountsInDbByUserType(String[] userType, CustomizeConsumer<List<Account>> listCallback, Context mContext) {
        Observable.create(ObservableHelper.getInstance(((Activity) mContext).getApplication()).getAccountObservableByUserType(userType)).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(listCallback);
    }

    /**
     * Takes the Activity directly instead of casting a Context, which is why initLastLoginAccount
     * checks the type first.
     */
    public void getLastLoginAccount(Activity activity, CustomizeConsumer<Account> accountCallback) {
        Observable.create(ObservableHelper.getInstance(activity.getApplication()).getLastLoginAccount()).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(accountCallback);
    }

    /**
     * The result is only logged; callers get no completion signal.
     */
    public void saveAccountInDb(Account account, Context mContext) {
        Observable.create(ObservableHelper.getInstance(((Activity) mContext).getApplication()).saveAccountObservable(account)).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new CustomizeConsumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        Log.d("save account into db success == " + result);
                    }
                });
    }


    /**
     * 判断用户信息是否可用
     * 未登录或者登录后退出了就认为用户信息不可用
     *
     * @param mContext
     * @return
     */
    public boolean judgeAccountAvailable(Context mContext) {
        // Ignores mContext. Returns true only for a held account with a user type, so both "not
        // loaded" and the empty Account return false.
        return AccountManager.newInstance().getAccount() != null && AccountManager.newInstance().getAccount().getUserType() != null;
    }


    /**
     * Returns -1 when no account or user type is known.
     */
    public int getUserType() {
        Account account = getAccount();
        if (account == null || account.getUserType() == null) {
            return -1;
        }
        return account.getUserType();
    }


    /**
     * 判断用户是否已经确认协议
     */
    public boolean isUserConfirmProtocol(Context mContext) {
        return SPUtil.getBooleanFromSharedPreferences(mContext, PROTOCOL_CONFIRM, "velvonex_file");
    }

    /**
     * 用户确认协议
     */
    public void confirmProtocol(Context mContext) {
        SPUtil.saveToSharedPreferences(mContext, PROTOCOL_CONFIRM, true, "velvonex_file");
    }

    /**
     * Clears the stored password (sets it to an empty string) for this user name. The database
     * update is asynchronous, so the logout and onAccountLogout below run before its callback
     * fires. The account list is re-uploaded only if the update reports success.
     */
    public void handleChangePassword(Model model, final Context mContext) {
        EventObservable.getInstance().sendEventMessage(33, mContext);
        newInstance().updateAccountPwdInDb(model.getUser().getUser_name(), "", new CustomizeConsumer<Boolean>() {
            @Override
            public void accept(Boolean result) throws Exception {
                if (result) {
                    Log.d("handleChangePassword = account has update");
                    //本地更新完成后的账号列表
                    sendAccount(mContext);
                } else {
                    Log.d("handleChangePassword = account has not update");
                }
            }
        }, mContext);
        // The logout result is ignored; listeners are told about the logout on the next line
        // without waiting for it.
        VelvonexSDK.newInstance().logout(new ApiCallBack<LoginResult>() {
            @Override
            public void onFinished(int code, LoginResult result) {
            }
        });
        VelvonexSDK.newInstance().getIAccountActionCallback().onAccountLogout();
    }

    /**
     * Stores the new password instead of clearing it. User type 8 rows are matched by phone
     * number; all other types are matched by user name.
     */
    public void handleChangePassword2(Model model, final Context mContext) {
        EventObservable.getInstance().sendEventMessage(33, mContext);
        if (model.getUser().getUser_type() == 8) {//手机号登录
            newInstance().updatePhoneAccountPwdInDb(model.getUser().getTel(), model.getUser().getNew_password(), new CustomizeConsumer<Boolean>() {
                @Override
                public void accept(Boolean result) throws Exception {
                    if (result) {
                        Log.d("handleChangePassword = account has update");
                        //本地更新完成后的账号列表
                        sendAccount(mContext);
                    } else {
                        Log.d("handleChangePassword = account has not update");
                    }
                }
            }, mContext);
            // Runs alongside the password update with no ordering between the two. Only the
            // password update's success triggers the account upload.
            newInstance().updatePhoneAccountGenderInDb(model.getUser().getTel(), 1, new CustomizeConsumer<Boolean>() {
                @Override
                public void accept(Boolean result) throws Exception {
                    if (result) {
                        Log.d("updateAccountGenderInDb = account has update");
                    } else {
                        Log.d("updateAccountGenderInDb = account has not update");
                    }
                }
            }, mContext);
        } else {
            newInstance().updateAccountPwdInDb(model.getUser().getUser_name(), model.getUser().getNew_password(), new CustomizeConsumer<Boolean>() {
                @Override
                public void accept(Boolean result) throws Exception {
                    if (result) {
                        Log.d("handleChangePassword = account has update");
                        //本地更新完成后的账号列表
                        sendAccount(mContext);
                    } else {
                        Log.d("handleChangePassword = account has not update");
                    }
                }
            }, mContext);
            // Same gender write of 1 as in the phone branch, matched here by user name.
            newInstance().updateAccountGenderInDb(model.getUser().getUser_name(), 1, new CustomizeConsumer<Boolean>() {
                @Override
                public void accept(Boolean result) throws Exception {
                    if (result) {
                        Log.d("updateAccountGenderInDb = account has update");
                    } else {
                        Log.d("updateAccountGenderInDb = account has not update");
                    }
                }
            }, mContext);

        }


    }


}
