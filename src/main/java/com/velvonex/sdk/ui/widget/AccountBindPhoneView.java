/*
 * Shows a form inside the portrait user-center activity that binds a phone number to the signed-in
 * account, or replaces one already bound. The constructor inflates the layout, wires clicks,
 * preselects a country dialling code from the device locale, and sets the title and masked-number
 * tip from the stored account. Requesting an SMS code and confirming both build a Model from the
 * account and the typed number, then hand it to AccountAction with the shared innerCallBack. The
 * callback's flag decides between starting the 60-second resend countdown, showing an error, or
 * refreshing and leaving the view after a bind. The country code lives only in tvCountryCode's
 * text, which setTvCountryCode writes and getTelCode parses back.
 */
package com.velvonex.sdk.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvonex.sdk.action.AccountAction;
import com.velvonex.sdk.bean.CountryCode;
import com.velvonex.sdk.configuration.CountryCodeConfig;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.ui.account.SelectCodeActivity;
import com.velvonex.sdk.ui.account.UserCenterPortraitActivity;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.StringUtil;
import com.velvonex.sdk.utils.ToastUtil;
import com.velvonex.sdk.utils.Validator;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 绑定手机
 */

public class AccountBindPhoneView extends RelativeLayout implements View.OnClickListener{

    private TextView mTitle;
    private ImageView mBack;
    private ImageView mClose;
    private EmailEditText mPhone;
    private EditText mVerificationCode;
    private TextView mGetVerificationCode;
    private Button mConfirm;
    /**
     * Created lazily by countDown as a daemon timer and set back to null once a countdown ends or
     * the view detaches, so a later countDown builds a fresh one.
     */
    private Timer mTimer;
    /**
     * Message.what tag for countdown ticks; MHandler ignores messages with any other value.
     */
    private static final int TIME_TASK = 100;
    /**
     * Relays each tick from the timer thread to the Looper of the thread that first ran countDown,
     * where the button text is changed.
     */
    private MHandler mHandler;
    private Context mContext;
    /**
     * Input method service fetched once in the constructor and used by onTouchEvent to hide the
     * keyboard.
     */
    private InputMethodManager manager;
    /**
     * Set when a bind succeeds and cleared by back, so the personal center is told about the
     * change once per successful bind.
     */
    private boolean bindSuccess;
    /**
     * 提示已绑定的手机titile,需要
     */
    private LinearLayout telTips;
    private TextView telContent;

    /**
     * 选择手机国家区号
     */
    private TextView tvCountryCode;
    /**
     * Row that opens SelectCodeActivity to pick a different dialling code.
     */
    private RelativeLayout gotoSelectCode;

    public AccountBindPhoneView(Context context) {
        super(context);
        this.mContext = context;
        manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The layout must be inflated before initVariable looks up its children; the listeners,
        // the country code and the title all need those views, hence this order.
        LayoutInflater.from(getContext()).inflate(R.layout.velvonex_account_port_bind_phone, this);
        initVariable();
        initListener();
        initCountryCode();
        notifyLayout();
    }

