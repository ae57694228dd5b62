/*
 * Scrolling FAQ page filled from the server. The constructor adds an empty vertical list and then
 * asks VelvonexHttpHelper for the FAQ data. When the answer arrives, each entry of data.list adds
 * two text rows: its question in orange and its answer in white.
 */
package com.velvonex.sdk.ui.widget;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.iapi.callback.ApiCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user center's FAQ tab: the server's questions, each with its answer.
 */
public class UserCenterFaqPortraitView extends ScrollView {

    public UserCenterFaqPortraitView(final Context context) {
        super(context);
        final LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        addView(list);
        VelvonexHttpHelper.getFaqDataItem(context, new ApiCallBack<JSONObject>() {
            @Override
            public void onFinished(int code, JSONObject answer) {
                // A missing data or list leaves the page empty; the result code is not checked.
                JSONObject data = answer.optJSONObject("data");
                JSONArray rows = data == null ? null : data.optJSONArray("list");
                for (int i = 0; rows != null && i < rows.length(); i++) {
                    list.addView(text(context, rows.optJSONObject(i).optString("question"), R.color.velvonex_text_orange));
                    list.addView(text(context, rows.optJSONObject(i).optString("answer"), R.color.velvonex_white));
                }
            }
        });
    }

    private static TextView text(Context context, String text, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(context.getResources().getColor(color));
        // Padding values are in pixels, not dp.
        view.setPadding(16, 8, 16, 8);
        return view;
    }
}
