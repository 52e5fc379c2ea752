package com.belratix.dolphin.controllers.InputHandling;

import com.belratix.app.model.Cell;
import com.belratix.app.model.Citizen;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.AvatarBase;

/**
 * Receives taps forwarded by SelectionHelper. In tappedCell a null cell means a tap on empty land,
 * or a replayed phantom cell.
 */
public interface SelectionHandlerDelegate {
    /* once a cell has been selected (and optionally confirmed) */
	public void tappedCell(Cell cell, Vertex exactPoint, Vertex rounded, boolean confirmingTap);
	
	/* once a selection has started, but before the selection handler has decided to confirm the action */
	public boolean confirmTappedCell(Cell cell, Vertex exactPoint, Vertex rounded);

    /**
     * SelectionHelper calls this only after the tutorial allowed the screen point and the tap's
     * world point was recorded.
     */
    public void tappedAvatar(AvatarBase avatar);
    public void tappedCitizen(Citizen citizen);

    /* returns any mode for automatically switching inside of a selection manager */
    public int suggestedModeAtPoint(Vertex point, int currentMode);
	
	public boolean isActionValidOnCell(int mode, Cell cell);
}