    /**
     * Starts the resend countdown by making the send button unclickable and scheduling a task that
     * posts the seconds left. It starts at once with 60 and ends with 0, so 61 messages in all.
     * After the 0 message the counter becomes -1, and the task cancels and drops the timer. Any
     * exception while scheduling is only printed.
     */
    private void countDown() {
        try {
            if(mHandler == null) {
                mHandler = new MHandler(this);
            }

            if(mTimer == null) {
                mTimer = new Timer(true);
            }
            // 禁止请求验证码
            mGetVerificationCode.setClickable(false);
            TimerTask task = new TimerTask() {

                // Per-task counter, so each new countdown starts again from 60.
                private int time = 60;

                @Override
                public void run() {
                    Message message = Message.obtain();
                    message.what = TIME_TASK;
                    message.arg1 = time;
                    mHandler.sendMessage(message);
                    time--;
                    if(time < 0 && mTimer != null) {
                        mTimer.cancel();
                        mTimer.purge();
                        mTimer = null;
                    }
                }
            };
            // A delay of 0 shows "60" at once; a period of 1000 ms gives one tick per second.
            mTimer.schedule(task, 0, 1 * 1000);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the view only weakly, so queued tick messages do not keep a detached view reachable.
     */
    private static class MHandler extends Handler {

        WeakReference<AccountBindPhoneView> weakReference;

        MHandler(AccountBindPhoneView accountBindPhoneView) {
            weakReference = new WeakReference<>(accountBindPhoneView);
        }

        @Override
        public void handleMessage(Message msg) {
            AccountBindPhoneView accountBindPhoneView = weakReference.get();
            if(msg.what == TIME_TASK) {
                // The final tick (0) restores the "get" label, its orange colour and clickability,
                // undoing the lock set in countDown. Every other tick shows the try-again text
                // with the seconds left, in grey.
                if(msg.arg1 == 0) {
                    accountBindPhoneView.mGetVerificationCode.setText(R.string.velvonex_get);
                    accountBindPhoneView.mGetVerificationCode.setClickable(true);
                    accountBindPhoneView.mGetVerificationCode.setTextColor(accountBindPhoneView.getContext().getResources().getColor(R.color.velvonex_text_orange));

                } else {
                    accountBindPhoneView.mGetVerificationCode.setText(accountBindPhoneView.getContext().getString(R.string.velvonex_try_again, msg.arg1));
                    accountBindPhoneView.mGetVerificationCode.setTextColor(Color.GRAY);
                }
            }
        }
    }

    private void initListener() {
        mBack.setOnClickListener(this);
        mClose.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
        mGetVerificationCode.setOnClickListener(this);
        gotoSelectCode.setOnClickListener(this);
    }

    /**
     * Looks up the CountryCode whose name code matches the device's local country; if none is
     * found, setTvCountryCode leaves the field as inflated.
     */
    private void initCountryCode() {
        String countryName = StringUtil.getLocalCountry();
        CountryCode countryCode = CountryCodeConfig.getInstance(mContext).getCountyUseNameCode(countryName);
        setTvCountryCode(countryCode);
    }

    /**
     * Chooses bind or modify mode from the stored account. With no phone the tip row is hidden;
     * otherwise it shows the current number masked by hintPhone. It runs again after a successful
     * bind so the screen reflects the new state.
     */
    private void notifyLayout(){
        String tel = AccountManager.newInstance().getAccount().getTel();
        if (TextUtils.isEmpty(tel)){
            telTips.setVisibility(GONE);
            mTitle.setText(R.string.velvonex_bind_phone);
        }else{
            String telCode = AccountManager.newInstance().getAccount().getTelCode();
            telTips.setVisibility(VISIBLE);
            telContent.setText(hintPhone(telCode,tel));
            mTitle.setText(R.string.velvonex_modify_phone);
        }
    }

    /**
     * Masks a stored number for display by first stripping a leading country code. If more than
     * six characters remain, positions 3 to 6 become asterisks and the code is put back in front.
     * For code "886" and phone "886912345678" the rest is "912345678", masked to "912****78",
     * giving "886912****78". Numbers of six characters or fewer, or that are nothing but the code,
     * are returned unchanged.
     */
    private String hintPhone(String code, String phone) {
        String tel = phone;
        if(!TextUtils.isEmpty(code) && phone.startsWith(code)){
            tel = phone.replaceFirst(code,"");
        }
        if(TextUtils.isEmpty(tel)){
            return phone;
        }
        if(tel.length() > 6) {//手机号大于6位时将第4到第7位替换为*
            StringBuilder stringBuilder = new StringBuilder();
            for(int i = 0; i < tel.length(); i++) {
                char c = tel.charAt(i);
                if(i < 3 || i > 6) {
                    stringBuilder.append(c);
                    continue;
                }
                stringBuilder.append('*');
            }
            tel = stringBuilder.toString();
            if(!TextUtils.isEmpty(code)){
                tel = code + tel;
            }
            return tel;
        }
        return phone;
    }

    /**
     * Clears both inputs after a successful bind; the chosen country code stays.
     */
    private void resetEditText() {
        mPhone.setText("");
        mVerificationCode.setText("");
    }

    private void initVariable() {
        mTitle = findViewById(R.id.head_title);
        telTips = findViewById(R.id.ll_phone_tips);
        telContent = findViewById(R.id.phone_content);

        gotoSelectCode = findViewById(R.id.rl_goto_code);
        tvCountryCode = findViewById(R.id.tv_country_code);

        mBack = findViewById(R.id.back);
        mClose = findViewById(R.id.close);
        mPhone = findViewById(R.id.edit_phone);
        mVerificationCode = findViewById(R.id.edit_code);
        mGetVerificationCode = findViewById(R.id.get_verification_code);
        mConfirm = findViewById(R.id.confirm);
    }

    /**
     * Routes the five clickable views. Close assumes the host context is a
     * UserCenterPortraitActivity, and the country-row branch assumes a BaseActivity that receives
     * the selection result.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            ((UserCenterPortraitActivity) mContext).finish();
        } else if (id == R.id.back) {
            back();
        } else if (id == R.id.confirm) {
            confirm();
        } else if (id == R.id.get_verification_code) {
            getVerificationCode();
        } else if (id == R.id.rl_goto_code) {
            //手机国家区域
            Intent intent = new Intent(mContext, SelectCodeActivity.class);
            ((BaseActivity) getContext()).startActivityForResult(intent, UserCenterPortraitActivity.REQUEST_BIND_TEL_CODE);
            ((BaseActivity) getContext()).overridePendingTransition(0, 0);
        }
    }

    /**
     * Hands control back to the personal center's main view. After a successful bind, the flag is
     * cleared before notifyPersonBindEmail runs, so a later back press does not notify again.
     */
    public void back() {
        UserCenterPortraitActivity userCenterActivity = (UserCenterPortraitActivity) mContext;
        userCenterActivity.getPersonalCenterManager().returnMainView(AccountBindPhoneView.this);
        if (bindSuccess){
            bindSuccess = false;
            userCenterActivity.getPersonalCenterManager().notifyPersonBindEmail();
        }
    }

    /**
     * Requests an SMS code for the typed number. It stops with a toast when the trimmed number is
     * empty, or when no country code can be read (getWholePhone then returns ""). It also stops
     * when the combined number fails Validator.isNumber.
     */
    private void getVerificationCode() {
        String wholePhone = getWholePhone();
        if(mPhone.getText().toString().trim().isEmpty() || "".equals(wholePhone)) {
            ToastUtil.showLongToast(getContext(), R.string.velvonex_phone_null_limit);
            return;
        }
        if(!Validator.isNumber(wholePhone)) {
            ToastUtil.showLongToast(getContext(), R.string.velvonex_phone_null_limit);
            return;
        }

        ((BaseActivity) getContext()).showMyDialog(R.string.velvonex_request_verification_code_process);
        // Fills the request from the stored account, and each user type maps to a user_from label.
        // Types not listed, such as 5, leave it unset.
        Model model = new Model(getContext());
        Account account = AccountManager.newInstance().getAccount();
        model.getUser().setUser_name(account.getUserName());
        model.getUser().setNick_name(account.getUserName());
        model.getUser().setOpenid(account.getOpenId());
        model.getUser().setUser_id(AccountManager.newInstance().getUser().getUid());
        if (account.getUserType() == 1){
            model.getUser().setUser_from("tourist");
        } else if (account.getUserType() == 0){
            model.getUser().setUser_from("email");
        } else if (account.getUserType() == 2){
            model.getUser().setUser_from("facebook");
        }else if (account.getUserType() == 3){
            model.getUser().setUser_from("google");
        }else if (account.getUserType() == 4){
            model.getUser().setUser_from("naver");
        }else if (account.getUserType() == 6){
            model.getUser().setUser_from("huawei");
        }else if (account.getUserType() == 7){
            model.getUser().setUser_from("kakao");
        }else if (account.getUserType() == 8){
            model.getUser().setUser_from("tel");
        }
        model.getUser().setTel(wholePhone);
        model.getVerify().setWay("tel");
        // Uses "bind" when the account has no phone yet and "edit" when one is being replaced,
        // matching the mode notifyLayout chose.
        if(TextUtils.isEmpty(account.getTel())) {
            model.getVerify().setApi_action("bind");
        } else {
            model.getVerify().setApi_action("edit");
        }
        // The reply reaches innerCallBack as flag 6 on success or 7 on failure.
        AccountAction.getInstance().requestSmsCode(getContext(), model, innerCallBack);
    }

    /**
     * Sends the typed number and SMS code to bind them. verifyInput checks the raw phone text,
     * while the request uses the trimmed number prefixed with the country code, for example "886"
     * plus "912345678".
     */
    private void confirm() {
        // getTelCode shows its own toast for a missing country code.
        if(!verifyInput() || TextUtils.isEmpty(getTelCode())) {
            return;
        }
        // Hides the keyboard before the progress dialog appears.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mPhone.getWindowToken(), 0);

        ((BaseActivity) getContext()).showMyDialog(R.string.velvonex_bind_account_process);

        Model model = new Model(getContext());
        Account account = AccountManager.newInstance().getAccount();
        model.getUser().setUser_name(account.getUserName());
        model.getUser().setNick_name(account.getNickName());
        model.getUser().setTel(getWholePhone());
        model.getUser().setTel_code(getTelCode());
        model.getUser().setUser_id(AccountManager.newInstance().getUser().getUid());
        model.getUser().setOpenid(account.getOpenId());
        // The session id goes out as the access token here, which the code request does not send.
        model.getUser().setAccess_token(AccountManager.newInstance().getUser().getSessionId());

        if (account.getUserType() == 1){
            model.getUser().setUser_from("tourist");
        } else if (account.getUserType() == 0){
            model.getUser().setUser_from("email");
        } else if (account.getUserType() == 2){
            model.getUser().setUser_from("facebook");
        }else if (account.getUserType() == 3){
            model.getUser().setUser_from("google");
        }else if (account.getUserType() == 4){
            model.getUser().setUser_from("naver");
        }else if (account.getUserType() == 6){
            model.getUser().setUser_from("huawei");
        }else if (account.getUserType() == 7){
            model.getUser().setUser_from("kakao");
        }else if (account.getUserType() == 8){
            model.getUser().setUser_from("tel");
        }
        if(TextUtils.isEmpty(account.getTel())) {
            model.getVerify().setApi_action("bind");
        } else {
            model.getVerify().setApi_action("edit");
        }
        model.getVerify().setCode(mVerificationCode.getText().toString().trim());
        // The reply reaches innerCallBack as flag 0 on success or 1 on failure.
        AccountAction.getInstance().bindPhone(getContext(), model, innerCallBack);
    }

    /**
     * Returns false after a toast at the first failing check: empty phone, then phone failing
     * Validator.isNumber, then empty verification code. The code's content is left for the server
     * to judge.
     */
    private boolean verifyInput() {
        if(mPhone.getText().toString().isEmpty()) {
            ToastUtil.showLongToast(getContext(), R.string.velvonex_phone_null_limit);
            return false;
        }

        if(!Validator.isNumber(mPhone.getText().toString())) {
            ToastUtil.showLongToast(getContext(), R.string.velvonex_phone_null_limit);
            return false;
        }

        if(mVerificationCode.getText().toString().isEmpty()) {
            ToastUtil.showLongToast(getContext(), R.string.velvonex_verification_code_null_limit);
            return false;
        }
        return true;
    }

    /**
     * Shared by both requests, and each handled flag hides the progress dialog shown before the
     * call. Flags other than 0, 1, 6 and 7 fall through with no action.
     */
    private ApiCallBack<LoginResult> innerCallBack = new ApiCallBack<LoginResult>() {

        @Override
        public void onFinished(int flag, LoginResult info) {
            switch(flag) {
                // 验证码请求成功
                case 6:
                    // On a sent code, the resend countdown starts and the server's message is
                    // shown, or a default text when that message is empty.
                    countDown();
                    String message = info.getMessage();
                    if(TextUtils.isEmpty(message)) {
                        ToastUtil.showShortToast(getContext(), R.string.velvonex_request_verification_phone_code_success);
                    } else {
                        ToastUtil.showShortToast(getContext(), message);
                    }
                    ((BaseActivity) getContext()).hideMyDialog();
                    break;

                // 验证码请求失败
                case 7:
                    // On a failed code request, the server's message is shown as given.
                    ToastUtil.showShortToast(getContext(), info.getMessage());
                    ((BaseActivity) getContext()).hideMyDialog();
                    break;

                // 绑定成功
                case 0:
                    // Order matters here. bindSuccess is set before back() so back notifies the
                    // personal center. notifyLayout rereads the stored account and resets the
                    // title and tip before the view is left.
                    bindSuccess = true;
                    ToastUtil.showShortToast(getContext(), R.string.velvonex_bind_success);
                    ((BaseActivity) getContext()).hideMyDialog();
                    notifyLayout();
                    resetEditText();
                    back();
                    break;

                // 绑定失败
                case 1:
                    ToastUtil.showShortToast(getContext(), R.string.velvonex_bind_fail);
                    ((BaseActivity) getContext()).hideMyDialog();
                    break;
            }
        }

    };

    /**
     * Writes the code as name code, "+", dialling code, e.g. "TW+886", which getTelCode splits on
     * "+" to get "886" back. A null code is only logged and leaves the text as it was.
     */
    public void setTvCountryCode(CountryCode countryCode) {
        if (countryCode==null){
            Log.d("setTvCountryCode，CountryCode为空");
            return;
        }
        tvCountryCode.setText(countryCode.getNameCode()+"+"+countryCode.getCode());
    }

    /**
     * Joins the country dialling code to the trimmed number, or returns "" when no code is shown,
     * which callers treat as invalid input.
     */
    private String getWholePhone(){
        String telCode = getTelCode();
        if (!TextUtils.isEmpty(telCode)){
            return telCode+mPhone.getText().toString().trim();
        }
        return "";
    }

    /**
     * Returns the part after the "+" in the country field. An empty field shows an unknown-error
     * toast and returns "", so callers need not show their own message.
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

    /**
     * Stops the countdown and drops queued ticks, so no message reaches the handler after the view
     * leaves the window. The next countDown then starts a new timer.
     */
    @Override
    protected void onDetachedFromWindow() {
        try {
            if(mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }

            if(mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        super.onDetachedFromWindow();
    }

    /**
     * A touch that starts on this layout hides the keyboard if an input method is active. The
     * event still goes to the default handling, whose result is returned.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if(manager.isActive()) {
                    manager.hideSoftInputFromWindow(this.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
        }
        return super.onTouchEvent(event);
    }
}
