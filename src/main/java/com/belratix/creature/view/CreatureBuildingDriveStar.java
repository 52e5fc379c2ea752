/*
 * Drives the on-board view of one building cell, keeping several billboards in step with the cell:
 * a status icon, a bouncing placement arrow, a top layer (egg or habitat overlay), a progress bar,
 * a watering animation and a construction overlay. selfRefresh is the periodic entry point; it
 * does a full refresh at most every 500 ms outside moving or editing mode, and between full
 * refreshes only advances the arrow bounce. Billboards are created on first use by their
 * accessors, owned by this object and released in dealloc. totalBillboardList gathers them for the
 * fade-in and fade-out animations, and is reset to null whenever one of its members is released,
 * so that it gets rebuilt.
 */
package com.belratix.creature.view;

import com.belratix.app.activity.CitizenDetailsActivity;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.app.view.ProgressDriveStar;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.creature.activity.CreatureGameActivity;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.GameActivityBase;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.view.BillboardFactory;
import com.belratix.dolphin.view.BuildingDriveStar;
import com.belratix.dolphin.view.ProgressBarBillboardPrimitive;

import java.util.ArrayList;
import java.util.List;

public class CreatureBuildingDriveStar extends BuildingDriveStar
{
	/**
	 * Stays null until arrowBillboard() first runs; billboardList reads the field directly, so an
	 * arrow that was never created is never listed.
	 */
	protected BillboardPrimitive arrowBillboard;
	protected BillboardPrimitive topLayerBillboard;
	/**
	 * Secondary item id whose texture is on the top layer now; reset to 0 when the billboard is
	 * built, so the first positive secondaryItemId always sets a texture.
	 */
	protected int topLayerTextureItemId;
	
	/**
	 * -1 unknown, 1 arrow shown, 0 arrow hidden; lets refreshArrowBillboard call
	 * setRefreshFrequency only when visibility changes, and starting at -1 makes the first call
	 * set it either way.
	 */
	private int cachedCanShowArrow = -1;
	/**
	 * Starting at 0 makes the first selfRefresh a full refresh, because the elapsed time then far
	 * exceeds 500 ms.
	 */
	private long lastRefreshTime = 0;
	/**
	 * Base arrow offsets and bounce height are copied from the "placeArrow" view when the arrow is
	 * built; refreshArrowBillboard adds the bounce on top of them.
	 */
	protected float arrowHintOffsetX;
	protected float arrowHintOffsetZ;
	protected float arrowBounceDistance;
	protected float arrowBounceAnimation;
	/**
	 * Set true only in topLayerBillboard, when an "item<id>_over" view exists; the first full
	 * selfRefresh builds the top layer through addTotalBillboardList before
	 * refreshTopLayerBillboard reads this flag.
	 */
	protected boolean twoLayerHabitat;
	/**
	 * Last progress bar visibility handled by updateProgressBar; it starts true like the bar
	 * itself, so the change handling first runs when the bar is first shown.
	 */
	protected boolean progressBarIsHidden;
	
	/**
	 * Fractional frame of the six-frame watering animation, kept in the range 0 to under 6.
	 */
	protected float wateringFrame;
	protected ArrayList<BillboardPrimitive> totalBillboardList;
	/**
	 * One zero vertex reused as the position argument for every event particle.
	 */
	protected Vertex cachedVertex;
	
	public CreatureBuildingDriveStar(DriveModel model)
	{
		super(model);
		// Layer 150 is shared by the status, arrow, progress and water billboards; the top layer
		// and construction overlay use 100.
		waterBillboard().setLayer(150);
		arrowBounceAnimation = 0;
		twoLayerHabitat = false;
		progressBarIsHidden = true;
		// Math.random() * 6 lies in [0, 6), so the cast gives a whole start frame from 0 to 5 and
		// buildings created together do not animate in step.
		wateringFrame = (int)(Math.random() * 6);
		// Null makes the first full selfRefresh build the fade list.
		totalBillboardList = null;
		cachedVertex = Vertex.make(0, 0, 0);
	}
	
