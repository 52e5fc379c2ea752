/*
 * Subclasses the creature board and adds a static lookup of the current board held by the shared
 * game context.
 */
package com.belratix.app.model;

import com.belratix.creature.model.CreatureBoard;

public class Board extends CreatureBoard
{
    public static Board currentBoard() 
    {
        GameContext context = GameContext.instance();
        return context.currentBoard();
    }
}
