/*
 * A tab made of an icon above a title in a centred vertical layout. The title starts white;
 * setTextViewColor and setImageViewRes let the owner recolour the title and swap the icon.
 */
package com.velvonex.sdk.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvonex.sdk.fanti.R;

/**
 * A user-center tab: its icon over its title, recoloured when selected.
 */
public class TabItemView extends LinearLayout {

    private final ImageView mIcon;
    private final TextView mTitle;

    public TabItemView(Context context, String title, int iconResId, int index) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // The index doubles as the view id, so tab 2 has id 2.
        setId(index);
        mIcon = new ImageView(context);
        mIcon.setImageResource(iconResId);
        addView(mIcon);
        mTitle = new TextView(context);
        mTitle.setText(title);
        mTitle.setTextColor(getResources().getColor(R.color.velvonex_white));
        addView(mTitle);
    }

    public void setTextViewColor(int color) {
        mTitle.setTextColor(color);
    }

    public void setImageViewRes(int resId) {
        mIcon.setImageResource(resId);
    }
}
