package com.belratix.dolphin.drive;

import android.util.Log;

import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Triangle;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;

/** A triangle list of InterleavedVertex in model space, from an OBJ file or from quads. */
public class Model3D {
	/** Whole triangles: 3 entries each. */
	public final ArrayList<InterleavedVertex> vertices = new ArrayList<InterleavedVertex>();

	public Model3D() {
	}

	/**
	 * Reads an OBJ file (v, vt and f lines; faces with more than 3 corners become fans). False if
	 * the file is missing or has no faces.
	 */
	public boolean loadWithFileName(String objName) {
		try {
			JFile file = new JFile();
			if (!file.openFromResource(objName, null)) {
				return false;
			}
			String text = file.readObj();
			file.close();
			return parseObj(text);
		} catch (Exception e) {
			Log.w("Storm8", "Model3D: cannot read " + objName + ": " + e);
			return false;
		}
	}

	boolean parseObj(String text) {
		ArrayList<float[]> pos = new ArrayList<float[]>(), uv = new ArrayList<float[]>();
		int before = vertices.size();
		for (String line : text.split("\n")) {
			String[] t = line.trim().split("\\s+");
			if (t[0].equals("v") && t.length >= 4) {
				pos.add(new float[] { Float.parseFloat(t[1]), Float.parseFloat(t[2]), Float.parseFloat(t[3]) });
			} else if (t[0].equals("vt") && t.length >= 3) {
				uv.add(new float[] { Float.parseFloat(t[1]), Float.parseFloat(t[2]) });
			} else if (t[0].equals("f") && t.length >= 4) {
				InterleavedVertex[] face = new InterleavedVertex[t.length - 1];
				for (int i = 1; i < t.length; i++) {
					String[] idx = t[i].split("/");
					InterleavedVertex v = new InterleavedVertex();
					float[] p = pos.get(index(idx[0], pos.size()));
					v.x = p[0];
					v.y = p[1];
					v.z = p[2];
					if (idx.length > 1 && idx[1].length() > 0) {
						float[] q = uv.get(index(idx[1], uv.size()));
						v.u = q[0];
						// OBJ puts v = 0 at the bottom of the image, GL textures at the top.
						v.v = 1 - q[1];
					}
					face[i - 1] = v;
				}
				for (int i = 1; i + 1 < face.length; i++) {
					vertices.add(face[0]);
					vertices.add(face[i]);
					vertices.add(face[i + 1]);
				}
			}
		}
		return vertices.size() > before;
	}

	/** OBJ indices are 1-based; negative ones count from the end. */
	private static int index(String s, int count) {
		int i = Integer.parseInt(s);
		return i < 0 ? count + i : i - 1;
	}

	/** Appends copies of the quad as the triangles (0,1,2) and (0,2,3). */
	public void addQuad(InterleavedVertex[] q) {
		int[] order = { 0, 1, 2, 0, 2, 3 };
		for (int i : order) {
			vertices.add(q[i].lerp(q[i], 0));
		}
	}

	/** The ray test against every triangle moved by modelPos; writes the nearest hit. */
	public boolean intersectedLine(Line ray, Vertex modelPos, Vertex hitOut) {
		return intersects(ray, modelPos, Vertex.make(1, 1, 1), hitOut);
	}

	/** As intersectedLine, with the model scaled by scale before it is moved. */
	public boolean intersects(Line ray, Vertex pos, Vertex scale, Vertex hitOut) {
		Triangle t = new Triangle();
		Vertex hit = Vertex.make();
		boolean found = false;
		float best = Float.MAX_VALUE;
		for (int i = 0; i + 2 < vertices.size(); i += 3) {
			for (int k = 0; k < 3; k++) {
				InterleavedVertex v = vertices.get(i + k);
				t.vertex[k].set(v.x * scale.x + pos.x, v.y * scale.y + pos.y, v.z * scale.z + pos.z);
			}
			if (ray.intersectsTriangle(t, hit)) {
				float d = hit.distance(ray.start);
				if (d < best) {
					best = d;
					found = true;
					if (hitOut != null) {
						hitOut.set(hit);
					}
				}
			}
		}
		return found;
	}
}
