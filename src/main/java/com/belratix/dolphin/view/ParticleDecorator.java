/*
 * Attaches particle effects to a DriveStar owner through three kinds of
 * ParticleEmittersBillboardPrimitive: one persistent billboard, one one-shot event billboard, and
 * any number of status billboards keyed by particle name. Each billboard comes from newParticle,
 * which takes its size, offset and override layer from the owner when the owner implements
 * ParticleDecoratorCallback. Each scheme name gets ".sch" appended before it is loaded. The
 * persistent and event billboards are created lazily by their getters. They are freed with
 * ownerRelease then dealloc when cleared, when updateParticles finds an ended event billboard, or
 * in dealloc. killParticles, reviveParticles and setOverrideLayer apply to whichever billboards
 * exist.
 */
package com.belratix.dolphin.view;

import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.Primitive;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.particleSys.ParticleEmittersBillboardPrimitive;

import java.util.HashMap;
import java.util.Map;

public class ParticleDecorator extends Primitive 
{
	/**
	 * The drive object the particles belong to; it is passed as the owner to each new billboard.
	 */
	public DriveStar					owner = null;
	public int						layer;
	
	public boolean					showingParticle;
	public boolean					useItemParticleOffset;
	protected ParticleEmittersBillboardPrimitive particleBillboard;
	protected ParticleEmittersBillboardPrimitive eventParticleBillboard;
	/**
	 * Set only when the owner implements ParticleDecoratorCallback. When it is null, billboards
	 * get no item size or offset, their override layer is 0, particles are always allowed, and
	 * showParticle(null) finds no scheme.
	 */
	protected ParticleDecoratorCallback			  callBack;
	
	// Status particle bill boards, keyed by scheme name so they
	// can be referred to by name within the ParticleDecorator.
	public Map<String,ParticleEmittersBillboardPrimitive> statusParticleBillBoards;
	
	/**
	 * Zero vertex used as the position for showEventParticle(String).
	 */
	private Vertex cachedVertex;	
	
	public ParticleDecorator(DriveStar newOwner)
	{
		super();
		
		owner				= newOwner;
		showingParticle		= false;
		useItemParticleOffset = true;
		
		if (owner!=null && owner instanceof ParticleDecoratorCallback)
			callBack =  (ParticleDecoratorCallback) owner;
		
		cachedVertex = Vertex.make(0,0,0);
	}
	
	/**
	 * Drops the callback reference along with the base class's owner link.
	 */
	public void ownerClear()
	{
		callBack = null;
		super.ownerClear();
	}
	
	
	/**
	 * Each single billboard is released with ownerRelease, then dealloc, and nulled; status
	 * billboards are freed through removeStatusParticles.
	 */
	public void dealloc()
	{
		if (particleBillboard!= null)
		{
			particleBillboard.ownerRelease();
			particleBillboard.dealloc();
			particleBillboard = null;
		}
		if (eventParticleBillboard!= null)
		{
			eventParticleBillboard.ownerRelease();
			eventParticleBillboard.dealloc();
			eventParticleBillboard = null;
		}
		this.removeStatusParticles();
		
		statusParticleBillBoards = null;
		super.dealloc();
	}
	
	protected ParticleEmittersBillboardPrimitive newParticle()
	{
		ParticleEmittersBillboardPrimitive bb = new ParticleEmittersBillboardPrimitive(owner);
		
		// shouldn't happen, but do a check for item.
		if (callBack!=null)
		{
			Item item = callBack.item();
			if (item!= null)
			{
				// The item's dimensions divided by 120 give the billboard's base size; for
				// example, an item 240 wide and 60 tall gives 2.0 by 0.5.
				float cachedW = item.width / 120.0f;
				float cachedH = item.height / 120.0f;
				
				bb.setCachedBaseSize(cachedW, cachedH);

			}
			// The offset is read from the item's itemView map, X and Z only, with Y fixed at 0.
			if (useItemParticleOffset && item != null) {
				// use item detail return to decide offset
				StormHashMap itemView = item.itemView;
				float x = itemView.getFloat("particleOffsetX");
				float z =  itemView.getFloat("particleOffsetZ");
				bb.setOffset(Vertex.make(x, 0, z));
			}
		}
	    // The layer is copied once at creation; a later change to this.layer reaches existing
	    // billboards only through an explicit setLayer.
	    bb.layer = this.layer;
		
		if (callBack!=null)
			bb.overrideLayer = callBack.overrideLayer();
		else  {
			bb.overrideLayer = 0;			
		}
		

		return bb;
	}
	