	@Override
	public void dealloc()
	{
		// Each billboard this object owns is released from its owner, deallocated and nulled
		// before the base class cleans up its own state.
		if (arrowBillboard != null)
		{
			arrowBillboard.ownerRelease();
			arrowBillboard.dealloc();
			arrowBillboard = null;
		}
		
		if (topLayerBillboard != null)
		{
			topLayerBillboard.ownerRelease();
			topLayerBillboard.dealloc();
			topLayerBillboard = null;
		}
		
		if (totalBillboardList != null)
		{
			for (BillboardPrimitive primitive : totalBillboardList)
			{
				primitive.ownerRelease();
				primitive.dealloc();
			}
			
			totalBillboardList.clear();
			totalBillboardList = null;
		}
		
		super.dealloc();
	}
	
	/**
	 * Goes through the accessors rather than the fields, so any billboard not yet made is created
	 * here; does nothing once the list exists.
	 */
	public void addTotalBillboardList()
	{
		if (totalBillboardList == null)
		{
			totalBillboardList = new ArrayList<BillboardPrimitive>();
			totalBillboardList.add(arrowBillboard());
			totalBillboardList.add(topLayerBillboard());
			totalBillboardList.add(statusBillboard());
			totalBillboardList.add(waterBillboard());
			totalBillboardList.add(billboard());
			totalBillboardList.add(progressBillboard());
			totalBillboardList.add(constructableStageBillboard());
		}
	}
	
	/**
	 * Returns true only on the home board when the cell's item type has something ready.
	 * canHarvest records the last answer, and the status billboard is configured only on a
	 * false-to-true change, so the texture and size are not set again on every refresh. Off the
	 * home board it returns false and leaves canHarvest untouched.
	 */
	protected boolean canCollect()
	{
		if (GameContext.instance().isCurrentBoardHome())
		{
			Cell cell = cell();
			Item item = cell.getItem();
			
			// check whether anything is ready to collect
			if((item.isRoost() && cell.canHatchEgg()) || 
					(item.isBreedingCave() && cell.canCollectBreeding()) || 
					(item.isMetamorphosisCave() && cell.canCollectMetamorphosis()) || 
					(item.isHabitat() && BoardManager.instance().canOneClickCollectIncomeFromHabitat(cell)) ||
					(item.isFactory() && cell.canHarvestContract()))
			{						
				BillboardPrimitive primitive = statusBillboard();
				if (!canHarvest)
				{
					canHarvest = true;
					
					StormHashMap		statusView;
					StormHashMap	driveStarData = GameContext.instance().driveStarData;
					
					// Picks the status view by item type; a habitat with income ready, for
					// example, uses the "statusCollect" dictionary for texture, size and offset.
					if (item.isHabitat())
						statusView = driveStarData.getDictionary("statusCollect");
					else if (item.isBreedingCave())
						statusView = driveStarData.getDictionary("statusBreed");
					else if (item.isRoost())
						statusView = driveStarData.getDictionary("statusHatch");
					else if (item.isMetamorphosisCave())
						statusView = driveStarData.getDictionary("statusMorph");
					else if (item.isFactory())
						statusView = driveStarData.getDictionary("contractReady");
					else
						statusView = driveStarData.getDictionary("statusReady");
					
					String texture = statusView.getString("texture");
					
					primitive.setWidth(statusView.getFloat("width"));
					primitive.setHeight(statusView.getFloat("height"));
					primitive.setLayer(150);
					
					float offsetX = statusView.getFloat("offsetX");
					float offsetZ = statusView.getFloat("offsetZ");
					primitive.setOffset(Vertex.make(offsetX, 0, offsetZ));
					primitive.setTextureFile(texture);
				}
			}
			else
			{
				canHarvest = false;
			}
				
			return canHarvest;
		}
		return false;
	}
	
	/**
	 * Keeps the status icon hidden while the citizen details screen is the current activity,
	 * whatever the base class decides.
	 */
	@Override
	public boolean showStatus()
	{
		if (AppBase.instance().currentActivity() instanceof CitizenDetailsActivity)
		{
			return false;
		}
		
		return super.showStatus();
	}
	
