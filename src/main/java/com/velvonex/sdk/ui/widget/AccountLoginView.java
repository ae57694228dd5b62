/*
 * Login form view that signs a user in by email or by phone, with two tabs deciding which input
 * fields are visible and which are checked and sent. The constructor inflates the layout and looks
 * up the views, then fills the form from cached values and from accounts stored in the database. A
 * login tap checks the inputs of the current tab, hashes the password with
 * StringUtil.generatePassword, builds a Model and passes it to AccountAction.login. The result
 * comes back through innerCallBack, which closes the progress dialog and then either forwards
 * success to the caller or shows the server message. The state shared across methods is
 * currentLoginType, which picks the tab, and the Boolean tag on mShowOldAccount, which records
 * whether the stored-account dropdown is open.
 */
package com.velvonex.sdk.ui.widget;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.velvonex.sdk.VelvonexSDK;
import com.velvonex.sdk.action.AccountAction;
import com.velvonex.sdk.bean.CountryCode;
import com.velvonex.sdk.configuration.CountryCodeConfig;
import com.velvonex.sdk.database.api.CustomizeConsumer;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.event.EventObservable;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.RecyclerViewItemUIClickListener;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.iapi.common.IAlertDialogInterface;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.ui.account.AccountLoginAndRegistActivity;
import com.velvonex.sdk.ui.account.ContactUsActivity;
import com.velvonex.sdk.ui.account.PasswordTipActivity;
import com.velvonex.sdk.ui.account.SelectCodeActivity;
import com.velvonex.sdk.utils.AlertDialogUtil;
import com.velvonex.sdk.utils.CacheUtil;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.StringUtil;
import com.velvonex.sdk.utils.ToastUtil;
import com.velvonex.sdk.utils.Validator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Clicks reach this view in two ways: onClick handles its own buttons and tabs, and
 * recyclerViewUIOnClick handles the rows of the stored-account list.
 */
public class AccountLoginView extends RelativeLayout implements View.OnClickListener, RecyclerViewItemUIClickListener {
    /**
     * Set by casting the host context, so the view must be built with a BaseActivity context or
     * initVariable throws a ClassCastException.
     */
    private BaseActivity mBaseActivity;
    private EmailEditText mAccount;
    private EmailEditText mPhone;
    private RelativeLayout rlEmailPassword;
    private RelativeLayout rlPhonePassword;
    private PasswordEditTextNew mPassword;
    private PasswordEditTextNew mPasswordPhone;
    private Button mLogin;
    private ImageView passwordEye;
    private ImageView passwordEyePhone;
    /**
     * Flipped on each tap of the email eye icon; true selects the orange enabled icon and is
     * passed to transformStatus. The phone tab keeps its own flag, so each field remembers its
     * state separately.
     */
    private boolean passwordEyeClick = false;
    private boolean passwordEyeClickPhone = false;
    private TextView mForgetPassword;
    private TextView mContactUs;
    private RelativeLayout mGotoAccountRegister;
    private MaxHeightRecyclerView mOldAccount_rv;
    private ImageView mShowOldAccount;
    /**
     * Starts as the empty list given to the adapter. Database callbacks later replace it as a
     * whole, and removePhoneAccount trims it in place.
     */
    private List<Account> oldAccounts;
    private OldAccountAdapter oldAccountAdapter;
    private String mDeleteAccount = "";
    private Context mContext;
    private RelativeLayout tabEmailLogin, tabPhoneLogin;
    private RelativeLayout rlGotoCode, mPhoneLogin;
    private TextView tvEmailLogin, tvPhoneLogin, tvCountryCode;
    private View emailLine, phoneLine;

    public static final int EMAIL_LOGIN = 0;
    public static final int PHONE_LOGIN = 1;
    /**
     * Changed only by setLoginTypeView and read by the login, validation and password checks.
     * Until the first call it holds 0, which is EMAIL_LOGIN.
     */
    private int currentLoginType;


    /**
     * Inflates nothing and leaves every view field null; only the two-argument constructor builds
     * a working form.
     */
    public AccountLoginView(Context context) {
        super(context);
    }

