/*
 * Draws a bouncing tutorial arrow as a billboard tied to a CreatureTutorialArrowModel. billboard()
 * builds the billboard lazily and picks its texture from the model's arrow direction, bounce()
 * moves its offset around a fixed base point on each call, and updateVisibility() keeps its hidden
 * flag and texture in step with the model.
 */
package com.belratix.creature.view;

import com.belratix.app.model.GameContext;
import com.belratix.creature.model.CreatureTutorialArrowModel;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.Camera;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveScene;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.view.BillboardFactory;
import com.belratix.dolphin.view.FarmBillboardPrimitive;
import com.belratix.dolphin.view.TutorialArrowDriveStar;

public class CreatureTutorialArrowDriveStar extends TutorialArrowDriveStar {

	private static final float DEFAULT_OFFSET_Y = 1.7f;
	private static final float DEFAULT_OFFSET_X = 0.14f;
	private static final float DEFAULT_OFFSET_Z = 0.0f;
	
	/**
	 * Reused by every bounce() call, so no new Vertex is made per update.
	 */
	Vertex cachedVertex = Vertex.make();
	
	public CreatureTutorialArrowDriveStar(DriveModel model) {
		super(model,30);
	}
	
	@Override
	public CreatureTutorialArrowModel arrow() {
		return (CreatureTutorialArrowModel)getModel();
	}
	
	@Override
	protected void bounce() {
	
		// Left arrows swing along the camera's right vector, so they move sideways to the view
		// whatever the camera's orientation; others bob along world y. Amplitude is 0.1: with
		// bounceAnimation at 0 a down arrow sits at y 1.8, at pi at 1.6.
		if(arrow().arrowDirection == CreatureTutorialArrowModel.ArrowDirectionLeft) {
			bounceAnimation += GameContext.instance().appConstants.tutorialArrowLeftBounceAnimationSpeed;
			Camera camera = DriveScene.instance().getCamera();
			
			double dx = camera.rightVector.x * Math.cos(bounceAnimation)*0.1f;
			double dy = camera.rightVector.y * Math.cos(bounceAnimation)*0.1f;
			double dz = camera.rightVector.z * Math.cos(bounceAnimation)*0.1f;
			
			cachedVertex.set(
					(float)(DEFAULT_OFFSET_X + dx), 
					(float)(DEFAULT_OFFSET_Y + dy), 
					(float)(DEFAULT_OFFSET_Z + dz));
			billboard.setOffset(cachedVertex);
		}else {
			bounceAnimation += GameContext.instance().appConstants.tutorialArrowDownBounceAnimationSpeed;
			cachedVertex.set(DEFAULT_OFFSET_X, (float)(DEFAULT_OFFSET_Y + Math.cos(bounceAnimation)*0.1f), DEFAULT_OFFSET_Z);
			billboard.setOffset(cachedVertex);
		}
	}
	
	@Override
	public BillboardPrimitive billboard() {
		// Built once, on first use; if the factory returns anything other than a
		// FarmBillboardPrimitive the field stays null, null is returned and the next call tries
		// again. The first bounce() replaces the offset set here.
		if(billboard == null) {
			BillboardPrimitive candidateBillboard = BillboardFactory.newBillboardWithOwner(this);
			if(candidateBillboard instanceof FarmBillboardPrimitive) {
				billboard = (FarmBillboardPrimitive) candidateBillboard;
				billboard.setWidth(0.8f);
				billboard.setHeight(0.8f);
				billboard.setLayer(1200);
				billboard.setOffset(Vertex.make(-0.3f,0,-0.5f));
				if(arrow().arrowDirection == CreatureTutorialArrowModel.ArrowDirectionLeft) {
					billboard.setTextureFile("tutorialVisitorHomeArrowLeft.s8i");					
				} else {
					billboard.setTextureFile("tutorialArrow.s8i");					
				}

				billboard.baseLines = 8;
				billboard.setHidden(arrow().hidden());
			}
		}
		return billboard;
	}
	
	@Override
	public void updateVisibility() {
	
		// Acts only when the billboard's hidden flag differs from the model's; hiding swaps in the
		// "empty" texture, and showing restores the direction's arrow texture.
		if(billboard().isHidden() != arrow().hidden()) {
			
			billboard().setHidden(arrow().hidden());
			
			if(!arrow().hidden()) {
				if(arrow().arrowDirection == CreatureTutorialArrowModel.ArrowDirectionLeft) {
					billboard().setTextureFile("tutorialVisitorHomeArrowLeft.s8i");
				}else {
					billboard().setTextureFile("tutorialArrow.s8i");
				} 
			} else {
				billboard().setTextureFile("empty");
			}
		}

	}

}
