/*
 * Builds the app-wide state at start-up. It initialises Fresco, parses the config.json asset into
 * config, and then creates the forum manager and credential store that screens reach by casting
 * getApplicationContext().
 */
package com.wellaren.context;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.wellaren.manager.CredentialStore;
import com.wellaren.manager.ForumManager;

import java.io.InputStream;
import java.util.Scanner;

public final class ApplicationContext extends Application {

	public AppConfig config;
	public ForumManager forumManager;
	public CredentialStore credentialStore;

	@Override
	public void onCreate() {
		super.onCreate();
		Fresco.initialize(this);
		try {
			InputStream in = getAssets().open("config.json");
			// The \A delimiter makes the Scanner return the whole stream as one token. An empty
			// asset throws, which the catch below turns into IllegalStateException.
			config = new AppConfig(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			in.close();
		} catch (Exception ex) {
			throw new IllegalStateException("config.json cannot be read", ex);
		}
		// Must come after the parse, because the manager keeps this config.
		forumManager = new ForumManager(config);
		credentialStore = new CredentialStore(this);
	}
}