	@Override
	public void updateStatus()
	{
		GameContext context = GameContext.instance();
		
		// When visiting another board with water left, a "tap to play" icon appears only on cells
		// that can be watered and are in the controller's waterableCells. It is configured only
		// while hidden, so a visible icon is not rebuilt. On a foreign board with no water,
		// canCollect returns false and the icon is hidden by the last branch.
		if (!context.isCurrentBoardHome() && context.foreignProfileInfo.water > 0)
		{
			Cell cell = cell();
			if (cell.canWater() && statusBillboard().isHidden())
			{
				if (GameController.instance().waterableCells.contains(cell))
				{
					statusBillboard().setHidden(false);
					
					StormHashMap driveStarData = context.driveStarData;
					StormHashMap statusView = driveStarData.getDictionary("statusTapToPlay");
					statusBillboard().setWidth(statusView.getFloat("width"));
					statusBillboard().setHeight(statusView.getFloat("height"));
					statusBillboard().setLayer(150);
					
					float offsetX = statusView.getFloat("offsetX");
					float offsetZ = statusView.getFloat("offsetZ");
					statusBillboard().setOffset(Vertex.make(offsetX, 0, offsetZ));
					statusBillboard().setTextureFile(statusView.getString("texture"));
				}
			}
			else if (!cell.canWater())
			{
				statusBillboard().setHidden(true);
			}
		}
		else if (canCollect())
		{
			// While ready, visibility follows showStatus, and the alpha multiplier is reset to 1
			// whenever the icon is hidden.
			boolean shouldHide = !(showStatus());
			statusBillboard().setHidden(shouldHide);
			
			if(shouldHide)
			{
				statusBillboard().alphaMultiplier = 1.0f;
			}
		}	
		else
		{
			statusBillboard().setHidden(true);
			statusBillboard().alphaMultiplier = 1.0f;
		}
	}
	
	@Override
	protected void updateConstructableState()
	{
		// Returns early for a missing cell or item and for foliage, and otherwise acts only when
		// isBeingBuilt differs from the stored underConstruction flag.
		Cell cell = cell();
		if(cell == null)
		{
			return;
		}
		
		Item item = cell.getItem();
		if(item == null)
		{
			return;
		}
		
		// no overlays on foliage
		if(item.isFoliage())
		{
			return;
		}
		
		boolean shouldShowConstruction = cell.isBeingBuilt();
		if(shouldShowConstruction != underConstruction)
		{
			underConstruction = shouldShowConstruction;
			if (underConstruction)
			{
				StormHashMap overlayView = constructableOverlayView();
				StormHashMap stageView = constructableStageView();
				
				// A construction overlay view takes precedence over a stage view. Its priority,
				// one above buildingOverlayPriority, sorts it just above the top layer, which uses
				// that priority itself. The scene sort is marked dirty because layer and priority
				// have changed.
				if (overlayView != StormHashMap.EMPTY_MAP)
				{
					constructableStageBillboard().setupWithView(overlayView);
					constructableStageBillboard().setLayer(100);
					constructableStageBillboard().priority = GameContext.instance().appConstants.buildingOverlayPriority + 1;
					constructableStageBillboard().setHidden(false);
					DriveEngine.currentScene().dirtyBillboardSort();
				}
				else if (stageView != StormHashMap.EMPTY_MAP)
				{
					billboard().setupWithView(stageView);
					billboard().setHidden(false);
				}
			}
			else
			{
				// When building ends, the overlay is released and the construction particle is
				// cleared.
				if (constructableStageBillboard != null)
				{
					constructableStageBillboard.ownerRelease();
					constructableStageBillboard.dealloc();
					constructableStageBillboard = null;
					// The fade list is built again, without the released billboard, on the next refresh.
					totalBillboardList = null;
				}
				
				particleDecorator().showParticle(null);
			}
		}
	}
	
