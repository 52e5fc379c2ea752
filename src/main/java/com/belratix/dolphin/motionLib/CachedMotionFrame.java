package com.belratix.dolphin.motionLib;

import java.io.Serializable;
import java.util.ArrayList;

// Vertex data of one cached frame, 5 floats per vertex: x,y,z,u,v
public class CachedMotionFrame implements Serializable {

    private static final long serialVersionUID = -3415548653494170858L;

    protected static final int kFloatSizeBytes = 4;
    protected static final int kVertFloats = 5;
    protected static final int kPosOffset = 0; // * vertsize floats
    protected static final int kTexCoordOffset = 3; // * vertsize floats
    protected static final int kStrideBytes = 20; // kVertFloats * kFloatSizeBytes

    public int count; // count in vertices
    public int vtTweened[];
    public float vertices[]; // count * kVertFloats
    public ArrayList<DiscardSegment> discardPile; // segments we can skip during rendering

    /**
     * Each layer is one quad of 2 triangles by 3 vertices. For example, 4 layers give count 24 and
     * 120 floats.
     */
    public CachedMotionFrame(int numLayers) {
        count = numLayers * 2 * 3; // numLayers * numTris * numVerts
        vertices = new float[count * kVertFloats];
        // One entry per layer. It starts at 0, meaning no interpolation, until CachedComposition
        // sets it.
        vtTweened = new int[numLayers];
        discardPile = new ArrayList<DiscardSegment>();
    }

    public void dealloc() {
        count = 0;
        vertices = null;
        vtTweened = null;
        if (discardPile != null) {
            discardPile.clear();
        }
        discardPile = null;
    }
}
