/*
 * Holds one polygon face as a copied array of vertex references plus either one face normal or one
 * normal per vertex, depending on which constructor builds it. The accessors copy the first three
 * or four vertex coordinates into new Point3f objects on each call, so callers never get the
 * stored vertices themselves.
 */
package sv.util;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

public final class J3DFace {

	public J3DVertex vertex[];
	public Vector3f normal;
	public Vector3f normal2[];

	public J3DFace(J3DVertex[] v, boolean comp_normal) {
		vertex = new J3DVertex[v.length];
		System.arraycopy(v, 0, vertex, 0, v.length);
		if (v.length < 3) {
			System.out.println("It is not a face ...");
		} else {
			if (comp_normal) {
				normal = new Vector3f();
				Vector3f diff1 = new Vector3f();
				Vector3f diff2 = new Vector3f();
				Point3f temp[] = new Point3f[3];
				for (int i = 0; i < 3; i++) {
					temp[i] = new Point3f(vertex[i].x, vertex[i].y, vertex[i].z);
				}
				diff1.sub(temp[1], temp[0]);
				diff2.sub(temp[2], temp[0]);
				// Unnormalized cross product (v1 - v0) x (v2 - v0): for (0,0,0), (1,0,0), (0,1,0)
				// it is (0,0,1). With fewer than three vertices, normal stays null.
				normal.cross(diff1, diff2);
			}
		}
	}

	public J3DFace(J3DVertex[] v, Vector3f n[], boolean optimize_flag) {
		vertex = new J3DVertex[v.length];
		System.arraycopy(v, 0, vertex, 0, v.length);
		normal2 = new Vector3f[v.length];
		// n needs at least v.length entries.
		System.arraycopy(n, 0, normal2, 0, v.length);
		if (v.length < 3) {
			System.out.println("It is not a face ...");
		}
	}

	public Vector3f[] getNormals() {
		// Returns the stored array itself, and null for faces built by the other constructor.
		return normal2;
	}

	public Point3f[] getTriVertices() {
		Point3f[] vertices = new Point3f[3];
		for (int i = 0; i < 3; i++) {
			vertices[i] = new Point3f(vertex[i].x, vertex[i].y, vertex[i].z);
		}
		return vertices;
	}

	/**
	 * Reads four vertices, so the face needs at least four, as getZInfo does too.
	 */
	public Point3f[] getVertices() {
		Point3f[] vertices = new Point3f[4];
		for (int i = 0; i < 4; i++) {
			vertices[i] = new Point3f(vertex[i].x, vertex[i].y, vertex[i].z);
		}
		return vertices;
	}

	public float[] getZInfo() {
		float[] z = new float[4];
		for (int i = 0; i < 4; i++) {
			z[i] = vertex[i].z;
		}
		return z;
	}

}
