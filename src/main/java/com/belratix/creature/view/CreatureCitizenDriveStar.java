package com.belratix.creature.view;

import com.belratix.app.activity.CitizenDetailsActivity;
import com.belratix.app.model.Cell;
import com.belratix.app.model.Citizen;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.creature.model.CreatureBoardManager;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.view.CitizenDriveStarBase;

/**
 * The View class for citizens, this class extends <i>CitizenDriveStarBase</i>
 * with anything extra for creatures (like shadows!)
 *
 */
public class CreatureCitizenDriveStar extends CitizenDriveStarBase
{
	// -------------------------------------------------------------------------------------
	// Properties
	// -------------------------------------------------------------------------------------
	protected BillboardPrimitive shadowBillboard;
	/** This offset is used to control the location of the shadow for this (i.e Citizen) */
	public Vertex shadowBillboardOffset;
	/** True to indiciate we should display the Ad status billboard for this (i.e. citizen) */
	public boolean showAdStatusBillboard;

	/**
	 * The stage based offset that is used to display the status (ads/coins) billboard.
	 */
	public Vertex statusBillboardStageOffset;

	// Private/Cached properties
	private Vertex cachedResultForAdd = Vertex.make();
	/**
	 * position() hands back this same vertex whenever the citizen has a cell, so each call
	 * overwrites what an earlier caller received.
	 */
	private Vertex cachedVertexToReturn = Vertex.make();
	/**
	 * Milliseconds; starting at 0 means the first refresh is never throttled.
	 */
	private long lastRefreshTime = 0;    // Throttle the number of times refresh is called
	/**
	 * -1 means no saved state; otherwise 0 means the motion billboard was hidden and 1 visible
	 * when editing mode began.
	 */
	private int cachedPreviousState        = -1; //is billboard hidden?


	// -------------------------------------------------------------------------------------
	// Instance Creations
	// -------------------------------------------------------------------------------------
	protected CreatureCitizenDriveStar(DriveModel newObject)
	{
		super(newObject);
		// Until prepareShadowBillboard runs, the shadow offset is the same instance as
		// cachedVertex.
		shadowBillboardOffset = cachedVertex;
		Citizen citizen = citizen();
		if(citizen != null){
			// This call creates the shadow billboard, hidden for a swimming citizen.
			shadowBillboard().setHidden( citizen.swimming );
		}
		statusBillboard().setWidth(GameContext.instance().appConstants.citizenStatusBillboardWidth);
		statusBillboard().setHeight(GameContext.instance().appConstants.citizenStatusBillboardHeight);

		showAdStatusBillboard = false;
	}


	/**
	 * The shadow is released before the superclass and the field cleared, so a later
	 * shadowBillboard() call would build a new one.
	 */
	public void dealloc() {
		if (shadowBillboard != null) {
			shadowBillboard.ownerRelease();
			shadowBillboard.dealloc();
			shadowBillboard = null;
		}
		super.dealloc();
	}

	// -------------------------------------------------------------------------------------
	// Convenience Methods
	// -------------------------------------------------------------------------------------
	protected void prepareShadowBillboard() {
		Citizen modelCitizen = citizen();
		if(modelCitizen != null) {
			StormHashMap shadowStageInfo = GameContext.instance().driveStarData.getDictionary("shadowTextures");
			// Stage data is keyed by the stage number as a string, e.g. stage 2 reads "2"; unlike
			// shadowBillboard(), lookup failures are not caught here.
			shadowStageInfo = shadowStageInfo.getDictionary(String.valueOf(modelCitizen.currentStage()));
			if(shadowBillboard != null) {
				shadowBillboard.setWidth(shadowStageInfo.getFloat("width"));
				shadowBillboard.setHeight(shadowStageInfo.getFloat("height"));
				// The shadow sits one priority step below the citizen.
				shadowBillboard.priority = modelCitizen.priority - 1;
				shadowBillboard.setLayer(100);
			}
			float shadowAdjustmentMaxSize = 5.0f;
			// Only Y is scaled and then divided by 5; X and Z are used as stored. For example,
			// offsetY 10 with scale 2 gives 20, so the Y offset is 4.
			float wiggleRoom = shadowStageInfo.getFloat("offsetY")*modelCitizen.scale;
			shadowBillboardOffset = Vertex.make(shadowStageInfo.getFloat("offsetX"),
					wiggleRoom/shadowAdjustmentMaxSize,
					shadowStageInfo.getFloat("offsetZ"));
		}
	}