	/**
	 * Lazy getter: the first call creates a hidden billboard on the decorator's layer with
	 * priority 2, so callers must unhide it after setting a scheme.
	 */
	public ParticleEmittersBillboardPrimitive particleBillboard()
	{
		if(particleBillboard == null)
		{
			particleBillboard = newParticle();
			particleBillboard.setHidden(true);
			particleBillboard.setLayer(layer);
			particleBillboard.priority=2;
		}
		
		return particleBillboard;
	}
	
	/**
	 * Stores the given billboard as the persistent one, with no release of any previous one.
	 */
	public void setParticleBillboard(ParticleEmittersBillboardPrimitive billboard)
	{
		particleBillboard =  billboard;
	}
	
	/**
	 * Same lazy pattern as particleBillboard, but with priority 21.
	 */
	public ParticleEmittersBillboardPrimitive eventParticleBillboard()
	{
		if(eventParticleBillboard == null)
		{
			eventParticleBillboard = newParticle();
			eventParticleBillboard.setHidden(true);
			eventParticleBillboard.setLayer(layer);
			eventParticleBillboard.priority=21;
		}
		
		return eventParticleBillboard;
	}
	
	public void setEventParticleBillboard(ParticleEmittersBillboardPrimitive billboard)
	{
		eventParticleBillboard =  billboard;
	}

	/**
	 * The decorator keeps no position of its own; event placement is set directly on the event
	 * billboard in showEventParticle.
	 */
	public void setPosition(Vertex newPosition)
	{
		
	}
	
	public void setPosition(float x, float y, float z)
	{
		
	}
	
	public Vertex  getPosition()
	{
		return null;
	}
	
	public void showParticle(String particle)
	{
		showParticle(particle, -1);
	}
	
	/**
	 * cycles is passed to setSchemeFile, and the one-argument overload passes -1. Nothing happens
	 * when the callback's shouldShowParticle returns false. A null particle means the callback's
	 * scheme is used, and if that is null or empty the persistent billboard is freed.
	 */
	public void showParticle(String particle, int cycles)
	{
		boolean canShow = true;

		// ask callback if we are able to show particle.
		if (callBack!=null)  { 
			canShow = callBack.shouldShowParticle();
		}
		
		if (canShow)  {

			if(particle == null)
			{
				
				String scheme = null;
				
				if (callBack!=null) { 
					scheme = callBack.particleScheme();
				}
				if(scheme!=null && scheme.length()>0) 	
				{
					// Both particleBillboard() calls return the same instance, created by the
					// first call if needed.
					particleBillboard().setSchemeFile(String.format("%s.sch", scheme), cycles);			
					particleBillboard().setHidden(false);
				}
				else 
				{
					if (particleBillboard != null) {
						particleBillboard.ownerRelease();
						particleBillboard.dealloc();
					}
					particleBillboard = null;
				}	
			}
			else
			{	
				particleBillboard().setSchemeFile(String.format("%s.sch", particle), cycles);			
				particleBillboard().setHidden(false);
			}
			

			// Records whether the persistent billboard ends up visible; it is left unchanged when
			// canShow is false.
			if (particleBillboard!=null)
				showingParticle = !particleBillboard.isHidden();
			else 
				showingParticle = false;
		}
		
	}
	
	public void showEventParticle(String particle)
	{
		showEventParticle(particle, this.cachedVertex);
	}
	
	public void showEventParticle(String particle, Vertex pos)
	{
		showEventParticle(particle, pos, layer);
	}
	
	/**
	 * Event particles always play one cycle. Moving to a layer other than the decorator's marks
	 * the scene's billboard sort as dirty, and a null particle frees the event billboard at once.
	 */
	public void showEventParticle(String particle, Vertex pos, int newLayer)
	{
		if(particle != null)
		{
			eventParticleBillboard().setPosition(pos);
			eventParticleBillboard().setSchemeFile(String.format("%s.sch", particle), 1);			
			eventParticleBillboard().setHidden(false);
			
			if(newLayer != layer)
			{
				eventParticleBillboard().setLayer(newLayer);
				DriveEngine.currentScene.dirtyBillboardSort();
			}
		}
		else
		{
			if (eventParticleBillboard != null) {
				eventParticleBillboard.ownerRelease();
				eventParticleBillboard.dealloc();		
			}
			eventParticleBillboard = null;
		}
	}
	
