/*
 * Guide screen that pages through images given to it as an int array of resource IDs. The adapter
 * builds one ImageView per page and attaches the circle indicator to the pager. The login and
 * register buttons open their screens without closing this one.
 */
package cn.lanberen.usercenter.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.lanberen.lib.view.CircleIndicator;
import cn.lanberen.usercenter.R;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.usercenter.utils.ImageLoader1;

/**
 * 引导页
 */

public class GuideActivity extends BaseActivity {
	private static final String KEY_GUIDE_RES = "guide_res";
	private ViewPager mViewPager;
	private CircleIndicator mCircleIndicator;
	private int[] mGuideRes;

	public static void startActivity(Context context, int[] guideRes) {
		Intent intent = new Intent(context, GuideActivity.class);
		intent.putExtra(KEY_GUIDE_RES, guideRes);
		// NEW_TASK lets this helper be called with a context that is not an activity. The guide
		// starts in a new task when needed.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		findView();
		initData();
		initView();
	}

	private void findView() {
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mCircleIndicator = (CircleIndicator) findViewById(R.id.circle_indicator);
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			// The array stays null if no intent or extra is present. getCount then reports zero
			// pages.
			mGuideRes = intent.getIntArrayExtra(KEY_GUIDE_RES);
		}
	}

	private void initView() {
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// A null array counts as zero pages, so instantiateItem is never asked to index
				// into it.
				return mGuideRes == null ? 0 : mGuideRes.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// This identity check works because instantiateItem returns the same ImageView it
				// added to the container.
				return view == object;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// A new ImageView is made for each page the pager asks for. destroyItem removes it
				// from the container when the page is no longer needed.
				ImageView imageView = new ImageView(getContext());
				container.addView(imageView);
				ImageLoader1.getInstance().setBackgroundResource(imageView, mGuideRes[position]);
				return imageView;
			}
		});
		// The indicator is attached after the adapter is installed on the pager.
		mCircleIndicator.setViewPager(mViewPager);
	}

	@Override
	public boolean onViewClick(View view) {
		int id = view.getId();
		if (id == R.id.tv_login) {
			Intent intent = new Intent(this, LoginNewActivity.class);
			startActivity(intent);
		} else if (id == R.id.tv_register) {
			Intent intentRegister = new Intent(this, RegisterActivity.class);
			startActivity(intentRegister);
		}
		// The guide is not finished after opening login or register, so back navigation returns
		// here.
		return super.onViewClick(view);
	}

}
