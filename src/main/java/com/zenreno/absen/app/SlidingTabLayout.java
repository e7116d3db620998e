/*
 * The tabs are TextViews that setViewPager builds from the pager adapter's page titles and places
 * in one horizontal LinearLayout inside this scroll view. A page change, from a swipe or a tap,
 * reaches markSelected through the pager's listener, which recolours every tab and scrolls the
 * selected one to the left edge. Call setDistributeEvenly before setViewPager, since the layout
 * choice is applied only when tabs are built.
 */
package com.zenreno.absen.app;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

// Tab strip over a ViewPager: one tab per page, a tap selects the page,
// the selected tab is marked in its colorizer colour.
public class SlidingTabLayout extends HorizontalScrollView {

	public interface TabColorizer {
		int getIndicatorColor(int position);
	}

	private final LinearLayout tabStrip;
	private boolean distributeEvenly;
	private TabColorizer tabColorizer;
	private ViewPager viewPager;

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Lets the strip stretch to the scroll view's width, which evenly weighted tabs need in
		// order to share that width.
		setFillViewport(true);
		tabStrip = new LinearLayout(context);
		addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public void setDistributeEvenly(boolean distributeEvenly) {
		this.distributeEvenly = distributeEvenly;
	}

	public void setCustomTabColorizer(TabColorizer tabColorizer) {
		this.tabColorizer = tabColorizer;
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		// Old tabs are removed first, so calling this again rebuilds the strip for the new
		// adapter.
		tabStrip.removeAllViews();
		// The pager must already have an adapter; the tab count is adapter.getCount() at this
		// moment.
		PagerAdapter adapter = viewPager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			// Padding is in pixels, not dp.
			tab.setPadding(24, 24, 24, 24);
			// Copied into a final local so each click listener keeps its own index.
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SlidingTabLayout.this.viewPager.setCurrentItem(position);
				}
			});
			if (distributeEvenly)
				tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			else
				tabStrip.addView(tab);
		}
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				markSelected(position);
			}
		});
		markSelected(viewPager.getCurrentItem());
	}

	private void markSelected(int position) {
		for (int i = 0; i < tabStrip.getChildCount(); i++) {
			TextView tab = (TextView) tabStrip.getChildAt(i);
			boolean selected = i == position;
			// Without a colorizer, the selected tab keeps a transparent background and is marked
			// only by its white text.
			tab.setBackgroundColor(selected && tabColorizer != null ? tabColorizer.getIndicatorColor(i) : Color.TRANSPARENT);
			tab.setTextColor(selected ? Color.WHITE : Color.DKGRAY);
			tab.setSelected(selected);
		}
		// Skips the scroll when no tab exists at that position, e.g. for a pager with no pages.
		if (position < tabStrip.getChildCount())
			smoothScrollTo(tabStrip.getChildAt(position).getLeft(), 0);
	}
}