    /**
     * The order of calls matters: the views must be looked up before initView and initListener use
     * them. initAccount runs last because its asynchronous result may switch the form to the phone
     * tab and overwrite values that initView filled in.
     */
    public AccountLoginView(Context context, ApiCallBack<LoginResult> apiCallBack) {
        this(context);
        mContext = context;
        LayoutInflater.from(getContext()).inflate(R.layout.velvonex_account_login, this);
        mApiCallBack = apiCallBack;
        initVariable();
        initView();
        initListener();
        initAccount();
    }

    /**
     * Every lookup here must run before any other init method, because those methods dereference
     * these fields without null checks.
     */
    private void initVariable() {
        mBaseActivity = (BaseActivity) getContext();
        this.mAccount = findViewById(R.id.edit_email);
        this.mPhone = findViewById(R.id.edit_phone);
        this.rlEmailPassword = findViewById(R.id.edit_password_layout);
        this.rlPhonePassword = findViewById(R.id.edit_password_layout_phone);
        this.mPassword = findViewById(R.id.edit_password);
        this.mPasswordPhone = findViewById(R.id.edit_password_phone);
        this.passwordEye = findViewById(R.id.edit_password_eye);
        this.passwordEyePhone = findViewById(R.id.edit_password_eye_phone);
        this.mLogin = findViewById(R.id.login);
        this.mForgetPassword = findViewById(R.id.forget_password);
        this.mContactUs = findViewById(R.id.contact_us);
        this.mGotoAccountRegister = findViewById(R.id.goto_account_register);
        this.mOldAccount_rv = findViewById(R.id.recycler_view);
        this.mShowOldAccount = findViewById(R.id.old_account_img);
        this.mPhoneLogin = findViewById(R.id.rl_phone_login);
        this.tabEmailLogin = findViewById(R.id.tab_email_login);
        this.tabPhoneLogin = findViewById(R.id.tab_phone_login);
        this.tvEmailLogin = findViewById(R.id.tv_email_login);
        this.emailLine = findViewById(R.id.email_line);
        this.tvPhoneLogin = findViewById(R.id.tv_phone_login);
        this.phoneLine = findViewById(R.id.phone_line);
        this.tvCountryCode = findViewById(R.id.tv_country_code);
        this.rlGotoCode = findViewById(R.id.rl_goto_code);
    }

    /**
     * Each password field reports whether it holds text, and its eye icon is shown only when it
     * does.
     */
    private void initListener() {
        this.passwordEye.setOnClickListener(this);
        this.passwordEyePhone.setOnClickListener(this);
        this.mLogin.setOnClickListener(this);
        this.mForgetPassword.setOnClickListener(this);
        this.mContactUs.setOnClickListener(this);
        this.mGotoAccountRegister.setOnClickListener(this);
        this.mShowOldAccount.setOnClickListener(this);
        this.mPassword.setOnEyeVisibleListener(new PasswordEditTextNew.OnEyeVisibleListener() {
            @Override
            public void OnEyeVisible(boolean hasPassword) {
                AccountLoginView.this.passwordEye.setVisibility(hasPassword ? VISIBLE : GONE);
            }
        });
        this.mPasswordPhone.setOnEyeVisibleListener(new PasswordEditTextNew.OnEyeVisibleListener() {
            @Override
            public void OnEyeVisible(boolean hasPassword) {
                AccountLoginView.this.passwordEyePhone.setVisibility(hasPassword ? VISIBLE : GONE);
            }
        });
        this.tabEmailLogin.setOnClickListener(this);
        this.tabPhoneLogin.setOnClickListener(this);
        this.rlGotoCode.setOnClickListener(this);
    }



