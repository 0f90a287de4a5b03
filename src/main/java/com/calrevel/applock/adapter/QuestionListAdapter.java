/*
 * Adapter for a list of string options in which one row is marked as chosen. Each getView call
 * inflates the dialogitems layout and fills its text view with the option. It sets the pressed
 * radio image only on the chosen row. Item ids equal positions.
 */
package com.calrevel.applock.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrevel.applock.R;

/**
 * Single-choice list adapter: the row at position choosed gets the pressed radio image. Rows
 * are inflated fresh on every call, so no image carries over from a recycled view.
 */
public class QuestionListAdapter extends BaseAdapter {
    String[] options;
    /**
     * Position of the chosen row. A value outside 0 to options.length - 1, such as -1, leaves
     * every row unmarked.
     */
    int choosed;
    Context context;

    public QuestionListAdapter(String[] options, int choosed, Context context) {
        this.options = options;
        this.choosed = choosed;
        this.context = context;
    }

    @Override
    public int getCount() {
        return options.length;
    }

    @Override
    public Object getItem(int position) {
        return options[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"InflateParams", "ViewHolder"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row is inflated without a parent and convertView is ignored, which is what the two
        // suppressed lint warnings refer to. The cost is one inflation per call.
        RelativeLayout row =
                (RelativeLayout) LayoutInflater.from (context).inflate(R.layout.dialogitems,
                        null);
        TextView dialogItemTv = (TextView) row.findViewById(R.id.dialogitem_tv);
        ImageView dialogItemIv = (ImageView) row.findViewById(R.id.dialogitem_iv);
        dialogItemTv.setText(options[position]);
        if (choosed == position) {
            dialogItemIv.setImageResource (R.drawable.radio_press);
        }
        return row;
    }
}
