package com.wellaren.context;

import com.wellaren.model.forum.ForumModule;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's settings, read from the config.json asset: the theme and the forum module.
 */
public final class AppConfig {

	public static final class Theme {
		/** "DARK" for the dark layouts; anything else gets the light ones. */
		public String PrimaryBgColor;
		public String ActionBarBgColor;
	}

	public final Theme theme = new Theme();
	public final ForumModule forum = new ForumModule();

	/**
	 * Every key is required. A missing key or one of the wrong type throws JSONException, which
	 * ApplicationContext turns into a startup failure.
	 */
	public AppConfig(final String json) throws JSONException {
		JSONObject config = new JSONObject(json);
		JSONObject themeConfig = config.getJSONObject("theme");
		theme.PrimaryBgColor = themeConfig.getString("PrimaryBgColor");
		theme.ActionBarBgColor = themeConfig.getString("ActionBarBgColor");
		JSONObject forumConfig = config.getJSONObject("forum");
		forum.id = forumConfig.getLong("id");
		forum.url = forumConfig.getString("url");
		// The JSON key is "hideMemberList"; true hides People whatever the server allows.
		forum.memberListHidden = forumConfig.getBoolean("hideMemberList");
	}
}