	/**
	 * Builds the arrow lazily from the "placeArrow" view, hidden, with roost-specific offsets for
	 * roosts. The chosen offsets are stored, so refreshArrowBillboard can rebuild the offset with
	 * a vertical bounce.
	 */
	public BillboardPrimitive arrowBillboard()
	{
		if(arrowBillboard == null)
		{
			StormHashMap statusView = GameContext.instance().driveStarData.getDictionary("placeArrow");
			String texture = statusView.getString("texture");
			
			arrowBillboard = BillboardFactory.newBillboardWithOwner(this);				
			arrowBillboard.setWidth(statusView.getFloat("width"));
			arrowBillboard.setHeight(statusView.getFloat("height"));
		
			Cell cell = cell();
			Item item = cell.getItem();
			float offsetX;
			float offsetZ;
			
			if(item.isRoost())
			{
				offsetX = statusView.getFloat("roostOffsetX");
				offsetZ = statusView.getFloat("roostOffsetZ");
			}
			else
			{
				offsetX = statusView.getFloat("offsetX");
				offsetZ = statusView.getFloat("offsetZ");
			}
			
			arrowHintOffsetX = offsetX;
			arrowHintOffsetZ = offsetZ;
			arrowBounceDistance = statusView.getFloat("bounceDistance");
			
			arrowBillboard.setOffset(Vertex.make(offsetX, 0, offsetZ));
			arrowBillboard.setTextureFile(texture);
			arrowBillboard.setHidden(true);
			arrowBillboard.setLayer(150);
			arrowBillboard.priority = 10;
		}
		
		return arrowBillboard;
	}
	
	@Override
	public String haloTexture()
	{
		Cell cell = cell();
		// Under construction with a stage view, the halo is the stage texture with "s8i" replaced
		// by "s8h"; without a stage view it falls through to the normal lookup.
		if (cell.isUnderConstruction())
		{
			StormHashMap stageView = constructableStageView();
			if (stageView != StormHashMap.EMPTY_MAP)
			{
				String texture = stageView.getString("texture");
				return texture != null ? texture.replace("s8i", "s8h") : null;
			}
		}
		
		String result;
		
		if(!isInAnimation())
		{
			StormHashMap view = itemView();
			List<?> textures = null;
			// A negative frame is clamped to 0. If showingFrameId runs past the list, the last
			// texture is used: with 3 textures and showingFrameId 5 the index is 2, and with
			// showingFrameId -1 it is 0.
			int frameId = showingFrameId;
			if (frameId < 0)
			{
				frameId = 0;
			}
			
			// Preparation halos are used while a preparation stage (0 or more) is active, falling
			// back to the plain halo list when that array is absent.
			int currentPreparation = cell.currentPreparationStage();
			if(currentPreparation >= 0)
			{
				textures = view.getArray("preparationHaloTextures"); 
			}

			if(textures == null)
			{
				textures = view.getArray("haloTextures"); 
			}
			
			if(textures != null && !textures.isEmpty())
			{
				if(showingFrameId < textures.size())
				{
					result = (String)textures.get(frameId);
				}
				else
				{
					result = (String)textures.get(textures.size() -1);
				}
			}
			else
			{
				result = "empty";
			}
		}
		else
		{
			result = animationHaloTexture();
		}
		
		return result;
	}
	
	/**
	 * The stage view is simply the cell item's own itemView.
	 */
	@Override
	public StormHashMap buildStageView()
	{
		Cell cell = (Cell)getModel();
		Item item = cell.getItem();
		return item.itemView;
	}
	
	@Override
	public boolean shouldUpdateBillboard()
	{
		boolean shouldUpdate = false;
		Cell cell = cell();
		// Under construction, the main billboard is updated only when no stage view drives it;
		// otherwise it is updated whenever no animation is playing.
		if (cell.isUnderConstruction())
		{
			if (constructableStageView() == StormHashMap.EMPTY_MAP)
				shouldUpdate = true;
		}
		else if (!isInAnimation())
		{
			shouldUpdate = true;
		}
		
		return shouldUpdate;
	}
	