	/**
	 * Gets or creates the shadowBillboard based on <i>self.citizen</i>
	 * @return the shadow billboard
	 */
	public BillboardPrimitive shadowBillboard()
	{

		if (null == shadowBillboard)
		{
			// Assigned before prepareShadowBillboard so that call finds a non-null field and
			// applies size, priority and layer.
			shadowBillboard = new BillboardPrimitive(this);

			Citizen modelCitizen = citizen();
			// A null citizen or a missing texture entry is swallowed, leaving the billboard
			// without a texture.
			try{
				StormHashMap shadowStageInfo = GameContext.instance().driveStarData.getDictionary("shadowTextures");
				shadowStageInfo = shadowStageInfo.getDictionary(String.valueOf(modelCitizen.currentStage()));
				shadowBillboard.setTextureFile(shadowStageInfo.getString("texture"));
			} catch (Exception e) {

			}
			prepareShadowBillboard();

		}
		return shadowBillboard;
	}

	/**
	 * Override method for updating the orientation of the <i>motionBillboard</i> and <i>shadowBillboard</i>
	 */
	public void updateOrientation()
	{
		Citizen c = citizen();

		if (c == null) return;

		int orientation = c.orientation();
		// Orientations 1 and 2 mirror both billboards together so the shadow matches the sprite.
		if (orientation == 1 || orientation == 2)
		{
			motionBillboard().horizontalFlip = true;
			shadowBillboard().horizontalFlip = true;
		}
		else
		{
			motionBillboard().horizontalFlip = false;
			shadowBillboard().horizontalFlip = false;
		}
	}

	/**
	 * Each call also repositions the shadow, motion and status billboards, so it has side effects
	 * beyond returning a point.
	 */
	public Vertex position() {

		// The billboard offsets follow the citizen's own point, while the returned position
		// is the citizen's cell point when the citizen has a cell.
		Citizen c = citizen();
		Vertex result;

		if (c == null)
		{
			result = this.cachedVertex;
		}
		else
		{
			// Update citizen position

			Vertex citizenPosition = c.position();

			// Apply any desired offsets
			if(citizenPosition != null) {
				// The scratch vertex is refilled for the status billboard below, after the shadow
				// offset has been set.
				citizenPosition.add(shadowBillboardOffset, cachedResultForAdd);
			} else if(shadowBillboardOffset != null) {
				cachedResultForAdd.set(shadowBillboardOffset.x, shadowBillboardOffset.y, shadowBillboardOffset.z);
			} else {
				cachedResultForAdd.set(0,0,0);
			}
			shadowBillboard().setOffset(cachedResultForAdd);

			// The animation is located where the animal stands.
			this.motionBillboard().setOffset(citizenPosition);

			// Now deal with statusbillboard
			if(citizenPosition != null) {
				citizenPosition.add(this.statusBillboardStageOffset, cachedResultForAdd);
			} else if(this.statusBillboardStageOffset != null) {
				cachedResultForAdd.set(this.statusBillboardStageOffset.x, this.statusBillboardStageOffset.y, this.statusBillboardStageOffset.z);
			} else {
				cachedResultForAdd.set(0,0,0);
			}
			this.statusBillboard().setOffset(cachedResultForAdd);

			Cell cell = c.cell;
			if (cell == null) {
				result = super.position();
			} else {
				// Fills the cached vertex in place instead of allocating one per call.
				cell.updateToCellPoint(this.cachedVertexToReturn);
				result = this.cachedVertexToReturn;
			}


		}
		return result;
	}

	public Vertex displayPosition() {
		// This reads the motion offset before position() below resets it.
		Vertex result = this.motionBillboard().getPosition().add( this.motionBillboard().getOffset() );
		result.subtract( this.position(), result);
		return result;
	}


	// Resets the animalBillboard height and width based on the citizen scale.
	public void resetMotionBillboardScale() {
		// With no citizen, c.currentStage() below throws and the catch resets the status offset.
		Citizen c = citizen();
		if(c != null){
			this.motionBillboard().setWidth(c.scale);
			this.motionBillboard().setHeight(c.scale);
		}

		try{
			StormHashMap citizenStatusBillboardStageOffsetDict = GameContext.instance().driveStarData.getDictionary("citizenStatusBillboardOffsets");
			citizenStatusBillboardStageOffsetDict = citizenStatusBillboardStageOffsetDict.getDictionary(String.valueOf(c.currentStage()));
			this.statusBillboardStageOffset = Vertex.make(citizenStatusBillboardStageOffsetDict.getFloat("x"),
					citizenStatusBillboardStageOffsetDict.getFloat("y"),
					citizenStatusBillboardStageOffsetDict.getFloat("z"));
		} catch (Exception e) {
			// The fallback shares the cachedVertex instance.
			this.statusBillboardStageOffset = cachedVertex;
		}

		//scale shadowbillboard
		prepareShadowBillboard();


	}


