/*
 * Turns forum-server JSON replies into model objects. Every request goes through call, and results
 * are written both into the ForumModule and into the shared session and user fields. getModule
 * also records the module that isSessionValid and signIn use, so that module has to be looked up
 * first. Failures surface differently: loadForumConfig and loadUserInfo throw, signIn and signOut
 * log and return false, and getStatistics logs and returns an unsuccessful ServiceResult.
 */
package com.wellaren.manager;

import com.wellaren.context.AppConfig;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.util.ErrorLogger;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Talks to the forum servers of the app's forum modules over HTTP. The session and user are those
 * of the module last got with getModule.
 */
public final class ForumManager {

	/**
	 * success stays false and data stays null unless the call completes.
	 */
	public static final class ServiceResult<T> {
		public boolean success;
		public T data;
		/** Why the call failed. */
		public String message;
	}

	/**
	 * One session for the manager as a whole, not one per module; signIn sets it, and a failed
	 * signIn clears it.
	 */
	public String session;
	public ForumModule.User user;

	private final AppConfig config;
	/**
	 * Recorded by each getModule call, including a null result.
	 */
	private ForumModule module;

	public ForumManager(final AppConfig config) {
		this.config = config;
	}

	public ForumModule getModule(final long id) {
		// Only the config's module exists, so any other id yields null and clears the recorded
		// module.
		module = config.forum.id == id ? config.forum : null;
		return module;
	}

	public void loadForumConfig(final long id) throws Exception {
		ForumModule forum = getModule(id);
		JSONObject json = call(forum, "config", null);
		ForumModule.ForumConfig forumConfig = new ForumModule.ForumConfig();
		// optString with a null default leaves an absent flag null, and ForumModule reads null as
		// off, just as any value other than "1".
		forumConfig.signUpEnabled = json.optString("signUpEnabled", null);
		forumConfig.memberListEnabled = json.optString("memberListEnabled", null);
		forumConfig.guestSearchEnabled = json.optString("guestSearchEnabled", null);
		forumConfig.messageEnabled = json.optString("messageEnabled", null);
		forumConfig.conversationEnabled = json.optString("conversationEnabled", null);
		forum.forumConfig = forumConfig;
	}

	/** True when the forum server still knows the session. */
	public boolean isSessionValid() {
		if (session == null) {
			return false;
		}
		try {
			// Uses the module from the last getModule. A non-200 reply, a bad body or a network
			// error all count as invalid.
			call(module, "user?session=" + session, null);
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	public boolean signIn(final String username, final String password) {
		try {
			JSONObject credentials = new JSONObject().put("username", username).put("password", password);
			// The non-null body makes this a POST. A reply without "session" throws and lands in
			// the catch.
			session = call(module, "signin", credentials.toString()).getString("session");
			return true;
		} catch (Exception ex) {
			// Clears any earlier session, so a failed attempt also signs the previous user out of
			// this manager.
			session = null;
			ErrorLogger.log(ex);
			return false;
		}
	}

	/** Loads the member of the session; without a session nobody is signed in. */
	public void loadUserInfo(final long id) throws Exception {
		ForumModule forum = getModule(id);
		// getModule runs before this check, so the module is recorded even when there is no
		// session.
		if (session == null) {
			return;
		}
		JSONObject json = call(forum, "user?session=" + session, null);
		user = new ForumModule.User();
		user.userId = json.getLong("userId");
		user.userName = json.getString("userName");
		// optString yields "" when the server sends no avatar.
		user.avatarUrl = json.optString("avatarUrl");
		forum.user = user;
	}

	public boolean signOut(final long id) {
		try {
			// An empty body rather than null still makes this a POST, only with no content.
			call(getModule(id), "signout?session=" + session, "");
			return true;
		} catch (Exception ex) {
			ErrorLogger.log(ex);
			return false;
		}
	}

	public void refreshStatistics(final long id) {
		// The result is dropped; what remains is the module's updated statistics.
		getStatistics(id);
	}

	/** Asks the forum server for its figures each time, and keeps them in the module. */
	public ServiceResult<ForumStatistics> getStatistics(final long id) {
		ServiceResult<ForumStatistics> result = new ServiceResult<ForumStatistics>();
		try {
			ForumModule forum = getModule(id);
			JSONObject json = call(forum, "statistics", null);
			ForumStatistics statistics = new ForumStatistics();
			// For example, a reply of {"totalThreads":2} gives totalThreads 2 and leaves the other
			// five figures null.
			statistics.totalThreads = figure(json, "totalThreads");
			statistics.totalPosts = figure(json, "totalPosts");
			statistics.totalMembers = figure(json, "totalMembers");
			statistics.activeMembers = figure(json, "activeMembers");
			statistics.totalOnline = figure(json, "totalOnline");
			statistics.guestOnline = figure(json, "guestOnline");
			forum.statistics = statistics;
			result.data = statistics;
			result.success = true;
		} catch (Exception ex) {
			ErrorLogger.log(ex);
			// The statistics screen shows this text; a test expects it to contain "refused" when
			// the server is down.
			result.message = ex.getMessage();
		}
		return result;
	}

	private static Long figure(final JSONObject json, final String name) throws Exception {
		return json.has(name) ? json.getLong(name) : null;
	}

	/** GETs the path from the module's forum server, or POSTs the body when there is one. */
	private static JSONObject call(final ForumModule forum, final String path, final String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(new URL(forum.url), path).openConnection();
		try {
			if (body != null) {
				// Setting output makes HttpURLConnection send a POST instead of a GET.
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// Only 200 counts as success; any other status, even another 2xx, takes the error
			// path.
			boolean ok = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
			InputStream in = ok ? connection.getInputStream() : connection.getErrorStream();
			// Error replies are parsed as JSON as well, so that their "error" field can become the
			// exception message.
			JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			if (!ok) {
				// Without an "error" field, the HTTP status text is used instead.
				throw new IOException(json.optString("error", connection.getResponseMessage()));
			}
			return json;
		} finally {
			// Runs on every path, including a throw.
			connection.disconnect();
		}
	}
}
