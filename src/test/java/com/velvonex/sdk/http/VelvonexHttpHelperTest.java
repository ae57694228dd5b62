package com.velvonex.sdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.velvonex.sdk.TestSupport;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.PayResult;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VelvonexHttpHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Only the server is started here; the SDK's singletons are not reset.
        TestSupport.server();
    }

    @Test
    public void uploadedAccountsComeBackOnTheMainThread() throws Exception {
        final AtomicReference<Integer> sent = new AtomicReference<>();
        VelvonexHttpHelper.sendAccount(context, "[{\"userName\":\"a@x.com\"}]", new ApiCallBack<String>() {
            @Override
            public void onFinished(int code, String result) {
                sent.set(code);
            }
        });
        // await runs the main looper, so a callback posted there gets to run.
        assertEquals(0, (int) TestSupport.await(sent));

        final AtomicReference<String> got = new AtomicReference<>();
        final AtomicReference<Boolean> onMain = new AtomicReference<>();
        VelvonexHttpHelper.getAccount(context, new ApiCallBack<String>() {
            @Override
            public void onFinished(int code, String result) {
                // Checked inside the callback, where the calling thread can be seen.
                onMain.set(Looper.myLooper() == Looper.getMainLooper());
                got.set(code + ":" + result);
            }
        });
        String answer = TestSupport.await(got);
        // The answer is "0:" followed by the stored list in Base64.
        assertTrue(answer.startsWith("0:"));
        assertEquals("[{\"userName\":\"a@x.com\"}]",
                new String(android.util.Base64.decode(answer.substring(2), android.util.Base64.NO_WRAP), "UTF-8"));
        assertTrue(onMain.get());
    }

    @Test
    public void aRefusedCallAnswersOneWithTheServersMessage() throws Exception {
        final AtomicReference<String> got = new AtomicReference<>();
        VelvonexHttpHelper.getRepairOrderInfo(context, "no-such-order", new ApiCallBack<JSONObject>() {
            @Override
            public void onFinished(int code, JSONObject result) {
                got.set(code + ":" + result);
            }
        });
        // An unknown order number is answered 1 with a null object.
        assertEquals("1:null", TestSupport.await(got));

        final AtomicReference<PayResult> pay = new AtomicReference<>();
        final AtomicReference<Integer> payCode = new AtomicReference<>();
        // No login happens in this test, and the pay-type call is refused with code 1.
        VelvonexHttpHelper.getDefaultPayType(context, new Model(context), new ApiCallBack<PayResult>() {
            @Override
            public void onFinished(int code, PayResult result) {
                payCode.set(code);
                pay.set(result);
            }
        });
        // await waits on pay, which is set after payCode in the callback, so payCode is read only
        // once both hold.
        assertNotNull(TestSupport.await(pay));
        assertEquals(1, (int) payCode.get());
        // The refusal's text reaches the caller through the PayResult's message.
        assertEquals("請先登入", pay.get().getMessage());
    }
}
