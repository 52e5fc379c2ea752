/*
 * Shows one tappable creature row: it inflates its child views, fills them from a Citizen
 * (thumbnail, name, item type name, level, element icons) and styles itself as default, selected
 * or disabled. State is applied in two passes: setWithCreature sets background and alpha and
 * clears the overlay, then the longer setWith variants may add one status overlay. Taps go to the
 * hosting activity with the ids stored by setIDs.
 */
package com.belratix.creature.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.Citizen;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.S8ImageView;
import com.belratix.creature.activity.CreatureBreedingActivity;
import com.belratix.creature.activity.CreatureSelectActivity;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.ArrayList;
import java.util.List;

public class CreatureSelectRowView extends RelativeLayout {
	private ImageView overlayIsBreeding;
	private ImageView overlayIsMorphing;
	private ImageView overlayMorphNotReady;
	private ImageView overlayTooYoung;
	private ImageView backgroundImageSelectedView;
	private ImageView backgroundImageView;
	private ImageView overlayHolder;
	private S8ImageView creatureImageView;
	private TextView creatureNameLabel;
	private TextView creatureTypeLabel;
	private TextView creatureLevelLabel;
	private ImageView creatureElement1ImageView;
	private ImageView creatureElement2ImageView;
	private ImageView creatureElement3ImageView;
	private ImageView creatureElement4ImageView;
	/**
	 * Ids reported back on tap; both stay 0 until setIDs runs, and CreatureSelectActivity receives
	 * only the row id.
	 */
	private int creatureTableId;
	private int creatureRowId;
	
	public CreatureSelectRowView(Context context) {
		super(context);
		initOutlets();
	}
	
	/**
	 * Runs from the constructor, so every field is set before any setter is used. Inflating with
	 * attachToRoot true makes the layout's views children of this row, which is why findViewById
	 * is called on the row itself.
	 */
	protected void initOutlets() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		
		inflater.inflate(R.layout.creature_select_row_view, this, true);
		
		creatureImageView = (S8ImageView) findViewById(R.id.creature_image_view);
		creatureImageView.setUsePrivateDrawable(true);
		
		creatureNameLabel = (TextView) findViewById(R.id.creature_name_label);
		backgroundImageView = (ImageView) findViewById(R.id.background_image_view);
		backgroundImageSelectedView = (ImageView) findViewById(R.id.background_image_selected_view);
		creatureTypeLabel = (TextView) findViewById(R.id.creature_type_label);
		creatureLevelLabel = (TextView) findViewById(R.id.creature_level_label);

		overlayHolder = (ImageView) findViewById(R.id.overlay_holder);
		
		creatureElement1ImageView = (ImageView) findViewById(R.id.creature_element_1_image_view);
		creatureElement2ImageView = (ImageView) findViewById(R.id.creature_element_2_image_view);
		creatureElement3ImageView = (ImageView) findViewById(R.id.creature_element_3_image_view);
		creatureElement4ImageView = (ImageView) findViewById(R.id.creature_element_4_image_view);
		
