package com.torvotia.app.ui_framework.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torvotia.app.main.activities.MainActivity;

/**
 * The dates of My Media to jump to. It lists none yet.
 */
public class DatesSpinnerAdapter extends BaseAdapter {

    public interface OnDateClicked {
        void onViewClicked(int position);
    }

    public DatesSpinnerAdapter(Context context, MainActivity.OnDateChoosen listener) {
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }
}
