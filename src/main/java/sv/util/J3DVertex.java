/*
 * Holds one mutable 3D point as three public float coordinates.
 */
package sv.util;

/**
 * A vertex position.
 */
public final class J3DVertex {

	public float x, y, z;

	public J3DVertex(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

}
