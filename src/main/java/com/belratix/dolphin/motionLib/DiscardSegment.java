/*
 * A run of vertices, counted from start, whose data the renderer zeroes.
 */
package com.belratix.dolphin.motionLib;

import java.io.Serializable;

class DiscardSegment implements Serializable {

    private static final long serialVersionUID = -3415548653494170858L;

    protected int size;
    protected int start;
}
