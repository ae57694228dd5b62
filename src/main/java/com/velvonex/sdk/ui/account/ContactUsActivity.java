/*
 * Loads the customer-service e-mail from the server when the screen opens and shows it formatted,
 * or shows the server's msg as a toast on failure. The back button and the back key both reopen
 * the screen class named in src_activity, hand on the rest of the bundle and forward the pending
 * result. If that fails, the screen just closes.
 */
package com.velvonex.sdk.ui.account;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.utils.ToastUtil;

import org.json.JSONObject;

/**
 * The customer service e-mail from the server; back returns to the screen in "src_activity".
 */
public class ContactUsActivity extends BaseActivity implements View.OnClickListener {

    private TextView mEmail;
    private Bundle mParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velvonex_contact_us);
        initVariable();
        initView();
        initListener();
    }

    @Override
    public void initVariable() {
        mEmail = findViewById(R.id.service_email);
        // The bundle the previous screen passed; onBackPressed needs its src_activity entry.
        mParams = getIntent().getBundleExtra("action_params");
    }

    @Override
    public void initView() {
        VelvonexHttpHelper.getServiceEmail(this, new ApiCallBack<JSONObject>() {
            @Override
            public void onFinished(int code, JSONObject answer) {
                if (code == 0) {
                    // Reads data.email from the answer: {"data":{"email":"x"}} fills the string
                    // resource with x.
                    mEmail.setText(getString(R.string.velvonex_service_email, answer.optJSONObject("data").optString("email")));
                } else {
                    ToastUtil.showShortToast(ContactUsActivity.this, answer.optString("msg"));
                }
            }
        });
    }

    @Override
    public void initListener() {
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        try {
            // The copy keeps src_activity out of only the bundle handed on to the target screen.
            Bundle back = new Bundle(mParams);
            back.remove("src_activity");
            startActivityForResult(Class.forName(mParams.getString("src_activity")), back);
        } catch (Exception e) {
            Log.e("ContactUsActivity back error " + e);
            finish();
        }
    }
}
