package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumModule;

/**
 * The user name and password the user signs in with, kept per forum module. A null value removes
 * the stored one.
 */
public final class CredentialStore {

	private final SharedPreferences preferences;

	public CredentialStore(final Context context) {
		// A private preferences file named "credentials".
		preferences = context.getSharedPreferences("credentials", Context.MODE_PRIVATE);
	}

	public String getUsername(final ForumModule module) {
		// Keys carry the module id. For example, module 1 keeps "username_1" and "password_1".
		// Null when nothing is stored.
		return preferences.getString("username_" + module.id, null);
	}

	public String getPassword(final ForumModule module) {
		return preferences.getString("password_" + module.id, null);
	}

	public void setUsername(final ForumModule module, final String username) {
		// apply() writes in the background, but getUsername sees the new value at once.
		preferences.edit().putString("username_" + module.id, username).apply();
	}

	public void setPassword(final ForumModule module, final String password) {
		preferences.edit().putString("password_" + module.id, password).apply();
	}
}
