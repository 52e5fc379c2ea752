/*
 * Fills a factory item card with the crop's growing time, food yield and coin price, and routes
 * taps on both the plant button and the whole card to itemButtonPressed.
 */
package com.belratix.creature.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.belratix.app.R;
import com.belratix.base.util.StringUtil;
import com.belratix.dolphin.view.FactoryItemView;

import java.util.List;

public class CreatureFactoryItemView extends FactoryItemView {
	

	protected Button plantButton;
	
	public CreatureFactoryItemView(Context context) {
		super(context);
	}
	
	protected int getLayout()
	{
		return R.layout.creature_factory_item_view;
	}
	

	public void setup(Object object)
	{
		super.setup(object);
		
		plantButton = (Button)this.findViewById(R.id.plant_button);
		
		// The first two maturity strings are joined by one space, so entries A and B give "A B";
		// with a single entry the text is "A " with a trailing space, and a zero maturity leaves
		// harvestTime unchanged.
		if(item != null && item.maturity > 0) {
			List<String> maturityStrings = StringUtil.maturityStrings(item.maturity);
			StringBuffer maturityStringBuffer = new StringBuffer();
			if(maturityStrings.size() >= 1)
				maturityStringBuffer.append(maturityStrings.get(0));
			maturityStringBuffer.append(" ");
			if(maturityStrings.size() >= 2)
				maturityStringBuffer.append(maturityStrings.get(1));		

			harvestTime.setText(maturityStringBuffer.toString());
		}
		
		if(item != null && item.food > 0) {
			// Food 3 shows as "+3"; the food icon below is set even when food is zero.
			incomeLabel.setText("+"+item.food);
		}
		incomeImage.setImageResource(R.drawable.food_small);

		if(costImage != null) {
			costImage.setVisibility(View.VISIBLE);
			costImage.setImageResource(R.drawable.coins_xsmall);
		}
		
		// Each setup call installs new listeners, which replace the ones from any earlier call.
		plantButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) { itemButtonPressed(v); }});
		
		OnClickListener itemButtonPressedListener = new OnClickListener() {
		   public void onClick(View v) { itemButtonPressed(v); }
		};
		this.setOnClickListener(itemButtonPressedListener);

	}
	
}
