// Stand-in for Android-PullToRefresh's PullToRefreshListView: a ListView that starts a refresh when
// pulled down from its top or when setRefreshing is called.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class PullToRefreshListView extends ListView implements PullToRefreshBase<ListView> {

    private static final int PULL_DISTANCE_DP = 80;

    private OnRefreshListener<ListView> mListener;
    private boolean mRefreshing;
    // Where a touch that began at the list's top went down; -1 when it did not begin there
    private float mDownY = -1;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener<ListView> listener) {
        mListener = listener;
    }

    public void setRefreshing(boolean doScroll) {
        // Starting a refresh tells the listener, as a pull does; a running one is not restarted
        if (!mRefreshing) {
            mRefreshing = true;
            if (mListener != null) {
                mListener.onRefresh(this);
            }
        }
    }

    public void onRefreshComplete() {
        mRefreshing = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            boolean atTop = getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
            mDownY = atTop ? ev.getY() : -1;
        } else if (ev.getAction() == MotionEvent.ACTION_UP && mDownY >= 0
                && ev.getY() - mDownY > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density) {
            setRefreshing(true);
        }
        return super.onTouchEvent(ev);
    }
}
