/*
 * Builds a registration form that switches between an email tab and a phone tab, checks the input,
 * and sends verification-code and register requests through AccountAction. The constructor
 * inflates the layout, binds the views, restores draft text cached by the protocol link, picks a
 * country code, opens the email tab and wires the listeners, in that order. Every request reports
 * to innerCallBack. There, tag 6 starts a 60-second countdown driven by a Timer posting to
 * MHandler, and tag 3 logs in with the returned account, with that login reporting straight to the
 * caller's callback. currentRegistType decides which fields each step reads.
 */
package com.velvonex.sdk.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvonex.sdk.action.AccountAction;
import com.velvonex.sdk.bean.CountryCode;
import com.velvonex.sdk.configuration.CountryCodeConfig;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.event.EventObservable;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.observer.EventMessage;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.ui.account.ProtocolActivity;
import com.velvonex.sdk.ui.account.SelectCodeActivity;
import com.velvonex.sdk.utils.CacheUtil;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.StringUtil;
import com.velvonex.sdk.utils.ToastUtil;
import com.velvonex.sdk.utils.Validator;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Must be created with a Context that is a BaseActivity, because dialogs, activity results and
 * transitions cast getContext() to it; this view itself is the click and check listener.
 */
public class AccountRegistView extends RelativeLayout implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * The what value of each Message the countdown Timer posts, matched in MHandler.handleMessage.
     */
    private static final int TIME_TASK = 100;
    /**
     * Values held by currentRegistType; that field starts at 0, so EMAIL_REGIST is in force even
     * before initView selects it.
     */
    public static final int EMAIL_REGIST = 0;
    public static final int PHONE_REGIST = 1;
    private Context mContext;
    private EmailEditText mEmail;
    private EditText mVerificationCode;
    private PasswordEditTextNew mPassword;
    private TextView mGetVerificationCode;
    private Button mRegist;
    private TextView mProtocol;
    private CheckBox mProtocolCheckBox;
    private RelativeLayout mGotoAccountLogin;
    private RelativeLayout mPhoneRegist;
    private RelativeLayout tabEmailRegist;
    private RelativeLayout tabPhoneRegist;
    private TextView tvEmailRegist, tvPhoneRegist;
    private View emailLine, phoneLine;
    private EmailEditText mPhone;

    private MHandler mHandler;
    /**
     * Mirrors the protocol checkbox; it starts true, is updated only in onCheckedChanged and is
     * read by toProtocolActivity.
     */
    private boolean isCheck = true;
    /**
     * The caller's callback: it gets tag 0 results, the result of the follow-up login, and tag 21
     * with null data from the go-to-login control.
     */
    private ApiCallBack<LoginResult> mApiCallBack;
    //是否显示密码
    private boolean passwordEyeClick = true;
    //password显示与否的按钮
    private ImageView passwordEye;
    private int currentRegistType;
    //国家码
    private TextView tvCountryCode;
    //选择国家码的按钮
    private RelativeLayout rlGotoCode;

    /**
     * Order matters: initVariable must bind the views before initView writes to them, and
     * initListener attaches listeners last.
     */
    public AccountRegistView(Context context, ApiCallBack<LoginResult> apiCallBack) {
        super(context);
        mContext = context;
        LayoutInflater.from(getContext()).inflate(R.layout.velvonex_account_regist, this);
        mApiCallBack = apiCallBack;
        initVariable();
        initView();
        initListener();
    }

    /**
     * Created lazily by countDown as a daemon Timer, then cancelled and cleared on detach, so a
     * later countdown builds a fresh one.
     */
    private Timer mTimer;

    private void initView() {
        initCountryCode();
        setRegistTypeView(EMAIL_REGIST);
    }

    /**
     * Looks up the device's country in CountryCodeConfig; if no entry is found, setTvCountryCode
     * logs and leaves the label as the layout set it.
     */
    private void initCountryCode() {
        String localCountry = StringUtil.getLocalCountry();
        CountryCode currentCountry = CountryCodeConfig.getInstance(mContext).
                getCountyUseNameCode(localCountry);
        setTvCountryCode(currentCountry);
    }

    private void initVariable() {
        passwordEye = findViewById(R.id.edit_password_eye);
        mEmail = findViewById(R.id.edit_email);
        mPhone = findViewById(R.id.edit_phone);
        mVerificationCode = findViewById(R.id.edit_code);
        mPassword = findViewById(R.id.edit_password);
        // Starts the password field in state true, matching the initial true of passwordEyeClick
        // that the eye toggle flips.
        mPassword.setStatus(true);
        mGetVerificationCode = findViewById(R.id.get_verification_code);
        mRegist = findViewById(R.id.regist);
        mProtocol = findViewById(R.id.protocol_text);
        mProtocolCheckBox = findViewById(R.id.protocol_checkbox);
        mGotoAccountLogin = findViewById(R.id.goto_account_login);
        mPhoneRegist = findViewById(R.id.rl_phone_regist);
        tabEmailRegist = findViewById(R.id.tab_email_regist);
        tabPhoneRegist = findViewById(R.id.tab_phone_regist);
        tvEmailRegist = findViewById(R.id.tv_email_regist);
        emailLine = findViewById(R.id.email_line);
        tvPhoneRegist = findViewById(R.id.tv_phone_regist);
        phoneLine = findViewById(R.id.phone_line);
        tvCountryCode = findViewById(R.id.tv_country_code);
        rlGotoCode = findViewById(R.id.rl_goto_code);
        // toProtocolActivity writes these three keys before finishing the activity. Each non-empty
        // value is copied into its field and then reset to "", so a draft is restored only once.
        if (!TextUtils.isEmpty(CacheUtil.getInstance().getValue("account_register_account"))) {
            mEmail.setText(CacheUtil.getInstance().getValue("account_register_account"));
            CacheUtil.getInstance().setValue("account_register_account", "");
        }
        if (!TextUtils.isEmpty(CacheUtil.getInstance().getValue("account_register_password"))) {
            mPassword.setText(CacheUtil.getInstance().getValue("account_register_password"));
            CacheUtil.getInstance().setValue("account_register_password", "");
        }
        if (!TextUtils.isEmpty(CacheUtil.getInstance().getValue("account_register_verification_code"))) {
            mVerificationCode.setText(CacheUtil.getInstance().getValue("account_register_verification_code"));
            CacheUtil.getInstance().setValue("account_register_verification_code", "");
        }
    }

    private void initListener() {
        passwordEye.setOnClickListener(AccountRegistView.this);
        mGetVerificationCode.setOnClickListener(AccountRegistView.this);
        mRegist.setOnClickListener(AccountRegistView.this);
        mProtocol.setOnClickListener(AccountRegistView.this);
        mProtocolCheckBox.setOnCheckedChangeListener(AccountRegistView.this);
        mGotoAccountLogin.setOnClickListener(AccountRegistView.this);
        tabEmailRegist.setOnClickListener(AccountRegistView.this);
        tabPhoneRegist.setOnClickListener(AccountRegistView.this);
        rlGotoCode.setOnClickListener(AccountRegistView.this);
    }

    /**
     * Checks the address for the current tab, fills a Model with the target and api action
     * "register", shows the progress dialog and sends the request, with the outcome arriving in
     * innerCallBack. A failed check shows a toast and returns without sending.
     */
    private void getVerificationCode() {
        Model model = new Model(getContext());
        if (currentRegistType == PHONE_REGIST) {
            String wholePhone = getWholePhone();
            // getWholePhone yields "" when no country code can be read; in that case getTelCode
            // has already shown its own toast before this one.
            if (mPhone.getText().toString().trim().isEmpty() || "".equals(wholePhone)) {
                ToastUtil.showLongToast(getContext(), R.string.velvonex_phone_null_limit);
                return;
            }
            if (!Validator.isNumber(wholePhone)) {
                ToastUtil.showLongToast(getContext(), R.string.velvonex_phone_null_limit);
                return;
            }
            model.getUser().setTel(wholePhone);
            model.getVerify().setWay("tel");
            model.getVerify().setApi_action("register");
            ((BaseActivity) getContext()).showMyDialog(R.string.velvonex_request_verification_code_process);
            // Phone uses requestSmsCode and email uses requestVerificationCode, and both report to
            // innerCallBack.
            AccountAction.getInstance().requestSmsCode(getContext(), model, innerCallBack);
        } else {
            String mail = mEmail.getText().toString().trim();
            if ("".equals(mail)) {
                ToastUtil.showLongToast(getContext(), R.string.velvonex_email_null_limit);
                return;
            }
            if (!Validator.validateEmail(mail)) {
                ToastUtil.showLongToast(getContext(), R.string.velvonex_email_illegal_limit);
                return;
            }
            model.getUser().setEmail(mail);
            model.getVerify().setWay("email");
            model.getVerify().setApi_action("register");
            ((BaseActivity) getContext()).showMyDialog(R.string.velvonex_request_verification_code_process);
            AccountAction.getInstance().requestVerificationCode(getContext(), model, innerCallBack);
        }
    }

    /**
     * verifyInput runs first, so neither branch sends a request with empty or malformed fields.
     */
    private void regist() {
        if (!verifyInput()) {
            return;
        }
        if(currentRegistType == PHONE_REGIST){
            registPhone();
        }else{
            registEmail();
        }
    }

    /**
     * Hides the keyboard, shows the progress dialog, then sends the email, the code and the
     * password after StringUtil.generatePassword rather than the raw text. User type 0 and source
     * "email" match what login sends afterwards.
     */
    private void registEmail() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEmail.getWindowToken(), 0);
        ((BaseActivity) getContext()).showMyDialog(R.string.velvonex_regist_process);
        Model model = new Model(getContext());
        model.getUser().setPassword(StringUtil.generatePassword(mPassword.getText().toString().trim()));
        model.getUser().setEmail(mEmail.getText().toString().trim());
        model.getUser().setUser_from("email");
        model.getUser().setUser_type(0);//邮箱为0
        model.getVerify().setApi_action("register");
        model.getVerify().setCode(mVerificationCode.getText().toString().trim());
        model.getVerify().setWay("email");
        AccountAction.getInstance().register(getContext(), model, innerCallBack);
    }

    /**
     * Works like registEmail, but sends the combined country code and number as tel plus the bare
     * country code as tel_code, with user type 8 and source and way "tel".
     */
    private void registPhone() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mPhone.getWindowToken(), 0);
        ((BaseActivity) getContext()).showMyDialog(R.string.velvonex_regist_process);
        Model model = new Model(getContext());
        model.getUser().setPassword(StringUtil.generatePassword(mPassword.getText().toString().trim()));
        model.getUser().setUser_type(8);//手机为8
        model.getVerify().setCode(mVerificationCode.getText().toString().trim());
        model.getVerify().setApi_action("register");
        String wholePhone = getWholePhone();
        model.getUser().setTel(wholePhone);
        model.getUser().setTel_code(getTelCode());
        model.getUser().setUser_from("tel");
        model.getVerify().setWay("tel");
        AccountAction.getInstance().register(getContext(), model, innerCallBack);
    }

    /**
     * Routes every result of the code and register requests by tag. Tags 7, 4 and 1 hide the
     * dialog and toast the server message, tag 0 hides the dialog and passes the result to the
     * caller, and any other tag is ignored.
     */
    private ApiCallBack<LoginResult> innerCallBack = new ApiCallBack<LoginResult>() {
        @Override
        public void onFinished(int tag, LoginResult data) {
            switch (tag) {
                case 7:
                    ToastUtil.showShortToast(getContext(), data.getMessage());
                    ((BaseActivity) getContext()).hideMyDialog();
                    break;
                case 4:
                    ((BaseActivity) getContext()).hideMyDialog();
                    ToastUtil.showLongToast(getContext(), data.getMessage());
                    break;
                case 6:// 验证码
                    // countDown makes the code button unclickable at once, so it cannot be tapped
                    // again until the count reaches 0.
                    countDown();
                    // Phone flow prefers the server message and falls back to a fixed success
                    // string when the message is empty.
                    if(currentRegistType == PHONE_REGIST){
                        String message = data.getMessage();
                        if (TextUtils.isEmpty(message)) {
                            ToastUtil.showShortToast(getContext(), R.string.velvonex_request_verification_phone_code_success);
                        }else{
                            ToastUtil.showShortToast(getContext(), message);
                        }
                    }else{
                        ToastUtil.showShortToast(getContext(), R.string.velvonex_request_verification_code_success);
                    }

                    ((BaseActivity) getContext()).hideMyDialog();
                    break;
                case 0:
                    ((BaseActivity) getContext()).hideMyDialog();
                    mApiCallBack.onFinished(tag, data);
                    break;
                // The dialog is not hidden for tag 3: it sends event 28 and goes on to log in with
                // the account carried in the result.
                case 3:
                    EventObservable.getInstance().sendEventMessage(28,
                            getContext());
                    login(data.getAccount());
                    break;
                case 1:
                    ((BaseActivity) getContext()).hideMyDialog();
                    ToastUtil.showShortToast(getContext(), data.getMessage());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Logs in with the account returned by registration. Its tel or email serves as nick name,
     * user name and contact field, and the password stored on that account is sent as is. The call
     * passes 1 to login, and its result goes straight to mApiCallBack, not through innerCallBack.
     */
    private void login(Account account) {
        Model model = new Model(getContext());
        if(currentRegistType==PHONE_REGIST){
            model.getUser().setUser_from("tel");
            model.getUser().setNick_name(account.getTel());
            model.getUser().setUser_name(account.getTel());
            model.getUser().setTel(account.getTel());
            model.getUser().setTel_code(account.getTelCode());
            model.getUser().setUser_type(8);
        }else{
            model.getUser().setUser_from("email");
            model.getUser().setNick_name(account.getEmail());
            model.getUser().setUser_name(account.getEmail());
            model.getUser().setEmail(account.getEmail());
            model.getUser().setUser_type(0);
        }
        model.getUser().setPassword(account.getPassword());
        AccountAction.getInstance().login(getContext(), model, 1, mApiCallBack);
    }

    /**
     * Keeps register usable only while the protocol box is checked: unchecking turns the button
     * gray and unclickable, and checking restores the orange background and clickability.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.isCheck = isChecked;
        if (isChecked) {
            mRegist.setBackgroundResource(R.drawable.velvonex_button_orange);
            mRegist.setClickable(true);
        } else {
            mRegist.setBackgroundResource(R.drawable.velvonex_button_gray);
            mRegist.setClickable(false);
        }
    }

    /**
     * The Handler and Timer are created on first use and then reused; the Handler is bound to the
     * looper of the thread that creates it.
     */
    private void countDown() {
        if (mHandler == null) {
            mHandler = new MHandler(this);
        }
        if (mTimer == null) {
            mTimer = new Timer(true);
        }
        mGetVerificationCode.setClickable(false);

        // Runs at once, then every 1000 ms. The ticks send 60, 59, … 0, which is 61 messages.
        // After the 0 tick, time drops to -1 and the task cancels itself, leaving the Timer free
        // for later tasks.
        mTimer.schedule(new TimerTask() {
            private int time = 60;

            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = TIME_TASK;
                msg.arg1 = time;
                mHandler.sendMessage(msg);
                time--;
                if (time < 0) {
                    this.cancel();
                }
            }
        }, 0, 1000);
    }

    /**
     * Holds the view only weakly, so pending countdown messages do not keep a detached view
     * reachable.
     */
    private static class MHandler extends Handler {
        WeakReference<AccountRegistView> weakReference;

        MHandler(AccountRegistView view) {
            weakReference = new WeakReference<AccountRegistView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            AccountRegistView view = weakReference.get();
            switch (msg.what) {
                case TIME_TASK:
                    // At 0, it restores the "get" label, the orange color and clickability.
                    // Otherwise it shows the remaining seconds in gray; for example, arg1 45
                    // formats velvonex_try_again with 45.
                    if (msg.arg1 == 0) {
                        view.mGetVerificationCode.setText(R.string.velvonex_get);
                        view.mGetVerificationCode.setClickable(true);
                        view.mGetVerificationCode.setTextColor(view.getContext().getResources().getColor(R.color.velvonex_text_orange));
                    } else {
                        view.mGetVerificationCode.setText(view.getContext().getString(R.string.velvonex_try_again, msg.arg1));
                        view.mGetVerificationCode.setTextColor(Color.GRAY);
                    }
                    break;
            }
        }
    }

    /**
     * Checks the fields for the current tab, toasts the first problem and returns false; the
     * password checks apply to both tabs. The phone branch checks the untrimmed number and skips
     * validateVerificationCode, while the email branch runs it.
     */
    private boolean verifyInput() {
        if (currentRegistType == PHONE_REGIST) {
            if (mPhone.getText().toString().isEmpty()) {
                ToastUtil.showLongToast(getContext(), R.string.velvonex_phone_null_limit);
                return false;
            }
            // getTelCode shows its own toast when the country label is empty, so this path toasts
            // twice.
            if(TextUtils.isEmpty(getTelCode())){
                ToastUtil.showLongToast(getContext(), R.string.velvonex_phone_null_limit);
                return false;
            }
            if (!Validator.isNumber(mPhone.getText().toString())) {
                ToastUtil.showLongToast(getContext(), R.string.velvonex_phone_null_limit);
                return false;
            }
            if (mVerificationCode.getText().toString().isEmpty()) {
                ToastUtil.showLongToast(getContext(), R.string.velvonex_verification_code_null_limit);
                return false;
            }
        } else {
            if (mEmail.getText().toString().isEmpty()) {
                ToastUtil.showLongToast(getContext(), R.string.velvonex_email_null_limit);
                return false;
            }
            if (!Validator.validateEmail(mEmail.getText().toString())) {
                ToastUtil.showLongToast(getContext(), R.string.velvonex_email_illegal_limit);
                return false;
            }
            if (mVerificationCode.getText().toString().isEmpty()) {
                ToastUtil.showLongToast(getContext(), R.string.velvonex_verification_code_null_limit);
                return false;
            }
            if (!Validator.validateVerificationCode(mVerificationCode.getText().toString().trim())) {
                ToastUtil.showLongToast(getContext(), R.string.velvonex_verification_code_error);
                return false;
            }
        }
        if (mPassword.getText().toString().isEmpty()) {
            ToastUtil.showLongToast(getContext(), R.string.velvonex_password_null_limit);
            return false;
        }
        if (!Validator.validatePassword(mPassword.getText().toString().trim())) {
            ToastUtil.showLongToast(getContext(), R.string.velvonex_password_length_limit);
            return false;
        }
        return true;
    }

    /**
     * Saves the email, password and code to CacheUtil, finishes the hosting activity and opens
     * ProtocolActivity with no animation; the next AccountRegistView reads the three keys back in
     * initVariable. The phone number and the chosen tab are not saved, and the rebuilt view opens
     * on the email tab.
     */
    private void toProtocolActivity() {
        // Opening the protocol counts as accepting it: checking the box fires onCheckedChanged,
        // which makes register clickable again.
        if (!isCheck) {
            mProtocolCheckBox.setChecked(true);
        }
        ((Activity) getContext()).finish();
        CacheUtil.getInstance().setValue("account_register_account", mEmail.getText().toString().trim());
        CacheUtil.getInstance().setValue("account_register_password", mPassword.getText().toString().trim());
        CacheUtil.getInstance().setValue("account_register_verification_code", mVerificationCode.getText().toString().trim());
        Intent intent = new Intent(getContext(), ProtocolActivity.class);
        getContext().startActivity(intent);
        ((BaseActivity) getContext()).overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.get_verification_code) {
            getVerificationCode();
            // Event 59 is sent after getVerificationCode returns, whether or not its checks let
            // the request go out.
            EventObservable.getInstance().notifyObservers(new EventMessage(59,
                    getContext()));
        } else if (id == R.id.regist) {
            // StringUtil.checkInput gates on the raw password first. Event 60 then follows
            // regist() even when verifyInput stops the request.
            if (StringUtil.checkInput(mContext, mPassword.getText().toString())) {
                regist();
                EventObservable.getInstance().notifyObservers(new EventMessage(60,
                        getContext()));
            }
        } else if (id == R.id.protocol_text) {
            toProtocolActivity();
        } else if (id == R.id.goto_account_login) {
            // Hands control to the caller with tag 21 and null data.
            mApiCallBack.onFinished(21, null);
        } else if (id == R.id.edit_password_eye) {
            // Each tap flips passwordEyeClick and passes the new value to
            // mPassword.transformStatus, showing enable_password_orange for true and
            // disable_password for false.
            passwordEyeClick = !passwordEyeClick;
            passwordEye.setBackground(passwordEyeClick ? getResources().getDrawable(R.drawable.enable_password_orange) : getResources().getDrawable(R.drawable.disable_password));
            mPassword.transformStatus(passwordEyeClick);
        } else if (id == R.id.tab_email_regist) {
            setRegistTypeView(EMAIL_REGIST);
        } else if (id == R.id.tab_phone_regist) {
            setRegistTypeView(PHONE_REGIST);
        } else if (id == R.id.rl_goto_code) {
            // Uses request code 331; this class does not read the result, and setTvCountryCode is
            // the public method for showing a chosen country.
            Intent intent = new Intent(mContext, SelectCodeActivity.class);
            ((BaseActivity) getContext()).startActivityForResult(intent, 331);
            ((BaseActivity) getContext()).overridePendingTransition(0, 0);
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        // Cancelling the timer and clearing the handler queue together stop further ticks from
        // reaching this view after it leaves the window; a cancelled timer takes no new task, so
        // the next countdown makes a new one.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Sets currentRegistType and swaps the visible input, the underline and the tab colors. The
     * code field is capped at 8 characters on the phone tab and 6 on the email tab, and setFilters
     * replaces the previous filter array. Hidden views use INVISIBLE, so they keep their layout
     * space.
     */
    private void setRegistTypeView(int registType) {
        if (registType == PHONE_REGIST) {
            this.currentRegistType = PHONE_REGIST;
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new InputFilter.LengthFilter(8);
            mVerificationCode.setFilters(filters);
            mPhoneRegist.setVisibility(VISIBLE);
            mEmail.setVisibility(INVISIBLE);
            emailLine.setVisibility(INVISIBLE);
            tvEmailRegist.setTextColor(mContext.getResources().getColor(R.color.velvonex_white));
            phoneLine.setVisibility(VISIBLE);
            tvPhoneRegist.setTextColor(mContext.getResources().getColor(R.color.velvonex_text_orange));
        } else {
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new InputFilter.LengthFilter(6);
            mVerificationCode.setFilters(filters);
            this.currentRegistType = EMAIL_REGIST;
            mPhoneRegist.setVisibility(INVISIBLE);
            mEmail.setVisibility(VISIBLE);
            emailLine.setVisibility(VISIBLE);
            tvEmailRegist.setTextColor(mContext.getResources().getColor(R.color.velvonex_text_orange));
            phoneLine.setVisibility(INVISIBLE);
            tvPhoneRegist.setTextColor(mContext.getResources().getColor(R.color.velvonex_white));
        }
    }
    /**
     * Writes the label as name code, "+", dial code, for example "XX+123"; getTelCode relies on
     * exactly this format. A null country logs and keeps the current label.
     */
    public void setTvCountryCode(CountryCode currentCountry){
        if(currentCountry == null){
            Log.d("setTvCountryCode，CountryCode为空");
            return;
        }
        tvCountryCode.setText(currentCountry.getNameCode()+"+"+currentCountry.getCode());
    }
    /**
     * Returns "" when no country code is available. Otherwise it joins the dial code directly to
     * the trimmed number with no "+"; for example, "123" and " 4567890 " give "1234567890".
     */
    private String getWholePhone(){
        String telCode = getTelCode();
        if(TextUtils.isEmpty(telCode)){
            return "";
        }
        return telCode +mPhone.getText().toString().trim();
    }

    /**
     * Splits the label on "+" and takes the part after it, so "XX+123" gives "123". An empty label
     * shows an unknown-error toast and returns "".
     */
    private String getTelCode(){
        String tvCountry = tvCountryCode.getText().toString().trim();
        String telCode = "";
        if(TextUtils.isEmpty(tvCountry)){
            ToastUtil.showLongToast(getContext(), R.string.velvonex_unknown_error);
            Log.d("国家代码为空");
        } else {
            String[] split = tvCountry.split("\\+");
            telCode = split[1];
        }
        return telCode;
    }
}
