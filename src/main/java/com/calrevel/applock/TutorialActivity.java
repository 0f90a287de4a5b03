/*
 * Shows a three-page swipeable image tutorial with Next and Previous buttons. onCreate builds a
 * ViewPager whose adapter makes one ImageView per entry of PAGES. It then wires a page-change
 * listener and a Previous listener, both separate classes. The activity itself handles Next, which
 * advances one page or finishes on the last one.
 */
package com.calrevel.applock;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Three pages of how-to. Next moves on one page and closes on the last; the page views are set by
 * TutorialPageChangeListener and TutorialPrevClickListener.
 */
public class TutorialActivity extends Activity implements View.OnClickListener {
    /**
     * Drawables in display order. The array's length is both the page count and the bound Next
     * checks for the last page.
     */
    private static final int[] PAGES = { R.drawable.tutorial1, R.drawable.tutorial2,
            R.drawable.tutorial3 };

    ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial);
        pager = (ViewPager) findViewById(R.id.view_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A new view is built each time a page is instantiated and is removed again in
                // destroyItem, so this adapter keeps no pages of its own.
                ImageView page = new ImageView(TutorialActivity.this);
                page.setImageResource(PAGES[position]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key object, so identity
                // comparison is enough to match a page to its view.
                return view == object;
            }
        });
        pager.setOnPageChangeListener(new TutorialPageChangeListener(this));
        findViewById(R.id.next_button).setOnClickListener(this);
        findViewById(R.id.prev_button).setOnClickListener(new TutorialPrevClickListener(this));
    }

    @Override
    public void onClick(View v) {
        // On the last index, 2 with three pages, Next closes the tutorial; on any other page it
        // moves one page on.
        if (pager.getCurrentItem() == PAGES.length - 1) {
            finish();
        } else {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        }
    }
}
