package com.wellaren.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;

/**
 * Base of the app's screens that show a forum fragment: paints the action bar with the theme's
 * colour, which the fragments pick their icon colour to contrast with.
 */
public abstract class BaseActivity extends AppCompatActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationContext appContext = (ApplicationContext) getApplicationContext();
		// Needs a theme with an action bar, else getSupportActionBar() is null. A colour string
		// Color.parseColor cannot read throws IllegalArgumentException here.
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(appContext.config.theme.ActionBarBgColor)));
	}
}
