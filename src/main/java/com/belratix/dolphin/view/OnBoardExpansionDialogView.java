/*
 * Offers a board expansion for purchase with cash or with favor points. The constructor takes a
 * pair of item ids and stores each on its buy button's tag. It fills the labels from the cash
 * item: the size, the cost, and whether the level or the neighbour count blocks the cash purchase.
 * Both buy buttons share buyExpansion, which reads the item id back from the tapped button and
 * checks funds. It then either opens an insufficient-funds dialog or starts the purchase and
 * closes.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.util.StringUtil;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.utilities.DialogManager;

public class OnBoardExpansionDialogView extends DialogView {

	protected Context context;
	
	private View buyButton;
	private View buyWithGemsButton;
	private TextView coinsLabel;
	private TextView neighborsLabel;
	private TextView description;
	private TextView gemsLabel;

	public OnBoardExpansionDialogView(Context con, int[] expansions) {
		super(con);
		context = con;
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.on_board_expansion_dialog_view, this, true);
		
		buyButton = findViewById(R.id.buy_button);
		buyButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				buyExpansion(v);
			}
		});
		
		buyWithGemsButton = findViewById(R.id.buy_with_gems_button);
		// The gems button may be missing from the layout.
		if (buyWithGemsButton != null) {
			buyWithGemsButton.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					buyExpansion(v);
				}
			});
		}
		
		coinsLabel = (TextView)findViewById(R.id.coins_label);
		description = (TextView)findViewById(R.id.description_label);
		gemsLabel = (TextView)findViewById(R.id.gems_label);
		neighborsLabel = (TextView)findViewById(R.id.neighbors_label);
		ImageButton closeButton = (ImageButton) findViewById(R.id.close_button);
		closeButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				dismiss();
			}
		});
		
		init(expansions);
	}
	
	private void init(int[] expansions) {
		// Anything other than exactly two ids leaves the layout's default texts and the buttons
		// without tags.
		if (expansions == null || expansions.length != 2) {
			return;
		}
		int expansionId = expansions[0];
		int gemsExpansionId = expansions[1];
		buyButton.setTag(expansionId);
		if (buyWithGemsButton != null) {
			buyWithGemsButton.setTag(gemsExpansionId);
		}
		
		Item expansion = Item.loadById(expansionId);
		Item gemsExpansion = Item.loadById(gemsExpansionId);
		
		// The reward values are in board units of 120 per tile; for example, 1440 and 1440 give
		// "Expand to 12x12!".
		description.setText("Expand to " + (expansion.rewardValue / 120) + "x" + (expansion.rewardValue2 / 120) + "!");
		
		if (expansion.minLevel <= GameContext.instance().userInfo.getLevel()) {
			coinsLabel.setVisibility(View.VISIBLE);
			buyButton.setVisibility(View.VISIBLE);
			
			int groupMembersCount = 0;
			if (GameContext.instance().groupMembers != null) {
				groupMembersCount = GameContext.instance().groupMembers.size();
			}
			// the group size counts the player as well as the members
			if (expansion.minGroupSize > groupMembersCount + 1) {
				int missingNeighbors = expansion.minGroupSize - (groupMembersCount + 1);
				neighborsLabel.setText(String.format("(%d more neighbor%s needed)", missingNeighbors, ((missingNeighbors == 1) ? "" : "s")));
				neighborsLabel.setVisibility(View.VISIBLE);
				buyButton.setEnabled(false);
				// An ImageView dims its own image, while other views dim their background
				// drawable.
				if (buyButton instanceof ImageView) {
					((ImageView)buyButton).setAlpha(127);
				} else {
					buyButton.getBackground().setAlpha(127);
				}
			} else {
				neighborsLabel.setVisibility(View.GONE);
				buyButton.setEnabled(true);
				if (buyButton instanceof ImageView) {
					((ImageView)buyButton).setAlpha(255);
				} else {
					buyButton.getBackground().setAlpha(255);
				}
			}
		} else {
			// When the level is too low, the level requirement takes the neighbours label and the
			// group check is skipped.
			neighborsLabel.setText("(Level " + expansion.minLevel + " Required)");
			neighborsLabel.setVisibility(View.VISIBLE);
			
			buyButton.setEnabled(false);
			if (buyButton instanceof ImageView) {
				((ImageView)buyButton).setAlpha(127);
			} else {
				buyButton.getBackground().setAlpha(127);
			}
		}
		
		coinsLabel.setText("Expand for " + StringUtil.stringWithAmount(expansion.cost) + "Cash");
		gemsLabel.setText("Expand for " + gemsExpansion.favorCost + " " + getContext().getResources().getString(R.string.favor_points));
	}
	
	public static OnBoardExpansionDialogView viewWithExpansion(Context con, int expansionId, int gemsExpansionId) {
		return new OnBoardExpansionDialogView(con, new int[]{expansionId, gemsExpansionId});
	}
	
	public void buyExpansion(View button) {
		// The tag must be an Integer set by init, or the cast fails.
		Item expansion = Item.loadById((Integer)button.getTag());
		// Cash is checked before favor points, and each check applies only when that cost is
		// positive.
		if (expansion.cost > 0 && expansion.cost > GameContext.instance().userInfo.cash) {
			DialogManager.instance().showInsufficientCashDialog(context, expansion.id);
		} else if (expansion.favorCost > 0 && expansion.favorCost > GameContext.instance().userInfo.favorAmount) {
			DialogManager.instance().showDialog(context, "dialogInsufficientFP");
		} else {
			// The processing flag is set before the purchase request, and the dialog then closes
			// without waiting for the result.
			ViewUtil.setProcessing(true);
			MarketActivity.buyItem(expansion.id);
			this.dismiss();
		}
	}

}
