/*
 * Robolectric tests that drive PayAction through its public calls against the test server and the
 * billing service. Each test first calls start(), which starts the game, logs in a guest and
 * fetches the PayAction instance. Callbacks are recorded as "code message" strings in answers, and
 * the tests wait for them with awaitTrue or await. Orders are created on the server with
 * orderOnServer and read back through TestSupport.server().order. The @After method restores the
 * billing service's unpaid state and payType 210, so a test that changes either does not affect
 * the next one.
 */
package com.velvonex.sdk.pay;

import static com.velvonex.sdk.TestSupport.await;
import static com.velvonex.sdk.TestSupport.awaitTrue;
import static com.velvonex.sdk.TestSupport.openScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velvonex.example.GameActivity;
import com.velvonex.sdk.TestSupport;
import com.velvonex.sdk.action.AccountAction;
import com.velvonex.sdk.bean.MidasInfo;
import com.velvonex.sdk.bean.MidasPayInfo;
import com.velvonex.sdk.bean.PayInfo;
import com.velvonex.sdk.bean.RoleInfo;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.PayResult;
import com.velvonex.sdk.iapi.pay.IPayAction;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.observer.EventMessage;
import com.velvonex.sdk.ui.pay.PayActivity;
import com.velvonex.sdk.utils.SPUtil;
import com.velvonex.stubs.billing.BillingService;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Assigned in start(); every test calls start() before touching pay or the game.
     */
    private GameActivity game;
    private IPayAction pay;
    /**
     * A CopyOnWriteArrayList lets the test thread read and iterate the answers while callbacks are
     * still adding to them.
     */
    private final List<String> answers = new CopyOnWriteArrayList<>();
    /**
     * Records each result as "code message", e.g. "1 unpaid"; a null result would throw inside the
     * callback.
     */
    private final ApiCallBack<PayResult> recorder = (code, result) -> answers.add(code + " " + result.getMessage());

    /** The start, a logged-in tourist, then PayAction. */
    private void start() throws Exception {
        game = TestSupport.startGame();
        AtomicReference<Integer> login = new AtomicReference<>();
        AccountAction.getInstance().guestLogin(game, new Model(game), (code, r) -> login.set(code));
        assertEquals(0, (int) await(login));
        // Fetched only after the guest login has succeeded, because invokePayUI answers "no user
        // logged in" without a user.
        pay = com.velvonex.sdk.action.PayAction.getInstance();
    }

    @After
    public void unpaid() throws Exception {
        BillingService.getInstance().setPaidForTest(false);
        // 210 is the pay type the tests run under unless they change it; webPayOpens… switches to
        // 211.
        TestSupport.server().payType = 210;
    }

    private static PayInfo payInfo(String currency) {
        PayInfo info = new PayInfo();
        info.setPlatform(MidasPay.PLATFORM_CODE);
        // System.nanoTime makes every CP order id distinct on the shared server, across calls and
        // across runs.
        info.setOrderId("cp-" + System.nanoTime());
        // The web page shows this 1000 as "10.0 TWD", and the repaired order reads it back as
        // "1000.0".
        info.setAmount("1000");
        info.setCurrencyCode(currency);
        info.setVelvonexProductId("gem_100");
        info.setProductName("寶石100");
        info.setCount("1");
        info.setNotifyUrl("https://game.example/notify");
        RoleInfo role = new RoleInfo();
        role.setRoleId("r1");
        role.setRoleName("勇者");
        role.setRoleLevel("3");
        role.setServerId("s1");
        info.setRoleInfo(role);
        return info;
    }

    private String orderOnServer(PayInfo info) throws Exception {
        AtomicReference<PayResult> order = new AtomicReference<>();
        // The order is created from the same parameters that startPay would send; the server's
        // order_sn is read from the result's pay info.
        pay.getOrderInfo(pay.createOrderParams(info), (code, r) -> order.set(r));
        return await(order).getPayInfo().getString("order_sn");
    }

    @Test
    public void invokePayUIRefusesAnotherCurrencyAndDropsASecondCallWithinFiveSeconds() throws Exception {
        start();
        com.velvonex.sdk.bean.User user = AccountManager.newInstance().getUser();
        // With no user set, invokePayUI answers code 1 at once and opens no dialog; the user is
        // restored before the next step.
        AccountManager.newInstance().setUser(null);
        pay.invokePayUI(payInfo("TWD"), recorder);
        assertEquals("[1 no user logged in]", answers.toString());
        assertNull(ShadowDialog.getLatestDialog());
        AccountManager.newInstance().setUser(user);
        answers.clear();
        pay.invokePayUI(payInfo("USD"), recorder);
        // A USD order is refused with a toast only; answers stays empty, which the later count of
        // one relies on.
        assertEquals("货币不对", ShadowToast.getTextOfLatestToast());
        pay.invokePayUI(payInfo("TWD"), recorder);
        // The second call comes at once, inside the five-second window, so it gets no answer of
        // its own.
        pay.invokePayUI(payInfo("TWD"), recorder);
        assertTrue(awaitTrue(() -> answers.size() == 1));
        // The pause and the main-looper idle let any late answer to the second call arrive before
        // the exact list is checked.
        Thread.sleep(500);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("[1 unpaid]", answers.toString());
    }

    @Test
    public void webPayOpensTheServersPageAndClosingItAnswersTheGame() throws Exception {
        start();
        TestSupport.server().payType = 211;
        pay.invokePayUI(payInfo("TWD"), recorder);
        // The pay screen is opened by a started activity, so the test waits for the intent before
        // opening it.
        awaitTrue(() -> org.robolectric.Shadows.shadowOf(game).peekNextStartedActivity() != null);
        PayActivity web = openScreen(game, PayActivity.class);
        String url = org.robolectric.Shadows.shadowOf((android.webkit.WebView) web.findViewById(R.id.pay_web)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/pay/web?order="));
        String page;
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8")) {
            // The "\A" delimiter makes Scanner return the whole response as one token.
            page = in.useDelimiter("\\A").next();
        }
        assertTrue(page, page.contains("寶石100") && page.contains("10.0 TWD"));
        // The regex keeps only the VX order number that follows the label on the page, which is
        // then looked up on the server.
        JsonObject order = TestSupport.server().order(page.replaceAll("(?s).*訂單 (VX\\d+).*", "$1"));
        assertEquals("勇者", order.getAsJsonObject("role").get("role_name").getAsString());
        TestSupport.click(web, R.id.close);
        // Closing the page answers with code 1 and the velvonex_pay_closed string, then finishes
        // the activity.
        assertEquals("[1 " + game.getString(R.string.velvonex_pay_closed) + "]", answers.toString());
        assertTrue(web.isFinishing());
    }

    @Test
    public void nativePayFailsWhileUnpaidAndIsConfirmedOnceTheBillingStandInIsPaid() throws Exception {
        start();
        pay.invokePayUI(payInfo("TWD"), recorder);
        assertTrue(awaitTrue(() -> answers.size() == 1));
        assertEquals("1 unpaid", answers.get(0));
        // A failed native pay leaves no omitted order stored and clears the ispaying flag.
        assertFalse(pay.hasOmitOrder(MidasPay.PLATFORM_CODE));
        assertFalse(SPUtil.getBooleanFromSharedPreferences(game, "ispaying", "velvonex_file"));

        BillingService.getInstance().setPaidForTest(true);
        PayInfo info = payInfo("TWD");
        // startPay is called directly here, skipping the UI and its five-second guard.
        pay.startPay(game, info, recorder);
        assertTrue(awaitTrue(() -> answers.size() == 2));
        // Only the code is checked because the success message is not fixed by this test.
        assertEquals(0, Integer.parseInt(answers.get(1).split(" ")[0]));
        assertEquals("paid", TestSupport.server().order(info.getVelvonexOrderId()).get("status").getAsString());
        assertFalse(pay.hasOmitOrder(MidasPay.PLATFORM_CODE));
        EventMessage paid = null;
        // Keeps the last message whose what is 4; if none was sent, paid stays null and the cast
        // below throws, failing the test.
        for (EventMessage message : TestSupport.EVENTS) {
            paid = message.what == 4 ? message : paid;
        }
        assertEquals("gem_100", ((Map<?, ?>) paid.obj).get("product_id"));
    }

    @Test
    public void initPayMarketAndSkuDetailsComeFromTheBillingService() throws Exception {
        start();
        MidasInfo midas = new MidasInfo();
        AtomicReference<String> init = new AtomicReference<>();
        pay.initPay(game, midas, (code, r) -> init.set(code + " " + r));
        assertEquals("0 connected", init.get());
        AtomicReference<String> market = new AtomicReference<>();
        pay.getMarketInfo(midas, (code, r) -> market.set(r));
        assertEquals("USD", new JSONObject(market.get()).getString("currency"));
        AtomicReference<Map<String, JSONObject>> skus = new AtomicReference<>();
        pay.getSkuDetails(game, Collections.singletonList("gem_100"), (code, r) -> skus.set(r));
        assertEquals("gem_100", skus.get().get("gem_100").getString("productId"));
    }

    @Test
    public void queryPreRecordResendsAStoredOmittedOrderUnlessPayingOrWithinFiveSeconds() throws Exception {
        start();
        PayInfo info = payInfo("TWD");
        // The stored order needs a real server order_sn so that the resend can mark it paid.
        info.setVelvonexOrderId(orderOnServer(info));
        assertFalse(pay.hasOmitOrder(MidasPay.PLATFORM_CODE));
        pay.saveOmitOrder(MidasPay.PLATFORM_CODE, new Gson().toJson(info));
        assertTrue(pay.hasOmitOrder(MidasPay.PLATFORM_CODE));

        // While ispaying is true the query sends nothing, so the first call adds no answer.
        SPUtil.saveToSharedPreferences(game, "ispaying", true, "velvonex_file");
        pay.invokeQueryPreRecord(recorder);
        SPUtil.saveToSharedPreferences(game, "ispaying", false, "velvonex_file");
        pay.invokeQueryPreRecord(recorder);
        // This call comes right after the previous one and is dropped, leaving exactly one "0 ok"
        // answer.
        pay.invokeQueryPreRecord(recorder);
        assertTrue(awaitTrue(() -> answers.size() == 1));
        assertEquals("0 ok", answers.get(0));
        // After a successful resend the stored omitted order reads back as an empty string.
        assertEquals("", pay.getOmitOrder(MidasPay.PLATFORM_CODE));
        assertEquals("paid", TestSupport.server().order(info.getVelvonexOrderId()).get("status").getAsString());
        pay.clearOmitOrder(MidasPay.PLATFORM_CODE);
        assertFalse(pay.hasOmitOrder(MidasPay.PLATFORM_CODE));
    }

    @Test
    public void repairOrderInfoAndTheOtherOrderCalls() throws Exception {
        start();
        PayInfo info = payInfo("TWD");
        String orderSn = orderOnServer(info);
        AtomicReference<PayInfo> repaired = new AtomicReference<>();
        pay.getRepairOrderInfo(orderSn, (code, r) -> repaired.set(r));
        // The server returns the amount as a decimal string, so 1000 comes back as "1000.0".
        assertEquals("1000.0", await(repaired).getAmount());
        assertEquals("s1|gem_100|" + info.getOrderId(), repaired.get().getRoleInfo().getServerId() + "|"
                + repaired.get().getVelvonexProductId() + "|" + repaired.get().getOrderId());

        // A repair record with a non-numeric money value and no platform field: the amount is kept
        // as the string "ten" and the platform comes back as "1".
        JsonObject odd = new JsonObject();
        odd.addProperty("money", "ten");
        odd.addProperty("server", "s9");
        TestSupport.server().putRepairOrder("sn-odd", odd);
        repaired.set(null);
        pay.getRepairOrderInfo("sn-odd", (code, r) -> repaired.set(r));
        assertEquals("ten|1|s9", await(repaired).getAmount() + "|" + repaired.get().getPlatform() + "|"
                + repaired.get().getRoleInfo().getServerId());
        AtomicReference<Integer> missing = new AtomicReference<>();
        pay.getRepairOrderInfo("sn-none", (code, r) -> missing.set(code));
        // An order_sn the server does not know answers with code 1.
        assertEquals(1, (int) await(missing));

        Model model = pay.createOrderParams(info);
        // Counts earlier replenishments first, since the server keeps them across tests.
        int replenished = TestSupport.server().replenishments().size();
        pay.saveReplenishment(model);
        assertTrue(awaitTrue(() -> TestSupport.server().replenishments().size() == replenished + 1));
        AtomicReference<PayResult> channel = new AtomicReference<>();
        pay.getPayChannelProductId(game, model, (code, r) -> channel.set(r));
        assertEquals("velvonex.gem_100", await(channel).getPayInfo().getString("channel_product_id"));
        // confirmOrderInfo needs the server's order_sn on the model; without it there is no order
        // for the server to mark paid.
        model.getOrder().setOrder_sn(orderSn);
        AtomicReference<Integer> confirmed = new AtomicReference<>();
        pay.confirmOrderInfo(model, (code, r) -> confirmed.set(code));
        assertEquals(0, (int) await(confirmed));
        assertEquals("paid", TestSupport.server().order(orderSn).get("status").getAsString());
    }

    @Test
    public void orderParamsRoundTripAndMidasParamsForCoinAndGoods() throws Exception {
        start();
        PayInfo info = payInfo("TWD");
        info.setCashBack("5");
        info.setVelvonexOrderId("VX1");
        info.setRealCurrencyCode("USD");
        PayInfo back = pay.createPayInfo(pay.createOrderParams(info));
        Gson gson = new Gson();
        // Comparing the two Gson serializations checks every field, including the cash back, order
        // id and real currency set above.
        assertEquals(gson.toJson(info), gson.toJson(back));

        MidasPayInfo midas = new MidasPayInfo();
        midas.setRoleInfo(info.getRoleInfo());
        midas.setMidasInfo(new MidasInfo());
        midas.getMidasInfo().setMidasPayType(1);
        // Midas pay type 1 maps to "midas_coin" and type 2 to "midas_goods" in the extend part.
        assertEquals("midas_coin", pay.createMidasOrderParams(midas).getExtend().getMidas());
        midas.getMidasInfo().setMidasPayType(2);
        assertEquals("midas_goods", pay.createMidasOrderParams(midas).getExtend().getMidas());
        // The plain createOrderParams leaves extend null even when given a MidasPayInfo.
        assertNull(pay.createOrderParams(midas).getExtend());
    }

    @Test
    public void purchaseDataAndStartPayReachTheObservers() throws Exception {
        start();
        // Cleared so that indexes 0 and 1 are exactly the two sends below.
        TestSupport.EVENTS.clear();
        pay.sendInAppPurchaseData("{\"orderId\":\"GPA.1\"}");
        pay.sendStartPay("gem");
        assertEquals(13, TestSupport.EVENTS.get(0).what);
        assertEquals("{\"orderId\":\"GPA.1\"}", TestSupport.EVENTS.get(0).obj);
        assertEquals(14, TestSupport.EVENTS.get(1).what);
        assertEquals("gem", TestSupport.EVENTS.get(1).obj);
    }
}
