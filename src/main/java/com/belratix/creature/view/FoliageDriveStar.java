package com.belratix.creature.view;

import com.belratix.app.model.GameContext;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;

import java.util.List;

/**
 * Foliage on the board. While its removal runs (startTime set), it is drawn in the constants'
 * foliageDarkColor ([r, g, b], 0..255).
 */
public class FoliageDriveStar extends CreatureBuildingDriveStar
{
	public FoliageDriveStar(DriveModel model)
	{
		super(model);
	}

	@Override
	public void selfRefresh()
	{
		super.selfRefresh();
		BillboardPrimitive b = billboard();
		if (b == null || b.color == null) {
			return;
		}
		List<Object> dark = GameContext.instance().appConstants.foliageDarkColor;
		if (cell().getStartTime() > 0 && dark != null && dark.size() >= 3) {
			b.color.set(((Number) dark.get(0)).intValue(), ((Number) dark.get(1)).intValue(), ((Number) dark.get(2)).intValue(), b.color.a);
		} else {
			b.color.set(255, 255, 255, b.color.a);
		}
	}
}
