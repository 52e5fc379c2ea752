/*
 * Represents a rotation as a quaternion; the default constructor gives the identity (0, 0, 0, 1).
 * It can be built from an axis and an angle in degrees, then normalized, conjugated, multiplied,
 * turned into a Matrix4x4, or multiplied onto the current GL matrix. For axis (0, 0, 1) at 90
 * degrees, create sets w ≈ 0.7071 and z ≈ 0.7071, and the matrix methods lay that out as in
 * Matrix4x4.set.
 */
package com.belratix.dolphin.drive.geometry;

import com.belratix.dolphin.drive.GLWrapper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Quaternion {
	public float x, y, z, w;
	
	public Quaternion() {
		x = 0.0f;
		y = 0.0f;
		z = 0.0f;
		w = 1.0f;
	}
	
	public Quaternion(float [] values) {
		this.create(values);
	}

	// Create a quaternion from a rotation axis and an angle in degrees
	public void create(float ox, float oy, float oz, float degrees) {
		// For an angle θ, w = cos(θ/2) and the axis is scaled by sin(θ/2) before the whole
		// quaternion is normalized.
		double angleInRadians = degrees/180.0 * Math.PI;
		double result = Math.sin(angleInRadians/2);		
		w = ( float )Math.cos(angleInRadians/2);
		x = ( float )(ox*result);
		y = ( float )(oy*result);
		z = ( float )(oz*result);
		this.normalize();
	}
	
	public void create(float [] values) {
		// The array holds the axis x, y, z and then degrees, so it needs at least four entries.
		this.create(values[0], values[1], values[2], values[3]);
	}
	
	public float getLength() {
		return ( float )Math.sqrt( x*x + y*y + z*z + w*w );
	}
	
	public void normalize() {
		float L = this.getLength();		
		// A zero-length quaternion is left as is, avoiding division by zero.
		if( L != 0.0 ) {
			x /= L;	y /= L;	z /= L;	w /= L;
		}
	}
	
	/**
	 * For a unit quaternion this gives the inverse rotation.
	 */
	public void conjugate() {
		x = -x;
		y = -y;
		z = -z;
	}
	
	public void multiply(Quaternion A, Quaternion B) {
		// Results go to a temporary first, so A or B may be this object.
		Quaternion C = new Quaternion();
		C.x = A.w*B.x + A.x*B.w + A.y*B.z - A.z*B.y;
		C.y =  A.w*B.y - A.x*B.z + A.y*B.w + A.z*B.x;
		C.z =  A.w*B.z + A.x*B.y - A.y*B.x + A.z*B.w;
		// This is the product A·B; order matters, as A·B generally differs from B·A.
		C.w =  A.w*B.w - A.x*B.x - A.y*B.y - A.z*B.z;
        x = C.x;
        y = C.y;
        z = C.z;
        w = C.w;		
	}	
	
	public Matrix4x4 createMatrix() {
		Matrix4x4 m = new Matrix4x4();
		// Doubled components let each matrix entry use one product, as in the 1 − 2(yy + zz) terms
		// of Matrix4x4.set.
		float x2 = (x + x);
	    float y2 = (y + y);           
	    float z2 = (z + z);           
	    float xx = (x * x2);   
	    float xy = (x * y2);   
	    float xz = (x * z2);   
	    float yy = (y * y2);   
	    float yz = (y * z2);   
	    float zz = (z * z2);   
	    float wx = (w * x2);   
	    float wy = (w * y2);   
	    float wz = (w * z2);   

	    m.data[0] = 1.0f - (yy + zz);    
	    m.data[1] = xy - wz;         
	    m.data[2] = xz + wy;         
	    m.data[3] = 0.0f;   

	    m.data[4] = xy + wz;   

	    m.data[5] = 1.0f - (xx + zz);    
	    m.data[6] = yz - wx;         
	    m.data[7] = 0.0f;   

	    m.data[8] = xz - wy;
	    
	    m.data[9] = yz + wx;         
	    m.data[10] = 1.0f - (xx + yy);
	    m.data[11] = 0.0f;
	    
	    m.data[12] = 0.0f ;
	    m.data[13] = 0.0f;
	    m.data[14] = 0.0f;
	    m.data[15] = 1.0f;
		return m;
	}

	
	public void createMatrix(Matrix4x4 m) {
		float x2 = (x + x);
	    float y2 = (y + y);           
	    float z2 = (z + z);           
	    float xx = (x * x2);   
	    float xy = (x * y2);   
	    float xz = (x * z2);   
	    float yy = (y * y2);   
	    float yz = (y * z2);   
	    float zz = (z * z2);   
	    float wx = (w * x2);   
	    float wy = (w * y2);   
	    float wz = (w * z2);   

	    m.data[0] = 1.0f - (yy + zz);    
	    m.data[1] = xy - wz;         
	    m.data[2] = xz + wy;         
	    m.data[3] = 0.0f;   

	    m.data[4] = xy + wz;   

	    m.data[5] = 1.0f - (xx + zz);    
	    m.data[6] = yz - wx;         
	    m.data[7] = 0.0f;   

	    m.data[8] = xz - wy;
	    
	    m.data[9] = yz + wx;         
	    m.data[10] = 1.0f - (xx + yy);
	    m.data[11] = 0.0f;
	    
	    m.data[12] = 0.0f ;
	    m.data[13] = 0.0f;
	    m.data[14] = 0.0f;
	    m.data[15] = 1.0f;		
	}
	
	public void applyToWorld() {
		Matrix4x4 m = createMatrix();
		// GL reads the 16 floats from a direct native-order buffer.
		ByteBuffer theBytes = ByteBuffer.allocateDirect(m.data.length * 4);
		theBytes.order(ByteOrder.nativeOrder());
		FloatBuffer theFloats = theBytes.asFloatBuffer();
		theFloats.put(m.data);
		// Position is reset so GL reads from the first float.
		theFloats.position(0);
		// glMultMatrixf multiplies the current GL matrix by this rotation on the right.
		GLWrapper.gl.glMultMatrixf(theFloats);
	}
}
