/*
 * Builds the scenic overlay of the land view: foliage billboards over expansions not yet
 * completed, an arrow and signs for expansions still open, fountain and wisp particle emitters,
 * and, in some game modes, a flat model of the board plus completed expansions. The constructor
 * fills the two foliage lists first. The overridden addScenicPrimitives then adds particles, the
 * editing model and the arrow and signs, and asks the scene to re-sort billboards. Expansion and
 * parameter sizes are divided by 120 to turn them into scene units. selfRefresh hides or shows the
 * arrows and foliage, and dealloc releases what this class owns before handing over to the base
 * class.
 */
package com.belratix.app.view;

import com.belratix.app.activity.CitizenDetailsActivity;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.Board;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.InterleavedVertex;
import com.belratix.dolphin.drive.Model3D;
import com.belratix.dolphin.drive.ModelPrimitive;
import com.belratix.dolphin.drive.images.Color;
import com.belratix.dolphin.model.Expansion;
import com.belratix.dolphin.model.UserExpansion;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.particleSys.ParticleEmittersBillboardPrimitive;
import com.belratix.dolphin.view.ProceduralLandDriveStarBase;

import java.util.ArrayList;

public class ProceduralLandDriveStar extends ProceduralLandDriveStarBase {
	
	public ModelPrimitive bpExpanded;

	public BillboardPrimitive				cloudA;
	public BillboardPrimitive				cloudB;
	public float							cloudProgressA;
	public float							cloudProgressB;
	public ArrayList<BillboardPrimitive>	foliageOverlayPrimitives;
	public ArrayList<BillboardPrimitive>	foliageOverlayWithExpansionSigns;
	
	/**
	 * The foliage lists are built here, so they exist before dealloc or selfRefresh iterate them.
	 */
	public ProceduralLandDriveStar(DriveModel model) {
		super(model);
		addFoliageOverlayPrimitives();
		setRefreshFrequency(30);

		// cloudA starts at the default 0, so this puts the two cloud progress values half apart.
		cloudProgressB = 0.5F;
	}

	@Override
	public void dealloc() {
		// Every entry in foliageOverlayWithExpansionSigns is also in foliageOverlayPrimitives,
		// added in addFoliageOverlayBillboard.
		for (BillboardPrimitive bp : foliageOverlayPrimitives) {
			bp.ownerRelease();
			bp.dealloc();
		}
		for (BillboardPrimitive bp : foliageOverlayWithExpansionSigns) {
			bp.ownerRelease();
			bp.dealloc();
		}
		
		if (bpExpanded != null) {
			bpExpanded.ownerRelease();
			bpExpanded.dealloc();
			bpExpanded = null;
		}

		// Both lists are nulled after clearing, so a second call to dealloc would throw a
		// NullPointerException at the first loop.
		foliageOverlayPrimitives.clear();
		foliageOverlayPrimitives = null;
		foliageOverlayWithExpansionSigns.clear();
		foliageOverlayWithExpansionSigns = null;
		
		if (cloudA != null) {
			cloudA.ownerRelease();
			cloudA.dealloc();
			cloudA = null;
		}
		if (cloudB != null) {
			cloudB.ownerRelease();
			cloudB.dealloc();
			cloudB = null;
		}
		// The base class is released last, after every primitive this subclass created.
		super.dealloc();
	}

	/**
	 * Writes an axis-aligned quad in the x/z plane, corners in the order (x,z), (x+w,z),
	 * (x+w,z+h), (x,z+h). For example, x=-0.5, z=-0.5, w=3, h=2 gives (-0.5,-0.5), (2.5,-0.5),
	 * (2.5,1.5), (-0.5,1.5). It returns silently when fewer than four vertices are given.
	 */
	public void setVertices(InterleavedVertex[] vertices, float x, float z, float w, float h) {
		if (vertices == null || vertices.length < 4) {
			return;
		}
		float y = -0.02F; // offset to prevent Z fighting
		vertices[0].x = x;
		vertices[0].y = y;
		vertices[0].z = z;
		vertices[1].x = x + w;
		vertices[1].y = y;
		vertices[1].z = z;
		vertices[2].x = x + w;
		vertices[2].y = y;
		vertices[2].z = z + h;
		vertices[3].x = x;
		vertices[3].y = y;
		vertices[3].z = z + h;
	}

