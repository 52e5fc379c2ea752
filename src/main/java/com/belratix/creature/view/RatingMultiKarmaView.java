/*
 * A karma rating view identical to RatingKarmaView except for its layout, which must still carry
 * the four heart ids and empty_image.
 */
package com.belratix.creature.view;

import android.content.Context;
import android.util.AttributeSet;

import com.belratix.app.R;

public class RatingMultiKarmaView extends RatingKarmaView {
	
	public RatingMultiKarmaView(Context context) {
		super(context);
	}

	public RatingMultiKarmaView(Context context, AttributeSet attribute) {
		super(context, attribute);
	}

	@Override
	protected int getLayout() {
		return R.layout.rating_multi_karma_view;
	};
	


}