    /**
     * Any value other than PHONE_LOGIN selects the email tab. Hidden fields are set to INVISIBLE
     * rather than GONE, so both tabs keep the same layout space.
     */
    public void setLoginTypeView(int loginType) {
        if (loginType == PHONE_LOGIN) {
            this.currentLoginType = PHONE_LOGIN;
            this.mPhoneLogin.setVisibility(View.VISIBLE);
            this.rlPhonePassword.setVisibility(View.VISIBLE);
            this.mAccount.setVisibility(View.INVISIBLE);
            this.rlEmailPassword.setVisibility(View.INVISIBLE);
            this.mShowOldAccount.setVisibility(View.INVISIBLE);
            this.emailLine.setVisibility(View.INVISIBLE);
            this.tvEmailLogin.setTextColor(mContext.getResources().getColor(R.color.velvonex_white));
            this.phoneLine.setVisibility(View.VISIBLE);
            this.tvPhoneLogin.setTextColor(mContext.getResources().getColor(R.color.velvonex_text_orange));
            // Leaving for the phone tab with the dropdown open (tag true) calls the toggle once,
            // which closes the list and rotates the arrow back. The email branch never reopens it.
            if (mShowOldAccount.getTag() != null && (boolean) mShowOldAccount.getTag()) {
                handleOldAccountShowing();
            }
        } else {
            this.currentLoginType = EMAIL_LOGIN;
            this.mPhoneLogin.setVisibility(View.INVISIBLE);
            this.rlPhonePassword.setVisibility(View.INVISIBLE);
            this.mAccount.setVisibility(View.VISIBLE);
            this.rlEmailPassword.setVisibility(View.VISIBLE);
            this.mShowOldAccount.setVisibility(View.VISIBLE);
            this.emailLine.setVisibility(View.VISIBLE);
            this.tvEmailLogin.setTextColor(mContext.getResources().getColor(R.color.velvonex_text_orange));
            this.phoneLine.setVisibility(View.INVISIBLE);
            this.tvPhoneLogin.setTextColor(mContext.getResources().getColor(R.color.velvonex_white));
        }
    }

    /**
     * Restores the email and password that setCache saved last time. initAccount may overwrite
     * them later with the newest stored account.
     */
    private void initView() {
        this.mAccount.setText(CacheUtil.getInstance().getValue("email"));
        this.mPassword.setText(CacheUtil.getInstance().getValue("password"));

        this.mPassword.setStatus(false);
        this.mPasswordPhone.setStatus(false);
        HashMap<PasswordEditTextNew.StringType, Boolean> map = new HashMap<>();
        map.put(PasswordEditTextNew.StringType.MD5, false);
        this.mPassword.setUnReadableStrType(map);
        this.mPasswordPhone.setUnReadableStrType(map);
        // A tag of false means the dropdown is closed. handleOldAccountShowing depends on the tag
        // being non-null to flip it correctly.
        mShowOldAccount.setTag(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Clearing the state list animator removes the default press elevation animation that
            // buttons get from API 21 onward.
            mLogin.setStateListAnimator(null);
        }
        // The adapter keeps this empty list until showOldAccounts passes in real data through
        // updateData.
        oldAccounts = new ArrayList<>();
        mOldAccount_rv.setVisibility(GONE);
        mOldAccount_rv.setLayoutManager(new LinearLayoutManager(this.mBaseActivity, LinearLayoutManager.VERTICAL, false));
        oldAccountAdapter = new OldAccountAdapter(oldAccounts);
        mOldAccount_rv.setAdapter(oldAccountAdapter);
        mOldAccount_rv.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        oldAccountAdapter.setOnItemUIClickListener(this);
        // The country code is set before the tab is chosen, so the phone tab already shows a
        // default prefix if the user switches to it.
        initCountryCode();
        setLoginTypeView(EMAIL_LOGIN);
    }

    /**
     * Maps the device's country through CountryCodeConfig. If no entry is found, setTvCountryCode
     * leaves the label empty, getTelCode then returns "", and verifyInput rejects any phone login.
     */
    private void initCountryCode() {
        String countyCode = StringUtil.getLocalCountry();
        setTvCountryCode(CountryCodeConfig.getInstance(mContext).getCountyUseNameCode(countyCode));
    }

