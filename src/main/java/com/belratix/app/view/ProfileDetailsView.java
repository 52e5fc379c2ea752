/*
 * Android view for a profile's details that passes context and profile unchanged to
 * CreatureProfileDetailsView.
 */
package com.belratix.app.view;

import android.content.Context;

import com.belratix.creature.view.CreatureProfileDetailsView;

public class ProfileDetailsView extends CreatureProfileDetailsView {

	public ProfileDetailsView(Context context, String profile) {
		super(context, profile);
	}

}
