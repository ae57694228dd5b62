/*
 * Robolectric tests that check how the SDK's observers pass login, purchase, role and tracked
 * events on to AppsFlyer and to the test server's statistics endpoint. AppsFlyer sends are
 * detected by scanning the captured device log. Statistics are read back from the shared test
 * server and filtered to this device. Because the server's list is not in send order, the
 * statistics test sorts it into a fixed order before comparing. Both tests start the game through
 * TestSupport.startGame and log in as a guest before raising further events.
 */
package com.velvonex.sdk.observer;

import static com.velvonex.sdk.TestSupport.await;
import static com.velvonex.sdk.TestSupport.awaitTrue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.JsonObject;
import com.velvonex.example.GameActivity;
import com.velvonex.sdk.TestSupport;
import com.velvonex.sdk.VelvonexSDK;
import com.velvonex.sdk.action.AccountAction;
import com.velvonex.sdk.bean.RoleInfo;
import com.velvonex.sdk.common.DeviceInfo;
import com.velvonex.sdk.configuration.InternationalConfig;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.utils.SPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ObserversTest {

    /**
     * Set by each test from TestSupport.startGame; the helpers below read it, so they may only be
     * called after that assignment.
     */
    private GameActivity game;

    /** AppsFlyer's own log names each event it sends. */
    private boolean appsFlyerSent(String eventName) {
        // Scans every log line captured so far, so a send from earlier in the same test still
        // counts.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Appending a newline on both sides means the name must end the message or its line,
            // so "level_up" does not match a longer name that merely starts with it.
            if ((item.msg + "\n").contains("sendTrackingWithEvent: " + eventName + "\n")) {
                return true;
            }
        }
        return false;
    }

    /** What this device sent to the statistics endpoint, as "event[:user_from][:role]". */
    private List<String> statistics() throws Exception {
        // The server collects posts from every run, so only bodies whose device_id matches this
        // device's UUID are kept.
        String device = DeviceInfo.getInstance(game).getDeviceUUID(game);
        List<String> events = new ArrayList<>();
        for (JsonObject body : TestSupport.server().statistics()) {
            if (device.equals(body.getAsJsonObject("device").get("device_id").getAsString())) {
                JsonObject user = body.getAsJsonObject("user");
                JsonObject role = body.getAsJsonObject("role");
                // Builds the entry from the event name plus an optional user_from and role_name,
                // e.g. "create_role:tourist:勇者", or just "active" when neither field is present.
                events.add(body.getAsJsonObject("analysis_data").get("event").getAsString()
                        + (user.has("user_from") ? ":" + user.get("user_from").getAsString() : "")
                        + (role.has("role_name") ? ":" + role.get("role_name").getAsString() : ""));
            }
        }
        return events;
    }

    private void guestLogin() throws Exception {
        AtomicReference<Integer> done = new AtomicReference<>();
        AccountAction.getInstance().guestLogin(game, new Model(game), (code, r) -> done.set(code));
        // A non-zero code fails here, so later steps always run as a logged-in tourist.
        assertEquals(0, (int) await(done));
    }

    @Test
    public void appsFlyerStartsWithTheSettingsKeyAndLogsLoginPurchaseAndTrackedEvents() throws Exception {
        game = TestSupport.startGame();
        assertEquals("velvonexAfDevKey", InternationalConfig.getInstance(game).getAppsFlyerKey());
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(game),
                SPUtil.getStringFromSharedPreferences(game, "appsflyer_uid", "velvonex_file"));

        guestLogin();
        // af_login is sent as a result of the guest login alone; the test never tracks it
        // directly.
        assertTrue(awaitTrue(() -> appsFlyerSent("af_login")));

        VelvonexSDK.newInstance().trackEvent("af_purchase");
        VelvonexSDK.newInstance().trackEvent("level_up");
        assertTrue(awaitTrue(() -> appsFlyerSent("level_up")));
        // A trackEvent call named af_purchase is not forwarded to AppsFlyer; by now level_up has
        // already arrived, so a forwarded af_purchase would be expected to show up too.
        assertFalse(appsFlyerSent("af_purchase"));

        HashMap<String, Object> pay = new HashMap<>();
        pay.put("context", game);
        pay.put("amount", "1999");
        pay.put("product_id", "gem_100");
        // The map needs the context, amount and product_id; notifying the observers with message 4
        // is what produces the af_purchase send.
        ObserverManager.getInstance().notifyObservers(new EventMessage(4, pay));
        assertTrue(awaitTrue(() -> appsFlyerSent("af_purchase")));
    }

    @Test
    public void statisticsGetFirstOpenOnceLoginRolesAndTheCommentEventsOnly() throws Exception {
        game = TestSupport.startGame();
        assertTrue(awaitTrue(() -> statistics().contains("active")));
        // Setting up a second game activity must not add another "active" entry, which the count
        // of nine below checks.
        Robolectric.buildActivity(GameActivity.class).setup();
        guestLogin();

        RoleInfo role = new RoleInfo();
        role.setRoleName("勇者");
        role.setRoleId("r1");
        role.setRoleLevel("3");
        role.setServerId("s1");
        VelvonexSDK.newInstance().createRole(role);
        VelvonexSDK.newInstance().enterGame(role);
        VelvonexSDK.newInstance().updateRole(role);
        for (String event : new String[]{"level_up", "active_comment", "comment_praise", "comment_criticism", "criticism_submit"}) {
            VelvonexSDK.newInstance().trackEvent(event);
        }
        // Nine entries: active, login, the three role calls and the four comment events; level_up
        // is tracked but never reaches the statistics.
        assertTrue(awaitTrue(() -> statistics().size() == 9));
        assertEquals("[active, login:tourist, create_role:tourist:勇者, enter_game:tourist:勇者, role_update:tourist:勇者, "
                + "active_comment:tourist, comment_praise:tourist, comment_criticism:tourist, criticism_submit:tourist]",
                sorted(statistics()));
    }

    /** The statistics arrive in any order: sorts them by the order they were sent in this test. */
    private String sorted(List<String> events) {
        // Each name is matched exactly or as a prefix followed by ":", so "active" does not pick
        // up "active_comment:tourist".
        String[] order = {"active", "login", "create_role", "enter_game", "role_update", "active_comment", "comment_praise",
                "comment_criticism", "criticism_submit"};
        List<String> result = new ArrayList<>();
        // The outer loop keeps the fixed order; for example ["login:tourist", "active"] becomes
        // "[active, login:tourist]".
        for (String name : order) {
            for (String event : events) {
                if (event.equals(name) || event.startsWith(name + ":")) {
                    result.add(event);
                }
            }
        }
        return result.toString();
    }
}
