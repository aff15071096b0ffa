package com.wellaren.activity;

import android.content.Intent;
import android.os.Bundle;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.statistics.ForumAccountFragment;

/**
 * The launcher activity: the account screen of the config's forum module.
 */
public class MainActivity extends BaseActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on a fresh start: after recreation the fragment manager restores the account
		// fragment itself, and reloading would sync a second time.
		if (savedInstanceState == null) {
			reload();
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Sign-in (3) and sign-up (7) are started by the account screen through this activity.
		if (resultCode == RESULT_OK && (requestCode == 3 || requestCode == 7)) {
			reload();
		}
	}

	/** Shows a fresh account screen in place of the one shown, which syncs again. */
	public void reload() {
		Bundle args = new Bundle();
		args.putLong("ARG_MODULE_ID", ((ApplicationContext) getApplicationContext()).config.forum.id);
		ForumAccountFragment fragment = new ForumAccountFragment();
		fragment.setArguments(args);
		// replace, not add, so each reload leaves exactly one account fragment in the content
		// view.
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}
}
