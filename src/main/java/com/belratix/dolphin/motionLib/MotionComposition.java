/*
 * Turns one frame time of a composition into a flat vertex array. cachedMotionForFrame walks the
 * layers from last to first and has each image layer produce a Quad. It reads that quad's first
 * three vertices as center, right and up vectors and vertex 3's x as skew, then rebuilds the four
 * corners and shears one edge. setUpVertexBuffer then writes six vertices per layer, and the
 * scratch vertices are fields overwritten for every layer of every call.
 */
package com.belratix.dolphin.motionLib;

import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.geometry.Quad;
import com.belratix.dolphin.drive.geometry.Vertex;

public class MotionComposition extends MotionContainer {
    
    /**
     * Values are MotionSymbolItem objects; dealloc casts each one.
     */
    public StormHashMap symbolItems;
    /**
     * Allocated once in the constructor and overwritten for each layer in cachedMotionForFrame.
     */
    private Vertex offset, center, right, up, cachedResult;
    
    public MotionComposition() {
        symbolItems = new StormHashMap();
        containerType = MotionContainerType.kComposition;
        
        center = Vertex.make();
        right = Vertex.make();
        up = Vertex.make();
        offset = Vertex.make();
        cachedResult = Vertex.make();
    }
    
    @Override
    public void dealloc() {
        if (symbolItems != null) {
            for (Object val : symbolItems.values()) {
                MotionSymbolItem item = (MotionSymbolItem)val;
                item.dealloc();
            }
            symbolItems.clear();
            symbolItems = null;
        }
        
        offset = null;
        up = null;
        right = null;
        center = null;

        super.dealloc();
    }

    
    /**
     * Slot n starts at float n * 6 * kVertFloats, so vertices must hold at least (curLayerCount +
     * 1) * 6 * kVertFloats floats.
     */
    private void setUpVertexBuffer(Quad q, int curLayerCount, float[] vertices) {
        if (vertices == null || q == null) {
            return;
        }

        // two triangles per quad, 5 floats (x, y, z, u, v) per vertex
        int vertIdxLut[] = {0, 1, 2, 0, 2, 3};
        // The lookup repeats corners 0 and 2, so the two triangles share that diagonal.
        int perLayerVCount = 6;
        for (int i = 0; i < perLayerVCount; i ++) {
            int vIdx = vertIdxLut[i];
            int vertexStartIdx = (curLayerCount * perLayerVCount + i) * CachedMotionFrame.kVertFloats;
            vertices[vertexStartIdx] = q.vertex[vIdx].x;
            vertices[vertexStartIdx + 1] = q.vertex[vIdx].y;
            vertices[vertexStartIdx + 2] = q.vertex[vIdx].z;
            vertices[vertexStartIdx + 3] = q.u[vIdx];
            vertices[vertexStartIdx + 4] = q.v[vIdx];
        }
    }

    
    /**
     * Returns null when numEffectLayers leaves no image layers; otherwise the cache is sized for
     * layers.size() - numEffectLayers layers.
     */
    public CachedMotionFrame cachedMotionForFrame(float frame, StormHashMap texCoordsMap) {
        int numLayers = layers.size();
        int numImgLayers = numLayers - numEffectLayers;
        if (numImgLayers <= 0) {
            return null;
        }

        CachedMotionFrame cache = new CachedMotionFrame(numImgLayers);

        int imgLayerCount = 0;
        float curSkew = 0;
        // Walking backwards puts the last layer in slot 0.
        for (int layerIndex = numLayers - 1; layerIndex >= 0; layerIndex--) {
            MotionLayer layer = layers.get(layerIndex);
            if (layer.layerType == MotionLayer.MotionLayerType.kImageLayer) {
                Quad q = layer.draw(frame, texCoordsMap, false); 
                // A null quad leaves its slot untouched, but imgLayerCount still advances below so
                // later layers keep their slots.
                if (q != null) {
                    // get layer skew
                    center.set(q.vertex[0]);
                    right.set(q.vertex[1]);
                    up.set(q.vertex[2]);
                    curSkew = q.vertex[3].x;

                    // rebuild the quad corners from center, right and up
                    center.subtract(right, cachedResult);
                    cachedResult.subtract(up, q.vertex[0]);
                    center.add(right, cachedResult);
                    cachedResult.subtract(up, q.vertex[1]);
                    center.add(right, cachedResult);
                    cachedResult.add(up, q.vertex[2]);
                    center.subtract(right, cachedResult);
                    cachedResult.add(up, q.vertex[3]);

                    // apply skew
                    right.normalize();
                    right.multiply(2.0f * curSkew * up.getLength(), offset);
                    q.vertex[0].add(offset, q.vertex[0]);
                    q.vertex[1].add(offset, q.vertex[1]);

                    // set up the cache
                    setUpVertexBuffer(q, imgLayerCount, cache.vertices);
                }
                imgLayerCount ++;
            }
        }

        return cache;
    }
}