	protected boolean canShowArrow()
	{
		boolean showArrow = false;
		
		GameActivity gameActivity = CallCenter.getGameActivity();
		Cell cell = cell();
		Item item = cell.getItem();
		// The arrow shows only while a citizen is being placed and this cell accepts that kind of
		// placement. Roosts need room for an egg, habitats must accept the selected citizen, and
		// the metamorphosis mode checks only the cell's own test, without checking the item type.
		if (gameActivity.placingCitizen)
		{
			if(gameActivity.placeCitizenMode != CreatureGameActivity.PlaceCitizenMode.None)
			{
				if (gameActivity.placeCitizenMode == CreatureGameActivity.PlaceCitizenMode.Roost && item.isRoost() && cell.canAddEgg())
				{
					showArrow = true;
				}
				else if (gameActivity.placeCitizenMode == CreatureGameActivity.PlaceCitizenMode.Habitat && item.isHabitat())
				{
					BoardManager boardManager = BoardManager.instance();
					GameController gameController = GameController.instance();
					if(boardManager.canMoveCitizenToHabitat(gameController.selectedCitizenItemId, cell))
					{
						showArrow = true;
					}
				}
				else if (gameActivity.placeCitizenMode == CreatureGameActivity.PlaceCitizenMode.MetamorphosisCave && cell.canAddToMetamorphosisCave())
				{
					showArrow = true;
				}
			}
		}
		
		return showArrow;
	}
	
	protected void refreshArrowBillboard()
	{
		refreshArrowBillboard(false);
	}
	
	/**
	 * Passing true skips the canShowArrow() check when the caller has already made it. The arrow
	 * only ever shows on the home board outside the tutorial.
	 */
	protected void refreshArrowBillboard(boolean canShowArrow)
	{
		if (GameContext.instance().isCurrentBoardHome() && !TutorialParser.instance().isUserInTutorial())
		{
			if (canShowArrow || canShowArrow())
			{
				if(cachedCanShowArrow != 1)
				{
					// Refresh frequency is 30 while the arrow shows and 15 while it is hidden, and
					// is changed only on a visibility change.
					setRefreshFrequency(30);
					cachedCanShowArrow = 1;
				}					
				
				arrowBillboard().setHidden(false);
				// The vertical offset is cos(phase) times bounceDistance; with 0.25 added per
				// call, one full bounce takes about 25 calls (2π / 0.25 ≈ 25.1).
				arrowBounceAnimation += 0.25f;
				
				arrowBillboard().setOffset(Vertex.make(arrowHintOffsetX, (float)(Math.cos(arrowBounceAnimation) * arrowBounceDistance), arrowHintOffsetZ));
			}
			else
			{
				arrowBillboard().setHidden(true);
				
				if(cachedCanShowArrow != 0)
				{
					setRefreshFrequency(15);
					cachedCanShowArrow = 0;
				}
			}
		}
		else
		{
			arrowBillboard().setHidden(true);
		}
	}
	
	public BillboardPrimitive topLayerBillboard()
	{
		StormHashMap view = null;
		
		if(topLayerBillboard == null)
		{
			topLayerBillboard = BillboardFactory.newBillboardWithOwner(this);
			
			Cell cell = cell();
			Item item = cell.getItem();
			
			StormHashMap driveStarData = GameContext.instance().driveStarData;
			// Roosts use the shared "egg" view, with the texture set later by
			// updateTopLayerTexture. Habitats look up "item<itemId>_over" and, if found, set its
			// texture and mark the habitat as two-layered.
			if (item.isRoost())
			{
				view = driveStarData.getDictionary("egg");
			}
			else if (item.isHabitat())
			{
				StringBuffer itemIdLabelBuffer = new StringBuffer("item");
				itemIdLabelBuffer.append(cell.itemId);
				itemIdLabelBuffer.append("_over");
				view = driveStarData.getDictionary(itemIdLabelBuffer.toString());
				if (view != null)
				{
					String texture = view.getString("texture");
					topLayerBillboard.setTextureFile(texture);
					
					twoLayerHabitat = true;
				}
			}
			
			// skip setup if no view was found
			if (view == null)
			{
				// With no view, the billboard is returned without any size, layer or offset setup.
				return topLayerBillboard;
			}
			
			// Item dimensions are scaled by 1/120; an item 240 wide gives a base width of 2.0.
			float itemWidth = item.width / 120.0f;
			float itemHeight = item.height / 120.0f;
			topLayerBillboard.setCachedBaseSize(itemWidth, itemHeight);
			
			topLayerBillboard.priority = GameContext.instance().appConstants.buildingOverlayPriority;
			topLayerBillboard.setLayer(100);
			topLayerBillboard.setWidth(view.getFloat("width"));
			topLayerBillboard.setHeight(view.getFloat("height"));
		
			float offsetX = view.getFloat("offsetX");
			float offsetZ = view.getFloat("offsetZ");
			
			topLayerBillboard.setOffset(Vertex.make(offsetX, 0, offsetZ));
			topLayerBillboard.setHidden(true);
			topLayerTextureItemId = 0;
		}
		
		return topLayerBillboard;
	}
	
