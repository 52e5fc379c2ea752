/*
 * A board cell for the creature game that answers, from its item's type, its flags, its start time
 * and the current time, which actions the player may take on it: harvesting, hatching, breeding,
 * morphing, feeding and foliage removal. It also picks which view class draws it and which texture
 * frame that view shows. It keeps a list of citizen ids and a stored-income map, which the habitat
 * checks and the extra citizen views read. Time checks read GameContext's clock, and several
 * checks return false while the game activity is placing a citizen.
 */
package com.belratix.creature.model;

import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.Citizen;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.creature.view.CreatureBuildingDriveStar;
import com.belratix.creature.view.CreatureDecorationDriveStar;
import com.belratix.creature.view.CreatureGroundTileDriveStar;
import com.belratix.creature.view.FoliageDriveStar;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.BoardManagerBase;
import com.belratix.dolphin.model.CellBase;
import com.belratix.dolphin.model.CurrentBoardType;
import com.belratix.dolphin.view.DecorationDriveStar;
import com.belratix.dolphin.view.MultiPhaseItemDriveStar;

import java.util.ArrayList;
import java.util.List;

public class CreatureCell extends CellBase
{
	/**
	 * Citizen ids housed in this cell; addCitizen skips ids already present, so each id appears at
	 * most once when added that way.
	 */
	public List<Integer> citizens;
	/**
	 * canHarvest reads its "amount" entry to decide whether a habitat has income waiting.
	 */
	public StormHashMap storedIncome;
	private long lastCachedTime;
	public boolean pathInUse;
	public int cachedAnimalCount;

	@Override
	public String description()
	{
		 return super.description() + "[citizens=" + this.citizens + ",storedIncome=" + this.storedIncome + ",pathInUse=" + this.pathInUse + ",cachedAnimalCount=" + this.cachedAnimalCount + "]";
	}

	/**
	 * The list and map are created only when they are still null after super(...) runs, so any
	 * values set there are kept and the other methods can mostly treat them as non-null.
	 */
	public CreatureCell(int x, int z , int itemId, int secondaryItemId, int state, int startTime, int flags, CurrentBoardType boardType, StormHashMap loadObject){
		super(x, z, itemId, secondaryItemId, state, startTime, flags, boardType, loadObject);
		 if (this.citizens == null)
		   {
		     this.citizens = new ArrayList();
		   }
		 if (this.storedIncome == null)
		   {
		     this.storedIncome = new StormHashMap();
		   }
	  }

	public CreatureCell(int x, int z, int itemId, int secondaryItemId, int state, int startTime, int flags, CurrentBoardType boardType) {
	    this(x, z, itemId, secondaryItemId, state, startTime, flags, boardType, null);
	  }

	public CreatureCell(int x, int z, int itemId , int secondaryItemId, int state, int startTime, int flags, StormHashMap hash) {
	    this(x, z, itemId, secondaryItemId, state, startTime, flags, CurrentBoardType.Home, hash);
	  }

	public CreatureCell(int x, int z, int itemId, int secondaryItemId, int state, int startTime, int flags){ 
	    this(x, z, itemId, secondaryItemId, state, startTime, flags, CurrentBoardType.Home);
	  }

	public CreatureCell(int x, int z, int itemId, int startTime, int flags)
	  {
	    this(x, z, itemId, 0, 0, startTime, flags, CurrentBoardType.Home);
	  }

	public CreatureCell(int x, int z, int itemId, int startTime){ 
	    this(x, z, itemId, startTime, 0);
	  }

	/**
	 * Scales the vertex coordinates by 120 and truncates them to int, and starts the timer at the
	 * current time, e.g. x 1.5 gives 180.
	 */
	public CreatureCell(Vertex point, int itemId)
	  {
	    this((int)(point.x * 120.0F), (int)(point.z * 120.0F), itemId, GameContext.instance().now());
	  }

