/*
 * Robolectric tests for the account jobs of AccountAction: switching accounts, contact and
 * forgotten-password screens, binding, the protocol agreement, guest, Japan and third-party
 * logins, automatic login for each stored type, password changes, logout and the score dialog.
 * Screens are driven through TestSupport helpers that open the next started activity, click and
 * type into views, and hand a finishing screen's result back to the game. The guest() helper logs
 * in a server-made tourist and waits until the local account store holds it, since later steps
 * read that store. Results reach the game through fields such as loginCode, loginResult and
 * loggedOut, and observer messages are collected in TestSupport.EVENTS.
 */
package com.velvonex.sdk.ui;

import static com.velvonex.sdk.TestSupport.await;
import static com.velvonex.sdk.TestSupport.awaitTrue;
import static com.velvonex.sdk.TestSupport.click;
import static com.velvonex.sdk.TestSupport.first;
import static com.velvonex.sdk.TestSupport.handBack;
import static com.velvonex.sdk.TestSupport.openScreen;
import static com.velvonex.sdk.TestSupport.page;
import static com.velvonex.sdk.TestSupport.sentCode;
import static com.velvonex.sdk.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.velvonex.example.GameActivity;
import com.velvonex.sdk.TestSupport;
import com.velvonex.sdk.VelvonexSDK;
import com.velvonex.sdk.action.AccountAction;
import com.velvonex.sdk.bean.RoleInfo;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.database.util.ObservableHelper;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.observer.EventMessage;
import com.velvonex.sdk.ui.account.AccountAutoLoginActivity;
import com.velvonex.sdk.ui.account.AccountLoginAndRegistActivity;
import com.velvonex.sdk.ui.account.ContactUsActivity;
import com.velvonex.sdk.ui.account.PasswordTipActivity;
import com.velvonex.sdk.ui.account.ProtocolActivity;
import com.velvonex.sdk.ui.account.SwitchAccountActivity;
import com.velvonex.sdk.ui.widget.AccountLoginView;
import com.velvonex.sdk.ui.widget.AccountRegistView;
import com.velvonex.sdk.utils.CacheUtil;
import com.velvonex.sdk.utils.StringUtil;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Assigned from TestSupport.startGame at the top of every test; guest() and the screen helpers
     * need it.
     */
    private GameActivity game;

    /** A tourist the server made, logged in and stored, as guestLogin leaves it. */
    private Account guest() throws Exception {
        AtomicReference<LoginResult> result = new AtomicReference<>();
        // A failed login stores null, so the getAccount call on the next line throws and the test
        // fails there.
        AccountAction.getInstance().guestLogin(game, new Model(game), (code, r) -> result.set(code == 0 ? r : null));
        Account account = await(result).getAccount();
        // The account store is written after the login callback, so the helper waits until it
        // reports at least one account before returning.
        assertTrue(awaitTrue(() -> first(ObservableHelper.getInstance(game.getApplication()).getAllAccountObservable()).size() > 0));
        return account;
    }

    @Test
    public void switchAccountPicksAStoredAccountOrOpensTheLoginScreenWhoseBackReturns() throws Exception {
        game = TestSupport.startGame();
        Account tourist = guest();
        game.login();
        // The first login opens the automatic-login screen, and handing it back finishes that
        // login before switching.
        handBack(game, openScreen(game, AccountAutoLoginActivity.class));
        AccountAction.getInstance().switchAccount(game);
        SwitchAccountActivity switcher = openScreen(game, SwitchAccountActivity.class);
        ListView list = switcher.findViewById(R.id.account_list);
        // The list is filled asynchronously; one entry means only the guest from guest() is
        // stored.
        assertTrue(awaitTrue(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        list.performItemClick(null, 0, 0);
        Activity auto = openScreen(switcher, AccountAutoLoginActivity.class);
        // Cleared first so that the 0 asserted below can only come from this hand-back.
        game.loginCode = null;
        handBack(game, auto);
        assertEquals(0, (int) game.loginCode);
        assertEquals(tourist.getUserName(), game.loginResult.getAccount().getUserName());

        AccountAction.getInstance().switchAccount(game);
        switcher = openScreen(game, SwitchAccountActivity.class);
        click(switcher, R.id.other_account);
        Activity login = openScreen(switcher, AccountLoginAndRegistActivity.class);
        // Back from the login screen reached through "other account" returns to the switcher, not
        // to the game.
        click(login, R.id.back);
        openScreen(login, SwitchAccountActivity.class);
    }

    @Test
    public void contactUsShowsTheServiceMailAndForgotPasswordKeepsTheTypedMail() throws Exception {
        game = TestSupport.startGame();
        game.login();
        Activity login = openScreen(game, AccountLoginAndRegistActivity.class);
        AccountLoginView page = page(login, AccountLoginView.class);
        click(page, R.id.contact_us);
        ContactUsActivity contact = openScreen(login, ContactUsActivity.class);
        TextView mail = contact.findViewById(R.id.service_email);
        // The service mail is loaded asynchronously, so the text is polled.
        assertTrue(awaitTrue(() -> mail.getText().toString().contains("service@velvonex.example")));
        click(contact, R.id.back);
        login = openScreen(contact, AccountLoginAndRegistActivity.class);
        click(login, R.id.back);
        // Back from a login screen opened from the contact screen still leads to the switcher.
        openScreen(login, SwitchAccountActivity.class);

        game.login();
        login = openScreen(game, AccountLoginAndRegistActivity.class);
        click(page(login, AccountLoginView.class), R.id.forget_password);
        PasswordTipActivity tip = openScreen(login, PasswordTipActivity.class);
        type(tip.getWindow().getDecorView(), R.id.edit_email, "nobody@mail.example.com");
        click(tip, R.id.send);
        // An unregistered mail answers with this toast and does not log the player out.
        assertTrue(awaitTrue(() -> "此信箱尚未註冊".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(game.loggedOut);
        tip.onBackPressed();
        login = openScreen(tip, AccountLoginAndRegistActivity.class);
        // The login page gets back the mail typed on the tip screen.
        assertEquals("nobody@mail.example.com",
                ((TextView) page(login, AccountLoginView.class).findViewById(R.id.edit_email)).getText().toString());
    }

    @Test
    public void aBoundTouristLogsInByMailAndForgetPasswordGivesANewPasswordAndLogsOut() throws Exception {
        game = TestSupport.startGame();
        guest();
        String email = System.nanoTime() + "@mail.example.com";
        Model model = new Model(game);
        model.getUser().setUser_name(email);
        model.getUser().setEmail(email);
        // Binding needs the current user's uid and session id; the password is sent as
        // generatePassword's result, never in plain text.
        model.getUser().setUser_id(AccountManager.newInstance().getUser().getUid());
        model.getUser().setAccess_token(AccountManager.newInstance().getUser().getSessionId());
        model.getUser().setPassword(StringUtil.generatePassword("secret1"));
        AtomicReference<Integer> bound = new AtomicReference<>();
        AccountAction.getInstance().bindAccount(game, model, (code, r) -> bound.set(code));
        assertEquals(0, (int) await(bound));
        // After the bind, getUserType answers 0 instead of the tourist's 1.
        assertEquals(0, AccountAction.getInstance().getUserType(game));
        game.login();
        handBack(game, openScreen(game, AccountAutoLoginActivity.class));
        assertEquals(0, (int) game.loginCode);
        // The automatic login now uses the bound mail.
        assertEquals(email, game.loginResult.getAccount().getEmail());

        AtomicReference<Integer> sent = new AtomicReference<>();
        AccountAction.getInstance().forgetPassword(game, model, (code, r) -> sent.set(code));
        assertEquals(0, (int) await(sent));
        // A successful forgetPassword logs out, clears the user and empties the stored password.
        assertTrue(game.loggedOut);
        assertNull(AccountManager.newInstance().getUser());
        assertTrue(awaitTrue(() -> "".equals(first(ObservableHelper.getInstance(game.getApplication()).getAllAccountObservable()).get(0).getPassword())));
        AtomicReference<LoginResult> old = new AtomicReference<>();
        AccountAction.getInstance().login(game, model, 1, (code, r) -> old.set(r));
        // The old password is refused with this message once the reset has happened.
        assertEquals("密碼錯誤", await(old).getMessage());
        // The server hands out the new password it made for this mail; hashing it with
        // generatePassword lets the login succeed.
        model.getUser().setPassword(StringUtil.generatePassword(TestSupport.server().newPasswordFor(email)));
        AtomicReference<Integer> mailed = new AtomicReference<>();
        AccountAction.getInstance().login(game, model, 1, (code, r) -> mailed.set(code));
        assertEquals(0, (int) await(mailed));
    }

    @Test
    public void theProtocolIsConfirmedAndTheRegisterPageComesBackWithWhatWasTyped() throws Exception {
        game = TestSupport.startGame();
        game.login();
        Activity login = openScreen(game, AccountLoginAndRegistActivity.class);
        AccountRegistView register = page(login, AccountRegistView.class);
        String email = System.nanoTime() + "@mail.example.com";
        type(register, R.id.edit_email, email);
        click(register, R.id.get_verification_code);
        // sentCode reads the verification code the server sent for this mail, so the code button
        // must be clicked first.
        type(register, R.id.edit_code, sentCode(email));
        type(register, R.id.edit_password, "secret1");
        click(register, R.id.protocol_text);
        // Opening the protocol from the register page finishes the login screen.
        assertTrue(login.isFinishing());
        ProtocolActivity protocol = openScreen(login, ProtocolActivity.class);
        click(protocol, R.id.agree);
        assertTrue(AccountManager.newInstance().isUserConfirmProtocol(game));

        TestSupport.EVENTS.clear();
        login = openScreen(game, AccountLoginAndRegistActivity.class);
        register = page(login, AccountRegistView.class);
        androidx.viewpager.widget.ViewPager pager = login.findViewById(R.id.view_pager);
        // The register page is the pager's first child.
        assertEquals(register, pager.getChildAt(0));
        // the register page shown first is announced as 27, and each swipe names the page it shows
        pager.setCurrentItem(1, false);
        pager.setCurrentItem(0, false);
        // Only messages 21 and 27 are kept; the first 27 is from the page shown on opening, then
        // one message per swipe.
        assertEquals("[27, 21, 27]", TestSupport.EVENTS.stream().filter(m -> m.what == 21 || m.what == 27)
                .map(m -> m.what).collect(java.util.stream.Collectors.toList()).toString());
        // What was typed before the protocol detour is still on the register page.
        assertEquals(email, ((TextView) register.findViewById(R.id.edit_email)).getText().toString());
        click(register, R.id.regist);
        handBack(game, login);
        assertEquals(0, (int) game.loginCode);

        AccountAction.getInstance().useProtocol(game);
        // Once the protocol is confirmed, useProtocol opens nothing.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void useProtocolOpensTheAgreementOnlyUntilItIsConfirmed() throws Exception {
        game = TestSupport.startGame();
        AccountAction.getInstance().useProtocol(game);
        ProtocolActivity protocol = openScreen(game, ProtocolActivity.class);
        click(protocol, R.id.agree);
        assertTrue(protocol.isFinishing());
        assertNull(shadowOf(game).getNextStartedActivity());
        // Agreeing from useProtocol leaves no FROM_PROTOCOL_ACTIVITY value in the cache.
        assertTrue(CacheUtil.getInstance().getValue("FROM_PROTOCOL_ACTIVITY") == null);
        AccountAction.getInstance().useProtocol(game);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void guestJapanAndThirdPartyLoginsWithoutAStoredAccount() throws Exception {
        game = TestSupport.startGame();
        AtomicReference<LoginResult> japan = new AtomicReference<>();
        AccountAction.getInstance().invokeJapanLoginUI(game, (code, r) -> japan.set(code == 0 ? r : null));
        // The Japan login makes a type-1 account and message 5 is sent to the observers.
        assertEquals(1, (int) await(japan).getAccount().getUserType());
        assertTrue(TestSupport.heard(5));
        assertEquals(1, AccountAction.getInstance().getUserType(game));
        // the game hears a later switch too
        japan.set(null);
        AccountAction.getInstance().switchAccount(game);
        SwitchAccountActivity switcher = openScreen(game, SwitchAccountActivity.class);
        ListView list = switcher.findViewById(R.id.account_list);
        assertTrue(awaitTrue(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        list.performItemClick(null, 0, 0);
        handBack(game, openScreen(switcher, AccountAutoLoginActivity.class));
        // The callback given to invokeJapanLoginUI also answers the later switch.
        assertEquals(1, (int) await(japan).getAccount().getUserType());

        Model google = new Model(game);
        google.getUser().setUser_type(3);
        // A nanoTime suffix gives each run a new open id, so the server creates a fresh account.
        google.getUser().setOpenid("google-" + System.nanoTime());
        AtomicReference<LoginResult> other = new AtomicReference<>();
        AccountAction.getInstance().otherPlatformLogin(game, google, (code, r) -> other.set(code == 0 ? r : null));
        assertEquals(3, (int) await(other).getAccount().getUserType());
        assertEquals(3, AccountAction.getInstance().getUserType(game));
        assertEquals(google.getUser().getOpenid(), AccountManager.newInstance().getAccount().getOpenId());
        // Two stored accounts: the Japan account and the Google one.
        assertTrue(awaitTrue(() -> first(ObservableHelper.getInstance(game.getApplication()).getAllAccountObservable()).size() == 2));

        Model noOpenId = new Model(game);
        noOpenId.getUser().setUser_type(3);
        AtomicReference<Integer> refused = new AtomicReference<>();
        AccountAction.getInstance().otherPlatformLogin(game, noOpenId, (code, r) -> refused.set(code));
        // A third-party login with no open id answers code 1.
        assertEquals(1, (int) await(refused));
    }

    @Test
    public void eachStoredTypeLogsInAutomatically() throws Exception {
        game = TestSupport.startGame();
        Account tourist = guest();
        // A phone number of "1" plus up to seven digits, e.g. nanoTime ending 1234567 gives
        // "11234567".
        String tel = "1" + System.nanoTime() % 10000000;
        // The phone account exists on the server so that type 8 can log in with this password.
        TestSupport.registerOnServer(game, null, tel, "secret1");
        Account phone = new Account();
        phone.setUserType(8);
        phone.setNickName(tel);
        phone.setUserName(tel);
        phone.setTel(tel);
        phone.setTelCode("1");
        phone.setPassword(StringUtil.generatePassword("secret1"));
        // Type 1 reuses the server tourist, type 8 the registered phone account, and every other
        // type gets a new account with its own open id.
        for (int type : new int[]{1, 8, 2, 3, 4, 5, 6, 7}) {
            Account stored = type == 1 ? tourist : phone;
            if (type != 1 && type != 8) {
                stored = new Account();
                stored.setUserType(type);
                stored.setNickName("player" + type);
                stored.setUserName("player" + type);
                stored.setOpenId("open-" + type + "-" + System.nanoTime());
            }
            AccountManager.newInstance().setAccount(stored);
            // Both are reset each round, so the checks below only see this round's login.
            game.loginCode = null;
            TestSupport.EVENTS.clear();
            game.login();
            handBack(game, openScreen(game, AccountAutoLoginActivity.class));
            assertEquals("type " + type, 0, (int) game.loginCode);
            assertEquals(type, (int) game.loginResult.getAccount().getUserType());
            // Each automatic login sends message 5 exactly once.
            assertEquals("type " + type, 1, TestSupport.EVENTS.stream().filter(m -> m.what == 5).count());
        }
    }

    @Test
    public void changePasswordUpdatesTheStoredPasswordAndTheServerCopyRestoresAnEmptyStore() throws Exception {
        game = TestSupport.startGame();
        Account tourist = guest();
        Model model = new Model(game);
        model.getUser().setUser_type(1);
        model.getUser().setUser_name(tourist.getUserName());
        model.getUser().setPassword(tourist.getPassword());
        // The new password is hashed with generatePassword, as the store keeps it.
        model.getUser().setNew_password(StringUtil.generatePassword("newpass1"));
        AtomicReference<Integer> changed = new AtomicReference<>();
        AccountAction.getInstance().changePassword(game, model, (code, r) -> changed.set(code));
        assertEquals(0, (int) await(changed));
        ObservableHelper store = ObservableHelper.getInstance(game.getApplication());
        assertTrue(awaitTrue(() -> StringUtil.generatePassword("newpass1").equals(first(store.getAllAccountObservable()).get(0).getPassword())));
        // After the change the stored account also has gender 1.
        assertTrue(awaitTrue(() -> Integer.valueOf(1).equals(first(store.getAllAccountObservable()).get(0).getGender())));

        // the server copy (sent after the change) comes back to an empty local store
        assertTrue(awaitTrue(() -> TestSupport.server().accountsOf(com.velvonex.sdk.common.DeviceInfo.getInstance(game).getDeviceUUID(game)) != null));
        first(store.deleteAccountObservable(tourist));
        // Clearing the current account and then initLastLoginAccount makes the SDK fall back to
        // the server copy when the local store is empty.
        AccountManager.newInstance().setAccount(null);
        AccountManager.newInstance().initLastLoginAccount(game);
        assertTrue(awaitTrue(() -> AccountManager.newInstance().getAccount() != null));
        assertEquals(tourist.getUserName(), AccountManager.newInstance().getAccount().getUserName());
        // The restore writes the account back into the local store as well.
        assertTrue(awaitTrue(() -> first(store.getAllAccountObservable()).size() == 1));
        // the restored records, passwords included, stay out of the device log
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(StringUtil.generatePassword("newpass1"))));
    }

    @Test
    public void logoutSignOutRoleAndScoreDialog() throws Exception {
        game = TestSupport.startGame();
        guest();
        RoleInfo role = new RoleInfo();
        // setRoleInfo stores the same RoleInfo object that AccountManager returns.
        AccountAction.getInstance().setRoleInfo(role);
        assertEquals(role, AccountManager.newInstance().getRoleInfo());

        AtomicReference<Integer> out = new AtomicReference<>();
        VelvonexSDK.newInstance().logout((code, r) -> out.set(code));
        assertEquals(0, (int) await(out));
        // After logout getUserType answers -1, and the game's logout flag stays false.
        assertEquals(-1, AccountAction.getInstance().getUserType(game));
        assertFalse(game.loggedOut);

        guest();
        // signOut, unlike logout, sets the game's loggedOut flag and clears the user.
        AccountAction.getInstance().signOut(game, 0);
        assertTrue(game.loggedOut);
        assertNull(AccountManager.newInstance().getUser());

        TestSupport.EVENTS.clear();
        AccountAction.getInstance().showUserScoreDialog("喜歡這個遊戲嗎？");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The dialog's click handler runs on the main looper, so it is idled before reading the
        // events.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Choosing the negative button tracks active_comment and comment_criticism.
        assertEquals("[active_comment, comment_criticism]", trackedEvents());
    }

    private String trackedEvents() {
        StringBuilder names = new StringBuilder("[");
        for (EventMessage message : TestSupport.EVENTS) {
            // Only messages with what 12 carry a tracked event; their maps hold the name under
            // "event_name".
            if (message.what == 12) {
                // Adds a separator only after the first name, e.g. two names give
                // "[active_comment, comment_criticism]".
                names.append(names.length() > 1 ? ", " : "").append(((HashMap<?, ?>) message.obj).get("event_name"));
            }
        }
        return names.append("]").toString();
    }
}
