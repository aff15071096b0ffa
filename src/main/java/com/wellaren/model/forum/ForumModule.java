package com.wellaren.model.forum;

/**
 * A forum module of the app: its own settings from the app config, and what has been loaded from
 * its forum server.
 */
public final class ForumModule {

	/** The forum server's settings. Each flag is "1" for yes, as the server sends it. */
	public static final class ForumConfig {
		public String signUpEnabled;
		public String memberListEnabled;
		public String guestSearchEnabled;
		public String messageEnabled;
		public String conversationEnabled;
	}

	public static final class User {
		public long userId;
		public String userName;
		public String avatarUrl;
	}

	public long id;
	public String url;
	public boolean memberListHidden;

	/**
	 * Null until loadForumConfig succeeds, and every is*Enabled check is false until then.
	 */
	public ForumConfig forumConfig;
	public User user;
	public ForumStatistics statistics;

	public boolean isSignedIn() {
		// Set by ForumManager.loadUserInfo, which never resets it to null.
		return user != null;
	}

	public boolean isGuestSearchEnabled() {
		return forumConfig != null && "1".equals(forumConfig.guestSearchEnabled);
	}

	public boolean isMessageEnabled() {
		return forumConfig != null && "1".equals(forumConfig.messageEnabled);
	}

	public boolean isConversationEnabled() {
		return forumConfig != null && "1".equals(forumConfig.conversationEnabled);
	}

	/**
	 * Comes from the app config, not the forum server.
	 */
	public boolean isMemberListHidden() {
		return memberListHidden;
	}
}
