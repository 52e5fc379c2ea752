package com.belratix.dolphin.model;

import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;
import java.util.List;

/**
 * One step of a citizen's script: an animation to play, or a walk when path is not empty.
 */
public class Act {
    public String animation;
    /** A negative value keeps the current orientation. */
    public int orientation;
    public int numberOfPlays;
    public float speedScale;
    public List<Vertex> path = new ArrayList<Vertex>();
}