	/**
	 * The checks run in order and the first match wins, so a river that is also a decoration gets
	 * DecorationDriveStar. An item with at least one preparation stage gets the multi-phase view
	 * before the foliage and decoration checks. Anything unmatched falls back to the building
	 * view.
	 */
	@Override
	public DriveStar driveStarInstanceForThisModel()
	{
		DriveStar view = null;

		Item item = this.getItem();
		if (item.isRiver()) {
			view = new DecorationDriveStar(this);
		} else if (item.isGroundLayerItem()){
			view = new CreatureGroundTileDriveStar(this);
		} else if (item.preparationStages != null && item.preparationStages.size() > 0){
			view = new MultiPhaseItemDriveStar(this);
		} else if (item.isFoliage()){
			view = new FoliageDriveStar(this);	    
		}else if (item.isDecoration()) {
			view = new CreatureDecorationDriveStar(this);
		} else {
			view = new CreatureBuildingDriveStar(this);
		}

		return view;
	}

	@Override
	public boolean canHarvest()
	{
		boolean result = true;

		boolean allowed = TutorialParser.instance().harvestAllowedForCell((Cell) this);
		if (!allowed)
		{
			result = false;
		}
		else if (CallCenter.getGameActivity().placingCitizen){
			result = false;
		} else {
			// A habitat is harvestable when watered, when its stored amount is above zero or when
			// it holds any citizen. A timed item, e.g. startTime 100 with maturity 50, becomes
			// ready at now 150 if it is not dead. Any other item is ready only when its watered
			// flag is set.
			Item item = this.getItem();
			if (item.isHabitat()) {
				if (this.isWatered()) {
					result = true;
				} else if ((this.storedIncome != null && this.storedIncome.getInt("amount") > 0) || (this.citizens != null && this.citizens.size() > 0))
				{
					result = true;
				}
				else
				{
					result = false;
				}
			} else if (item.maturity > 0) {
				// The finished flag counts as finished no matter how much time has elapsed.
				if ((this.flags & FLAG_FINISHED) != 0) {
					result = true;
				}

				else
				{
					result = this.startTime > 0 && GameContext.instance().now() >= this.startTime + item.maturity && !this.isDead();
				}
			} else if ((this.flags & FLAG_WATERED) != 0) {
				result = true;
			} else {
				result = false;
			}
		}

		return result;
	}

	@Override
	public boolean canHarvestContract()
	{
		if (CallCenter.getGameActivity().placingCitizen) {
			return false;
		}
		// A factory with a finished contract in its secondary slot is ready at once; otherwise the
		// base class decides.
		boolean result = this.getItem().isFactory() && (this.flags & FLAG_FINISHED) != 0 && this.secondaryItemId > 0;

		if (!result) {
			result = super.canHarvestContract();
		}

		return result;
	}

	@Override
	public boolean flagIsSet(int mask)
	{
		boolean result = false;
		// Any mask other than 4 is a plain bit test. Mask 4 is answered by canHarvest instead, and
		// is always false on a foreign board when the item's lifespan is 0.
		if (mask != 4) {
			if ((this.flags & mask) != 0) {
				result = true;
			}
		}
		else {
			if (GameContext.instance().isCurrentBoardForeign() && this.getItem().lifespan == 0)
			{
				result = false;
			}	
			else
			{
				result = this.canHarvest();
			}
		}

		return result;
	}

