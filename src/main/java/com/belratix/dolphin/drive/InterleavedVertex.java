/*
 * Holds one vertex with position, 8-bit color channels in shorts, and texture coordinates, plus
 * helpers that blend or scale vertices.
 */
package com.belratix.dolphin.drive;

// do these need to match with shared glu struct?
public class InterleavedVertex {
	
	public static final int size = 6*4;
	
    public float x = 0.0f;
    public float y = 0.0f;
    public float z = 0.0f;
    public short a = 255;
    public short b = 255;
    public short g = 255;
    public short r = 255;   
    public float u = 0.0f;
    public float v = 0.0f;
    
    
    /**
     * Returns a new vertex and leaves both inputs unchanged; ratio 0 gives this and 1 gives other,
     * and color is truncated, so r going from 255 to 0 at 0.5 gives 127.5, cast to 127.
     */
    public InterleavedVertex lerp(InterleavedVertex other, float ratio) {
        InterleavedVertex interleaved = new InterleavedVertex();
        interleaved.x = this.x + (other.x - this.x) * ratio;
        interleaved.y = this.y + (other.y - this.y) * ratio;
        interleaved.z = this.z + (other.z - this.z) * ratio;
        interleaved.u = this.u + (other.u - this.u) * ratio;
        interleaved.v = this.v + (other.v - this.v) * ratio;
        interleaved.r = (short) (this.r + (other.r - this.r) * ratio);
        interleaved.g = (short) (this.g + (other.g - this.g) * ratio);
        interleaved.b = (short) (this.b + (other.b - this.b) * ratio);
        interleaved.a = (short) (this.a + (other.a - this.a) * ratio);
        
        return interleaved;
    }
    
    public void scalePosition(float sx, float sy, float sz) {
        x *= sx;
        y *= sy;
        z *= sz;
    }

    public void scaleTexcoords(float su, float sv) {
        u *= su;
        v *= sv;
    }
};