	/**
	 * Derives texture coordinates from world position, so the texture repeats every 10 units:
	 * x=2.5 gives u=0.25. count must not exceed the array length, because nothing checks it.
	 */
	public void setUV(InterleavedVertex[] vertices, int count) {
		float scalingFactor = (1 / 10f);
		for (int i = 0; i < count; i++) {
			vertices[i].u = vertices[i].x * scalingFactor;
			vertices[i].v = vertices[i].z * scalingFactor;
		}
	}

	public void addFountainParticles() {
		ParticleEmittersBillboardPrimitive bp;
		bp = new ParticleEmittersBillboardPrimitive(this);
		// Particle 1: Falls.
		bp.setSchemeFile("falls_pool.sch");
		bp.setLayer(99);
		bp.setPosition(-5.69F, 0.0F, 2.02F);
		bp.setScale(5.83F);
		propPrimitives.add(bp);

		bp = new ParticleEmittersBillboardPrimitive(this);
		// Particle 2: Dragon head
		bp.setSchemeFile("falls_dragonHead.sch");
		bp.setLayer(101);
		bp.setPosition(29.05F, 0.0F, 16.8F);
		bp.setScale(3.0F);
		propPrimitives.add(bp);
	}

	public void addWispParticles() {
		ParticleEmittersBillboardPrimitive bp;
		bp = new ParticleEmittersBillboardPrimitive(this);
		// Wisps.
		bp.setSchemeFile("wisps.sch");
		bp.setLayer(2);
		bp.setPosition(10F, 0.0F, 2F);
		bp.setScale(4.0F);
		propPrimitives.add(bp);
	}

	/**
	 * All three arguments are ignored and the seed is always 1.
	 */
	public int randomSeedWithVersion(int version, int expansionId, int userId) {
		return 1;
	}

	// min <= result <= max.
	public int syncedRandomWithMin(int min, int max, int randomSeed) {
		// Adding 1 before Math.abs keeps Integer.MIN_VALUE from staying negative; for example, -8
		// becomes 7. With min=0, max=10 and seed 1, range is 11 and the result is 1. max below min
		// by exactly one makes range zero and throws ArithmeticException.
		int local = randomSeed;
		if (randomSeed < 0) {
			local = Math.abs(randomSeed + 1);
		}
		int range = (max - min) + 1;
		return min + (local % range);
	}

	public void addFoliageOverlayBillboard(int x, int z, int width, int height, int expansionId) {
		BillboardPrimitive foliageOverlayBillboard = new BillboardPrimitive(this);

		foliageOverlayBillboard.setWidth(width);
		foliageOverlayBillboard.setHeight(height);
		foliageOverlayBillboard.setCachedBaseSize(width / 120.0f, height / 120.0f);
		foliageOverlayBillboard.setPosition(x, 0.01F, z);

		GameContext gc = GameContext.instance();

		Expansion expansion = (Expansion) gc.expansions.get(String.valueOf(expansionId));
		// A billboard on an adjacent expansion is drawn half-transparent (alpha 127 of 255) only
		// while the player is choosing an expansion.
		boolean isOnNeighborExpansion = Board.currentBoard().isAdjacentExpansion(
				expansion);
		if (isOnNeighborExpansion
				&& CallCenter.getGameActivity().selectExpansionMode) {
			foliageOverlayBillboard.setColor(new Color(255, 255, 255, 127));
		}

		// If there are no groups, or every weight truncates to 0, the texture stays "empty".
		String texture = "empty";
		StormHashMap textureGroups = (StormHashMap) gc.driveStarData
				.get("foliageOverlays");
		// Picks a texture by weighted choice. Weights are truncated to int and summed, a number
		// from 0 to the total is drawn, and the first group whose running sum reaches it wins. For
		// weights 3 and 5 the total is 8, and a draw of 4 passes 3 and stops at 8, choosing the
		// second group. Both loops walk the same key set, so their order matches.
		int totalWeight = 0;
		for (String key : textureGroups.keySet()) {
			StormHashMap h = textureGroups.getDictionary(key);
			totalWeight += (int) h.getFloat("weight");
		}
		if (totalWeight > 0) {
			int randseed = randomSeedWithVersion(0, expansionId, gc.userInfo.id);
			int random = syncedRandomWithMin(0, totalWeight, randseed);

			int weightIndex = 0;
			for (String key : textureGroups.keySet()) {
				StormHashMap h = textureGroups.getDictionary(key);
				weightIndex += (int) h.getFloat("weight");
				if(random <= weightIndex) {
					texture = h.getString("texture");
					break;
				}
			}
		}

		foliageOverlayBillboard.layer = 100;
		foliageOverlayBillboard.setHidden(false);
		foliageOverlayBillboard.priority = 10;
		foliageOverlayBillboard.setTextureFile(texture);
		float adjustment = 1.0F;
		foliageOverlayBillboard.setOffset(adjustment, 0, adjustment);
		foliageOverlayBillboard.setCachedBaseSize(4f, 4f);
		foliageOverlayPrimitives.add(foliageOverlayBillboard);
		// Billboards for expansions with a nonzero sign entry go into the second list too, so that
		// list is a subset of foliageOverlayPrimitives.
		if (gc.appConstants.expansionSigns.getInt(String.valueOf(expansionId)) != 0) {
			foliageOverlayWithExpansionSigns.add(foliageOverlayBillboard);
		}
	}