	protected void updateTopLayerTexture()
	{
		Cell cell = cell();
		// Rebuilds the texture name only when the secondary item changes; secondary item 42 gives
		// "item42.s8i". The id is recorded even while the billboard is null.
		if (topLayerTextureItemId != cell.secondaryItemId)
		{
			StringBuffer textureBuffer = new StringBuffer("item");
			textureBuffer.append(cell.secondaryItemId);
			textureBuffer.append(".s8i");
			
			if (topLayerBillboard != null)
			{
				topLayerBillboard.setTextureFile(textureBuffer.toString());
			}
			
			topLayerTextureItemId = cell.secondaryItemId;
		}
	}
	
	protected boolean canShowTopLayer()
	{
		boolean canShow = false;
		Cell cell = cell();
		if (cell != null)
		{
			Item item = cell.getItem();
			if(item != null)
			{
				// A roost shows its top layer only while holding an egg (positive
				// secondaryItemId), refreshing the egg texture first. A habitat shows it only when
				// it has an overlay view.
				if (item.isRoost() && cell.secondaryItemId > 0) // egg
				{
					updateTopLayerTexture();
					canShow = true;
				}
				else if (item.isHabitat()) 
				{
					if( twoLayerHabitat )
					{
						canShow = true;
					}
				}
			}
		}
		
		return canShow;
	}
	
	protected void refreshTopLayerBillboard()
	{
		if(canShowTopLayer())
		{
			topLayerBillboard().setHidden(false);
		}
		else
		{
			topLayerBillboard().setHidden(true);
		}
	}
	
	@Override
	public ProgressBarBillboardPrimitive progressBillboard()
	{
		if (progressBillboard == null)
		{
			// The bar is 1.38 wide and a quarter as high, 0.345. Its offset comes from a
			// dictionary chosen by item type, and is left unset if that dictionary is null.
			float width = 1.38f;
			float height = width * 0.25f;
		
			progressBillboard = new ProgressBarBillboardPrimitive(this, width, height);
			progressBillboard.setLayer(150);
			progressBillboard.priority = 15;
			progressBillboard.setHidden(true);
			
			Cell cell = cell();
			Item item = cell.getItem();
		
			StormHashMap driveStarData = GameContext.instance().driveStarData;
			StormHashMap offsets = null;
			if (item.isRoost())
			{
				offsets = driveStarData.getDictionary("progressRoost");
			}
			else if (item.isBreedingCave())
			{
				offsets = driveStarData.getDictionary("progressBreedingCave");
			}
			else if(item.isMetamorphosisCave()){
				offsets = driveStarData.getDictionary("progressMetamorphosisCave");
			}
			else
			{
				offsets = driveStarData.getDictionary("progressDefault");
			}
			
			if(offsets != null)
			{
				progressBillboard.setOffset(Vertex.make(offsets.getFloat("offsetX"), offsets.getFloat("offsetY"), offsets.getFloat("offsetZ")));
			}
			
			ProgressDriveStar.setupProgressBar(progressBillboard);
			progressBillboard.selfUpdating = true;
		}
		
		return progressBillboard;
	}
	