	@Override
	public int frameId()
	{
		int frameId = 0;
		Item item = this.getItem();
		int itemId = item.id;
		// The frame count defaults to the item's "textures" array and becomes 0 when that array is
		// missing.
		List list = item.itemView.getArray("textures");
		int totalFrames = list == null ? 0 : list.size();

		if (itemId == 2 || itemId == 3) {
			frameId = 0;
		} else if (item.isRoad()) {
			frameId = this.roadNeighbors;
		} else if (item.isRiver()) {
			frameId = this.riverNeighbors;
		} else if (this.isInPreparation()) {
			int currentStage = this.currentPreparationStage();
			list = item.itemView.getArray("preparationTextures");
			int preparationFrames = list == null ? 0 : list.size();
			if (preparationFrames <= 0) {
				frameId = 0;
			} else {
				totalFrames = preparationFrames;
				if (currentStage < 0) {
					frameId = preparationFrames - 1;
				}
				else {
					// The stage is scaled onto the preparation frames, e.g. stage 2 of 4 stages
					// with 6 frames gives 2*6/4 = 3. A negative stage shows the last preparation
					// frame.
					frameId = (currentStage * preparationFrames) / item.preparationStages.size();
				}
			}
		} else {
			int maturity = item.maturity;
			if (item.isFactory() && this.secondaryItemId != 0) {
				maturity = this.getSecondaryItem().maturity;
			}
			if (item.isFactory()) {
				if (this.secondaryItemId==0) {
					frameId = (0);
				}
				else
					frameId = (int)((totalFrames - 2) * this.percentCompleted() + 1.0F);
			}
			else if (item.isMetamorphosisCave()) {
				if (this.secondaryItemId <= 0) {
					frameId =0;
				} else
				{
					// A cave holding a creature shows the frame numbered by that creature's
					// subcategory.
					frameId =getSecondaryItem().subcategory;
				}
			} else if (maturity == 0) {
				frameId=(totalFrames - 1);
			} else {
				frameId = (int)((totalFrames - 1) * this.percentCompleted());
			}
		}

		// Out-of-range frames clamp to the last frame; with no textures at all this yields -1.
		if (frameId > totalFrames - 1 || frameId < 0) {
			frameId = totalFrames - 1;
		}

		// The view is refreshed only when the frame changes, so repeated calls with the same frame
		// cost no redraw.
		if (this.lastFrameId != frameId) {
			this.lastFrameId = frameId;
			this.associatedView().refresh();
		}
		return frameId;
	}


	@Override
	public boolean canClean()
	{
		return false;
	}

	@Override
	public boolean canTransitionToItemId(int newItemId)
	{
		boolean result;

		// Staying on the same item or moving to item 2 is refused. Otherwise the target must name
		// the current item's unrotated id as its requirement, so rotated variants share one
		// upgrade path.
		if (this.itemId == newItemId || newItemId == 2) {
			result=  false;
		} else {
			Item item = Item.loadById(newItemId);
			if (item != null)
			{
				Item currentItem = this.getItem();
				int unrotatedItemId = currentItem.getUnrotatedItemId();
				if (item.requirementItemId == unrotatedItemId)
				{
					result = true;
				}
				else
				{
					result = false;
				}
			}
			else
			{
				result = false;
			}
		}
		return result;
	}

	@Override
	public boolean canMove()
	{
		return true;
	}

	@Override
	public boolean canShowMarket()
	{
		return this.getItem().isFactory() && this.secondaryItemId == 0;
	}

	@Override
	public int cleanedItemId() {
		return 0;
	}

	@Override
	public boolean isWaterable()
	{
		boolean result;

		// Cells that are still being set up cannot be watered, nor can empty ones; only then does
		// the base rule apply.
		if (this.isUnderConstruction() || this.isInPreparation() || this.isBeingAdded() || this.isBeingBuilt())
		{
			result = false;
		}
		else if (this.citizens == null || this.citizens.size() <= 0){
			result = false;
		} else {
			result = super.isWaterable();
		}
		return result;
	}

	public boolean canFeed()
	{
		// A start time of 0 marks an animal that is not currently on a timer.
		return this.getItem().isAnimal() && this.startTime == 0 && !this.isUnderConstruction() && !this.isInPreparation() && !this.isBeingAdded();
	}

	@Override
	public boolean canShowActions()
	{
		return false;
	}

	@Override
	public int harvestExperience() {
		return 0;
	}

	public boolean canAddEgg()
	{
		return this.getItem().isRoost() && !this.isBeingBuilt() && this.secondaryItemId <= 0;
	}

	public boolean canMoveToHabitat()
	{
		boolean result;

		if (this.getItem() == null || !this.getItem().isHabitat() || this.isBeingBuilt())
		{
			result = false;
		}
		else
		{
			int population = this.getItem().population;
			if (this.isBeingUpgraded()) {
				// During an upgrade the base item's capacity applies, e.g. a base population of 4
				// with 3 citizens still admits one more.
				population = this.getItem().baseItem().population;
			}
			if (this.citizens == null || this.citizens.size() < population)
			{
				result = true;
			}
			else
			{
				result = false;
			}
		}
		return result;
	}



	public boolean canAddToMetamorphosisCave()
	{
		return this.getItem() != null && this.getItem().isMetamorphosisCave() && this.secondaryItemId <= 0 && !this.isBeingBuilt();
	}