	public void addFoliageOverlayPrimitives() {
		foliageOverlayPrimitives = new ArrayList<BillboardPrimitive>();
		foliageOverlayWithExpansionSigns = new ArrayList<BillboardPrimitive>();
		for (Object o : GameContext.instance().expansions.values()) {
			Expansion expansion = (Expansion) o;
			if (!expansion.isDisabled()) {
				UserExpansion userExpansion = Board.currentBoard().userExpansion(
						expansion.id);

				// Integer division drops partial tiles, so 250 becomes 2.
				int x = expansion.x / 120;
				int z = expansion.z / 120;
				int width = expansion.width / 120;
				int height = expansion.height / 120;
				// Completed expansions get no foliage, while incomplete or not-yet-started ones
				// do.
				if ((userExpansion != null && userExpansion.isComplete())) {
					continue;
				}
				addFoliageOverlayBillboard(x, z, width, height, expansion.id);
			}
		}
		// Marks the billboard order as dirty so the newly added foliage is sorted in.
		DriveEngine.currentScene.dirtyBillboardSort();
	}

	public void addExpansionSign() {
		UserInfo userInfo = GameContext.instance().userInfo;
		// Level req
		if(userInfo.getLevel() < GameContext.instance().appConstants.minExpandLevel) {
			return;
		}

		GameContext gcontext = GameContext.instance();
		// Not home board, in Select Expansion mode, or nothing left to expand
		if (!gcontext.isCurrentBoardHome() || CallCenter.getGameActivity().selectExpansionMode || Board.currentBoard().nextExpansions().size() == 0) {
			return;
		}

		// Originating arrow
		StormHashMap param = gcontext.driveStarData.getDictionary("expansionSignParam");

		float w = param.getFloat("width") / 120.0f;
		float h = param.getFloat("height") / 120.0f;
		// Half the width and height is added to the stored corner. For example, width 240 and x
		// 360 give w=2 and x=3+1=4.
		float x = param.getFloat("x") / 120.0f + w / 2;
		float z = param.getFloat("z") / 120.0f + h / 2;

		BillboardPrimitive billboard = new BillboardPrimitive(this);
		billboard.setWidth(w);
		billboard.setHeight(h);
		billboard.setPosition(x, 0, z);
		billboard.layer = 100;
		billboard.priority = 1000;
		billboard.setCachedBaseSize(w, h);

		// direction 1 chooses the SE texture and any other value chooses SW, both for the arrow
		// and for every sign.
		if (param.getInt("direction") == 1) {
			billboard.setTextureFile("expansion_billboard_SE.s8i");
		} else {
			billboard.setTextureFile("expansion_billboard_SW.s8i");
		}

		expansionArrowPrimitives.add(billboard);

		// Signs.
		for (String expansionId : gcontext.appConstants.expansionSigns.keySet()) {
			Expansion expansion = (Expansion) gcontext.expansions.get(expansionId);
			if (expansion == null || expansion.isDisabled()) {
				continue;
			}

			UserExpansion userExpansion = Board.currentBoard().userExpansion(expansion.id);
			// Unlike foliage, a sign is skipped as soon as any user expansion record exists,
			// complete or not.
			if (userExpansion != null) {
				continue;
			}

			// Every sign takes its size from the shared parameters and only its position from the
			// expansion.
			w = param.getFloat("width") / 120.0f;
			h = param.getFloat("height") / 120.0f;
			x = expansion.x / 120.0f + w / 2;
			z = expansion.z / 120.0f + h / 2;

			billboard = new BillboardPrimitive(this);
			billboard.setWidth(w);
			billboard.setHeight(h);
			billboard.setPosition(x, 0, z);
			billboard.layer = 100;
			billboard.priority = 1000;
			billboard.setCachedBaseSize(w, h);

			if (param.getInt("direction") == 1) {
				billboard.setTextureFile("expansion_billboard_ontree_SE.s8i");
			} else {
				billboard.setTextureFile("expansion_billboard_ontree_SW.s8i");
			}
			expansionArrowPrimitives.add(billboard);
		}
	}

