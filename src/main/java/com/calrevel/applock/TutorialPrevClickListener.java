/*
 * Moves the tutorial back one page when the previous button is clicked. It then updates the
 * header, the next button text, the previous button visibility and the indicator for the page
 * reached. The controls change straight away rather than waiting for the scroll to settle. They
 * take the same per-page values the page change listener sets when the pager goes idle.
 */
package com.calrevel.applock;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class TutorialPrevClickListener implements View.OnClickListener {
    final TutorialActivity activity;

    TutorialPrevClickListener(TutorialActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The pager is looked up by id on each click.
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        // getCurrentItem() already returns the new page after setCurrentItem, even while the
        // smooth scroll is still running. ViewPager clamps a negative index to 0, so on the first
        // page the pager stays put and the page-0 state is applied again.
        pager.setCurrentItem(pager.getCurrentItem() - 1);
        switch (pager.getCurrentItem()) {
            case 0:
                ((TextView) activity.findViewById(R.id.title)).setText(activity
                        .getString(R.string.tutorial_header1));
                ((Button) activity.findViewById(R.id.next_button)).setText(activity
                        .getString(R.string.tutorial_next));
                activity.findViewById(R.id.prev_button)
                        .setVisibility(android.view.View.INVISIBLE);
                ((ImageView) activity.findViewById(R.id.indicator))
                        .setImageResource(R.drawable.indicator01);
                break;
            case 1:
                ((TextView) activity.findViewById(R.id.title)).setText(activity
                        .getString(R.string.tutorial_header2));
                ((Button) activity.findViewById(R.id.next_button)).setText(activity
                        .getString(R.string.tutorial_next));
                activity.findViewById(R.id.prev_button)
                        .setVisibility(android.view.View.VISIBLE);
                ((ImageView) activity.findViewById(R.id.indicator))
                        .setImageResource(R.drawable.indicator02);
                break;
            case 2:
                ((TextView) activity.findViewById(R.id.title)).setText(activity
                        .getString(R.string.tutorial_header3));
                ((Button) activity.findViewById(R.id.next_button)).setText(activity
                        .getString(R.string.tutorial_close));
                activity.findViewById(R.id.prev_button)
                        .setVisibility(android.view.View.VISIBLE);
                ((ImageView) activity.findViewById(R.id.indicator))
                        .setImageResource(R.drawable.indicator03);
                break;
            default:
                break;
        }
    }
}
