/*
 * Supplies a ParticleDecorator's item, override layer, default scheme and show permission.
 */
package com.belratix.dolphin.view;

import com.belratix.app.model.Item;

public interface ParticleDecoratorCallback 
{
	public Item		item();
	public int		overrideLayer();
	public String	particleScheme();
	public boolean	shouldShowParticle();
}
