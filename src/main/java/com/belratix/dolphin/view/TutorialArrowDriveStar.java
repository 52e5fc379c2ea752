/*
 * Draws a tutorial arrow in the 3D scene as one lazily built billboard that follows a
 * TutorialArrowModel. Each refresh, including the periodic self refresh, first syncs the
 * billboard's hidden state and texture with the model. It then moves the star to the model's x and
 * z, and only while the arrow is shown applies the model's flash or bounce animation before
 * passing on to the base refresh. billboardList adds the billboard to the list the base class
 * fills, and dealloc releases it before the base class.
 */
package com.belratix.dolphin.view;

import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveScene;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.TutorialArrowModel;

public class TutorialArrowDriveStar extends SelfRefreshDriveStar
{
	
	protected FarmBillboardPrimitive billboard;
	protected float bounceAnimation = 0;
	
	
	public TutorialArrowDriveStar(DriveModel model)
	{
		// The public constructor uses a refresh frequency of 15 for the base class's self refresh.
		this(model,15);
	}
	
	protected TutorialArrowDriveStar(DriveModel model, int refreshFrequency)
	{
		super(model, refreshFrequency);
	}
	
	@Override
	public void dealloc()
	{
		if(billboard() != null)
		{
			billboard.dealloc();
			billboard = null;
		}
		
		super.dealloc();
		
	}
	
	
	public TutorialArrowModel arrow()
	{
		return (TutorialArrowModel) getModel();
	}
	
	public BillboardPrimitive billboard()
	{
		// Built once on first use; later calls return the same billboard, so the size, layer and
		// offset settings below only apply at creation.
		if(billboard == null)
		{
			billboard = new FarmBillboardPrimitive(this);
			
			if(AppBase.RPG_STORY()) 
			{
				billboard.setWidth(.60f);
				billboard.setHeight(.60f);
			}
			else
			{
				billboard.setWidth(.8f);
				billboard.setHeight(.8f);
			}
			billboard.setLayer(1200);
			
			if(AppBase.CITY_STORY() || AppBase.ZOO_STORY() || AppBase.RPG_STORY())
			{
				billboard.setOffset(Vertex.make(.3f,0,-.5f));
			}
			else
			{
				billboard.setOffset(Vertex.make(-1.0f,0,-1.2f));
			}
			
			billboard().setTextureFile("tutorialArrow.s8i");
			
			billboard.setHidden(arrow().hidden());
		}
		return billboard;
	}
	
	public void updateVisibility()
	{
		// Acts only on a change, so the texture is swapped just when the model's hidden flag
		// flips: a hidden arrow gets the "empty" texture and a shown one gets the arrow texture
		// back.
		if( billboard().isHidden() != arrow().hidden() )
		{
			billboard().setHidden(arrow().hidden());
			billboard().setHidden(arrow().hidden());
			
			if( arrow().hidden() == false)
			{
				billboard().setTextureFile("tutorialArrow.s8i");
			}
			else
			{
				billboard().setTextureFile("empty");
			}
		}
	}
	
	public void updatePosition()
	{
		TutorialArrowModel arrow = arrow();
		
		if(arrow != null)
		{
			Vertex modelPosition = arrow.position();
			Vertex pos = position();
			
			// The star keeps its own height; setPosition is called only when x or z differ from
			// the model.
			if(modelPosition.x != pos.x || modelPosition.z != pos.z)
			{
				setPosition(Vertex.make(modelPosition.x,pos.y,modelPosition.z));
			}
		}
	}
	
	
	@Override
	protected void selfRefresh()
	{
		refresh();
	}

	@Override
	public void refresh()
	{
		
		updateVisibility();
		updatePosition();
		
		// Animations run only while the model is shown; an animation type other than flash or
		// bounce leaves the billboard as it is.
		if(!arrow().hidden())
		{
			if(arrow().animation == TutorialArrowModel.AnimationType.FLASH_ANIMATION)
			{
				flash();
			}
			else if (arrow().animation == TutorialArrowModel.AnimationType.BOUNCE_ANIMATION)
			{
				bounce();
			}
		}
		
		
		super.refresh();
	}
	
	@Override
	public int billboardList(BillboardPrimitive[] billboards)
	{
		int count = super.billboardList(billboards);
		// Appends after the entries the base class wrote, and only if the array has room: with 2
		// base entries and length 3 the billboard goes to index 2 and 3 is returned; with length 2
		// the count stays 2.
		if ((billboards != null) && (billboards.length >= (count + 1)) && billboard != null)
		{
			billboards[count++] = billboard;
		}
		return count;
	}
	
	protected void flash()
	{
		long now = System.currentTimeMillis();
		int period = 1400;
		// Alpha follows a cosine with a 1400 ms period: at now % 1400 = 0 the factor is 1 (alpha
		// 255), at 350 it is 0.5 (127), and at 700 it is 0.
		double alphaPercent = (Math.cos(((now % period)/(double)period) * 2.0 * Math.PI) + 1)/2;

		int newAlpha = (int)(255*alphaPercent);
		if(newAlpha > 255)
		{
			newAlpha = 255;
		}
		
		
		billboard().color.a = (short) newAlpha;
		// Marks the scene dirty so the alpha change gets drawn.
		DriveEngine.currentScene.dirtyScene();
	}

	
	protected void bounce()
	{	
		// The phase grows by 0.5 per call, so bounce speed depends on how often refresh runs.
		bounceAnimation += .5f;
		float newOffset = 0;

		int width = ScreenMetrics.orientedWidth();

		if (width == 960 || width == 480)
		{
			
			newOffset = DriveScene.instance().getCamera().zoomFactor() * .7f;
		}
		else
		{
			newOffset = 0;
		}

		// Replaces the creation offset with a vertical one: the base height plus a swing of 0.1
		// either way. Example: base 0 and phase π give y = -0.1.
		billboard.setOffset(Vertex.make(0, newOffset + (.1f * (float)Math.cos(bounceAnimation)), 0));
	}

}
