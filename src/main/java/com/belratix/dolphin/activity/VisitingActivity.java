package com.belratix.dolphin.activity;

/**
 * The wall of the friend being visited (profileId, set by the opener), where the player can post.
 */
public class VisitingActivity extends ProfileActivity {

	@Override
	protected String title() {
		return "Wall";
	}

	@Override
	protected void addHeaderViews() {
	}
}
