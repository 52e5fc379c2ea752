/*
 * Builds a yes/no confirmation dialog for an item, showing its thumbnail, name and amount, and
 * optionally a prompt and custom button texts. When the object is a Cell whose secondary item
 * grants experience, the coin-only panel is swapped for one that also shows that experience. The
 * yes button calls the method named by the action string on the target through reflection, passing
 * the object when there is one. Both buttons then dismiss the dialog.
 */
package com.belratix.creature.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.Cell;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.view.ConfirmDialogView;

import java.lang.reflect.Method;

public class CreatureConfirmDialogView extends ConfirmDialogView {


	/**
	 * This initializer runs after the super constructor returns and before the constructor body,
	 * so the lookup sees whatever views the base class has set up by then.
	 */
	protected S8ImageView itemImageView = (S8ImageView)findViewById(ResourceHelper.getId("item_image_view"));
	protected TextView itemNameLabel;
	protected TextView amountLabel;
	protected View coinsView;
	protected View coinsViewWithXp;
	protected TextView sellAmountWithXpLabel;
	protected TextView xpSellAmountLabel;
	protected TextView promptLabel;

	
	protected int getLayout()
	{
		return R.layout.creature_confirm_dialog_view;
	}
	
	public static CreatureConfirmDialogView dialogWithItemName(Context context, String itemName, long amount, String imageFileName, Object target, String action, Object object, Class<?> paraType) 
	{
		CreatureConfirmDialogView retval = new CreatureConfirmDialogView(context, itemName, amount, imageFileName, target, action, object, paraType);
		return retval;
	}
	
	public static CreatureConfirmDialogView dialogWithItemName(Context context, String itemName, long amount, String imageFileName, String prompt, String yesLabel, String noLabel, Object target, String action, Object object, Class<?> paraType) 
	{
		CreatureConfirmDialogView retval = new CreatureConfirmDialogView(context, itemName, amount, imageFileName, prompt, yesLabel, noLabel, target, action, object, paraType);
		return retval;
	}

	public CreatureConfirmDialogView(Context context, String itemName, long amount, String imageFileName, String prompt, String yesLabel, String noLabel, Object target, String action, Object object, Class<?> paraType){
		// Everything else is set up first by the eight-argument constructor; only the prompt and
		// the button texts are added here, each skipped if its view is absent.
		this(context, itemName, amount, imageFileName, target, action, object, paraType);
		promptLabel = (TextView)this.findViewById(ResourceHelper.getId("prompt_label"));
		if(promptLabel != null)
			promptLabel.setText(prompt);
		if(yesButton != null)
			yesButton.setText(yesLabel);
		if(noButton != null)
			noButton.setText(noLabel);
	}

	public CreatureConfirmDialogView(Context context, String itemName, long amount, String imageFileName, Object target, String action, Object object, Class<?> paraType) 
	{
		super(context, itemName, "", target, action, object, paraType);

		if(itemImageView != null &&
				imageFileName != null) {
			String imageFilePath = ImageUtilExtensions.itemThumbnailImageUrlWithFileName(imageFileName);
			itemImageView.setImageUrl(imageFilePath);	
		}

		itemNameLabel = (TextView)findViewById(ResourceHelper.getId("item_name_label"));
		if(itemNameLabel != null)
			itemNameLabel.setText(itemName);

		amountLabel = (TextView)findViewById(ResourceHelper.getId("amount_label"));
		if(amountLabel != null)
			amountLabel.setText(String.valueOf(amount));

		coinsView = findViewById(ResourceHelper.getId("coins_view"));
		coinsViewWithXp = findViewById(ResourceHelper.getId("coins_view_with_xp"));
		// The panel swap is tried only when the layout has the xp variant; by default the coin
		// panel is visible and the xp panel is invisible, which still keeps its space.
		if(coinsViewWithXp != null) {
			coinsView.setVisibility(View.VISIBLE);
			coinsViewWithXp.setVisibility(View.INVISIBLE);
			if(object instanceof Cell) {
				Cell cell = (Cell)object;
				// Example: a cell whose secondary item has experience 20, with an amount of 150,
				// shows 150 in the xp panel's coin label and 20 beside it.
				if(cell.getSecondaryItem() != null 
						&& cell.getSecondaryItem().experience > 0) {
					coinsView.setVisibility(View.INVISIBLE);
					coinsViewWithXp.setVisibility(View.VISIBLE);
					//set xp value
					sellAmountWithXpLabel = (TextView)findViewById(ResourceHelper.getId("sell_amount_with_xp_label"));
					if(sellAmountWithXpLabel != null)
						sellAmountWithXpLabel.setText(String.valueOf(amount));
					xpSellAmountLabel = (TextView)findViewById(ResourceHelper.getId("xp_sell_amount_label"));
					if(xpSellAmountLabel != null)
						xpSellAmountLabel.setText(String.valueOf(cell.getSecondaryItem().experience));
				}
			}
		}
		
		if (yesButton != null)
		{
			yesButton.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) { confirmYesButtonTapped(); }});
		}
		if (noButton != null)
		{
			noButton.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) { confirmNoButtonTapped(); }});
		}
	}

	public void confirmYesButtonTapped() 
	{
		try {
			if (this.object != null)
			{
				// getMethod finds only public methods whose parameter list matches paraType
				// exactly, so the target must expose a public action(paraType).
				Method method = this.target.getClass().getMethod(action, this.paraType);
				method.invoke(this.target, this.object);
			}
			else
			{
				// With no object, the action must be a public method that takes no arguments.
				Method method = this.target.getClass().getMethod(action);
				method.invoke(this.target, null);
			}
		} catch (Exception e) {
		}
		// Lookup or invocation failures are swallowed, so the dialog closes whether or not the
		// action ran.
		dismiss();

	}

	public void confirmNoButtonTapped() 
	{
		dismiss();
	}
}
