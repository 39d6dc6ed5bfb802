/*
 * Tutorial screen showing five pages in a ViewPager2, each a TutorialPageFragment built by the
 * inner adapter. The adapter hands every page its index and the page count as arguments, plus the
 * pager and a finish callback directly. Opening the screen also records, once, that help has been
 * shown.
 */
package com.taltaro.cityss.actividades.tutorial;

import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.ui.BaseActivity;

import com.taltaro.cityss.MyApplication;
import com.taltaro.cityss.R;
import com.taltaro.cityss.util.UiHelper;

public class ActivityAyuda extends BaseActivity {

	private ViewPager2 viewPager;

	//region Callbacks
	private final TutorialPageFragment.OnTutorialFinishListener backCallback = new TutorialPageFragment.OnTutorialFinishListener() {
		@Override
		public void onFinished() {
			ActivityAyuda.super.onBackPressed();
		}
	};
	//endregion

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ayuda);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.primary_dark));
		}

		viewPager = findViewById(R.id.pager);
		TutorialPagerAdapter adapter = new TutorialPagerAdapter(this);
		setTitle(getString(R.string.tutorial));
		UiHelper.getInstance().applyToolbarStyle(this);
		viewPager.setAdapter(adapter);

		// The flag is only written the first time; commit persists it.
		if (!MyApplication.controller.dataSource.getHelpShown()){
			MyApplication.controller.dataSource.setHelpShown(Boolean.TRUE);
			MyApplication.controller.dataSource.commit();
		}
	}

	/**
	 * FragmentStateAdapter creates pages on demand, so every page it builds gets the pager and
	 * callback at creation.
	 */
	private class TutorialPagerAdapter extends FragmentStateAdapter {
		public TutorialPagerAdapter(FragmentActivity fa) {
			super(fa);
		}

		@Override
		public Fragment createFragment(int position) {
			TutorialPageFragment tutorialFragment = new TutorialPageFragment();
			Bundle args = new Bundle();
			args.putInt("num", position);
			args.putInt("total", getItemCount());
			tutorialFragment.setArguments(args);
			tutorialFragment.finishListener = backCallback;
			tutorialFragment.viewPager =  viewPager;

			return tutorialFragment;
		}

		@Override
		public int getItemCount() {
			// The fragment has one image per index 0 to 4, so this count and its switch must
			// change together.
			return 5;
		}
	}
}
