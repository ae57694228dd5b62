package com.velvonex.sdk.ui.pay;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.velvonex.sdk.action.PayAction;
import com.velvonex.sdk.bean.PayInfo;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.PayResult;
import com.velvonex.sdk.ui.BaseActivity;

/**
 * The server's web pay page ("web_pay_url") for the order PayAction hands on. The SDK cannot see
 * the web payment finish: closing the page answers the game's pay callback with 1, and the game
 * asks its server.
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velvonex_pay_web);
        initVariable();
        initView();
        initListener();
    }

    @Override
    public void initVariable() {
        mWebView = findViewById(R.id.pay_web);
    }

    @Override
    public void initView() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps the page's links inside this WebView rather than handing
        // them to a browser.
        mWebView.setWebViewClient(new WebViewClient());
        // the page is opened for this order: its params, as an order is created, go with the url
        PayInfo payInfo = (PayInfo) getIntent().getSerializableExtra("action_params");
        // The order params go as JSON in the "order" query parameter, which appendQueryParameter
        // encodes.
        String order = new Gson().toJson(PayAction.getInstance().createOrderParams(payInfo));
        mWebView.loadUrl(Uri.parse(getIntent().getStringExtra("web_pay_url")).buildUpon()
                .appendQueryParameter("order", order).build().toString());
    }

    @Override
    public void initListener() {
        findViewById(R.id.close).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The close button takes the same path as back, so the game hears one answer either way.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Whatever the page did, the game gets code 1 with the closed message. With no callback
        // registered, the page just closes.
        ApiCallBack<PayResult> callBack = PayAction.getInstance().getGamePayCallback();
        if (callBack != null) {
            callBack.onFinished(1, new PayResult(null, getString(R.string.velvonex_pay_closed)));
        }
        finish();
        overridePendingTransition(0, R.anim.velvonex_bottom_silent);
    }
}
