package com.velvonex.sdk.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.velvonex.sdk.bean.UserCenterItem;

import java.util.List;

/**
 * The user center's pages under their tab titles. A page can be replaced in its slot (the
 * personal page by its sub-pages): every page is rebuilt on notifyDataSetChanged.
 */
public class MyPagerPortraitAdapter extends MyPagerAdapter {

    private final List<UserCenterItem> tabs;

    public MyPagerPortraitAdapter(Context context, List<View> views, List<UserCenterItem> tabs) {
        super(context, views);
        this.tabs = tabs;
    }

    public List<View> getViews() {
        return views;
    }

    /**
     * Takes the given list itself; notifyDataSetChanged must follow for the pager to show it.
     */
    public void setViews(List<View> views) {
        this.views = views;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles come from tabs at the same index, so tabs must be as long as views.
        return tabs.get(position).getItem();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (views.get(position) == null) {
            // a tab the SDK has no page for keeps its slot with an empty page
            views.set(position, new View(container.getContext()));
        }
        return super.instantiateItem(container, position);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every page be rebuilt on notifyDataSetChanged, so a view replaced in
        // its slot shows up.
        return POSITION_NONE;
    }
}