    /**
     * Loads email (0), tourist (1) and phone (8) accounts asynchronously, with the callback tied
     * to mBaseActivity. The first entry is treated as the most recent account, as the comment in
     * the email branch says.
     */
    private void initAccount() {
        String[] userTypes = new String[]{"0", "1", "8"};
        AccountManager.newInstance().getAccountsInDbByUserType(userTypes, new CustomizeConsumer<List<Account>>() {
            @Override
            public void accept(List<Account> allAccounts) throws Exception {
                if (allAccounts != null && allAccounts.size() > 0) {
                    oldAccounts = allAccounts;
                    // A first entry of type 8 always switches to the phone tab. So the email
                    // branch below only reads get(0) when a non-phone account is still first after
                    // the removal.
                    if (oldAccounts.get(0).getUserType() == 8){
                        setLocalPhoneLogin(oldAccounts.get(0));
                    }
                    // Removing phone accounts ensures an email-tab value is never taken from a
                    // phone account.
                    removePhoneAccount();
                    if (currentLoginType != PHONE_LOGIN){
                        mShowOldAccount.setVisibility(View.VISIBLE);
                        // 将最新的一个登录帐号显示出来
                        mAccount.setText(oldAccounts.get(0).getUserName());
                        // setFilters replaces any existing filters with one 40-character limit
                        // before the stored password is written, because TextView applies filters
                        // to setText as well.
                        setMaxLength(mPassword, 40);
                        mPassword.setText(oldAccounts.get(0).getPassword());
                    }

                } else {
                    // With no stored accounts the dropdown arrow is hidden, so the list cannot be
                    // opened.
                    mShowOldAccount.setVisibility(View.INVISIBLE);
                }
            }
        }, mBaseActivity);
    }

    /**
     * Matches are collected first and removed afterwards, because removing items while the
     * for-each loop runs would throw ConcurrentModificationException. This changes the list the
     * database callback handed over, since oldAccounts refers to it.
     */
    private void removePhoneAccount() {
        List<Account> phoneAccount = new ArrayList<>();
        for (Account account : oldAccounts){
            if (account.getUserType() == 8){
                phoneAccount.add(account);
            }
        }
        oldAccounts.removeAll(phoneAccount);
    }

    /**
     * Phone accounts store the number with its dialing code in front. For example, tel
     * "886912345678" with telCode "886" sets the country from getCounty("886") and puts
     * "912345678" in the field. If the prefix does not match, the tab still switches but the
     * fields stay unchanged.
     */
    private void setLocalPhoneLogin(Account account) {
        setLoginTypeView(PHONE_LOGIN);
        String phone = account.getTel();
        String telCode = account.getTelCode();
        if (phone.startsWith(telCode)){
            setTvCountryCode(CountryCodeConfig.getInstance(mContext).getCounty(telCode));
            String num = phone.replaceFirst(telCode, "");
            mPhone.setText(num);
            setMaxLength(mPasswordPhone, 40);
            mPasswordPhone.setText(account.getPassword());
        }

    }

    /**
     * Saves the email-tab input so that initView can restore it if the form is rebuilt. The host
     * context must be an AccountLoginAndRegistActivity for the login_from value.
     */
    private void toForgetPasswordActivity() {
        setCache();
        Bundle bundle = new Bundle();
        bundle.putSerializable("login_from", ((AccountLoginAndRegistActivity)getContext()).getLoginFrom());
        mBaseActivity.startActivityForResult(PasswordTipActivity.class, bundle);
    }

    /**
     * Only the email tab's fields are cached, trimmed. Phone input is never saved here.
     */
    private void setCache() {
        CacheUtil.getInstance().setValue("email", this.mAccount.getText().toString().trim());
        CacheUtil.getInstance().setValue("password", this.mPassword.getText().toString().trim());
    }

