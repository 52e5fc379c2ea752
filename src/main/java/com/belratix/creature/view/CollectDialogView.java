/*
 * Shows a dialog for a cell's secondary item, with its name, thumbnail and up to four type icons,
 * plus one of three panels chosen by where the item could go. dialogWithCell builds the view and
 * calls initWithCell, which must run before any button is tapped because it sets cell, item and
 * habitatCell that the actions read. A matching habitat with room leads to placement, else one
 * still being built offers speeding it up, else the player is sent toward buying a habitat. During
 * the tutorial the close and sell buttons do nothing and an arrow flashes.
 */
package com.belratix.creature.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ContextMenu;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8ImageView;
import com.belratix.creature.activity.CreatureGameActivity;
import com.belratix.creature.model.CreatureItem;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.ArrayList;
import java.util.List;

public class CollectDialogView extends DialogView {
	
	private Cell cell;
	private Item item;
	/**
	 * Habitat chosen in initWithCell; it stays null when the no-habitat panel is shown.
	 */
	private Cell habitatCell;
	private TextView nameLabel;
	private View placeDragonView;
	private TextView textLabel;
	private S8ImageView itemImageView;
	private ImageView creatureElement1ImageView;
	private ImageView creatureElement2ImageView;
	private ImageView creatureElement3ImageView;
	private ImageView creatureElement4ImageView;
	private ImageButton closeButton;
	private Button sellButton;
	private Button placeDragonButton;
	private Button buyHabitatButton;
	private Button finishHabitatButton;
	private View noHabitatView;
	private View habitatBeingBuiltView;
	private ImageView tutorialArrow;
	
