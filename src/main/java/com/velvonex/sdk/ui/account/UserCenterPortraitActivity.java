/*
 * Shows a portrait user center as a tab bar over a pager, built from the UserCenterBean passed in
 * the starting intent. Each accepted item becomes one tab and one page. The "personal" page
 * belongs to the inner PersonalCenterManager, which also holds five sub-pages and swaps one of
 * them into the personal page's pager slot when an item is clicked. The field index records which
 * sub-page is showing, and the back key, onPause and onActivityResult all read it. After each swap
 * the adapter is refreshed and the tabs are rebuilt as TabItemView views, whose colour and icon
 * follow the selected page.
 */
package com.velvonex.sdk.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.velvonex.sdk.bean.CountryCode;
import com.velvonex.sdk.bean.UserCenterBean;
import com.velvonex.sdk.bean.UserCenterItem;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.ui.widget.AccountBindEmailPortraitView;
import com.velvonex.sdk.ui.widget.AccountBindPhonePortraitView;
import com.velvonex.sdk.ui.widget.AccountDestroyPortraitView;
import com.velvonex.sdk.ui.widget.AccountModifyPasswordPortraitView;
import com.velvonex.sdk.ui.widget.AccountUsePortraitProtocol;
import com.velvonex.sdk.ui.widget.MyPagerPortraitAdapter;
import com.velvonex.sdk.ui.widget.MyViewPager;
import com.velvonex.sdk.ui.widget.PersonalCenterPortraitView;
import com.velvonex.sdk.ui.widget.TabItemView;
import com.velvonex.sdk.ui.widget.UserCenterFaqPortraitView;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.SPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserCenterPortraitActivity extends BaseActivity {
    /**
     * Items that passed the filter in initTabList, in the same order as the pager pages, so a tab
     * position also indexes this list.
     */
    private ArrayList<UserCenterItem> mTabList;
    private TabLayout mTablayout;
    private MyViewPager myViewPager;
    private MyPagerPortraitAdapter myPagerAdapter;
    private PersonalCenterManager mPersonalCenterManager;
    /**
     * Starts as the position given by the bean and is then kept equal to the current page by
     * onPageSelected, so rebuilding the tabs highlights the right one.
     */
    private int selectPosition = 0;
    /**
     * Key in viewMap of the sub-page now standing in for the personal page, or "" while the
     * personal page itself is shown.
     */
    private String index = "";
    private ViewPager.OnPageChangeListener mPageChangeListener;
    private TabLayout.OnTabSelectedListener mTabSelectedListener;

    /**
     * Set from the "new_password" extra, in which case onCreate opens the password page at once.
     */
    private boolean newPassword;
    /**
     * Request code that onActivityResult checks before it reads a country code for the
     * phone-binding page.
     */
    public static final int REQUEST_BIND_TEL_CODE = 1002;
    private Context mContext;

    public PersonalCenterManager getPersonalCenterManager() {
        return mPersonalCenterManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velvonex_usercenter_port);
        // The order matters: initVariable builds the adapter that initView's setCurrentItem needs,
        // and it also sets newPassword, which is checked after it.
        initVariable();
        initView();
        initListener();
        if (newPassword) {
            mPersonalCenterManager.notifyEditPassword();
        }
    }

    private void initTabList() {
        try {
            mTabList = new ArrayList<UserCenterItem>();
            Intent intent = getIntent();
            // If the extra is missing, the cast result is null and getPosition throws, which the
            // catch below logs, leaving no adapter set.
            UserCenterBean mBean = (UserCenterBean) intent.getSerializableExtra("action_params");
            selectPosition = mBean.getPosition();
            List<UserCenterItem> mList = mBean.getItemList();
            final List<View> myViewList = new ArrayList<>();
            for (int i = 0; i < mList.size(); i++) {
                String item = mList.get(i).getItemIdentifier();
                // Matching is case-insensitive, so "Naver" is skipped as well; skipped items get
                // neither a tab nor a page.
                if (item.equalsIgnoreCase("naver") || item.equalsIgnoreCase("customer")) {
                    continue;
                }
                mTabList.add(mList.get(i));
                // page index in the filtered view list, not in the raw item list
                View view = getItemView(myViewList.size(), item);
                myViewList.add(view);
            }
            // The page list and mTabList grow in the same loop, which keeps page i and tab i for
            // the same item.
            myPagerAdapter = new MyPagerPortraitAdapter(this, myViewList, mTabList);
            mTablayout.setupWithViewPager(myViewPager);
            myViewPager.setAdapter(myPagerAdapter);
            if (intent.hasExtra("new_password")) {
                newPassword = intent.getBooleanExtra("new_password", false);
            }
        } catch (Exception e) {
            // Any failure is only logged, so the screen can open with fewer or no pages.
            Log.e("initTabList error " + e);
            e.printStackTrace();
        }
    }

    /**
     * index is the page's slot in the filtered list. For [naver, personal, faq], personal gets 0
     * because naver was skipped.
     */
    private View getItemView(int index, String item) {
        // Unlike the filter above, this comparison is case-sensitive. The manager is created once,
        // and its tabIndex fixes the slot that replaceView later overwrites.
        if (item.equals("personal")) {
            if (mPersonalCenterManager == null) {
                mPersonalCenterManager = new PersonalCenterManager(index);
            }
            return mPersonalCenterManager.viewMap.get(item);
        } else if (item.equals("faq")) {
            return new UserCenterFaqPortraitView(mContext);
        } else {
            // Any other identifier gets a null page while still getting a tab.
            return null;
        }
    }


    /**
     * Rebuilds all tabs from mTabList. setupWithViewPager fills the tab bar from the adapter, so
     * after each such call this method replaces those tabs with the custom ones.
     */
    private void setTabAdapter() {
        mTablayout.removeAllTabs();
        for (UserCenterItem userCenterItem : mTabList) {
            mTablayout.addTab(mTablayout.newTab().setText(userCenterItem.getItem()).setIcon(userCenterItem.getIconResId()));
        }
        // The custom views are set in a second pass, after every tab exists, so getTabAt(i) is
        // never null for i below the list size.
        for (int i = 0; i < mTabList.size(); i++) {
            mTablayout.getTabAt(i).setCustomView(new TabItemView(this,
                    mTabList.get(i).getItem(), mTabList.get(i).getIconResId(), i));
        }
        // replaceView calls this method repeatedly, so the page and tab listeners of the last call
        // are removed before new ones are added.
        myViewPager.removeOnPageChangeListener(mPageChangeListener);
        myViewPager.addOnPageChangeListener(mPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps selectPosition current for the next rebuild and colours the newly selected
                // tab; turning the old tab back to normal is done by onTabUnselected.
                selectPosition = position;
                changeTabSelect(mTablayout.getTabAt(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mTablayout.removeOnTabSelectedListener(mTabSelectedListener);
        mTablayout.addOnTabSelectedListener(mTabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {


            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab != null) {
                    changeTabNormal(tab);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        // Highlights the remembered page after the rebuild. A position past the last tab gives a
        // null tab, and changeTabSelect catches the exception that follows.
        changeTabSelect(mTablayout.getTabAt(selectPosition));
    }

    /**
     * Colours the tab orange and shows the item's selected icon, taking the item by the tab's
     * position in mTabList. Tabs without a TabItemView are left as they are.
     */
    private void changeTabSelect(TabLayout.Tab tab) {
        try {
            View view = tab.getCustomView();
            if (view instanceof TabItemView) {
                ((TabItemView) view).setTextViewColor(getResources().getColor(R.color.velvonex_text_orange));
                ((TabItemView) view).setImageViewRes(mTabList.get(tab.getPosition()).getSelectIconResId());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("changeTabSelect" + e.getMessage());
        }
    }

    /**
     * Restores white text and the normal icon; it mirrors changeTabSelect.
     */
    private void changeTabNormal(TabLayout.Tab tab) {
        try {
            View view = tab.getCustomView();
            if (view instanceof TabItemView) {
                ((TabItemView) view).setTextViewColor(getResources().getColor(R.color.velvonex_white));
                ((TabItemView) view).setImageViewRes(mTabList.get(tab.getPosition()).getIconResId());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("changeTabSelect" + e.getMessage());
        }
    }

    @Override
    public void initVariable() {
        mContext = this;
        mTablayout = findViewById(R.id.tablayout);
        myViewPager = findViewById(R.id.view_pager);
        // The views must be found first because initTabList attaches the adapter to them.
        initTabList();
        setTabAdapter();
    }

    @Override
    public void initView() {
        try {
            // Position 0 is the pager's default page, so the pager is moved only for other
            // positions.
            if (selectPosition != 0) {
                myViewPager.setCurrentItem(selectPosition);
            }
            // On the first page, a per-user flag named "person_red_point" plus the uid is saved as
            // true; any exception, such as one from reading the user, is printed and ignored.
            if (selectPosition == 0) {
                SPUtil.saveToSharedPreferences(this, "person_red_point" + AccountManager.newInstance().getUser().getUid(),
                        true, "velvonex_file");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initListener() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen closes it, except while the phone-binding page is shown, so that the
        // activity survives to receive the country code in onActivityResult.
        if (!index.equals("bindTelNumber"))
            finish();
    }

    @Override
    protected void onDestroy() {
        try {
            // Clears and drops the manager's views and the tab list before super.onDestroy.
            if (mPersonalCenterManager != null) {
                if (mPersonalCenterManager.viewMap != null) {
                    mPersonalCenterManager.viewMap.clear();
                    mPersonalCenterManager.viewMap = null;
                }
            }
            if (mTabList != null) {
                mTabList.clear();
                mTabList = null;
            }
        } catch (Exception e) {
            Log.e("UserCenterPortActivity onDestroy error " + e);
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                // While a sub-page is shown, back is passed to that page's own back() and index is
                // reset; otherwise the activity finishes. Any exception also finishes it.
                if (!TextUtils.isEmpty(index) && mPersonalCenterManager.viewMap.containsKey(index)) {
                    if (index.equals("accountCancellation")) {
                        ((AccountDestroyPortraitView) mPersonalCenterManager.viewMap.get(index)).back();
                        index = "";
                    } else if (index.equals("editPassword")) {
                        ((AccountModifyPasswordPortraitView) mPersonalCenterManager.viewMap.get(index)).back();
                        index = "";
                    } else if (index.equals("bindEmail")) {
                        ((AccountBindEmailPortraitView) mPersonalCenterManager.viewMap.get(index)).back();
                        index = "";
                    } else if (index.equals("useProtocol")) {
                        ((AccountUsePortraitProtocol) mPersonalCenterManager.viewMap.get(index)).back();
                        index = "";
                    } else if (index.equals("bindTelNumber")) {
                        ((AccountBindPhonePortraitView) mPersonalCenterManager.viewMap.get(index)).back();
                        index = "";
                    }
                } else {
                    finish();
                }
            } catch (Exception e) {
                finish();
            }
            // The back key never reaches super, so the default back handling does not run on top
            // of this.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only acted on while the phone page is shown; a result with code 1002 and RESULT_OK
        // carries the chosen CountryCode, which is passed to that page.
        if (index.equals("bindTelNumber")) {
            AccountBindPhonePortraitView view = (AccountBindPhonePortraitView) mPersonalCenterManager.viewMap.get(index);
            if (requestCode == REQUEST_BIND_TEL_CODE && resultCode == RESULT_OK) {
                CountryCode countryCode = (CountryCode) data.getSerializableExtra(SelectCodeActivity.COUNTRY_PARAM);
                view.setTvCountryCode(countryCode);
            }
        }
    }

    /**
     * Inner (non-static) so it can use the activity's index, adapter, pager and tab layout. It
     * keeps one instance of each page for the whole life of the activity.
     */
    public class PersonalCenterManager {
        /**
         * Keys double as values of index and of the marks sent by the personal page. "personal" is
         * the main page and the rest are sub-pages.
         */
        HashMap<String, View> viewMap = new HashMap<>();
        /**
         * Slot of the personal tab in the pager; every swap writes into this slot only.
         */
        private int tabIndex;

        PersonalCenterManager(int index) {
            tabIndex = index;
            viewMap.put("personal", new PersonalCenterPortraitView(mContext));
            viewMap.put("bindEmail", new AccountBindEmailPortraitView(mContext));
            viewMap.put("accountCancellation", new AccountDestroyPortraitView(mContext));
            viewMap.put("editPassword", new AccountModifyPasswordPortraitView(mContext));
            viewMap.put("useProtocol", new AccountUsePortraitProtocol(mContext));
            viewMap.put("bindTelNumber", new AccountBindPhonePortraitView(mContext));
            setPersonalCenterViewOnItemClickListener();
        }

        void setPersonalCenterViewOnItemClickListener() {
            PersonalCenterPortraitView mPersonalCenterView = (PersonalCenterPortraitView) viewMap.get("personal");
            if (mPersonalCenterView == null)
                return;
            // Each known mark sets index before the swap, so the back key, onPause and
            // onActivityResult see the new sub-page. Unknown marks do nothing.
            mPersonalCenterView.setOnItemClickListener(new PersonalCenterPortraitView.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, String mark) {
                    Log.d("onItemClick, position = " + position + ", mark = " + mark);
                    if (mark.equals("accountCancellation")) {
                        index = "accountCancellation";
                        replaceView(viewMap.get("personal"), viewMap.get("accountCancellation"));
                    } else if (mark.equals("editPassword")) {
                        index = "editPassword";
                        replaceView(viewMap.get("personal"), viewMap.get("editPassword"));
                    } else if (mark.equals("bindEmail")) {
                        index = "bindEmail";
                        replaceView(viewMap.get("personal"), viewMap.get("bindEmail"));
                    } else if (mark.equals("useProtocol")) {
                        index = "useProtocol";
                        replaceView(viewMap.get("personal"), viewMap.get("useProtocol"));
                    } else if (mark.equals("bindTelNumber")) {
                        index = "bindTelNumber";
                        replaceView(viewMap.get("personal"), viewMap.get("bindTelNumber"));
                    }
                }
            });
        }

        public void returnMainView(View view) {
            // Used by sub-pages to swap themselves back out for the personal page; index is
            // cleared, as the personal page is showing again.
            index = "";
            replaceView(view, viewMap.get("personal"));
        }

        /**
         * Asks the personal page to refresh its own content through notifyChanged.
         */
        public void notifyPersonBindEmail() {
            PersonalCenterPortraitView mPersonalCenterView = (PersonalCenterPortraitView) viewMap.get("personal");
            mPersonalCenterView.notifyChanged();
        }

        /**
         * Called from onCreate when the new_password extra is true. Unlike the click path, it
         * leaves index as it was.
         */
        public void notifyEditPassword() {
            replaceView(viewMap.get("personal"), viewMap.get("editPassword"));
        }

        /**
         * Puts newView into slot tabIndex of the adapter's list, removes oldView from the pager,
         * then notifies the adapter. For tabs [personal, faq] with tabIndex 0, choosing bindEmail
         * makes page 0 the email view, and both tab titles stay as they were.
         */
        private void replaceView(View oldView, View newView) {
            List<View> viewList = myPagerAdapter.getViews();
            viewList.remove(tabIndex);
            viewList.add(tabIndex, newView);
            myPagerAdapter.setViews(viewList);
            myViewPager.removeView(oldView);
            myPagerAdapter.notifyDataSetChanged();
            // The adapter change makes the tabs be set up again from the adapter; setTabAdapter
            // then replaces them with custom tabs and highlights selectPosition.
            mTablayout.setupWithViewPager(myViewPager);
            setTabAdapter();
        }
    }

}