		this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CreatureSelectRowView.this.creatureRowViewSelected();
				
			}
		});
		
	}
	
	public void setIDs(int tableId, int rowId){
		creatureTableId = tableId;
		creatureRowId = rowId;
	}
	
	/**
	 * Flags are applied in order, not exclusively: with selected and disabled both true,
	 * showSelectedState runs and showDisabledState then overwrites it, leaving the plain
	 * background and alpha 76. Each state method also clears the overlay before callers add a new
	 * one.
	 */
	public void setWithCreature(Citizen creature, boolean selected, boolean disabled){
				
		if(selected) { showSelectedState(); }
		if(disabled) { showDisabledState(); }
		if(!selected && !disabled){ showDefaultState(); }
			
		String imageUrl = ImageUtilExtensions.itemThumbnailImageUrlWithFileName(creature.hudImageName());
		creatureImageView.setImageUrl(imageUrl);	
		creatureNameLabel.setText(creature.name);	
		creatureTypeLabel.setText(creature.item().name);	
		creatureLevelLabel.setText(Integer.toString(creature.level()));
		
		populateTypeIcons(creature);
		
	}
	
	/**
	 * Only one overlay is shown, by priority: morphing, then breeding, then too young. With
	 * isMorphing and tooYoung both true only the morphing overlay appears; with all three false
	 * the overlay stays cleared.
	 */
	public void setWithCreatureSelectedDisabledTooYoungIsMorphingIsBreeding(Citizen creature,
			boolean selected, boolean disabled, boolean tooYoung, boolean isMorphing, boolean isBreeding) {
		
		setWithCreature(creature, selected, disabled);

		if (isMorphing) {showIsMorphingState();}
		else if (isBreeding) {showIsBreedingState();} 
		else if (tooYoung){showTooYoungState();}
		
	}

	/**
	 * Same priority as above, except the lowest case fires when morphReady is false and shows the
	 * not-ready overlay.
	 */
	public void setWithCreatureSelectedDisabledMorphReadyIsMorphingIsBreeding(Citizen creature,
			boolean selected, boolean disabled, boolean morphReady, boolean isMorphing, boolean isBreeding) {

		setWithCreature(creature, selected, disabled);

		if (isMorphing) {showIsMorphingState();}
		else if (isBreeding) {showIsBreedingState();} 
		else if (!morphReady){showMorphNotReadyState();}
	}
	
	/**
	 * List order sets slot order, element 1 first, when handed to the game activity with the
	 * item's type images.
	 */
	public void populateTypeIcons(Citizen creature){
		
		List<Integer> typeImages = creature.item().typeImages();
		
		ArrayList<ImageView> typeImageViewArray = new ArrayList<ImageView>();
		typeImageViewArray.add(creatureElement1ImageView);
		typeImageViewArray.add(creatureElement2ImageView);
		typeImageViewArray.add(creatureElement3ImageView);
		typeImageViewArray.add(creatureElement4ImageView);

		CallCenter.getGameActivity().populateImageViewSequence(typeImageViewArray,typeImages);
		
	}
	
	public void  showDefaultState(){
		backgroundImageSelectedView.setVisibility(View.INVISIBLE);
		backgroundImageView.setVisibility(View.VISIBLE);
		setOverlayImage(OverlayState.gone);
		ViewUtil.setAlpha(this, 255);
	}

	/**
	 * Differs from the default state only in alpha, 76 instead of 255.
	 */
	public void  showDisabledState(){
		backgroundImageSelectedView.setVisibility(View.INVISIBLE);
		backgroundImageView.setVisibility(View.VISIBLE);

		setOverlayImage(OverlayState.gone);
		ViewUtil.setAlpha(this, 76);
	}
	
	public void showSelectedState(){
		backgroundImageSelectedView.setVisibility(View.VISIBLE);
		backgroundImageView.setVisibility(View.INVISIBLE);
		
		setOverlayImage(OverlayState.gone);
		ViewUtil.setAlpha(this, 255);
	}
	
	
	/**
	 * Status overlays change only the overlay image; background and alpha stay as the last
	 * default, selected or disabled call left them.
	 */
	public void showTooYoungState(){
		setOverlayImage(OverlayState.tooYoung);
		
	}
	
	public void showMorphNotReadyState(){
		setOverlayImage(OverlayState.notReady);
	}

	public void showIsMorphingState(){
		setOverlayImage(OverlayState.isMorphing);
	}
	
	public void showIsBreedingState(){
		setOverlayImage(OverlayState.isBreeding);
	}
	
	/**
	 * Dispatches on the hosting context's type: the breeding screen gets table and row ids, the
	 * select screen only the row id, and any other context ignores the tap.
	 */
	public void creatureRowViewSelected() {
		if ( getContext() instanceof CreatureBreedingActivity){
			((CreatureBreedingActivity) getContext()).creatureRowViewSelected(creatureTableId, creatureRowId);
		}else if ( getContext() instanceof CreatureSelectActivity ){
			((CreatureSelectActivity) getContext()).didSelectRow(creatureRowId);
		}
	}
	
	
	public void setOverlayImage(OverlayState overlayState){
		
		
		// A resource id of 0 leaves the ImageView without an image, which is also how the gone
		// case hides the overlay.
		if (overlayHolder.getDrawable() != null) { overlayHolder.setImageResource(0); }
				
		switch (overlayState) {
			case tooYoung:
				overlayHolder.setImageResource(R.drawable.breeding_feature_dragon_view_tooyoung_backgr);
				break;
			case notReady:
				overlayHolder.setImageResource(R.drawable.breeding_feature_dragon_view_notready_backgr);
				break;
			case isMorphing:
				overlayHolder.setImageResource(R.drawable.breeding_feature_dragon_view_evolving_backgr);
				break;
			case isBreeding:
				overlayHolder.setImageResource(R.drawable.breeding_feature_dragon_view_breeding_backgr);
				break;
			case gone:
				overlayHolder.setImageResource(0);
			default:
				overlayHolder.setImageResource(0);
				break;
		}
	}
	
	public enum OverlayState{
		tooYoung,
		notReady, 
		isMorphing,
		isBreeding,
		gone
	}
}
