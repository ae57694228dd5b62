/*
 * A layout view where the signed-in account binds a phone number, or changes a bound one, using an
 * SMS code. The constructor finds the child views, wires their clicks, fills the country code from
 * the device locale and shows any number already bound, masked. The get-code and confirm clicks
 * each build a Model from the current account and the full number (country digits plus typed
 * number), send it through AccountAction, and share innerCallBack for the reply. A code-sent reply
 * starts a 60-second countdown: a Timer posts one message per tick to MHandler, which updates the
 * get-code button. A bind success sets bindSuccess, which back() then uses once.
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
 * @Description: view层--手机
 */

public class AccountBindPhonePortraitView extends RelativeLayout implements View.OnClickListener {

    /**
     * Cast to UserCenterPortraitActivity on close and back and to BaseActivity elsewhere, so the
     * view must be created with an activity that is both.
     */
    private Context mContext;

    /**
     * Shown only when the account already has a phone; telContent then holds the masked number
     * built by hintPhone.
     */
    private LinearLayout telTips;
    private TextView telContent;

    private ImageView mBack;
    private ImageView mClose;
    private TextView mTitle;
    private EmailEditText mPhone;
    private EditText mVerificationCode;
    private TextView mGetVerificationCode;
    private Button mConfirm;
    /**
     * mHandler and mTimer are created lazily in countDown. mTimer goes back to null when the
     * countdown ends or the view detaches, so the next countDown builds a new Timer.
     */
    private MHandler mHandler;
    private Timer mTimer;
    /**
     * Value of Message.what for countdown ticks, checked by MHandler.
     */
    private static final int TIME_TASK = 100;
    private RelativeLayout gotoSelectCode;
    private TextView tvCountryCode;
    /**
     * Set by a bind success and cleared by back(), so the bind notification fires once per
     * success.
     */
    private boolean bindSuccess;
    /**
     * 构造方法
     *
     * @param mContext
     */
    public AccountBindPhonePortraitView(Context mContext) {
        super(mContext);
        this.mContext = mContext;
        // manager is kept for onTouchEvent. Inflation and initVariable must come before the other
        // init calls, which all use the views it finds.
        manager = (InputMethodManager) (mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE));
        //加载布局
        LayoutInflater.from(getContext()).inflate(R.layout.velvonex_account_port_bind_phone, this);
        //初始化组件
        initVariable();
        //注册监听
        initListener();
        //初始化国家代码
        initCountryCode();
        //通知布局更新
        notifyLayout();
    }

    /**
     * 验证码倒计时
     */
    private void countDown() {
        try {
            if (mHandler == null) {
                mHandler = new MHandler(this);
            }
            if (mTimer == null) {
                mTimer = new Timer(true);
            }
            // The button stays unclickable until MHandler receives the tick with arg1 0.
            mGetVerificationCode.setClickable(false);
            // The first tick runs at once, then one every 1000 ms, sending 60, 59, down to 0: 61
            // messages in all.
            mTimer.schedule(new TimerTask() {
                private int time = 60;

                @Override
                public void run() {
                    Message message = Message.obtain();
                    message.what = TIME_TASK;
                    message.arg1 = time;
                    mHandler.sendMessage(message);
                    time--;
                    // After 0 is sent, time is -1 and the timer stops. The null check covers a
                    // timer already cancelled in onDetachedFromWindow.
                    if (time < 0 && mTimer != null) {
                        mTimer.cancel();
                        mTimer.purge();
                        mTimer = null;
                    }
                }
            }, 0, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册监听器
     */
    private void initListener() {
        //返回键监听
        mBack.setOnClickListener(this);
        //关闭键监听
        mClose.setOnClickListener(this);
        //确定键监听
        mConfirm.setOnClickListener(this);
        //获取验证码监听
        mGetVerificationCode.setOnClickListener(this);
        gotoSelectCode.setOnClickListener(this);
    }

    private void initCountryCode() {
        String countryName = StringUtil.getLocalCountry();
        // If no CountryCode matches the locale, setTvCountryCode only logs, and getTelCode later
        // reports the empty code.
        setTvCountryCode(CountryCodeConfig.getInstance(mContext).getCountyUseNameCode(countryName));

    }

    /**
     * 根据当前是否绑定手机通知布局
     */
    private void notifyLayout() {

        // An empty tel means bind mode: tips hidden, bind title. Otherwise the masked number and
        // the modify title are shown. This runs again after a bind success.
        String phone = AccountManager.newInstance().getAccount().getTel();
        if (TextUtils.isEmpty(phone)) {
            telTips.setVisibility(GONE);
            mTitle.setText(R.string.velvonex_bind_phone);
        } else {
            String telCode = AccountManager.newInstance().getAccount().getTelCode();
            telTips.setVisibility(VISIBLE);
            telContent.setText(hintPhone(telCode, phone));
            mTitle.setText(R.string.velvonex_modify_phone);
        }

    }

    /**
     * 根据手机号加*
     */
    private String hintPhone(String prefix, String phone) {

        String number = phone;
        // The country prefix is stripped only when the number starts with it, so the masking
        // counts from the local part.
        if (!TextUtils.isEmpty(prefix) && phone.startsWith(prefix)) {
            number = phone.replaceFirst(prefix, "");
        }

        // A number that equals its prefix leaves nothing to mask and is returned whole.
        if (TextUtils.isEmpty(number)) {
            return phone;
        }
        int originLength = number.length();
        // Indices 3 to 6 become '*'. Example: prefix "86", phone "8613812345678" gives local part
        // "13812345678", masked to "138****5678", returned as "86138****5678". A local part of 6
        // digits or fewer returns the original phone unmasked.
        if (originLength > 6) {
            StringBuilder sBuilder = new StringBuilder();
            for (int i = 0; i < originLength; i++) {
                char c = number.charAt(i);
                if (i >= 3 && i <= 6) {
                    sBuilder.append('*');
                } else {
                    sBuilder.append(c);
                }
            }
            phone = sBuilder.toString();
            if (!TextUtils.isEmpty(prefix)) {
                return prefix + phone;
            }
        }
        return phone;
    }

    /**
     * 重置Edittext
     */
    private void resetEditText() {
        mPhone.setText("");
        mVerificationCode.setText("");
    }

    /**
     * 初始化组件
     */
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
     * 响应点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Close finishes the whole activity; back only swaps to the main view.
        if (viewId == R.id.close) {//关闭键点击事件
            ((UserCenterPortraitActivity) mContext).finish();
        } else if (viewId == R.id.back) {//返回键点击事件
            back();
        } else if (viewId == R.id.confirm) {//确定键点击事件
            confirm();
        } else if (viewId == R.id.get_verification_code) {//获取验证码事件
            getVerificationCode();
        } else if (viewId == R.id.rl_goto_code) {
            // Opens the country code picker. No transition animation is used.
            Intent intent = new Intent(mContext, SelectCodeActivity.class);
            ((BaseActivity) getContext()).startActivityForResult(intent, UserCenterPortraitActivity.REQUEST_BIND_TEL_CODE);
            ((BaseActivity) getContext()).overridePendingTransition(0,0);
        }
    }

    /**
     * 返回动作
     */
    public void back() {
        UserCenterPortraitActivity activity = (UserCenterPortraitActivity) mContext;
        // Return to the main view first. The flag is cleared before notifying, so a later back()
        // does not notify again.
        activity.getPersonalCenterManager().returnMainView(this);
        if (bindSuccess) {
            bindSuccess = false;
            activity.getPersonalCenterManager().notifyPersonBindEmail();
        }
    }

    /**
     * 获取验证码
     */
    private void getVerificationCode() {
        // An empty country code yields "" here after getTelCode has already shown its own error
        // toast, so the user then sees a second toast.
        String wholePhone = getWholePhone();
        // The check runs on the typed number and on the number with its country code, so a
        // missing number or a missing country code is caught here.
        if (mPhone.getText().toString().trim().isEmpty() || "".equals(wholePhone)) {
            ToastUtil.showLongToast(getContext(), R.string.velvonex_phone_null_limit);
            return;
        }
        // The check covers country digits and typed number together, e.g. "86" plus "13812345678".
        if (!Validator.isNumber(wholePhone)) {
            ToastUtil.showLongToast(getContext(), R.string.velvonex_phone_null_limit);
            return;
        }
        ((BaseActivity) getContext()).showMyDialog(R.string.velvonex_request_verification_code_process);
        Model model = new Model(getContext());
        Account account = AccountManager.newInstance().getAccount();
        model.getUser().setUser_name(account.getUserName());
        model.getUser().setNick_name(account.getUserName());
        model.getUser().setOpenid(account.getOpenId());
        model.getUser().setUser_id(AccountManager.newInstance().getUser().getUid());
        // Maps the account's numeric type to the user_from string. Types not listed, such as 5,
        // leave user_from unset.
        if (account.getUserType() == 1) {
            model.getUser().setUser_from("tourist");
        } else if (account.getUserType() == 0) {
            model.getUser().setUser_from("email");
        } else if (account.getUserType() == 2) {
            model.getUser().setUser_from("facebook");
        } else if (account.getUserType() == 3) {
            model.getUser().setUser_from("google");
        } else if (account.getUserType() == 4) {
            model.getUser().setUser_from("naver");
        } else if (account.getUserType() == 6) {
            model.getUser().setUser_from("huawei");
        } else if (account.getUserType() == 7) {
            model.getUser().setUser_from("kakao");
        } else if (account.getUserType() == 8) {
            model.getUser().setUser_from("tel");
        }
        model.getUser().setTel(wholePhone);
        model.getVerify().setWay("tel");
        // The same bind/edit rule is used in confirm, so the code request and the bind request
        // name the same action.
        if (TextUtils.isEmpty(account.getTel())) {
            //绑定手机
            model.getVerify().setApi_action("bind");
        } else {
            //修改绑定的手机
            model.getVerify().setApi_action("edit");
        }
        // The reply arrives in innerCallBack.
        AccountAction.getInstance().requestSmsCode(getContext(), model, innerCallBack);
    }

    /**
     * 输入法管理器
     */
    private InputMethodManager manager;

    /**
     * 确定键
     */
    private void confirm() {
        //验证输入 (getTelCode shows its own toast for a missing country code)
        if (!verifyInput() || TextUtils.isEmpty(getTelCode())) {
            // verifyInput runs first, so a missing number or code is reported before the country
            // code is checked.
            return;
        }
        //隐藏软键盘
        InputMethodManager inputMethodManager = (InputMethodManager) (getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE));
        // The keyboard is hidden before the progress dialog shows.
        inputMethodManager.hideSoftInputFromWindow(mPhone.getWindowToken(), 0);

        ((BaseActivity) getContext()).showMyDialog(R.string.velvonex_bind_account_process);
        Model model = new Model(getContext());

        Account account = AccountManager.newInstance().getAccount();
        model.getUser().setUser_name(account.getUserName());
        model.getUser().setNick_name(account.getNickName());
        // The full number is sent along with the country digits on their own, plus the session id
        // as access token.
        model.getUser().setTel(getWholePhone());
        model.getUser().setTel_code(getTelCode());
        model.getUser().setUser_id(AccountManager.newInstance().getUser().getUid());
        model.getUser().setOpenid(account.getOpenId());
        model.getUser().setAccess_token(AccountManager.newInstance().getUser().getSessionId());
        if (account.getUserType() == 1) {
            model.getUser().setUser_from("tourist");
        } else if (account.getUserType() == 0) {
            model.getUser().setUser_from("email");
        } else if (account.getUserType() == 2) {
            model.getUser().setUser_from("facebook");
        } else if (account.getUserType() == 3) {
            model.getUser().setUser_from("google");
        } else if (account.getUserType() == 4) {
            model.getUser().setUser_from("naver");
        } else if (account.getUserType() == 6) {
            model.getUser().setUser_from("huawei");
        } else if (account.getUserType() == 7) {
            model.getUser().setUser_from("kakao");
        } else if (account.getUserType() == 8) {
            model.getUser().setUser_from("tel");
        }

        if (TextUtils.isEmpty(account.getTel())) {
            //绑定手机
            model.getVerify().setApi_action("bind");
        } else {
            //修改绑定的手机
            model.getVerify().setApi_action("edit");
        }

        // Only the code is trimmed; verifyInput checked the untrimmed text.
        model.getVerify().setCode(mVerificationCode.getText().toString().trim());
        AccountAction.getInstance().bindPhone(getContext(), model, innerCallBack);
    }

    /**
     * 验证输入
     */
    private boolean verifyInput() {
        //手机为空
        if (mPhone.getText().toString().isEmpty()) {
            // Checks run in order and stop at the first failure, each with its own toast.
            ToastUtil.showLongToast(getContext(), R.string.velvonex_phone_null_limit);
            return false;
        }
        //手机格式错误
        if (!Validator.isNumber(mPhone.getText().toString())) {
            ToastUtil.showLongToast(getContext(), R.string.velvonex_phone_null_limit);
            return false;
        }
        //验证码为空
        if (mVerificationCode.getText().toString().isEmpty()) {
            ToastUtil.showLongToast(getContext(), R.string.velvonex_verification_code_null_limit);
            return false;
        }
        return true;
    }

    /**
     * 验证码发送计时器
     */
    private static class MHandler extends Handler {
        /**
         * A weak reference, so queued tick messages do not keep a detached view alive.
         */
        WeakReference<AccountBindPhonePortraitView> weakReference;

        MHandler(AccountBindPhonePortraitView view) {
            this.weakReference = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            AccountBindPhonePortraitView view = weakReference.get();
            if (msg.what == TIME_TASK) {
                // arg1 0 is the last tick: restore the label, make the button clickable again and
                // set it back to orange.
                if (msg.arg1 == 0) {
                    view.mGetVerificationCode
                            .setText(R.string.velvonex_get);
                    view.mGetVerificationCode.setClickable(true);
                    view.mGetVerificationCode.setTextColor(view.getContext().getResources().getColor(R.color.velvonex_text_orange));
                } else {
                    // Any other tick shows the seconds left in grey, e.g. 42 formatted into
                    // velvonex_try_again.
                    view.mGetVerificationCode.
                            setText(view.getContext().getString(R.string.velvonex_try_again, msg.arg1));
                    view.mGetVerificationCode.setTextColor(Color.GRAY);
                }
            }
        }
    }

    /**
     * 回调接口
     */
    private ApiCallBack<LoginResult> innerCallBack = new ApiCallBack<LoginResult>() {
        @Override
        public void onFinished(int code, LoginResult result) {
            // Serves both requests. Codes other than 0, 1, 6 and 7 are ignored.
            switch (code) {
                case 0:// 绑定手机成功
                    // Set before back() runs below, so that call fires notifyPersonBindEmail right
                    // away.
                    bindSuccess = true;
                    ToastUtil.showShortToast(getContext(), R.string.velvonex_bind_success);
                    ((BaseActivity) getContext()).hideMyDialog();
                    notifyLayout();
                    resetEditText();
                    back();
                    break;
                case 6://获取验证码成功
                    // The countdown starts only once the server confirms the code was sent. A
                    // server message is shown if present, otherwise the default text.
                    countDown();
                    String message = result.getMessage();
                    if (TextUtils.isEmpty(message)) {
                        ToastUtil.showShortToast(getContext(), R.string.velvonex_request_verification_phone_code_success);
                    } else {
                        ToastUtil.showShortToast(getContext(), message);
                    }
                    ((BaseActivity) getContext()).hideMyDialog();
                    break;
                case 7: // 重复请求验证码
                    // A repeated request shows only the server message; no countdown starts.
                    ToastUtil.showShortToast(getContext(), result.getMessage());
                    ((BaseActivity) getContext()).hideMyDialog();
                    break;
                case 1:// 绑定手机异常，api异常
                    ToastUtil.showShortToast(getContext(), R.string.velvonex_bind_fail);
                    ((BaseActivity) getContext()).hideMyDialog();
                    break;
            }
        }
    };

    public void setTvCountryCode(CountryCode countryCode) {
        if (countryCode == null) {
            Log.d("setTvCountryCode，CountryCode为空");
            return;
        }
        // Stored as "NAME+code", e.g. "CN" and "86" give "CN+86", which getTelCode splits back
        // apart. A null code keeps the previous text.
        tvCountryCode.setText(countryCode.getNameCode() + "+" + countryCode.getCode());
    }

    /**
     * 获取完整的手机号码，包含国家码
     *
     * @return 手机号码
     */
    private String getWholePhone() {
        // Returns "" when the country code is missing, so callers test for "" rather than for a
        // bare local number.
        String code = getTelCode();
        if (TextUtils.isEmpty(code)) {
            return "";
        }
        return code + mPhone.getText().toString().trim();
    }

    /**
     * 获取国家代码数字
     *
     * @return 如86
     */
    private String getTelCode() {
        // The displayed text is the only place the country code is kept, so it is parsed back from
        // there.
        String countryCode = tvCountryCode.getText().toString().trim();
        if (TextUtils.isEmpty(countryCode)) {
            ToastUtil.showLongToast(getContext(), R.string.velvonex_unknown_error);
            Log.d("国家代码为空");
            return "";
        }
        // Splits on a literal '+': "CN+86" gives ["CN", "86"], and index 1 is returned. The text
        // must contain a '+' followed by digits.
        String[] split = countryCode.split("\\+");
        return split[1];
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            // Stops any running countdown and drops queued ticks, so MHandler makes no updates
            // after detach.
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press that reaches this view itself, not a child that consumes it, hides the soft
        // keyboard. The touch is still passed to super.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (manager.isActive()) {
                //按下时隐藏软键盘
                manager.hideSoftInputFromWindow(getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }
}
