// Stand-in for Android-PullToRefresh's PullToRefreshBase: only its refresh listener is used.
package com.handmark.pulltorefresh.library;

import android.view.View;

public interface PullToRefreshBase<V extends View> {

    interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }
}