	public CollectDialogView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.collect_dialog_view, this, true);
		initOutlets();
	}
	
	/**
	 * Finds each view in the inflated layout and routes each button's click to its action method.
	 */
	protected void initOutlets() {

		nameLabel = (TextView) findViewById(R.id.name_label);
		textLabel = (TextView) findViewById(R.id.text_label);
		itemImageView = (S8ImageView) findViewById(R.id.item_image_view);
		placeDragonView = findViewById(R.id.place_dragon_view);
		noHabitatView = findViewById(R.id.no_habitat_view);
		habitatBeingBuiltView = findViewById(R.id.habitat_being_built_view);
		tutorialArrow = (ImageView)findViewById(R.id.tutorial_arrow);
		creatureElement1ImageView = (ImageView) findViewById(R.id.creature_element_1_image_view);
		creatureElement2ImageView = (ImageView) findViewById(R.id.creature_element_2_image_view);
		creatureElement3ImageView = (ImageView) findViewById(R.id.creature_element_3_image_view);
		creatureElement4ImageView = (ImageView) findViewById(R.id.creature_element_4_image_view);
		closeButton = (ImageButton) findViewById(R.id.close_button);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeButton();
			}
		});
		sellButton = (Button) findViewById(R.id.sell_button);
		sellButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sell();
			}
		});
		placeDragonButton = (Button) findViewById(R.id.place_dragon_button);
		placeDragonButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				place();
			}
		});
		buyHabitatButton = (Button) findViewById(R.id.buy_habitat_button);
		buyHabitatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buyHabitat();
			}
		});
		finishHabitatButton = (Button) findViewById(R.id.finish_habitat_button);
		finishHabitatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				speedUpHabitat();
			}
		});
	}

	protected void initWithCell(Cell cell) {
		this.cell = cell;
		// The text label starts hidden; only the no-habitat panel shows it.
		textLabel.setVisibility(View.INVISIBLE);
		item = Item.loadById(cell.secondaryItemId);
		
		// Let's see which habitat we need
		habitatCell = BoardManager.instance().firstUnfullHabitatCellAmongTypes(item.types);
		// Ready habitats win over ones being built: if both exist for the item's types, the
		// placement panel is shown.
		if (habitatCell == null) {
			habitatCell = BoardManager.instance().firstUnfullHabitatCellBeingBuiltAmongTypes(item.types);
			if (habitatCell == null) {
				showNoHabitatView();
			} else {
				showHabitatBeingBuiltView();
			}
		} else {
			showPlaceInHabitatView();
		}
		
		populateTypeIcons();
		
		itemImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
		this.nameLabel.setText(item.name);
		
		setupForTutorial();
	}
	
	/**
	 * Pairs construction with initWithCell so the view is not handed out without a cell.
	 */
	public static CollectDialogView dialogWithCell(final Context context, final Cell cell) {
		CollectDialogView view = new CollectDialogView(context);
		view.initWithCell(cell);
		return view;
	}
	
	private void setupForTutorial() {
		if (TutorialParser.instance().isUserInTutorial()) {
			tutorialArrow.setVisibility(VISIBLE);
			TutorialParser.flashArrow(tutorialArrow, 100.0f);
		} else {
			tutorialArrow.setVisibility(INVISIBLE);
		}
	}
	
	/**
	 * The message separates two cases: no habitat of these types exists at all, versus some exist
	 * but the lookups in initWithCell returned none of them.
	 */
	public void showNoHabitatView() {
		textLabel.setVisibility(View.VISIBLE);
		Cell existingHabitatCell = BoardManager.instance().firstHabitatCellAmongTypes(item.types);
		if (existingHabitatCell == null)
		{
			textLabel.setText(getResources().getString(R.string.no_habitat));	
		} else {
			textLabel.setText(getResources().getString(R.string.no_available_habitat));
		}
		noHabitatView.setVisibility(View.VISIBLE);
		placeDragonView.setVisibility(View.INVISIBLE);
		habitatBeingBuiltView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Each of the three show methods makes exactly one of the three panels visible and hides the
	 * other two.
	 */
	public void showHabitatBeingBuiltView() {
		noHabitatView.setVisibility(View.INVISIBLE);
		placeDragonView.setVisibility(View.INVISIBLE);
		habitatBeingBuiltView.setVisibility(View.VISIBLE);
	}
	
	public void showPlaceInHabitatView() {
		noHabitatView.setVisibility(View.INVISIBLE);
		placeDragonView.setVisibility(View.VISIBLE);
		habitatBeingBuiltView.setVisibility(View.INVISIBLE);
	}
	
	// the designated graphical element ImageViews are populated with the
	// item's type images
	public void populateTypeIcons() {
		// Views are passed in slot order; the game activity fills them from the item's type image
		// list.
		ArrayList<ImageView> typeImageViewArray = new ArrayList<ImageView>();
		typeImageViewArray.add(creatureElement1ImageView);
		typeImageViewArray.add(creatureElement2ImageView);
		typeImageViewArray.add(creatureElement3ImageView);
		typeImageViewArray.add(creatureElement4ImageView);
		List<Integer> typeImages = item.typeImages();
		CallCenter.getGameActivity().populateImageViewSequence(typeImageViewArray, typeImages);
	}
	
	public void closeButton() {
		// While the tutorial runs, close is ignored and the dialog stays open.
		if (TutorialParser.instance().isUserInTutorial() == false) {
			this.dismiss();
		}
	}
	
	public void place() {
		// The tutorial is told about the tap before any check, even when placement mode is not
		// entered.
		TutorialParser.instance().tappedOnPlaceCitizen();
		// Placement mode starts only when the cell's own item is a roost that can hatch an egg,
		// after the context menu is hidden; the dialog closes in every case.
		if (cell.getItem().isRoost() && cell.canHatchEgg()) {
			ContextMenu.menu().hideMenu();
			CallCenter.getGameActivity().enterPlaceCitizenMode(CreatureGameActivity.PlaceCitizenMode.Habitat, 0, item.id, cell, habitatCell);
		}
		this.dismiss();
	}
	
	public void sell() {
		// Ignored during the tutorial; otherwise this dialog closes before a confirm dialog for
		// the secondary item is overlaid.
		if (TutorialParser.instance().isUserInTutorial() == false) {
			this.dismiss();
			Item secondaryItem = cell.getSecondaryItem();
			// the secondary item might be null
			if (secondaryItem != null) {
				// The confirm dialog gets the item's name, selling price and image, plus
				// BoardManager, the selector name "tradeEgg" and the cell with its class.
				CreatureConfirmDialogView creatureConfirmDialogView = CreatureConfirmDialogView.dialogWithItemName(getContext(), secondaryItem.name, secondaryItem.sellingPrice, secondaryItem.imagePath, BoardManager.instance(), "tradeEgg", cell,  Cell.class);
		        ViewUtil.showOverlay(creatureConfirmDialogView);
			}
		}
	}
	
	public void buyHabitat() {
		this.dismiss();
		// The market opens on the habitats and the subcategory of the cell's secondary item.
		CallCenter.set("MarketActivity", "currentCategory", CreatureItem.ITEM_CATEGORY_HABITAT);
		// The cell must still have a secondary item here, since its subcategory is read directly.
		CallCenter.set("MarketActivity", "currentSubcategory", cell.getSecondaryItem().subcategory);
		AppBase.jumpToPage("MarketActivity", 0, 0, AppBase.menuFlipOverSound);
	}
	
	/**
	 * Speeds up whichever habitatCell initWithCell chose, through the game activity.
	 */
	public void speedUpHabitat() {
		this.dismiss();
		CallCenter.getGameActivity().selectAndSpeedUpBuilding(habitatCell);
	}
	
}
