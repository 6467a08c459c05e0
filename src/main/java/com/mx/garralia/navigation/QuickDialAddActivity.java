package com.mx.garralia.navigation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.mx.garralia.R;

/**
 * The add quick dial screen (action com.mx.quickdial.ADD_QUICKDIAL): three pages, by hand, most
 * visited and recommended sites, chosen by their tabs or by swiping.
 */
public class QuickDialAddActivity extends FragmentActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {
	private ViewPager pager;
	private View[] tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quickdial_add_activity);
		tabs = new View[] { findViewById(R.id.qd_add_tab_manual), findViewById(R.id.qd_add_tab_most_visited),
				findViewById(R.id.qd_add_tab_recommend) };
		for (View tab : tabs) {
			tab.setOnClickListener(this);
		}
		pager = (ViewPager) findViewById(R.id.qd_add_pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return 3;
			}

			@Override
			public Fragment getItem(int position) {
				switch (position) {
				case 0:
					return new QuickDialAddManuallyFragment();
				case 1:
					return new QuickDialMostVisitedFragment();
				default:
					return new QuickDialRecommendFragment();
				}
			}
		});
		pager.setOnPageChangeListener(this);
		onPageSelected(0);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] == v) {
				pager.setCurrentItem(i);
			}
		}
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == position);
		}
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