	public void resetMotionBillboardCacheItem() {
		float width = 0;
		float height = 0;
		// A missing citizen, cell or item anywhere in the chain leaves every cached size
		// untouched.
		try{
			Citizen citizen = citizen();
			Cell c = citizen.cell;
			Item i = c.getItem();
			width = i.width;
			height = i.height;
		} catch (Exception e) {
			// Nothing to size against
			return;
		}

		// Item size is divided by 120, e.g. an item 240 wide gives a base width of 2.0.
		float cachedWidth = width/120.0f;
		float cachedHeight = height/120.0f;
		this.motionBillboard().setCachedBaseSize( cachedWidth, cachedHeight);

		this.shadowBillboard().setCachedBaseSize(cachedWidth, cachedHeight);

		this.statusBillboard().setCachedBaseSize(cachedWidth, cachedHeight);
	}
	/**
	 * Overridden for citizen specific logic. Right now this just controls visibility of the <i>motionBillboard</i>
	 * and any associated textures.
	 */
	protected void selfRefresh() {
		// In these modes the billboards are hidden and nothing else runs: no throttle, no priority
		// update, no super refresh.
		if(CallCenter.getGameActivity().inMovingEditingMode() ||
				CallCenter.getGameActivity().mode == GameMode.GameModeBlockExpansion) {
			// Visibility is saved only on the first pass, so later passes don't record the
			// already-hidden state.
			if(this.cachedPreviousState == -1) {
				this.cachedPreviousState = this.motionBillboard().isHidden() ? 0 : 1;
				this.motionBillboard().setHidden(true);
				this.shadowBillboard().setHidden(true);
			}
			return;
		} else if(this.cachedPreviousState != -1) {
			// The shadow is restored from the motion billboard's saved state, not its own.
			this.motionBillboard().setHidden(this.cachedPreviousState == 0);
			this.shadowBillboard().setHidden(this.cachedPreviousState == 0);
			this.cachedPreviousState = -1;
		}
		// Only update the citizen drive star 2 times per second
		long now = System.currentTimeMillis();
		// The restore above runs before this check, so leaving editing mode is never delayed by
		// the throttle.
		if (now - this.lastRefreshTime < 500) {
			return;
		}
		this.lastRefreshTime = now;

		boolean hideAnimal = false;
		boolean notAtDrawableLocation = true;

		Citizen c = null;
		try{
			// A model that is not a Citizen throws, leaving c null and the citizen treated as not
			// drawable.
			c = (Citizen)this.getModel();
			Cell cell = c.cell;
			if (cell != null) {
				notAtDrawableLocation = false;
			}
		}
		catch(Exception e){

		}

		boolean inCitizenDetails = (AppBase.instance().currentActivity() instanceof CitizenDetailsActivity);
		int cId = -1;
		if (inCitizenDetails)
		{
			// Expects the details page to hold an Integer citizenId.
			cId = (Integer)CallCenter.get("CitizenDetailsActivity", "citizenId");
		}

		boolean citizenDoesNotMatchDetails = false;

		if(c != null)
		{
			// With the details page open, only the citizen it shows stays visible.
			citizenDoesNotMatchDetails = cId != c.citizenId;
		}

		if (inCitizenDetails && citizenDoesNotMatchDetails)
		{
			hideAnimal = true;
		}


		if (hideAnimal || notAtDrawableLocation) {
			this.statusBillboard().setHidden(true);
			this.motionBillboard().setHidden(true);
			this.shadowBillboard().setHidden(true);
		} else {
			this.motionBillboard().setHidden(false);
			this.shadowBillboard().setHidden( (c != null) && c.swimming );
			
			int buildingPriority = 0;
			// Priorities start from the building billboard at the citizen's cell; any lookup
			// failure falls back to 0.
			try{
				CreatureBoardManager boardManager = CreatureBoardManager.instance();
				Cell citizenCell = boardManager.locationOfCitizen(c);
				CreatureBuildingDriveStar buildingDriveStar = (CreatureBuildingDriveStar)citizenCell.associatedView();
				buildingPriority = buildingDriveStar.billboard().priority;
			}catch(Exception e){
				buildingPriority = 0;
			}
			
			int basePriority = 1000000;
			// Add for animal movement priority. Animal position in the world changed while it is moving. Additional number is added
			// according to its x- and z-offsets.
			int moveSpeedPriority = (int) Math.floor((1000 * (this.motionBillboard().getOffsetX() + this.motionBillboard().getOffsetZ())));
			this.statusBillboard().priority  = buildingPriority + basePriority + moveSpeedPriority + 1;
			this.motionBillboard().priority = buildingPriority + basePriority + moveSpeedPriority;
			this.shadowBillboard().priority = buildingPriority + 1;
		}

		super.selfRefresh();

	}





	// -------------------------------------------------------------------------------------
	// Override billboardList and supply it with the shadow
	// -------------------------------------------------------------------------------------
	public int billboardList(BillboardPrimitive[] blist)
	{
		// The shadow is appended only if it already exists, is visible and the array has room; the
		// field is read directly so no billboard is created.
		int result = super.billboardList(blist);

		if (null != blist && blist.length >= result + 1)
		{
			if (null != shadowBillboard)
			{
				if (shadowBillboard.isHidden() == false) {
					blist[result++] = shadowBillboard;
				}
			}
		}

		return result;
	}
}
