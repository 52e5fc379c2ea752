package com.belratix.dolphin.drive;

import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * A mesh billboard: draws its Model3D meshes in world orientation (not facing the camera), scaled
 * by scale, at position + offset, with the UVs repeated by the texture scale. It sorts and picks
 * like any billboard, and honours ztest, zwrite and blendMode when drawn.
 */
public class Billboard3DPrimitive extends BillboardPrimitive {
	public GLStateManager.BlendMode blendMode = GLStateManager.BlendMode.BlendAlpha;
	public boolean ztest = true, zwrite = true;
	protected final ArrayList<Model3D> models = new ArrayList<Model3D>();
	protected float textureScaleX = 1.0f, textureScaleY = 1.0f;
	private FloatBuffer buffer;

	public Billboard3DPrimitive(DriveStar owner) {
		super(owner);
	}

	public void addModel(Model3D model) {
		models.add(model);
	}

	public void setTextureScaleX(float s) {
		textureScaleX = s;
	}

	public void setTextureScaleY(float s) {
		textureScaleY = s;
	}

	public void setScale(float x, float y, float z) {
		scale.set(x, y, z);
	}

	@Override
	public Primitive deepCopy() {
		Billboard3DPrimitive copy = new Billboard3DPrimitive(owner);
		copyStateTo(copy);
		copy.models.addAll(models);
		copy.textureScaleX = textureScaleX;
		copy.textureScaleY = textureScaleY;
		copy.blendMode = blendMode;
		copy.ztest = ztest;
		copy.zwrite = zwrite;
		return copy;
	}

	/** Tests the ray against the placed meshes. */
	@Override
	public boolean intersectsWithRay(Line ray, Vertex hitOut) {
		Vertex at = position.add(offset);
		for (Model3D m : models) {
			if (m.intersects(ray, at, scale, hitOut)) {
				return true;
			}
		}
		return false;
	}

	/** GL: draws the meshes tinted by color and alphaMultiplier. */
	@Override
	public void draw() {
		if (hidden || texKey == 0 || !TextureManager.instance.use(texKey)) {
			return;
		}
		int count = 0;
		for (Model3D m : models) count += m.vertices.size();
		if (count == 0) {
			return;
		}
		if (buffer == null || buffer.capacity() < count * GLWrapper.kVertFloats) {
			buffer = ByteBuffer.allocateDirect(count * GLWrapper.kStrideBytes).order(ByteOrder.nativeOrder()).asFloatBuffer();
		}
		buffer.clear();
		float px = position.x + offset.x, py = position.y + offset.y, pz = position.z + offset.z;
		float a = color.a / 255f * alphaMultiplier;
		for (Model3D m : models) {
			for (InterleavedVertex v : m.vertices) {
				buffer.put(v.x * scale.x + px).put(v.y * scale.y + py).put(v.z * scale.z + pz)
						.put(v.u * textureScaleX).put(v.v * textureScaleY)
						.put(v.r * color.r / 65025f).put(v.g * color.g / 65025f).put(v.b * color.b / 65025f)
						.put(v.a / 255f * a);
			}
		}
		buffer.flip();
		GLStateManager.instance.setZTest(ztest);
		GLStateManager.instance.setZWrite(zwrite);
		GLStateManager.instance.setBlendMode(blendMode);
		GLWrapper.glDrawArraysWithVertexArray(buffer, GL10.GL_TRIANGLES, 0, count);
		GLStateManager.instance.setBlendMode(GLStateManager.BlendMode.BlendAlpha);
	}
}
