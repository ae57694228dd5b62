/*
 * Forwards SDK lifecycle events to the AppsFlyer library. update dispatches on arg.what: code 1
 * configures and starts AppsFlyer, 4 logs a purchase, 5 logs a login, 12 logs a named event, and
 * any other code is ignored. The payload type depends on the code. Codes 1 and 5 carry a Context,
 * while 4 and 12 carry a HashMap whose "context" entry holds the Context. Those casts throw if a
 * caller sends a different type.
 */
package com.velvonex.sdk.observer;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AFLogger;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.velvonex.sdk.bean.User;
import com.velvonex.sdk.common.DeviceInfo;
import com.velvonex.sdk.common.SdkInfo;
import com.velvonex.sdk.configuration.InternationalConfig;
import com.velvonex.sdk.iapi.common.IObservable;
import com.velvonex.sdk.iapi.common.IObserver;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.utils.ApkInfo;
import com.velvonex.sdk.utils.Cryptography;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.SPUtil;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerObserver implements IObserver {

    /**
     * Handed to init. It only logs each conversion or attribution attribute, and nothing is
     * stored.
     */
    AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
        @Override
        public void onConversionDataSuccess(Map<String, Object> conversionData) {
            for (String attrName : conversionData.keySet()) {
                Log.d("AppsFlyerObserver", "onConversionDataSuccess attribute: " + attrName + " = " + conversionData.get(attrName));
            }
        }

        @Override
        public void onConversionDataFail(String errorMessage) {
            Log.d("AppsFlyerObserver", "onConversionDataFail error getting conversion data: " + errorMessage);
        }

        @Override
        public void onAppOpenAttribution(Map<String, String> conversionData) {
            for (String attrName : conversionData.keySet()) {
                Log.d("AppsFlyerObserver", "onAppOpenAttribution attribute: " + attrName + " = " + conversionData.get(attrName));
            }
        }

        @Override
        public void onAttributionFailure(String errorMessage) {
            Log.d("AppsFlyerObserver", "onAttributionFailure error onAttributionFailure : " + errorMessage);
        }
    };
    @Override
    public void update(IObservable observable, EventMessage arg) {
        switch (arg.what) {
            case 1:
                onCreate(arg);
                break;
            case 4:
                onPaySuccess(arg);
                break;
            case 5:
                onLoginSuccess(arg);
                break;
            case 12:
                onTraceEvent(arg);
                break;
            default:
                break;
        }
    }

    private void onCreate(EventMessage arg) {
        Context context = (Context) arg.obj;
        // Verbose library logging and debug output are switched on for every start.
        AppsFlyerLib.getInstance().setLogLevel(AFLogger.LogLevel.VERBOSE);
        AppsFlyerLib.getInstance().setDebugLog(true);
        
        // The AppsFlyer id is saved to prefs so the first-open statistic in
        // VelvonexStatisticsObserver can include it; that works only if this runs before that
        // observer reads it.
        SPUtil.saveToSharedPreferences(context, "appsflyer_uid", AppsFlyerLib.getInstance().getAppsFlyerUID(context), "velvonex_file");
        // The customer user id is set to the device UUID before init and start are called.
        AppsFlyerLib.getInstance().setCustomerUserId(DeviceInfo.getInstance(context).getDeviceUUID(context));
        // The dev key comes from InternationalConfig, and the application context must be an
        // Application for this cast.
        AppsFlyerLib.getInstance().init(InternationalConfig.getInstance(context).getAppsFlyerKey(), conversionListener, (Application) context.getApplicationContext());
        AppsFlyerLib.getInstance().start((Application) context.getApplicationContext());
        Log.d(AppsFlyerObserver.class.getSimpleName() + " invoke onCreate--" +
                ApkInfo.getApkPackageName(context) + "-" + SdkInfo.newInstance().getAFChannel(context));
    }

    private void onLoginSuccess(EventMessage arg) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        User user = AccountManager.newInstance().getUser();
        // With no logged-in user, the login event is still sent, with an empty value map.
        if(user != null){
            // The uid is MD5-hashed before it is sent as the content id.
            eventValue.put(AFInAppEventParameterName.CONTENT_ID, Cryptography.md5(user.getUid()));
        }
        AppsFlyerLib.getInstance().logEvent(((Context)arg.obj).getApplicationContext(),
                AFInAppEventType.LOGIN, eventValue);
        Log.d(AppsFlyerObserver.class.getSimpleName() + " invoke onLoginSuccess--" + AFInAppEventType.LOGIN);
    }

    private void onPaySuccess(EventMessage arg) {
        // Expects the keys context, amount, product_name, product_id and currency_code. Missing
        // product or currency entries are put in as null.
        Map<String, Object> map = (HashMap<String, Object>) arg.obj;
        Map<String, Object> eventValue = new HashMap<>();
        Context context = (Context) map.get("context");
        // A missing or empty amount adds no revenue key. Otherwise amount is read as minor units,
        // so "1999" is parsed as 1999.0 and divided by 100.0 to give 19.99. A non-numeric string
        // such as "abc" falls into the catch and is sent unchanged.
        if (!TextUtils.isEmpty((String) map.get("amount"))) {
            try {
                double dRevenue = Float.parseFloat((String) map.get("amount")) / 100.0;
                eventValue.put(AFInAppEventParameterName.REVENUE, dRevenue);
            } catch (Exception e) {
                e.printStackTrace();
                eventValue.put(AFInAppEventParameterName.REVENUE, map.get("amount"));
            }
        }
        eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, map.get("product_name"));
        eventValue.put(AFInAppEventParameterName.CONTENT_ID, map.get("product_id"));
        eventValue.put(AFInAppEventParameterName.CURRENCY, map.get("currency_code"));
        AppsFlyerLib.getInstance().logEvent(context.getApplicationContext(), AFInAppEventType.PURCHASE, eventValue);
        Log.d(AppsFlyerObserver.class.getSimpleName() + " invoke onPaySuccess--" + AFInAppEventType.PURCHASE);
    }

    private void onTraceEvent(EventMessage arg) {
        Log.d(AppsFlyerObserver.class.getSimpleName() + " invoke onTraceEvent");
        HashMap<String , Object> map = (HashMap<String, Object>) arg.obj;
        Context context = (Context) map.get("context");
        String strEventName = (String) map.get("event_name");
        // Purchase names are skipped here because purchases are logged with revenue and product
        // details by onPaySuccess under code 4.
        if (AFInAppEventType.PURCHASE.equals(strEventName)){
            return;
        }
        // Logged with no parameters, using the passed context rather than its application context.
        AppsFlyerLib.getInstance().logEvent(context, strEventName, null);
        Log.d(AppsFlyerObserver.class.getSimpleName() + " invoke onTraceEvent--" + strEventName);
    }
}
