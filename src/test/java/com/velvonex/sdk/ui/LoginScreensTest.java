/*
 * Robolectric tests that drive the SDK's login and register screens from a sample game activity,
 * against a server that really registers accounts and sends codes. Each test starts a game, clears
 * its loginCode, and calls game.login(), which opens either the login screen or, when an account
 * is stored, the auto-login screen. The test then fills fields on a page found by its view class
 * and clicks. handBack returns the finished screen's result to the game, and the test checks
 * loginCode, loginResult and the stored accounts. The shared game field must be set by startGame
 * before any helper runs.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvonex.example.GameActivity;
import com.velvonex.sdk.TestSupport;
import com.velvonex.sdk.action.AccountAction;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.database.util.ObservableHelper;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.ui.account.AccountAutoLoginActivity;
import com.velvonex.sdk.ui.account.AccountLoginAndRegistActivity;
import com.velvonex.sdk.ui.account.SelectCodeActivity;
import com.velvonex.sdk.ui.widget.AccountLoginView;
import com.velvonex.sdk.ui.widget.AccountRegistView;
import com.velvonex.sdk.utils.StringUtil;

import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    /**
     * Set at the start of every test; openLogin, loginWith and the assertions all read its
     * loginCode and loginResult.
     */
    private GameActivity game;

    /**
     * loginCode is cleared before login() so that a later assertion sees only the result of this
     * screen, not one left over from an earlier login in the same test.
     */
    private AccountLoginAndRegistActivity openLogin() throws Exception {
        game.loginCode = null;
        game.login();
        return openScreen(game, AccountLoginAndRegistActivity.class);
    }

    /**
     * Clearing stored user info first makes login() open the login screen, since a stored account
     * sends it to AccountAutoLoginActivity instead (see the auto-login test). tab picks the email
     * or phone tab, and field and passwordField are that tab's own input ids.
     */
    private void loginWith(int tab, int field, int passwordField, String name, String password) throws Exception {
        AccountManager.newInstance().clearAllUserInfo();
        Activity login = openLogin();
        AccountLoginView page = page(login, AccountLoginView.class);
        click(page, tab);
        type(page, field, name);
        type(page, passwordField, password);
        click(page, R.id.login);
        handBack(game, login);
        // handBack has already passed the result back, so the reference is built around the code
        // it set; 0 is the code every successful flow in these tests expects.
        assertEquals(0, (int) await(new AtomicReference<>(game.loginCode)));
    }

    /**
     * Registers by email through the UI, then checks that the account was stored locally, so a
     * second login() goes straight through auto-login.
     */
    @Test
    public void registerByEmailReachesTheGameThenTheStoredAccountLogsInAutomatically() throws Exception {
        game = TestSupport.startGame();
        // nanoTime keeps the address unique on every run, so the server never sees it as already
        // registered.
        String email = System.nanoTime() + "@mail.example.com";
        Activity login = openLogin();
        click(login, R.id.goto_account_register);
        AccountRegistView register = page(login, AccountRegistView.class);
        type(register, R.id.edit_email, email);
        // The expected count after exactly one more toast; the code request must add one and only
        // one.
        int toasts = ShadowToast.shownToastCount() + 1;
        click(register, R.id.get_verification_code);
        assertTrue(awaitTrue(() -> ShadowToast.shownToastCount() == toasts));
        // the page leaves the window and comes back: a second code starts a new countdown
        android.view.ViewGroup pager = (android.view.ViewGroup) register.getParent();
        android.view.ViewGroup.LayoutParams params = register.getLayoutParams();
        pager.removeView(register);
        pager.addView(register, params);
        // The second request must raise the count again, which shows that the reattached page
        // still answers its button.
        click(register, R.id.get_verification_code);
        assertTrue(awaitTrue(() -> ShadowToast.shownToastCount() == toasts + 1));
        // The code is looked up under the same address it was requested for.
        type(register, R.id.edit_code, sentCode(email));
        type(register, R.id.edit_password, "secret1");
        click(register, R.id.regist);
        handBack(game, login);

        assertEquals(0, (int) game.loginCode);
        assertEquals(email, game.loginResult.getAccount().getEmail());
        assertTrue(TestSupport.heard(5));
        // The stored password is the hashed form of the typed one; InputRulesTest ties
        // generatePassword to Cryptography.md5.
        assertEquals(StringUtil.generatePassword("secret1"), AccountManager.newInstance().getAccount().getPassword());
        // Exactly one local account must exist before the auto-login step below, which depends on
        // it.
        assertTrue(awaitTrue(() -> first(ObservableHelper.getInstance(game.getApplication()).getAllAccountObservable()).size() == 1));

        // With an account now stored, login() opens the auto-login screen rather than the login
        // screen; user type 0 marks an email account.
        game.loginCode = null;
        game.login();
        Activity auto = openScreen(game, AccountAutoLoginActivity.class);
        handBack(game, auto);
        assertEquals(0, (int) game.loginCode);
        assertEquals(0, (int) game.loginResult.getAccount().getUserType());
    }

    /**
     * Registers through the phone tab; user type 8 and the tel fields show the phone path was
     * taken.
     */
    @Test
    public void registerByPhoneWithTheSmsCode() throws Exception {
        game = TestSupport.startGame();
        Activity login = openLogin();
        click(login, R.id.goto_account_register);
        AccountRegistView register = page(login, AccountRegistView.class);
        click(register, R.id.tab_phone_regist);
        // With the phone field still empty, asking for a code shows the empty-phone message.
        click(register, R.id.get_verification_code);
        assertEquals(login.getString(R.string.velvonex_phone_null_limit), ShadowToast.getTextOfLatestToast());
        // Keeps the last seven digits of nanoTime, e.g. 123456789012 % 10000000 = 6789012; valueOf
        // drops any leading zeros.
        String phone = String.valueOf(System.nanoTime() % 10000000);
        type(register, R.id.edit_phone, phone);
        click(register, R.id.get_verification_code);
        // The number is prefixed with the default dial code 1, as the stored tel and telCode
        // asserted below confirm.
        type(register, R.id.edit_code, sentCode("1" + phone));
        type(register, R.id.edit_password, "secret1");
        click(register, R.id.regist);
        handBack(game, login);

        Account account = game.loginResult.getAccount();
        assertEquals(8, (int) account.getUserType());
        assertEquals("1" + phone, account.getTel());
        assertEquals("1", account.getTelCode());
    }

    /**
     * Logs in three times through the login screen: by email (type 0), by phone (type 8), and by a
     * tourist's user name on the email tab (type 1).
     */
    @Test
    public void logInByEmailByPhoneAndWithATouristName() throws Exception {
        game = TestSupport.startGame();
        String email = System.nanoTime() + "@mail.example.com";
        String phone = String.valueOf(System.nanoTime() % 10000000);
        // A null email or null phone chooses which kind of account is created on the server
        // without going through the UI.
        TestSupport.registerOnServer(game, email, null, "secret1");
        TestSupport.registerOnServer(game, null, "1" + phone, "secret2");
        // A guest login made directly through AccountAction supplies a tourist's user name and
        // password for the third login.
        AtomicReference<LoginResult> guest = new AtomicReference<>();
        AccountAction.getInstance().guestLogin(game, new Model(game), (code, result) -> guest.set(result));
        Account tourist = await(guest).getAccount();

        loginWith(R.id.tab_email_login, R.id.edit_email, R.id.edit_password, email, "secret1");
        assertEquals(0, (int) game.loginResult.getAccount().getUserType());
        loginWith(R.id.tab_phone_login, R.id.edit_phone, R.id.edit_password_phone, phone, "secret2");
        assertEquals(8, (int) game.loginResult.getAccount().getUserType());
        // The tourist's stored password is typed as is; generatePassword returns an already-hashed
        // value unchanged (see InputRulesTest), so a hash here still matches.
        loginWith(R.id.tab_email_login, R.id.edit_email, R.id.edit_password, tourist.getUserName(), tourist.getPassword());
        assertEquals(1, (int) game.loginResult.getAccount().getUserType());
    }

    /**
     * A wrong password leaves the screen open with the server's message; an empty email is refused
     * on the device with a single toast.
     */
    @Test
    public void aWrongPasswordIsRefusedWithTheServersWordAndAnEmptyFieldBeforeAnyRequest() throws Exception {
        game = TestSupport.startGame();
        String email = System.nanoTime() + "@mail.example.com";
        TestSupport.registerOnServer(game, email, null, "secret1");
        Activity login = openLogin();
        AccountLoginView page = page(login, AccountLoginView.class);
        type(page, R.id.edit_email, email);
        type(page, R.id.edit_password, "wrong1");
        click(page, R.id.login);
        // The toast must be the server's message text exactly, not a local string.
        assertTrue(awaitTrue(() -> "密碼錯誤".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(login.isFinishing());

        // Resetting makes the count below start from zero for the empty-field case.
        ShadowToast.reset();
        type(page, R.id.edit_email, "");
        click(page, R.id.login);
        // The sleep and the wait give any request time to raise a toast of its own, so a count of
        // 1 shows that only the local empty-email message appeared.
        Thread.sleep(300);
        TestSupport.await(new AtomicReference<>(null));
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(login.getString(R.string.velvonex_email_null_limit), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Two stored accounts prefill the login page and appear in the old-account list; deleting one
     * asks for confirmation before the store changes.
     */
    @Test
    public void oldAccountsFillTheFieldsAndADeleteAsksFirst() throws Exception {
        game = TestSupport.startGame();
        ObservableHelper store = ObservableHelper.getInstance(game.getApplication());
        // guest42 has the later createTime (2 ms vs 1 ms); it is the one prefilled and listed
        // first, while the older account is row 1.
        first(store.saveAccountObservable(stored(0, "older@mail.example.com", 1)));
        first(store.saveAccountObservable(stored(1, "guest42", 2)));
        Activity login = openLogin();
        AccountLoginView page = page(login, AccountLoginView.class);
        TextView email = page.findViewById(R.id.edit_email);
        assertTrue(awaitTrue(() -> "guest42".equals(email.getText().toString())));

        click(page, R.id.old_account_img);
        RecyclerView list = page.findViewById(R.id.recycler_view);
        assertTrue(awaitTrue(() -> list.getChildCount() == 2));
        list.getChildAt(1).findViewById(R.id.account_text).performClick();
        assertEquals("older@mail.example.com", email.getText().toString());
        // The stored password is filled in verbatim, "pw-" plus the name, as built by stored().
        assertEquals("pw-older@mail.example.com", ((TextView) page.findViewById(R.id.edit_password)).getText().toString());

        click(page, R.id.old_account_img);
        assertTrue(awaitTrue(() -> list.getChildCount() == 2));
        list.getChildAt(0).findViewById(R.id.delete_img).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The dialog is open but not yet confirmed, so both accounts are still stored.
        assertEquals(2, first(store.getAllAccountObservable()).size());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming removes row 0 (guest42), leaving only the older account.
        assertTrue(awaitTrue(() -> first(store.getAllAccountObservable()).size() == 1));
        assertEquals("older@mail.example.com", first(store.getAllAccountObservable()).get(0).getUserName());
    }

    /**
     * Builds a local account whose nickname and name are the same, whose password is "pw-" plus
     * the name, and whose createTime is the given epoch millis; the tests use type 0 for email and
     * type 1 for tourist.
     */
    private Account stored(int type, String name, long time) {
        Account account = new Account();
        account.setUserType(type);
        account.setUserName(name);
        account.setNickName(name);
        account.setPassword("pw-" + name);
        account.setCreateTime(new Date(time));
        return account;
    }

    /**
     * Three auto-login cases: the account is gone before the screen starts, the account has an
     * empty nickname, or the server does not know the account. The first two end in
     * AUTO_LOGIN_CANCELED, the third in status_code 1, and the login screen opens after each.
     */
    @Test
    public void autoLoginCancelledOrRefusedOpensTheLoginScreen() throws Exception {
        game = TestSupport.startGame();
        // The account is set only long enough for login() to choose the auto-login screen, then
        // cleared before that screen is built.
        AccountManager.newInstance().setAccount(stored(0, "gone@mail.example.com", 1));
        game.login();
        AccountManager.newInstance().setAccount(null);
        Activity auto = openScreen(game, AccountAutoLoginActivity.class);
        assertEquals(AccountAutoLoginActivity.AUTO_LOGIN_CANCELED, shadowOf(auto).getResultCode());
        handBack(game, auto);
        openScreen(game, AccountLoginAndRegistActivity.class);

        // An empty nickname also ends in a cancelled auto-login.
        Account unnamed = stored(0, "unnamed@mail.example.com", 1);
        unnamed.setNickName("");
        AccountManager.newInstance().setAccount(unnamed);
        game.login();
        auto = openScreen(game, AccountAutoLoginActivity.class);
        // 50 rounds of idling the main looper with 20 ms sleeps, about one second, give the
        // screen's delayed work time to run before the result code is read.
        for (int i = 0; i < 50; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(AccountAutoLoginActivity.AUTO_LOGIN_CANCELED, shadowOf(auto).getResultCode());

        // This account was never registered on the server, so the refusal arrives as status_code 1
        // and the game's loginCode stays null.
        AccountManager.newInstance().setAccount(stored(0, "nobody@mail.example.com", 1));
        game.login();
        auto = openScreen(game, AccountAutoLoginActivity.class);
        handBack(game, auto);
        assertEquals(1, shadowOf(auto).getResultIntent().getIntExtra("status_code", -1));
        openScreen(game, AccountLoginAndRegistActivity.class);
        assertEquals(null, game.loginCode);
    }

    /**
     * The login page asks with request code 330 and the register page with 331. A dial-code search
     * ("886") and a name-code search ("hk") each narrow the list to one row, shown as name code
     * plus dial code.
     */
    @Test
    public void countryCodesArePickedAndSearchedOnBothPages() throws Exception {
        game = TestSupport.startGame();
        Activity login = openLogin();
        pickCountry(login, page(login, AccountLoginView.class), 330, "886");
        assertEquals("TW+886", ((TextView) page(login, AccountLoginView.class).findViewById(R.id.tv_country_code)).getText().toString());
        pickCountry(login, page(login, AccountRegistView.class), 331, "hk");
        assertEquals("HK+852", ((TextView) page(login, AccountRegistView.class).findViewById(R.id.tv_country_code)).getText().toString());
    }

    /**
     * The click only records a for-result start, so the test builds SelectCodeActivity from that
     * intent itself and then passes its result back with receiveResult, because Robolectric does
     * not route activity results on its own.
     */
    private void pickCountry(Activity login, android.view.View page, int requestCode, String search) throws Exception {
        click(page, R.id.rl_goto_code);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        Intent request = started.intent;
        SelectCodeActivity select = org.robolectric.Robolectric.buildActivity(SelectCodeActivity.class, request).setup().get();
        type(select.getWindow().getDecorView(), R.id.code_search, search);
        RecyclerView list = select.findViewById(R.id.code_recyclerview);
        assertTrue(awaitTrue(() -> list.getChildCount() == 1));
        list.getChildAt(0).performClick();
        assertTrue(select.isFinishing());
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, shadowOf(select).getResultIntent());
    }
}