    /**
     * The forgot-password and contact buttons send events 24 and 26 before navigating. Register
     * skips innerCallBack and reports 27 straight to the caller's callback.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.forget_password) {
            EventObservable.getInstance().sendEventMessage(24, getContext());
            this.toForgetPasswordActivity();
        } else if (id == R.id.login) {
            this.login();
        } else if (id == R.id.contact_us) {
            EventObservable.getInstance().sendEventMessage(26, getContext());
            this.contactUs();
        } else if (id == R.id.goto_account_register) {
            mApiCallBack.onFinished(27, null);
        } else if (id == R.id.old_account_img) {
            handleOldAccountShowing();
        } else if (id == R.id.edit_password_eye) {
            passwordEyeClick = !passwordEyeClick;
            this.passwordEye.setBackground(passwordEyeClick ? getResources().getDrawable(R.drawable.enable_password_orange) : getResources().getDrawable(R.drawable.disable_password));
            mPassword.transformStatus(passwordEyeClick);
        } else if (id == R.id.edit_password_eye_phone) {
            passwordEyeClickPhone = !passwordEyeClickPhone;
            this.passwordEyePhone.setBackground(passwordEyeClickPhone ? getResources().getDrawable(R.drawable.enable_password_orange) : getResources().getDrawable(R.drawable.disable_password));
            mPasswordPhone.transformStatus(passwordEyeClickPhone);
        } else if (id == R.id.tab_email_login) {
            setLoginTypeView(EMAIL_LOGIN);
        } else if (id == R.id.tab_phone_login) {
            setLoginTypeView(PHONE_LOGIN);
        } else if (id == R.id.rl_goto_code){
            // The activity is started through the host activity, so the chosen code returns to
            // that activity's onActivityResult with request code 330. setTvCountryCode is public
            // so the choice can be shown.
            Intent intent = new Intent(mContext, SelectCodeActivity.class);
            ((BaseActivity)getContext()).startActivityForResult(intent, 330);
            ((BaseActivity)getContext()).overridePendingTransition(0, 0);
        }
    }

    /**
     * 检查用户输入的密码
     **/
    private boolean checkInputPsw() {
        // Returns true only when StringUtil.checkInput accepts the password of the current tab.
        // The account and phone fields are not looked at here.
        if (currentLoginType == PHONE_LOGIN){
            if (StringUtil.checkInput(mContext, mPasswordPhone.getText().toString())) {
                return true;
            }
        } else {
            if (StringUtil.checkInput(mContext, mPassword.getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Flips the tag: false becomes true, and both true and null become false. The arrow is then
     * rotated and the list shown or hidden to match, so the three always agree.
     */
    private void handleOldAccountShowing() {
        if (mShowOldAccount == null) {
            return;
        }
        mShowOldAccount.setTag(mShowOldAccount.getTag() != null && !(boolean) mShowOldAccount.getTag());
        revertView(mShowOldAccount, (boolean) mShowOldAccount.getTag());
        showOldAccounts((boolean) mShowOldAccount.getTag());
    }

    /**
     * Passes the host activity's class name as src_activity along with login_from, after caching
     * the email-tab input.
     */
    private void contactUs() {
        setCache();
        Bundle bundle = new Bundle();
        bundle.putString("src_activity", this.getContext().getClass().getName());
        bundle.putSerializable("login_from", ((AccountLoginAndRegistActivity) getContext()).getLoginFrom());
        mBaseActivity.startActivityForResult(ContactUsActivity.class, bundle);
    }

    private ApiCallBack<LoginResult> mApiCallBack;
    /**
     * Closes the progress dialog for every result code. Code 0 is forwarded to the caller. Code 1
     * only shows the message as a toast, posted to the main thread. Any other code is dropped, so
     * the caller hears about success only.
     */
    private ApiCallBack<LoginResult> innerCallBack = new ApiCallBack<LoginResult>() {
        @Override
        public void onFinished(int resultCode, LoginResult loginResult) {
            ((BaseActivity) getContext()).hideMyDialog();
            switch (resultCode) {
                case 0:
                    mApiCallBack.onFinished(resultCode, loginResult);
                    break;
                case 1:
                    VelvonexSDK.newInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showShortToast(getContext(), loginResult.getMessage());
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs the password check first and the field checks second. Either one failing returns before
     * the keyboard is hidden or the dialog is shown.
     */
    private void login() {
        if (!this.checkInputPsw()) {
            return;
        }
        if (!verifyInput()){
            return;
        }
        if (currentLoginType == PHONE_LOGIN){
            loginPhone();
        } else {
            loginEmail();
        }
    }
    /**
     * Text that validateEmail accepts is sent as user type 0 from "email"; any other text is sent
     * as type 1 from "tourist". The same trimmed text is used for nick name, user name and email.
     */
    private void loginEmail() {
        ((InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(mAccount.getWindowToken(), 0);
        ((BaseActivity) getContext()).showMyDialog(R.string.velvonex_login_process);
        Model model = new Model(getContext());
        // email登录

        if (Validator.validateEmail(this.mAccount.getText().toString())) {
            model.getUser().setUser_from("email");
            model.getUser().setUser_type(0);
        } else {
            model.getUser().setUser_type(1);
            model.getUser().setUser_from("tourist");
        }
        model.getUser().setNick_name(this.mAccount.getText().toString().trim());
        model.getUser().setUser_name(this.mAccount.getText().toString().trim());
        model.getUser().setEmail(this.mAccount.getText().toString().trim());
        model.getUser().setPassword(StringUtil.generatePassword(this.mPassword.getText().toString().trim()));
        AccountAction.getInstance().login(this.getContext(), model, 1, innerCallBack);
    }

    /**
     * The full number is the code followed by the digits, for example "886" + "912345678". This is
     * the same form that setLocalPhoneLogin splits back apart. Type 8 matches the filter used in
     * initAccount and removePhoneAccount.
     */
    private void loginPhone() {
        ((InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(mPhone.getWindowToken(), 0);
        ((BaseActivity) getContext()).showMyDialog(R.string.velvonex_login_process);
        Model model = new Model(getContext());
        // 电话登录
        String phone = getWholePhone();
        model.getUser().setUser_from("tel");
        model.getUser().setUser_type(8);
        model.getUser().setNick_name(phone);
        model.getUser().setUser_name(phone);
        model.getUser().setTel(phone);
        model.getUser().setTel_code(getTelCode());
        model.getUser().setPassword(StringUtil.generatePassword(this.mPasswordPhone.getText().toString().trim()));
        AccountAction.getInstance().login(this.getContext(), model, 1, innerCallBack);
    }

    /**
     * On the phone tab the checks run in order: number present, dialing code present, number all
     * digits, password present. The first three failures show the same toast. If the country label
     * is empty, getTelCode shows its own toast as well.
     */
    private boolean verifyInput() {
        if (currentLoginType == PHONE_LOGIN){
            if (mPhone.getText().toString().isEmpty()){
                ToastUtil.showLongToast(getContext(), R.string.velvonex_phone_null_limit);
                return false;
            }
            if (TextUtils.isEmpty(getTelCode())){
                ToastUtil.showLongToast(getContext(), R.string.velvonex_phone_null_limit);
                return false;
            }
            if (!Validator.isNumber(mPhone.getText().toString().trim())) {
                ToastUtil.showLongToast(getContext(), R.string.velvonex_phone_null_limit);
                return false;
            }
            if (mPasswordPhone.getText().toString().isEmpty()){
                ToastUtil.showLongToast(getContext(), R.string.velvonex_password_null_limit);
                return false;
            }
        }else {
            if (this.mAccount.getText().toString().isEmpty()){
                ToastUtil.showLongToast(getContext(), R.string.velvonex_email_null_limit);
                return false;
            }
            if (this.mPassword.getText().toString().isEmpty()){
                ToastUtil.showLongToast(getContext(), R.string.velvonex_password_null_limit);
                return false;
            }
        }
        return true;
    }

    /**
     * 显示历史账号
     *
     * @param isShow 是否显示
     */
    private void showOldAccounts(boolean isShow) {
        // Only types 0 and 1 are queried, so phone accounts never appear in the dropdown. When the
        // query returns nothing, the dropdown closes itself: the tag is reset, the arrow rotates
        // back and then hides, and the list is hidden.
        if (isShow) {
            String[] userTypes = new String[]{"0", "1"};
            AccountManager.newInstance().getAccountsInDbByUserType(userTypes, new CustomizeConsumer<List<Account>>() {
                @Override
                public void accept(List<Account> allAccounts) throws Exception {
                    oldAccounts = allAccounts == null ? new ArrayList<Account>() : allAccounts;
                    oldAccountAdapter.updateData(oldAccounts);
                    if (oldAccounts.size() > 0) {
                        mOldAccount_rv.setVisibility(VISIBLE);
                    } else {
                        mShowOldAccount.setTag(false);
                        revertView(mShowOldAccount, (boolean) mShowOldAccount.getTag());
                        mShowOldAccount.setVisibility(INVISIBLE);
                        mOldAccount_rv.setVisibility(GONE);
                    }
                }
            }, mBaseActivity);
        } else {
            mOldAccount_rv.setVisibility(GONE);
        }
    }


    /**
     * object[0] must be the Account for the tapped row. Choosing a row fills the email tab and
     * toggles the dropdown closed; its tag is true at that point because the list is only visible
     * while it is open.
     */
    @Override
    public void recyclerViewUIOnClick(View view, Object... object) {
        int id = view.getId();
        final Account account = (Account) object[0];
        if (id == R.id.account_text) {
            mAccount.setText(account.getUserName());
            setMaxLength(mPassword, 40);
            mPassword.setText(account.getPassword());
            handleOldAccountShowing();
        } else if (id == R.id.delete_img) {
            AlertDialogUtil.showConfirmDialog((Activity) getContext(), new IAlertDialogInterface() {
                        @Override
                        public void onButtonClick(int clickIndex) {
                            // Only clickIndex 0 deletes the account; any other index just closes
                            // the dialog.
                            if (clickIndex == 0) {
                                deleteAccount(account == null ? new Account() : account);
                            }
                        }
                    }
                    , null
                    , mContext.getResources().getString(R.string.velvonex_delete_account_make_sure)
                    , mContext.getResources().getString(R.string.velvonex_yes_text)
                    , mContext.getResources().getString(R.string.velvonex_no_text)
                    , mContext.getResources().getDrawable(R.drawable.velvonex_button_orange)
                    , mContext.getResources().getDrawable(R.drawable.velvonex_button_white));
        }
    }

    /**
     * setFilters replaces every filter on the field, including any set in the layout, with this
     * single length limit.
     */
    private void setMaxLength(EditText editText, int maxLength) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * On success the list is reloaded through showOldAccounts(true), which also collapses the
     * dropdown if nothing remains. Values already in the email fields stay, even if they belonged
     * to the deleted account.
     */
    private void deleteAccount(final Account account) {
        Log.d("deleteAccount == " + account.getUserName());
        this.mDeleteAccount = account.getUserName();

        AccountManager.newInstance().deleteAccountInDb(account, new CustomizeConsumer<Boolean>() {
            @Override
            public void accept(Boolean isDeleteSuccess) {
                if (isDeleteSuccess) {
                    Log.d("deleteAccount == success");
                    showOldAccounts(true);
                } else {
                    Log.d("deleteAccount == fail");
                }
            }
        }, mBaseActivity);
    }

    /**
     * 旋转
     *
     * @param view 要旋转的控件
     * @param show 是否显示
     */
    private void revertView(View view, boolean show) {
        // 构造一个绕中心点旋转的动画并开启
        view.setPivotX(view.getWidth() / 2);
        view.setPivotY(view.getHeight() / 2);
        ObjectAnimator rotationAnim;// 如果是显示
        if (show) {
            rotationAnim = ObjectAnimator.ofFloat(view, "rotation", 0f,
                    180f);
        } else {// 如果是隐藏
            rotationAnim = ObjectAnimator.ofFloat(view, "rotation", 180f,
                    0f);
        }
        // Each call animates from a fixed start angle over 100 ms, so the arrow ends at 180
        // degrees while the list is open and at 0 degrees when it is closed.
        rotationAnim.setDuration(100);
        rotationAnim.start();
    }

    /**
     * The label uses the form nameCode + "+" + code, for example "TW+886", which is the form
     * getTelCode parses. A null code leaves the previous label unchanged.
     */
    public void setTvCountryCode(CountryCode code) {
        if (code == null){
            Log.d("setTvCountryCode，CountryCode为空");
            return;
        }
        this.tvCountryCode.setText(code.getNameCode() + "+" + code.getCode());
    }

    /**
     * Returns "" when no dialing code can be read; otherwise it joins the code and the trimmed
     * number with no separator.
     */
    private String getWholePhone(){
        String telCode = getTelCode();
        if (TextUtils.isEmpty(telCode)){
            return "";
        }
        return telCode + mPhone.getText().toString().trim();
    }

    /**
     * Returns the text after the first plus sign of the label, so "TW+886" gives "886". An empty
     * label shows an error toast and returns "".
     */
    private String getTelCode(){
        String countryText = tvCountryCode.getText().toString().trim();
        if (TextUtils.isEmpty(countryText)){
            ToastUtil.showLongToast(getContext(), R.string.velvonex_unknown_error);
            Log.d("国家代码为空");
            return "";
        }
        return countryText.split("\\+")[1];
    }
}