	@Override
	public float progress()
	{
		float progress = 0.0f;
		
		Cell cell = cell();
		Item item = cell.getItem();
		
		// While building, the base class supplies progress. Otherwise it is the time elapsed since
		// the cell's start time divided by the occupant's maturity. With start 100, now 160 and
		// maturity 120 it is 0.5. It is not clamped, and it stays 0 when maturity is 0.
		if (cell.isBeingBuilt())
		{
			progress = super.progress();
		}
		else if (cell.secondaryItemId > 0)
		{
			int maturity = 0;
			Item secondaryItem = cell.getSecondaryItem();
			// Roosts and breeding caves both use breedingMaturity, metamorphosis caves use
			// morphingMaturity, and factories use the secondary item's own maturity.
			if (item.isRoost() || item.isBreedingCave())
			{
				if (secondaryItem.creature != null)
				{		
					if(item.isRoost()){
						maturity = secondaryItem.creature.breedingMaturity;	
					}
					else if(item.isBreedingCave()){
						maturity = secondaryItem.creature.breedingMaturity;
					}
				}
			}
			else if(item.isMetamorphosisCave()){
				if(secondaryItem.creature != null){
					maturity = secondaryItem.creature.morphingMaturity;
				}
			}
			else if (item.isFactory())
			{
				if(cell.secondaryItemId > 0)
				{
					maturity = secondaryItem.maturity;
				}
			}
			
			if (maturity > 0)
			{
				progress = (float)(GameContext.instance().nowAsDouble() - cell.getStartTime()) / maturity;
			}
		}
		
		return progress;
	}
	
	protected boolean canShowContractProgressBar()
	{
		Cell cell = cell();
		Item item = cell.getItem();
		
		// True while the cell is occupied and its process is still running: nursing in a roost, or
		// breeding, morphing or contract results not yet collectable.
		return 	cell.secondaryItemId > 0  &&
				(
					(item.isRoost() && cell.isRoostNursing()) ||
					(item.isBreedingCave() && cell.canCollectBreeding() == false)  ||
					(item.isMetamorphosisCave() && !cell.canCollectMetamorphosis()) || 
					(item.isFactory() && cell.canHarvestContract() == false)
				);
	}
	
	@Override
	protected void updateProgressBar()
	{
		// The bar is shown only on the home board outside the Design display state, while building
		// or while a process runs.
		if (GameContext.instance().isCurrentBoardHome() && CallCenter.getGameActivity().displayState() != GameActivityBase.GameDisplayState.Design)
		{
			Cell cell = cell();
			if (cell.isBeingBuilt() || canShowContractProgressBar())
			{
				progressBillboard().setHidden(false);
			}
			else
			{
				progressBillboard().setHidden(true);
			}
			
			// Work here runs only when the bar's visibility changes between calls. It plays event
			// particles, refreshes the halo of the selected cell and the contextual menu, then
			// stores the new state.
			if (progressBarIsHidden != progressBillboard().isHidden())
			{
				Item item = cell.getItem();
				Item secondaryItem = cell.getSecondaryItem();
				
				if(item.isMetamorphosisCave() && secondaryItem != null)
				{
					StormHashMap eventParticles =  GameContext.instance().driveStarData.getDictionary("eventParticles");
					
					if(cell.canCollectMetamorphosis())
					{
						particleDecorator().eventParticleBillboard().clearEmitters();
						
						// Particle keys join item id, secondary subcategory and phase; item 7 with
						// subcategory 3 gives "7-3_ready" or "7-3_evolving".
						StringBuffer labelBuffer = new StringBuffer("");
						labelBuffer.append(cell.itemId);
						labelBuffer.append("-");
						labelBuffer.append(secondaryItem.subcategory);
						labelBuffer.append("_ready");
						
						String particle = eventParticles.getString(labelBuffer.toString());
						cell.showEventParticle(particle, cachedVertex, 101);
					}
					else
					{
						StringBuffer labelBuffer = new StringBuffer("");
						labelBuffer.append(cell.itemId);
						labelBuffer.append("-");
						labelBuffer.append(secondaryItem.subcategory);
						labelBuffer.append("_evolving");
						
						String particle = eventParticles.getString(labelBuffer.toString());
						cell.showEventParticle(particle, cachedVertex, 101);
					}
				}
				else if(item.isRoost() && secondaryItem != null && cell.canHatchEgg())
				{
					cell.showEventParticle(GameContext.instance().driveStarData.getDictionary("eventParticles").getString("newEggReady"), cachedVertex, 101);
				}

				if(GameController.instance().selectedCell == cell)
				{
					halo().setTextureFile(haloTexture());
				}
				
				GameController.instance().refreshContextualMenu(cell);
				progressBarIsHidden = progressBillboard().isHidden();
			}
		}
		else
		{
			progressBillboard().setHidden(true);
		}
	}
	
