/*
 * Hosts a two-page pager with a login view and a register view, both reporting through one shared
 * mApiCallBack. initVariable takes src_activity and login_from from the action_params bundle, and
 * initView orders the pages by a cached FROM_PROTOCOL_ACTIVITY flag. Status 0 returns the
 * LoginResult with RESULT_OK and finishes; statuses 21 and 27 switch page and send the same code
 * through EventObservable. The back button and the system back key both open the cached source
 * activity or SwitchAccountActivity, then clear cached entries.
 */
package com.velvonex.sdk.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.velvonex.sdk.bean.CountryCode;
import com.velvonex.sdk.bean.LoginFrom;
import com.velvonex.sdk.event.EventObservable;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.observer.EventMessage;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.ui.widget.AccountLoginView;
import com.velvonex.sdk.ui.widget.AccountRegistView;
import com.velvonex.sdk.ui.widget.MyPagerAdapter;
import com.velvonex.sdk.ui.widget.MyViewPager;
import com.velvonex.sdk.utils.CacheUtil;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class AccountLoginAndRegistActivity extends BaseActivity implements View.OnClickListener {
    private MyViewPager myViewPager;
    private MyPagerAdapter myPagerAdapter;
    private ImageView mBack;
    private AccountLoginView accountLoginView;
    private AccountRegistView accountRegistView;
    private Context mContext;
    /**
     * True when the register page is first; then login sits at position 1 and register at 0,
     * otherwise the reverse.
     */
    private boolean isFromProtocol;
    /**
     * Read from the launching bundle and returned unchanged in handlerResult.
     */
    private LoginFrom loginFrom;

    public LoginFrom getLoginFrom() {
        return loginFrom;
    }

    /**
     * Status 1 shows the server message and leaves the user on the page; 0 returns the result. 21
     * jumps to the login page and 27 to the register page without animation, using the order set
     * by isFromProtocol, and the same code is then sent through EventObservable.
     */
    private ApiCallBack<LoginResult> mApiCallBack = new ApiCallBack<LoginResult>() {
        @Override
        public void onFinished(int statusCode, LoginResult loginResult) {
            Log.d("AccountLoginAndRegistActivity mApiCallBack" + ", statusCode = " + statusCode + ", loginResult = " + loginResult);
            switch (statusCode) {
                case 1:
                    hideMyDialog();
                    ToastUtil.showShortToast(mContext, loginResult.getMessage());
                    break;
                case 0:
                    hideMyDialog();
                    handlerResult(statusCode, loginResult);
                    break;
                case 21:
                    myViewPager.setCurrentItem(isFromProtocol ? 1 : 0, false);
                    EventObservable.getInstance().sendEventMessage(21, mContext);
                    break;
                case 27:
                    myViewPager.setCurrentItem(isFromProtocol ? 0 : 1, false);
                    EventObservable.getInstance().sendEventMessage(27, mContext);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velvonex_account_login_and_regist);
        initVariable();
        initView();
        initListener();
    }

    @Override
    public void initVariable() {
        mContext = this;
        myViewPager = findViewById(R.id.view_pager);
        mBack = findViewById(R.id.back);
        Intent intent = getIntent();
        if (intent != null) {
            // Kept in CacheUtil, where back() reads it and clearCache removes it; when the bundle
            // has no src_activity, any value cached earlier is left as it is.
            if (intent.getBundleExtra("action_params").getString("src_activity") != null) {
                CacheUtil.getInstance().setValue("src_activity", intent.getBundleExtra("action_params").getString("src_activity"));
            }
            loginFrom = (LoginFrom) intent.getBundleExtra("action_params").getSerializable("login_from");
        }
    }

    @Override
    public void initListener() {
        mBack.setOnClickListener(this);
    }


    @Override
    public void initView() {
        final List<View> views = new ArrayList<>();
        // Any non-empty cached value counts. The flag is emptied once the pages are ordered, so
        // only this opening puts the register page first.
        isFromProtocol = !TextUtils.isEmpty(CacheUtil.getInstance().getValue("FROM_PROTOCOL_ACTIVITY"));
        // 界面初始化: 21 for the login page, 27 when the protocol flag puts the register page first
        EventObservable.getInstance().notifyObservers(new EventMessage(isFromProtocol ? 27 : 21, mContext));
        accountLoginView = new AccountLoginView(AccountLoginAndRegistActivity.this, mApiCallBack);
        accountRegistView = new AccountRegistView(this, mApiCallBack);
        if (isFromProtocol) {
            views.add(accountRegistView);
            views.add(accountLoginView);
            CacheUtil.getInstance().setValue("FROM_PROTOCOL_ACTIVITY", "");
        } else {
            views.add(accountLoginView);
            views.add(accountRegistView);
        }
        myPagerAdapter = new MyPagerAdapter(this, views);
        myViewPager.setPagingEnabled(true);
        myViewPager.setAdapter(myPagerAdapter);
        // A limit equal to the page count keeps both views alive while the user swipes between
        // them.
        myViewPager.setOffscreenPageLimit(myPagerAdapter.getCount());
        myViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                myViewPager.requestLayout();
            }

            @Override
            public void onPageSelected(int position) {
                // The login page sends 21 and the register page 27; their positions swap when
                // isFromProtocol reversed the page order.
                if (position == (isFromProtocol ? 1 : 0)) {
                    EventObservable.getInstance().notifyObservers(new EventMessage(21, mContext));
                } else if (position == (isFromProtocol ? 0 : 1)) {
                    EventObservable.getInstance().notifyObservers(new EventMessage(27, mContext));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public <T> void handlerResult(int statusCode, T result) {
        LoginResult loginResult = (LoginResult) result;
        Intent intent = new Intent();
        intent.putExtra("user_info", loginResult);
        intent.putExtra("status_code", statusCode);
        // Always true here, unlike AccountAutoLoginActivity, which sets it only for status 0.
        intent.putExtra("show_auto_login_dialog", true);
        intent.putExtra("login_from", loginFrom);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            back();
        }
    }

    /**
     * Opens the activity whose class name is cached under src_activity, resolved with
     * Class.forName, or SwitchAccountActivity when none is cached. A name that fails to resolve is
     * logged and nothing opens, yet the cache is still cleared.
     */
    private void back() {
        String srcActivity = CacheUtil.getInstance().getValue("src_activity");
        if (!TextUtils.isEmpty(srcActivity)) {
            try {
                startActivityForResult(Class.forName(srcActivity), new Bundle());
            } catch (Exception e) {
                Log.e("back error" + e);
                e.printStackTrace();
            }
        } else {
            startActivityForResult(SwitchAccountActivity.class, new Bundle());
        }
        clearCache();
    }

    /**
     * Drops the cached source activity together with the email and password entries.
     */
    private void clearCache() {
        CacheUtil.getInstance().remove("src_activity");
        CacheUtil.getInstance().remove("email");
        CacheUtil.getInstance().remove("password");
    }

    /**
     * System back takes the same path as the back button; super is not called.
     */
    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A country pick for request 330 goes to the login view and one for 331 to the register
        // view; other requests or non-OK results are ignored.
        if (requestCode == 330 && resultCode == RESULT_OK) {
            CountryCode mCountryCode = (CountryCode) data.getSerializableExtra(SelectCodeActivity.COUNTRY_PARAM);
            accountLoginView.setTvCountryCode(mCountryCode);
        } else if (requestCode == 331 && resultCode == RESULT_OK) {
            CountryCode mCountryCode = (CountryCode) data.getSerializableExtra(SelectCodeActivity.COUNTRY_PARAM);
            accountRegistView.setTvCountryCode(mCountryCode);
        }
    }

}
