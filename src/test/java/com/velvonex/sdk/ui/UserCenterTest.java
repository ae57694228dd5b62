/*
 * Tests the portrait user center opened for a tourist. Each test logs a guest in through
 * AccountAction, calls showUserCenter, takes the intent the game started and builds
 * UserCenterPortraitActivity from it. Opening a row replaces the pager's first view, so page()
 * always reads index 0 to see the current page. The tests cover the tabs and their colours, the
 * FAQ list, back navigation, binding a phone and an email, changing the password, cancelling the
 * account, and the new_password extra.
 */
package com.velvonex.sdk.ui;

import static com.velvonex.sdk.TestSupport.await;
import static com.velvonex.sdk.TestSupport.awaitTrue;
import static com.velvonex.sdk.TestSupport.click;
import static com.velvonex.sdk.TestSupport.first;
import static com.velvonex.sdk.TestSupport.sentCode;
import static com.velvonex.sdk.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.velvonex.example.GameActivity;
import com.velvonex.sdk.TestSupport;
import com.velvonex.sdk.VelvonexSDK;
import com.velvonex.sdk.action.AccountAction;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.database.util.ObservableHelper;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.ui.account.SelectCodeActivity;
import com.velvonex.sdk.ui.account.UserCenterPortraitActivity;
import com.velvonex.sdk.ui.widget.AccountBindEmailPortraitView;
import com.velvonex.sdk.ui.widget.AccountBindPhonePortraitView;
import com.velvonex.sdk.ui.widget.AccountDestroyPortraitView;
import com.velvonex.sdk.ui.widget.AccountModifyPasswordPortraitView;
import com.velvonex.sdk.ui.widget.AccountUsePortraitProtocol;
import com.velvonex.sdk.ui.widget.MyPagerPortraitAdapter;
import com.velvonex.sdk.ui.widget.PersonalCenterPortraitView;
import com.velvonex.sdk.ui.widget.TabItemView;
import com.velvonex.sdk.ui.widget.UserCenterFaqPortraitView;
import com.velvonex.sdk.utils.StringUtil;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    /**
     * game, tourist and center are set by openUserCenter; tourist supplies the current password
     * for the change-password step.
     */
    private GameActivity game;
    private Account tourist;
    private UserCenterPortraitActivity center;

    /** The start, a logged-in tourist, then showUserCenter. */
    private UserCenterPortraitActivity openUserCenter() throws Exception {
        game = TestSupport.startGame();
        AtomicReference<LoginResult> guest = new AtomicReference<>();
        AccountAction.getInstance().guestLogin(game, new Model(game), (code, r) -> guest.set(r));
        tourist = await(guest).getAccount();
        VelvonexSDK.newInstance().showUserCenter();
        AtomicReference<Intent> started = new AtomicReference<>();
        // Robolectric's getNextStartedActivity takes the intent off its queue, so updateAndGet
        // keeps the first non-null intent instead of overwriting it with a later null.
        awaitTrue(() -> started.updateAndGet(i -> i != null ? i : shadowOf(game).getNextStartedActivity()) != null);
        // setup() runs create, start and resume, so the pager and its views exist when the test
        // reads them.
        center = Robolectric.buildActivity(UserCenterPortraitActivity.class, started.get()).setup().get();
        return center;
    }

    /**
     * The view at index 0 is whatever page the personal tab currently shows; openRow and the back
     * actions swap it.
     */
    private View page() {
        MyPagerPortraitAdapter adapter = (MyPagerPortraitAdapter) ((androidx.viewpager.widget.ViewPager) center.findViewById(R.id.view_pager)).getAdapter();
        return adapter.getViews().get(0);
    }

    private void openRow(int row, Class<? extends View> expected) {
        click(page(), row);
        assertTrue(expected.isInstance(page()));
    }

    /**
     * Child 1 of a tab's custom view is its label; its colour is how selection shows.
     */
    private int tabColor(int position) {
        TabItemView tab = (TabItemView) ((TabLayout) center.findViewById(R.id.tablayout)).getTabAt(position).getCustomView();
        return ((TextView) tab.getChildAt(1)).getCurrentTextColor();
    }

    /**
     * The server supplies two tabs; the selected tab's label is orange and the other is white, and
     * the colours swap when the pager moves to item 1.
     */
    @Test
    public void opensOnTheServersTabsWithTheSelectedTabColoured() throws Exception {
        openUserCenter();
        TabLayout tabs = center.findViewById(R.id.tablayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("個人中心", tabs.getTabAt(0).getText());
        assertTrue(page() instanceof PersonalCenterPortraitView);
        int orange = center.getResources().getColor(R.color.velvonex_text_orange);
        int white = center.getResources().getColor(R.color.velvonex_white);
        assertEquals(orange, tabColor(0));
        assertEquals(white, tabColor(1));
        ((androidx.viewpager.widget.ViewPager) center.findViewById(R.id.view_pager)).setCurrentItem(1);
        assertEquals(white, tabColor(0));
        assertEquals(orange, tabColor(1));
    }

    /**
     * The FAQ view's first child is the list, which must reach the server's four questions.
     */
    @Test
    public void theFaqTabListsTheServersQuestions() throws Exception {
        openUserCenter();
        MyPagerPortraitAdapter adapter = (MyPagerPortraitAdapter) ((androidx.viewpager.widget.ViewPager) center.findViewById(R.id.view_pager)).getAdapter();
        UserCenterFaqPortraitView faq = (UserCenterFaqPortraitView) adapter.getViews().get(1);
        ViewGroup list = (ViewGroup) faq.getChildAt(0);
        assertTrue(awaitTrue(() -> list.getChildCount() == 4));
        assertEquals("如何綁定手機？", ((TextView) list.getChildAt(0)).getText().toString());
    }

    /**
     * Every row opens its own page and a back key returns to the personal page; the phone page's
     * own back button does the same. Two back presses on the personal page leave the activity
     * finishing.
     */
    @Test
    public void eachRowOpensItsPageAndBackReturnsToThePersonalPage() throws Exception {
        openUserCenter();
        int[] rows = {R.id.bind_email_row, R.id.edit_password_row, R.id.account_cancellation_row, R.id.use_protocol_row,
                R.id.bind_tel_row};
        Class<?>[] pages = {AccountBindEmailPortraitView.class, AccountModifyPasswordPortraitView.class,
                AccountDestroyPortraitView.class, AccountUsePortraitProtocol.class, AccountBindPhonePortraitView.class};
        for (int i = 0; i < rows.length; i++) {
            openRow(rows[i], pages[i].asSubclass(View.class));
            center.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(page() instanceof PersonalCenterPortraitView);
        }
        // The phone row is opened again to test the on-page back button rather than the back key.
        openRow(R.id.bind_tel_row, AccountBindPhonePortraitView.class);
        click(page(), R.id.back);
        assertTrue(page() instanceof PersonalCenterPortraitView);
        assertTrue(!center.isFinishing());
        for (int i = 0; i < 2; i++) {
            center.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
        assertTrue(center.isFinishing());
    }

    /**
     * Binds a phone after picking Taiwan's dial code, refuses a wrong code, then reopens the row.
     * The title now changes and the bound number is shown masked.
     */
    @Test
    public void bindPhoneWithAPickedCountryThenShowsTheMaskedNumber() throws Exception {
        openUserCenter();
        openRow(R.id.bind_tel_row, AccountBindPhonePortraitView.class);
        View bind = page();
        assertEquals("綁定手機", ((TextView) bind.findViewById(R.id.head_title)).getText().toString());
        click(bind, R.id.rl_goto_code);
        Intent pick = shadowOf(center).getNextStartedActivityForResult().intent;
        SelectCodeActivity select = Robolectric.buildActivity(SelectCodeActivity.class, pick).setup().get();
        type(select.getWindow().getDecorView(), R.id.code_search, "886");
        RecyclerView list = select.findViewById(R.id.code_recyclerview);
        assertTrue(awaitTrue(() -> list.getChildCount() == 1));
        list.getChildAt(0).performClick();
        shadowOf(center).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertEquals("TW+886", ((TextView) bind.findViewById(R.id.tv_country_code)).getText().toString());

        type(bind, R.id.edit_phone, "912345678");
        click(bind, R.id.get_verification_code);
        // The code is keyed by dial code plus number, "886" + "912345678".
        String code = sentCode("886912345678");
        // Picks a code that cannot be the real one: 111111 if the real code is 000000, otherwise
        // 000000. This forces the bind-fail toast.
        type(bind, R.id.edit_code, code.equals("000000") ? "111111" : "000000");
        click(bind, R.id.confirm);
        assertTrue(awaitTrue(() -> center.getString(R.string.velvonex_bind_fail).equals(ShadowToast.getTextOfLatestToast())));
        type(bind, R.id.edit_code, code);
        click(bind, R.id.confirm);
        assertTrue(awaitTrue(() -> page() instanceof PersonalCenterPortraitView));
        assertEquals("886912345678", AccountManager.newInstance().getAccount().getTel());

        openRow(R.id.bind_tel_row, AccountBindPhonePortraitView.class);
        assertEquals("修改手機", ((TextView) page().findViewById(R.id.head_title)).getText().toString());
        // The masked form keeps the first six and the last two digits: 886912345678 becomes
        // 886912****78.
        assertEquals("886912****78", ((TextView) page().findViewById(R.id.phone_content)).getText().toString());
    }

    /**
     * Binds an email, changes the password, and cancels the account in sequence, on the same
     * tourist.
     */
    @Test
    public void bindEmailChangePasswordAndCancelTheAccount() throws Exception {
        openUserCenter();
        String email = System.nanoTime() + "@mail.example.com";
        openRow(R.id.bind_email_row, AccountBindEmailPortraitView.class);
        View bind = page();
        type(bind, R.id.edit_email, email);
        click(bind, R.id.get_verification_code);
        type(bind, R.id.edit_code, sentCode(email));
        click(bind, R.id.confirm);
        assertTrue(awaitTrue(() -> page() instanceof PersonalCenterPortraitView));
        // After binding, the email row shows the bound address.
        assertEquals(email, ((TextView) page().findViewById(R.id.bind_email_row)).getText().toString());

        openRow(R.id.edit_password_row, AccountModifyPasswordPortraitView.class);
        View change = page();
        type(change, R.id.edit_password, tourist.getPassword());
        // The space makes checkInput refuse the new password on the device, so exactly one toast
        // appears.
        type(change, R.id.edit_new_password, "new pass1");
        ShadowToast.reset();
        click(change, R.id.confirm);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(center.getString(R.string.velvonex_input_illegal_limit), ShadowToast.getTextOfLatestToast());
        type(change, R.id.edit_new_password, "newpass1");
        click(change, R.id.confirm);
        ObservableHelper store = ObservableHelper.getInstance(game.getApplication());
        // The stored account's password becomes the hash of the new password.
        assertTrue(awaitTrue(() -> StringUtil.generatePassword("newpass1").equals(first(store.getAllAccountObservable()).get(0).getPassword())));
        assertTrue(page() instanceof PersonalCenterPortraitView);

        openRow(R.id.account_cancellation_row, AccountDestroyPortraitView.class);
        // Confirming cancellation logs the game out, clears the user, finishes the screen and
        // empties the local account store.
        click(page(), R.id.confirm);
        assertTrue(game.loggedOut);
        assertNull(AccountManager.newInstance().getUser());
        assertTrue(center.isFinishing());
        assertTrue(awaitTrue(() -> first(store.getAllAccountObservable()).isEmpty()));
    }

    @Test
    public void openedWithNewPasswordTheChangePasswordPageComesFirst() throws Exception {
        openUserCenter();
        // A copy of the original intent with new_password set to true makes the change-password
        // page the first page shown.
        Intent intent = new Intent(center.getIntent()).putExtra("new_password", true);
        center = Robolectric.buildActivity(UserCenterPortraitActivity.class, intent).setup().get();
        assertTrue(page() instanceof AccountModifyPasswordPortraitView);
    }
}
