package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;

/**
 * The board-rating targets for a level (GameContext.boardRatings, keyed by level).
 */
public class BoardRating extends ModelObject {
    /** Comma-separated target per rating parameter; a blank or non-positive one counts as met. */
    public String ratingParams;
}
