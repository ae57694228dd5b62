/*
 * Callback for a click on a view, with any number of extra values.
 */
package com.velvonex.sdk.iapi;

import android.view.View;

public interface RecyclerViewItemUIClickListener {

    void recyclerViewUIOnClick(View view, Object... object);
}
