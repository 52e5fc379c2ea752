/*
 * Snapshots a MotionComposition into a list of per-frame vertex arrays and annotates each frame
 * against the one after it. The constructor copies frame rate, frame count and layer count, then
 * fills cachedFrames by asking the composition for every frame with the given texture coordinates.
 * A second pass marks six-vertex groups to skip and flags, per group, whether tweening into the
 * next frame is allowed. dealloc releases each frame and nulls the list, so cachedFrames must not
 * be used afterwards.
 */
package com.belratix.dolphin.motionLib;

import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.io.Serializable;
import java.util.ArrayList;

public class CachedComposition implements Serializable {

    private static final long serialVersionUID = -3415548653494170858L;

    public float frameRate;
    public int numFrames;
    public int numLayers;
    public ArrayList<CachedMotionFrame> cachedFrames;

    public CachedComposition(MotionComposition comp, StormHashMap textureCoords) {
        frameRate = comp.frameRate;
        numFrames = comp.numFrames;
        numLayers = comp.layers.size();

        // build all cached frames
        cachedFrames = new ArrayList<CachedMotionFrame>();

        this.generateCachedMotionForComposition(comp, textureCoords);
    }

    public void dealloc() {
        if (cachedFrames != null) {
            for (CachedMotionFrame cmf : cachedFrames) {
                cmf.dealloc();
            }
            cachedFrames.clear();
            cachedFrames = null;
        }
    }

    // Calculate unsmoothed but normalized norm of the triangle starting with verts[i]
    private Vertex surfaceNormal(float verts[], int i) {
        Vertex u = Vertex.make();
        Vertex v = Vertex.make();
        Vertex t = Vertex.make();
        // Vertex i starts at float i*5, so a, b and c are vertices i, i+1 and i+2, taking only
        // x,y,z and skipping u,v. The result is (b-a) x (c-a), normalized, so its sign follows the
        // triangle's winding.
        int k = i * CachedMotionFrame.kVertFloats;

        Vertex a = Vertex.make(verts[k], verts[k + 1], verts[k + 2]);
        Vertex b = Vertex.make(verts[k + 5], verts[k + 6], verts[k + 7]);
        Vertex c = Vertex.make(verts[k + 10], verts[k + 11], verts[k + 12]);
        c.subtract(a, u);
        b.subtract(a, v);
        v.crossProduct(u, t);
        t.normalize();
        return t;
    }

    public void generateCachedMotionForComposition(MotionComposition comp, StormHashMap textureCoords) {
        if (comp == null || textureCoords == null) {
            return;
        }

        int numCompFrames = comp.numFrames;
        // Frames for which cachedMotionForFrame returns null are left out, so cachedFrames can be
        // shorter than numFrames.
        for (int curFrame = 0; curFrame < numCompFrames; curFrame++) {
            CachedMotionFrame cmf = comp.cachedMotionForFrame(curFrame, textureCoords);
            if (cmf != null) {
                cachedFrames.add(cmf);
            }
        }

        // Each frame is compared with its successor; the last frame is never annotated by this
        // loop.
        for (int cmfi = 0; cmfi < cachedFrames.size() - 1; cmfi++) {
            CachedMotionFrame cmfcur = cachedFrames.get(cmfi);
            CachedMotionFrame cmfnext = cachedFrames.get(cmfi + 1);
            // Six vertices are one layer's two triangles, so i / 6 is the layer index used for
            // vtTweened.
            for (int i = 0; i < cmfcur.count; i += 6) {
                // Compute discard pile
                boolean curAllZero = true;
                boolean nextAllZero = true;
                for (int k = 0; k < 6; k++) {
                    int vert = i + k;
                    int index = vert * CachedMotionFrame.kVertFloats;
                    if (Math.abs(cmfcur.vertices[index]) != 0 ||
                            Math.abs(cmfcur.vertices[index + 1]) != 0 ||
                            Math.abs(cmfcur.vertices[index + 2]) != 0) {
                        curAllZero = false;
                    }
                    if (Math.abs(cmfnext.vertices[index]) != 0 ||
                            Math.abs(cmfnext.vertices[index + 1]) != 0 ||
                            Math.abs(cmfnext.vertices[index + 2]) != 0) {
                        nextAllZero = false;
                    }
                }
                // A group whose positions are exactly zero in either frame is skipped for the
                // current frame. For example, a layer that is absent in the next frame is dropped
                // from this one rather than interpolated toward the origin.
                if (curAllZero || nextAllZero) {
                    DiscardSegment seg = new DiscardSegment();
                    seg.start = i;
                    seg.size = 6;
                    cmfcur.discardPile.add(seg);
                }

                // Compute vtTweened: only tween when the face does not flip between frames
                Vertex curNorm = surfaceNormal(cmfcur.vertices, i);
                Vertex nextNorm = surfaceNormal(cmfnext.vertices, i);
                float dot = curNorm.dotProduct(nextNorm);
                // A negative dot product means the first triangle's normal turned away, so the
                // group gets 0 and snaps to the current frame instead of tweening.
                cmfcur.vtTweened[i / 6] = (dot < 0) ? 0 : 1;
            }
        }
    }
}