	public boolean canHatchEgg()
	{
		boolean result;

		// A roost egg hatches when the finished flag is set or when its creature's breeding
		// maturity has elapsed since startTime; the flag wins regardless of time.
		if (!this.getItem().isRoost() || this.secondaryItemId <= 0){
			result = false;
		} else if (this.getSecondaryItem().creature == null) {
			result = false;
		} else {
			if ((this.flags & FLAG_FINISHED) != 0) {
				result = true;
			}

			else if (GameContext.instance().now() >= this.startTime + this.getSecondaryItem().creature.breedingMaturity)
			{
				result = true;
			}
			else
			{
				result = false;
			}
		}
		return result;
	}

	public boolean isRoostNursing()
	{
		// True while an egg sits in the roost but cannot hatch yet.
		return this.getItem().isRoost() && this.secondaryItemId > 0 && this.getSecondaryItem() != null && !this.canHatchEgg();
	}

	public boolean isMorphing()
	{
		return this.getItem().isMetamorphosisCave() && this.secondaryItemId > 0;
	}

	public boolean canCollectBreeding()
	{
		boolean result;

		if (!this.getItem().isBreedingCave() || this.secondaryItemId <= 0){
			result = false;
		} else if (this.getSecondaryItem().creature == null){
			result = false;
		} else {
			if ((this.flags & FLAG_FINISHED) != 0) {
				result = true;
			}

			else if (GameContext.instance().now() >= this.startTime + this.getSecondaryItem().creature.breedingMaturity)
			{
				result = true;
			}
			else
			{
				result = false;
			}
		}
		return result;
	}

	public boolean hasGestation()
	{
		return this.getItem().isBreedingCave() && this.secondaryItemId > 0;
	}

	public boolean hasStartedBreeding()
	{
		return this.getItem().isBreedingCave() && this.citizens != null && this.citizens.size() > 0;
	}

	public boolean canBreed() {
		boolean result = this.getItem() != null && this.getItem().isBreedingCave() && !this.isBeingBuilt() && this.secondaryItemId == 0;
		return result;
	}

	public boolean canFertilizeContract() {
		// True only for roosts, breeding caves and factories whose current job is not already
		// collectable, so speeding up is offered only while there is still time left.
		boolean result = (this.getItem().isRoost() || this.getItem().isBreedingCave() || this.getItem().isFactory()) && (!this.getItem().isRoost() || !this.canHatchEgg()) && (!this.getItem().isBreedingCave() || !this.canCollectBreeding()) && (!this.getItem().isFactory() || !this.canHarvestContract());
		return result;
	}

	public boolean canCollectMetamorphosis()
	{
		return this.canCollectMetamorphosis(GameContext.instance().now());
	}

	public boolean canCollectMetamorphosis(int now)
	{
		boolean result;

		if (!this.getItem().isMetamorphosisCave() || this.secondaryItemId <= 0)
		{
			result = false;
		} else if (this.getSecondaryItem().creature == null) {
			result = false;
		} else {
			if ((this.flags & FLAG_FINISHED) != 0) {
				result = true;
			}

			else if (now >= this.startTime + this.getSecondaryItem().creature.morphingMaturity)
			{
				result = true;
			}
			else
			{
				result = false;
			}
		}
		return result;
	}

	/**
	 * Returns 0 when the slot is empty. With prorating on, creature items use breeding maturity
	 * and cost over the configured interval, other items use their own maturity and completeFp;
	 * otherwise the full instant cost is charged.
	 */
	public int fertilizeContractCost(int now) {
		int cost= 0;
		if (this.secondaryItemId > 0) {
			Item item = this.getSecondaryItem();
			if (item != null) {
				if (GameContext.instance().appConstants.isProratedFertilizeCost) {
					if (item.creature != null)
					{
						int timeInterval = GameContext.instance().appConstants.proratedTimeInterval;
						cost = BoardManager.proratedFertilizeCostWithMaturityCostStartNowInterval(item.creature.breedingMaturity, item.creature.breedingInstantCompleteCost, this.startTime, now, timeInterval);
					}
					else
					{
						cost = BoardManager.proratedFertilizeCostWithMaturityCostStartNow(item.maturity, item.completeFp, this.startTime, now);
					}
				}
				else
				{
					cost = item.creature != null ? item.creature.breedingInstantCompleteCost : item.completeFp;
				}
			}
		}
		return cost;
	}

