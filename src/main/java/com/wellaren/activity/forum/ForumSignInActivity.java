package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.holol360.computer.world.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumModule;

/**
 * Asks for the user name and password of the forum module named by ARG_MODULE_ID and stores them;
 * the account screen then signs in with them.
 */
public class ForumSignInActivity extends AppCompatActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_sign_in);
		findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				ApplicationContext appContext = (ApplicationContext) getApplicationContext();
				// The id must be the config's module. Any other id, including the default 0, gets
				// null, and the store calls below throw NullPointerException.
				ForumModule module = appContext.forumManager.getModule(getIntent().getLongExtra("ARG_MODULE_ID", 0));
				// Empty fields are stored as empty strings, not null, so they never remove a
				// stored value.
				appContext.credentialStore.setUsername(module, ((EditText) findViewById(R.id.username)).getText().toString());
				appContext.credentialStore.setPassword(module, ((EditText) findViewById(R.id.password)).getText().toString());
				// The sign-in itself is not checked here. RESULT_OK makes MainActivity reload, and
				// the reload signs in with what was stored.
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
