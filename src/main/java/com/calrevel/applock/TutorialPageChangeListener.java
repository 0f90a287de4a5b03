/*
 * Keeps the tutorial's header, next button, previous button and page indicator in step with the
 * pager. Work happens only when scrolling settles to idle, so a swipe updates the controls once,
 * after the page has changed. Pages 0 to 2 each set a title and an indicator image. The previous
 * button is invisible on page 0, and the next button reads as close on the last page. Any other
 * page index leaves the controls as they are.
 */
package com.calrevel.applock;

import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class TutorialPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    final TutorialActivity activity;

    TutorialPageChangeListener(TutorialActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Reading the current item at idle gives the page the user ended on, not one passed
        // through mid-swipe.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            switch (activity.pager.getCurrentItem()) {
                case 0:
                    ((TextView) activity.findViewById(R.id.title)).setText(activity
                            .getString(R.string.tutorial_header1));
                    ((Button) activity.findViewById(R.id.next_button)).setText(activity
                            .getString(R.string.tutorial_next));
                    // INVISIBLE rather than GONE keeps the button's space, so the other controls
                    // don't shift.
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
}
