/*
 * Shows four tabbed pages in a ViewPager linked to a tab strip. The intent's "type" extra picks
 * one fragment class for all pages: 0 gives WxFragment, and any other value gives QQFragment. Each
 * fragment receives its tab title as the "title" argument. The "tab" extra selects the page shown
 * first.
 */
package com.valvotra.cjszgj;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.astuetz.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;
import com.valvotra.cjszgj.fragment.QQFragment;
import com.valvotra.cjszgj.fragment.WxFragment;
import com.valvotra.cjszgj.utils.AppUtil;

public class LtcswjActivity extends FragmentActivity implements View.OnClickListener
{
	private PagerSlidingTabStrip tabs;
	private ViewPager viewpager;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ltcswj);
		initView();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
	
	private void initView()
	{
		if(AppUtil.translucentStatus(this))
		{
			// The title bar grows by the status bar height, so its 50dp content stays below the
			// translucent status bar.
			findViewById(R.id.layout_title).getLayoutParams().height=AppUtil.getStatusHeight(this)+AppUtil.dip2px(this, 50);
		}
		findViewById(R.id.image_back).setOnClickListener(this);
		
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		// The 16dp text size is converted to pixels here.
		tabs.setTextSize(AppUtil.dip2px(this, 16));
		tabs.setIndicatorColor(0xffef4b4b);
		tabs.setIndicatorHeight(4);
		tabs.setTextColor(0xffffffff);
		viewpager = (ViewPager)findViewById(R.id.viewpager);
		MyPagerAdapter adapter=new MyPagerAdapter(getSupportFragmentManager());
		viewpager.setAdapter(adapter);
		// Linked after setAdapter, because the strip takes its tab count and titles from the
		// adapter.
		tabs.setViewPager(viewpager);
		// 从某一分类进入时直接显示它的标签页
		viewpager.setCurrentItem(getIntent().getIntExtra("tab", 0));
		
	}

	public class MyPagerAdapter extends FragmentPagerAdapter
	{
		/**
		 * The order here fixes each page index, which the "tab" extra refers to.
		 */
		private final String[] TITLES = { "图片", "视频", "语音", "文件"};

		public MyPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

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
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			super.destroyItem(container, position, object);
		}

		@Override
		public Fragment getItem(int position)
		{
			Fragment fragment=null;
			// "type" is read again for each page, and it never changes, so every page gets the
			// same fragment class.
			int type=getIntent().getIntExtra("type", 0);
			if(type==0)
			{
				fragment=new WxFragment();
			}
			else
			{
				fragment=new QQFragment();
			}
			Bundle args=new Bundle();
			// The title is the only thing that tells the fragment which of the four pages it is.
			args.putString("title", TITLES[position]);
			fragment.setArguments(args);
			return fragment;
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.image_back:
			finish();
			break;
		}
	}
}
