/*
 * Hosts two swipeable tabs, "应用卸载" backed by sofrFragment and "安装包" backed by ApkFragment, with a
 * PagerSlidingTabStrip drawn above the ViewPager. The adapter's TITLES array sets both the tab
 * labels and the page count; the back image finishes the activity.
 */
package com.valvotra.cjszgj;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;

import com.astuetz.PagerSlidingTabStrip;
import com.valvotra.cjszgj.fragment.ApkFragment;
import com.valvotra.cjszgj.fragment.sofrFragment;
import com.valvotra.cjszgj.utils.AppUtil;

/**
 * 软件管家：应用卸载与安装包管理两个标签页
 */
public class SoftManagerActivity extends FragmentActivity implements View.OnClickListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since a window feature can't be requested once content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_soft_manager);
		if(AppUtil.translucentStatus(this))
		{
			findViewById(R.id.layout_title).getLayoutParams().height=AppUtil.getStatusHeight(this)+AppUtil.dip2px(this, 50);
		}
		findViewById(R.id.image_back).setOnClickListener(this);
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		// The strip takes pixels, so 16dp is converted first.
		tabs.setTextSize(AppUtil.dip2px(this, 16));
		// Opaque ARGB colour for the line under the selected tab; the tab text set below is opaque
		// white.
		tabs.setIndicatorColor(0xffef4b4b);
		tabs.setIndicatorHeight(4);
		tabs.setTextColor(0xffffffff);
		ViewPager viewpager = (ViewPager) findViewById(R.id.viewpager);
		viewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager())
		{
			private final String[] TITLES = { "应用卸载", "安装包" };

			@Override
			public CharSequence getPageTitle(int position)
			{
				return TITLES[position];
			}

			@Override
			public int getCount()
			{
				return TITLES.length;
			}

			@Override
			public Fragment getItem(int position)
			{
				// Any position other than 0 gives the apk page; FragmentPagerAdapter calls this
				// only when it holds no fragment for that position yet.
				return position == 0 ? new sofrFragment() : new ApkFragment();
			}
		});
		// Comes after setAdapter because the strip builds its tabs from the pager adapter's
		// titles.
		tabs.setViewPager(viewpager);
	}

	@Override
	public void onClick(View v)
	{
		finish();
	}
}
