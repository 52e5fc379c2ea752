package com.belratix.dolphin.activity;

import com.belratix.app.model.GameContext;
import com.belratix.app.view.KarmaRowView;
import com.belratix.app.view.ProfileDetailsView;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.view.WallCommentHeader;
import com.belratix.dolphin.view.WallRowView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The player's profile: the details view, then the wall with its comment field. Wall comments
 * come from the server call "getWall" (reply "wall": maps with name, fromId, message, messageId,
 * createdTime).
 */
public class ProfileActivity extends S8Activity {
	/** The profile shown; "me" is the player's own. */
	public String profileId = "me";
	protected List<Object> wall = new ArrayList<Object>();

	@Override
	protected void onCreate() {
		super.onCreate();
		setListLayout(title());
		refresh();
		loadWall();
	}

	protected String title() {
		return "Profile";
	}

	/** The views above the wall: the details, then a row per karma item (GameContext.karmaList). */
	protected void addHeaderViews() {
		ProfileDetailsView details = new ProfileDetailsView(this, profileId);
		listContainer.addView(details);
		details.refresh();
		if (GameContext.instance().karmaList == null) {
			return;
		}
		for (Object karmaItem : GameContext.instance().karmaList) {
			KarmaRowView row = new KarmaRowView(this);
			row.setWithKarmaItem((StormHashMap) karmaItem);
			listContainer.addView(row);
		}
	}

	@Override
	public void refresh() {
		if (listContainer == null) {
			return;
		}
		listContainer.removeAllViews();
		addHeaderViews();
		listContainer.addView(new WallCommentHeader(this, profileId));
		for (Object o : wall) {
			StormHashMap c = (StormHashMap) o;
			WallRowView row = new WallRowView(this);
			row.setWithProfileId(profileId, c.getString("name"), c.getString("fromId"), c.getString("message"),
					c.getString("messageId"), c.getInt("createdTime"));
			listContainer.addView(row);
		}
	}

	protected void loadWall() {
		StormApi.instance().call("getWall", params("profileId", profileId), new StormApiRequestDelegate() {
			public void apiCalledWithResult(StormHashMap result) {
				if (result.getBoolean("success") && result.getArray("wall") != null) {
					wall = new ArrayList<Object>(result.getArray("wall"));
					refresh();
				}
			}
		});
	}

	/** Posts comment on the wall of profileId; the wall reloads once the server has it. */
	public void postComment(String comment, String profileId) {
		Map<String, String> p = params("profileId", profileId);
		p.put("message", comment);
		StormApi.instance().call("postComment", p, new StormApiRequestDelegate() {
			public void apiCalledWithResult(StormHashMap result) {
				loadWall();
			}
		});
	}

	/** Deletes a comment of the player's own wall. */
	public void deleteComment(String messageId) {
		for (Iterator<Object> i = wall.iterator(); i.hasNext();) {
			if (messageId.equals(((StormHashMap) i.next()).getString("messageId"))) {
				i.remove();
			}
		}
		StormApi.instance().call("deleteComment", params("messageId", messageId), null);
	}

	protected static Map<String, String> params(String key, String value) {
		Map<String, String> p = new HashMap<String, String>();
		p.put(key, value);
		return p;
	}
}