	@Override
	public int billboardList(BillboardPrimitive[] billboards)
	{
		int count = super.billboardList(billboards);
		
		// Appends the arrow and then the top layer after the base entries, each only if it exists,
		// is visible and still fits. If the base fills 4 of 5 slots, the arrow takes slot 4 and
		// the top layer is left out.
		if((billboards != null) && (billboards.length >= count + 1) && arrowBillboard != null && !arrowBillboard.isHidden())
		{
			billboards[count++] = arrowBillboard;
		}
		
		if((billboards != null) && (billboards.length >= count + 1) && topLayerBillboard != null && !topLayerBillboard.isHidden())
		{
			billboards[count++] = topLayerBillboard;
		}
		
		return count;
	}
	
	@Override
	public void selfRefresh()
	{			
		long currentTime = System.currentTimeMillis();
		
		// full refresh at most every 0.5 seconds, unless in moving/editing mode
		if (currentTime - lastRefreshTime < 500 && !CallCenter.getGameActivity().inMovingEditingMode())
		{
			if (canShowArrow())
			{
				refreshArrowBillboard(true);
			}
			return;
		}
		
		lastRefreshTime = currentTime;

		Cell cell = cell();
		Item item = cell.getItem();
		
		TutorialParser tutorialParser = TutorialParser.instance();
		if (tutorialParser.isUserInTutorial())
		{			
			// Tutorial steps fire for a finished, started, non-phantom habitat and for a factory
			// with a harvestable contract.
			if((item.isHabitat() && !(cell.isBeingBuilt()) && (cell.getStartTime() != 0) && !(cell.phantom)))
			{
				tutorialParser.constructHabitat();
			}
			
			if (item.isFactory() && cell.canHarvestContract())
			{
				tutorialParser.farmReady();
			}
		}
		
		// for animation fade
		if (totalBillboardList == null)
		{
			addTotalBillboardList();
		}
		
		// check if we should hide any billboards
		boolean hide = false;
		GameActivity gameActivity = CallCenter.getGameActivity();
		// On the citizen details screen, every cell other than the one shown there (a different
		// point or item id) fades out entirely with its particles.
		if (AppBase.instance().currentActivity() instanceof CitizenDetailsActivity && 
				(!gameActivity.selectedCellPointInCitizenDetailsView.equals(cell.getPoint()) || (gameActivity.selectedItemIdInCitizenDetailsView != cell.itemId)))
		{
			hide = true;
		}
		
		if (hide)
		{
			selfRefreshHideAnimation(totalBillboardList);
			particleDecorator().eventParticleBillboard().setHidden(true);
		}
		else
		{					
			// For the cell shown in citizen details, only the progress bar fades out; the other
			// billboards are left as they are.
			if (AppBase.instance().currentActivity() instanceof CitizenDetailsActivity)
			{
				ArrayList<BillboardPrimitive> smallerBillboardList = new ArrayList<BillboardPrimitive>();
			
				smallerBillboardList.add(progressBillboard());
				selfRefreshHideAnimation(smallerBillboardList);
			}
			else
			{
				particleDecorator().eventParticleBillboard().setHidden(false);
				selfRefreshShowAnimation(totalBillboardList);
				super.selfRefresh();
				
				if(waterBillboard != null && !waterBillboard.isHidden())
				{
					// The watering frame advances 0.75 per full refresh and wraps at 6, flipping
					// the sprite horizontally. Going from 5.25 to 6.0 resets it to 0 and loads
					// "visited_1.s8i"; going from 2.25 to 3.0 loads "visited_4.s8i".
					wateringFrame+=0.75f;
					if(wateringFrame >= 6.0f)
					{
						wateringFrame = 0.0f;
						waterBillboard.horizontalFlip = !waterBillboard.horizontalFlip; 
					}
					
					StringBuffer textureFileBuffer = new StringBuffer("visited_");
					textureFileBuffer.append((int)wateringFrame+1);
					textureFileBuffer.append(".s8i");
					waterBillboard.setTextureFile(textureFileBuffer.toString());
				}
			}
		}
		
		// The arrow and top layer are refreshed after every full refresh, including when the other
		// billboards are hidden.
		refreshArrowBillboard();
		refreshTopLayerBillboard();
	}
}
