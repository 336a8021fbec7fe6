/*
 * Feeds a list of strings to an adapter view, with getView building plain TextViews rather than
 * using the resource id passed to the constructor.
 */
package ru.sytario.playerlib.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class QualitySetAdapter extends ArrayAdapter<String> {
    private Context _context;
    private ArrayList<String> _set;

    public QualitySetAdapter(Context context, int textViewResourceId,
                             ArrayList<String> set) {
        super(context, textViewResourceId, set);
        _context = context;
        _set = set;
    }

    @Override
    public int getCount() {
        return _set.size();
    }

    @Override
    public String getItem(int position) {
        return _set.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view;

        // A fresh TextView is made only when nothing is recycled; its id is set to the row it was
        // first built for, so a reused view keeps that old id.
        if (convertView == null) {
            view = new TextView(_context);
            view.setId(position);
        } else {
            view = (TextView) convertView;
        }
        view.setText(_set.get(position));

        return view;
    }
}
