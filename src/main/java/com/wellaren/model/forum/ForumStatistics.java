package com.wellaren.model.forum;

/**
 * A forum's figures as its server sent them; null where it sent none.
 */
public final class ForumStatistics {
	/**
	 * Long rather than long, so a missing figure stays distinct from 0.
	 */
	public Long totalThreads;
	public Long totalPosts;
	public Long totalMembers;
	public Long activeMembers;
	public Long totalOnline;
	public Long guestOnline;
}
