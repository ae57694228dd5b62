/*
 * Tests the account store through ObservableHelper's sources in a Robolectric application: saves
 * replace rows sharing a key, listings come newest first, a tel code carries over in one case,
 * type queries bind their values, and updates and deletes work by name, tel or open id. Each test
 * first clears the SDK's static singletons, so getInstance builds a new helper. Each source is run
 * to its single value with TestSupport.first.
 */
package com.velvonex.sdk.database;

import static com.velvonex.sdk.TestSupport.first;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.velvonex.sdk.TestSupport;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.database.util.ObservableHelper;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountStoreTest {

    private ObservableHelper helper;
    /**
     * Creation-time clock in milliseconds, so create times, and with them the newest-first order,
     * follow the order accounts are built.
     */
    private long clock = 1_000_000L;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSdk();
        helper = ObservableHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    private Account account(int type, String userName, String openId, String tel, String telCode) {
        Account account = new Account();
        account.setUserType(type);
        account.setUserName(userName);
        account.setNickName(userName);
        account.setOpenId(openId);
        account.setTel(tel);
        account.setTelCode(telCode);
        account.setPassword("pw-" + userName);
        // The pre-increment adds 1000 before use, so the first account gets 1,001,000 ms and each
        // later one a second more.
        account.setCreateTime(new Date(clock += 1000));
        return account;
    }

    private List<Account> all() {
        return first(helper.getAllAccountObservable());
    }

    @Test
    public void saveReplacesTheRowOfTheSameKeyAndListsNewestFirst() {
        assertTrue(first(helper.saveAccountObservable(account(0, "a@x.com", null, null, null))));
        first(helper.saveAccountObservable(account(1, "guest1", null, null, null)));
        first(helper.saveAccountObservable(account(2, "fb name", "fb-1", null, null)));
        first(helper.saveAccountObservable(account(8, "886912", null, "886912", "886")));
        // same keys again: user name, open id, tel + type
        first(helper.saveAccountObservable(account(0, "a@x.com", null, null, null)));
        first(helper.saveAccountObservable(account(2, "fb renamed", "fb-1", null, null)));
        first(helper.saveAccountObservable(account(8, "other", null, "886912", "886")));

        // Seven saves leave four rows: the three repeated keys replaced their rows, and their
        // later create times put them ahead of guest1.
        List<Account> accounts = all();
        assertEquals(4, accounts.size());
        // The type 8 row was matched by tel and type, not user name, so "other" replaced "886912".
        assertEquals("other", accounts.get(0).getUserName());
        assertEquals("fb renamed", accounts.get(1).getUserName());
        assertEquals("a@x.com", accounts.get(2).getUserName());
        assertEquals("guest1", accounts.get(3).getUserName());
        // The last login account is the newest row, here the one saved last.
        assertEquals("other", first(helper.getLastLoginAccount()).getUserName());

        // an insert that fails (its id is another row's) keeps the row it was to replace
        Account clash = account(1, "guest1", null, null, null);
        clash.setId(accounts.get(0).getId());
        // The timeout stops a source that never emits from hanging the test; false is the expected
        // answer.
        assertFalse(Observable.create(helper.saveAccountObservable(clash)).timeout(5, TimeUnit.SECONDS).blockingFirst());
        assertEquals(4, all().size());
    }

    @Test
    public void telCodeCarriesOverOnlyBetweenNonPhoneRowsWhoseTelStartsWithIt() {
        first(helper.saveAccountObservable(account(0, "a@x.com", null, "886912", "886")));
        first(helper.saveAccountObservable(account(0, "a@x.com", null, "886912", null)));
        // Saving again with a null tel code keeps "886", since tel "886912" starts with it.
        assertEquals("886", all().get(0).getTelCode());

        first(helper.saveAccountObservable(account(0, "b@x.com", null, "111", "886")));
        first(helper.saveAccountObservable(account(0, "b@x.com", null, "111", null)));
        assertNull(first(helper.getAccountObservableByUserType(new String[]{"0"})).get(0).getTelCode());
    }

    @Test
    public void queryByTypesBindsEachTypeAndAnEmptyStoreGivesABlankAccount() {
        // An empty store answers with a blank Account, not null, so its user type is null.
        assertNull(first(helper.getLastLoginAccount()).getUserType());
        first(helper.saveAccountObservable(account(0, "a@x.com", null, null, null)));
        first(helper.saveAccountObservable(account(1, "guest1", null, null, null)));
        first(helper.saveAccountObservable(account(3, "g", "google-1", null, null)));
        first(helper.saveAccountObservable(account(8, "886912", null, "886912", "886")));

        // Types go in as strings; rows come newest first, so type 8, saved last, leads.
        List<Account> result = first(helper.getAccountObservableByUserType(new String[]{"0", "8"}));
        assertEquals(2, result.size());
        assertEquals(8, (int) result.get(0).getUserType());
        assertEquals(0, (int) result.get(1).getUserType());
        // "1 OR 1=1" matches no row, as it would if the text were used as a value rather than as
        // part of the query.
        assertEquals(0, first(helper.getAccountObservableByUserType(new String[]{"1 OR 1=1"})).size());
    }

    @Test
    public void passwordAndGenderUpdatesByNameAndByTelAndDelete() {
        first(helper.saveAccountObservable(account(1, "guest1", null, null, null)));
        first(helper.saveAccountObservable(account(8, "886912", null, "886912", "886")));
        first(helper.saveAccountObservable(account(2, "fb", "fb-1", null, null)));

        assertTrue(first(helper.updateAccountPwdInDb("guest1", "newpw")));
        assertTrue(first(helper.updateAccountGenderInDb("guest1", 1)));
        // guest1 was saved first, yet it is now at the head of the newest-first list, so the test
        // expects an update to move its row to the front.
        Account guest = all().get(0);
        assertEquals("guest1", guest.getUserName());
        assertEquals("newpw", guest.getPassword());
        assertEquals(1, (int) guest.getGender());

        first(helper.updatePhoneAccountPwdInDb("886912", "telpw"));
        first(helper.updatePhoneAccountGenderInDb("886912", 2));
        // The tel-based updates likewise bring the phone row to the front.
        Account phone = all().get(0);
        assertEquals("telpw", phone.getPassword());
        assertEquals(2, (int) phone.getGender());

        // The Facebook row is found by open id although the user name given differs.
        assertTrue(first(helper.deleteAccountObservable(account(2, "renamed", "fb-1", null, null))));
        assertTrue(first(helper.deleteAccountObservable(account(1, "guest1", null, null, null))));
        // Only the phone row remains.
        assertEquals(1, all().size());
    }
}
