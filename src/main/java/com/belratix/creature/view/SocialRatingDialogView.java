/*
 * A dialog that inflates its own layout, shows a large karma rating and closes when the OK button
 * is pressed. viewWithRating builds it and sets the rating in one call.
 */
package com.belratix.creature.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.belratix.app.R;
import com.belratix.base.view.DialogView;

public class SocialRatingDialogView extends DialogView {

	protected Button okButton;
	protected RatingBigKarmaView karmaView;

	public SocialRatingDialogView(Context context) {
		super(context);

		LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Because attachToRoot is true, the layout is added directly under this view, so the
		// lookups below search it.
		li.inflate(getLayout(), this, true);

		okButton = (Button)findViewById(R.id.ok_button);
		// The cast fails unless karma_view in the layout is a RatingBigKarmaView.
		karmaView = (RatingBigKarmaView)findViewById(R.id.karma_view);


		
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	protected int getLayout() {
		return R.layout.social_rating_dialog_view;
	}

	void initWithKarma(float karma) {
		karmaView.setRating(karma);
	}
	
	public static SocialRatingDialogView viewWithRating(Context context, int karmaLevel) {
		SocialRatingDialogView d = new SocialRatingDialogView(context);
		// The int level widens to float, so for example 3 becomes 3.0f.
		d.initWithKarma(karmaLevel);
		return d;
	}

	
}