	@Override
	public void addScenicPrimitives() {

		// Wisps are added only when MONSTER_STORY holds and isHighEndDevice returns exactly 1; the
		// fountain emitters are always added.
		if (AppBase.MONSTER_STORY() && GameContext.instance().isHighEndDevice() == 1) {
			addWispParticles();
		}

		addFountainParticles();
		
		GameActivity gvc = CallCenter.getGameActivity();
		if (gvc.mode == 10 || gvc.mode == 6
				||  gvc.mode == 25 || gvc.selectExpansionMode) {
				// Create quad and expanded quad for editing mode
				float w, h;
				Model3D model = new Model3D();
				InterleavedVertex[] vertices;

				int dim;
				dim = Board.currentBoard().width / 120 ;
				w = dim ;
				dim = Board.currentBoard().height / 120 ;
				h = dim ;
				// Expanded
				vertices = new InterleavedVertex[4];
				for (int i = 0; i < vertices.length; i++) {
					vertices[i] = new InterleavedVertex();
				}
				// The first quad covers the whole board and is shifted by -0.5 in x and z, the
				// same shift applied to each expansion quad below.
				setVertices(vertices, -0.5f, -0.5f, w, h);
				setUV(vertices, 4);
				model.addQuad(vertices);

				// Create other expanded expansion.
				for (Object o : GameContext.instance().expansions.values()) {
					Expansion expansion = (Expansion) o;
					if (!expansion.isDisabled()) {
						UserExpansion userExpansion = Board.currentBoard().userExpansion(
								expansion.id);

						int x = expansion.x / 120;
						int z = expansion.z / 120;
						int width = expansion.width / 120;
						int height = expansion.height / 120;
						// One vertex array is rewritten for each enabled expansion, but only
						// completed ones get UVs and are added to the model.
						setVertices(vertices, x - 0.5f, z - 0.5f, width, height);
						if ((userExpansion != null && userExpansion.isComplete())) {
							setUV(vertices, 4);
							model.addQuad(vertices);
						}
					}
				}

				bpExpanded = new ModelPrimitive(model);
			} 
		
		// Runs after the editing model, whether or not the mode branch was taken, and applies its
		// own level, board and mode guards.
		addExpansionSign();

		DriveEngine.currentScene.dirtyBillboardSort();
	}

	@Override
	public void selfRefresh() {
		// While the citizen details screen is the current activity, the arrows and all foliage are
		// animated out; otherwise they are animated back in.
		boolean hide = (AppBase.instance().currentActivity() instanceof CitizenDetailsActivity);
		if(hide) {
			selfRefreshHideAnimation(expansionArrowPrimitives);
			selfRefreshHideAnimation(foliageOverlayPrimitives);
		}
		else {
			selfRefreshShowAnimation(expansionArrowPrimitives);
			selfRefreshShowAnimation(foliageOverlayPrimitives);
		}
	}
}