	public ParticleEmittersBillboardPrimitive showStatusParticle(String particle)
	{
		return showStatusParticle(particle, true);
	}
	
	/**
	 * Each call makes a new billboard with priority 10 and stores it in the map under the particle
	 * name.
	 */
	public ParticleEmittersBillboardPrimitive showStatusParticle(String particle, boolean wait)
	{
		ParticleEmittersBillboardPrimitive statusBillboard = this.newParticle();		
		statusBillboard.priority = 10;
		
		// When wait is true and an event billboard is still running, the status billboard is
		// linked to it through waitOnParticleBillboard.
		if (wait==true) {
			if (this.eventParticleBillboard!=null) {
				if (this.eventParticleBillboard.isEnded()==false)
					statusBillboard.waitOnParticleBillboard = this.eventParticleBillboard;
			}
		}
		statusBillboard.setSchemeFile(String.format("%s.sch", particle));			

		if(statusParticleBillBoards == null)
		{
			statusParticleBillBoards = new HashMap<String,ParticleEmittersBillboardPrimitive>();
		}
		
		statusParticleBillBoards.put(particle, statusBillboard);
		
		return statusBillboard;
	}
	
	
	/**
	 * Frees every status billboard and drops the map; the next showStatusParticle creates a new
	 * one.
	 */
	public void removeStatusParticles()
	{
		if(statusParticleBillBoards != null)
		{
			for ( BillboardPrimitive bp : statusParticleBillBoards.values())
			{
				bp.ownerRelease();
				bp.dealloc();
			}
			
			statusParticleBillBoards.clear();
			statusParticleBillBoards = null;
		}
	}
	
	/**
	 * An unknown name does nothing.
	 */
	public void removeStatusParticle(String particle)
	{
		if(statusParticleBillBoards != null)
		{
			ParticleEmittersBillboardPrimitive bp = statusParticleBillBoards.remove(particle);
			if (bp != null) {
				bp.ownerRelease();
				bp.dealloc();
			}
		}
	}
	
	
	/**
	 * Frees the event billboard once isEnded reports true, so the next event call creates a fresh
	 * one; the persistent and status billboards are left alone.
	 */
	public void updateParticles()
	{
		if (eventParticleBillboard!=null)
		{
			if (eventParticleBillboard.isEnded() == true)  {
				eventParticleBillboard.ownerRelease();
				eventParticleBillboard.dealloc();
				eventParticleBillboard = null;
			}
		}
	}
	
	/**
	 * Stops new particle generation on each existing billboard without freeing it; reviveParticles
	 * turns generation back on.
	 */
	public void killParticles()
	{
		if(particleBillboard != null) {
			particleBillboard.setAllowParticleGeneration(false);
		}
		if(eventParticleBillboard != null) {
			eventParticleBillboard.setAllowParticleGeneration(false);
		}
		if(statusParticleBillBoards != null) {
			for(ParticleEmittersBillboardPrimitive pebp : statusParticleBillBoards.values()) {
				if(pebp != null) {
					pebp.setAllowParticleGeneration(false);
				}
			}
		}
	}
	
	public void reviveParticles()
	{
		if(particleBillboard != null) {
			particleBillboard.setAllowParticleGeneration(true);
		}
		if(eventParticleBillboard != null) {
			eventParticleBillboard.setAllowParticleGeneration(true);
		}
		if(statusParticleBillBoards != null) {
			for(ParticleEmittersBillboardPrimitive pebp : statusParticleBillBoards.values()) {
				if(pebp != null) {
					pebp.setAllowParticleGeneration(true);
				}
			}
		}
	}
	
	/**
	 * Affects only billboards that exist now; billboards created later take the callback's
	 * override layer in newParticle.
	 */
	public void setOverrideLayer(int newOverrideLayer)
	{
		if(particleBillboard != null) {
			particleBillboard.overrideLayer = newOverrideLayer;
		}
		if(eventParticleBillboard != null) {
			eventParticleBillboard.overrideLayer = newOverrideLayer;
		}
		if(statusParticleBillBoards != null) {
			for(ParticleEmittersBillboardPrimitive pebp : statusParticleBillBoards.values()) {
				if(pebp != null) {
					pebp.overrideLayer = newOverrideLayer;
				}
			}
		}		
	}
	
	public Primitive deepCopy()
	{
		return null;
	}
	
	
}
