/*
 * Hosts ForumStatisticsFragment under the themed action bar and passes it the intent extras
 * unchanged.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;

import com.wellaren.activity.BaseActivity;
import com.wellaren.forum.statistics.ForumStatisticsFragment;

/**
 * The statistics screen of the forum module named by ARG_MODULE_ID.
 */
public class ForumStatisticsActivity extends BaseActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on first creation, because after a restore the fragment manager brings the fragment
		// back and adding it again would stack a second one.
		if (savedInstanceState == null) {
			ForumStatisticsFragment fragment = new ForumStatisticsFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}
}