	/**
	 * Mirrors fertilizeContractCost but uses the morphing maturity and cost, and costs 0 for any
	 * secondary item without a creature.
	 */
	public int fertilizeMetamorphosisCost(int now) {
		int cost = 0;
		if (this.secondaryItemId > 0) {
			Item item = this.getSecondaryItem();
			if (item != null && item.creature != null)
			{
				if (GameContext.instance().appConstants.isProratedFertilizeCost)
				{
					int timeInterval = GameContext.instance().appConstants.proratedTimeInterval;
					cost = BoardManager.proratedFertilizeCostWithMaturityCostStartNowInterval(item.creature.morphingMaturity, item.creature.morphingInstantCompleteCost, this.startTime, now, timeInterval);
				}
				else
				{
					cost = item.creature.morphingInstantCompleteCost;
				}
			}
		}
		return cost;
	}

	public int fertilizeFoliageCost(int now){
		int cost;

		if (GameContext.instance().appConstants.isProratedFertilizeCost)
		{
			cost = BoardManagerBase.proratedFertilizeCostWithMaturityCostStartNow(this.getItem().maturity, this.getItem().buildFertilizeCost, this.startTime, now);
		}

		else
		{
			cost = this.getItem().buildFertilizeCost;
		}

		return cost;
	}

	/**
	 * The Integer entry is unboxed for the comparison, so ids match by value.
	 */
	public boolean hasCitizen(int citizenId)
	{
		if(this.citizens != null) {
			for (Integer citizen : this.citizens) {
				if (citizen == citizenId) {
					return true;
				}
			}
		}
		return false;
	}

	public void addCitizen(int citizenId)
	{
		if (this.citizens == null) {
			this.citizens = new ArrayList();
		}
		if (!this.hasCitizen(citizenId))
			this.citizens.add(citizenId);
	}

	/**
	 * Removes only the first match, and returns straight after the removal so the loop never
	 * resumes on the modified list.
	 */
	public void removeCitizen(int citizenId)
	{
		if (this.citizens != null) {
			for (Integer citizen : this.citizens) {
				if (citizen == citizenId) {
					this.citizens.remove(citizen);
					return;
				}
			}
		}
	}

	public void removeAllCitizens(){
		if (this.citizens != null) {
			this.citizens.clear();
		}
	}

	public boolean canStartFoliageRemoval() {
		boolean result = this.getItem().isFoliage() && this.startTime == 0;
		return result;
	}

	public boolean canFertilizeFoliageRemoval(int now) {
		// Speeding up is allowed only while removal has started and has not yet run its full
		// maturity, and only if canFertilize agrees.
		boolean result = this.getItem().isFoliage() && this.startTime != 0 && this.startTime + this.getItem().maturity > now && this.canFertilize();
		return result;
	}

	 public boolean canCompleteFoliageRemoval(int now) {
	    // Removal completes once its maturity has elapsed or the cell was fertilized, but never
	    // while a citizen is being placed.
	    return !CallCenter.getGameActivity().placingCitizen 
	            && this.getItem().isFoliage() && this.startTime != 0 && (this.startTime + this.getItem().maturity <= now || this.isFertilized());
	  }


	@Override
	public List<DriveStar> additionalAssociatedViewList()
	{
		List<DriveStar> arraylist;
		// Returns null rather than an empty list when the cell has no citizens. A citizen missing
		// from the current board's map is skipped.
		if (this.citizens == null || this.citizens.size() == 0) {
			arraylist = null;
		}else {
			arraylist = new ArrayList();

			for (Integer citizenId : this.citizens) {
				int id = citizenId;
				// In a habitat, only citizens that are currently home are shown
				if (this.getItem() != null && this.getItem().isHabitat() && !BoardManager.instance().isCitizenHome(id)) {
					continue;
				}
				Citizen citizen = Board.currentBoard().citizens.get(String.valueOf(id));
				if (citizen != null) {
					arraylist.add(citizen.associatedView());
				}
			}
		}

		return arraylist;
	}

}
