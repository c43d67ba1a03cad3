/*
 * Builds a flat, colored quad mesh for one slice of a 3D scalar grid, placed inside the cube from
 * -1 to 1 on each axis. The grid's skip mode picks which axis is held fixed, and its extraction
 * index picks where along that axis the slice sits. Each cell of the other two axes becomes one
 * quad, colored from the red, green and blue tables by the cell's value. The finished Shape3D is
 * handed out through getChild.
 */
package sv.viewer.builtin;

import javax.media.j3d.Appearance;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.QuadArray;
import javax.media.j3d.Shape3D;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import sv.data.TimeData3D;
import sv.util.GridInfo3D;

public class SliceObject {
	/**
	 * Stays null when the skip mode matches none of the three axes, so getChild then returns null.
	 */
	private Shape3D shape3D;

	public SliceObject(GridInfo3D grid,
			int dimx,
			int dimy,
			int dimz,
			float dmin,
			float dmax,
			float[] red,
			float[] green,
			float[] blue) {
		grid.getSize();
		int slice = grid.getExtraction();

		int ii = 0;
		int i = 0;
		// Cell sizes split the 2-unit span into dim pieces, so cells tile the cube edge to edge;
		// with dimy 4, dy is 0.5 and cell iy 1 spans -0.5 to 0.
		float dx = 2.f / dimx;
		float dy = 2.f / dimy;
		float dz = 2.f / dimz;

		Point3f[] coord = null;
		Vector3f[] normals = null;
		Color3f[] colors = null;

		if (grid.getSkipmode() == TimeData3D.XSKIPED) {

			// The fixed axis uses dimx - 1 steps instead, so slice 0 lands at -1 and slice dimx -
			// 1 at +1; with dimx 5 and slice 2, xval is 0.
			float dxx = 2.f / (dimx - 1);

			coord = new Point3f[dimy * dimz * 4];
			colors = new Color3f[coord.length];
			normals = new Vector3f[dimy * dimz];

			Vector3f normal = new Vector3f(-1.f, 0.f, 0.f);

			// i counts values in the order the inner loop runs, so y varies fastest: value i
			// belongs to iy = i % dimy and iz = i / dimy.
			for (int iz = 0; iz < dimz; iz++)
				for (int iy = 0; iy < dimy; iy++, i++) {

					float val = grid.getValue(i);

					// Maps the value linearly onto 0..100, so the color tables need at least 101
					// entries and values must lie within dmin..dmax with dmax above dmin; with
					// dmin 0, dmax 10 and val 2.5 the index is 25.
					int index = (int)(((val - dmin) / (dmax - dmin)) * 100.0f);
					Color3f color = new Color3f(red[index],
							green[index], blue[index]);

					float xval = dxx * slice - 1.f;
					float yval0 = dy * iy - 1.f;
					float yval1 = dy * (iy + 1) - 1.f;
					float zval0 = dz * iz - 1.f;
					float zval1 = dz * (iz + 1) - 1.f;

					coord[ii] = new Point3f(xval, yval0, zval0);
					colors[ii++] = color;
					coord[ii] = new Point3f(xval, yval1, zval0);
					colors[ii++] = color;
					coord[ii] = new Point3f(xval, yval1, zval1);
					colors[ii++] = color;
					coord[ii] = new Point3f(xval, dy * iy - 1.f, zval1);

					colors[ii] = color;
					normals[i] = normal;
					ii++;
				}
		} else if (grid.getSkipmode() == TimeData3D.YSKIPED) {
			float dyy = 2.f / (dimy - 1);
			coord = new Point3f[dimx * dimz * 4];
			colors = new Color3f[coord.length];
			normals = new Vector3f[dimx * dimz];

			Vector3f normal = new Vector3f(0.f, -1.f, 0.f);

			for (int iz = 0; iz < dimz; iz++) {
				for (int ix = 0; ix < dimx; ix++, i++) {

					float val = grid.getValue(i);

					int index = (int)(((val - dmin) / (dmax - dmin)) * 100.0f);
					Color3f color = new Color3f(red[index],
							green[index], blue[index]);

					float xval0 = dx * ix - 1.f;
					float xval1 = dx * (ix + 1) - 1.f;
					float yval = dyy * slice - 1.f;
					float zval0 = dz * iz - 1.f;
					float zval1 = dz * (iz + 1) - 1.f;

					coord[ii] = new Point3f(xval0, yval, zval0);
					colors[ii++] = color;
					coord[ii] = new Point3f(xval1, yval, zval0);
					colors[ii++] = color;
					coord[ii] = new Point3f(xval1, yval, zval1);
					colors[ii++] = color;
					coord[ii] = new Point3f(dx * ix - 1.f, yval, zval1);

					colors[ii] = color;
					normals[i] = normal;
					ii++;
				}
			}
		} else if (grid.getSkipmode() == TimeData3D.ZSKIPED) {

			float dzz = 2.f / (dimz - 1);

			coord = new Point3f[dimx * dimy * 4];
			colors = new Color3f[coord.length];
			normals = new Vector3f[dimx * dimy];

			Vector3f normal = new Vector3f(0.f, 0.f, -1.f);

			for (int iy = 0; iy < dimy; iy++) {
				for (int ix = 0; ix < dimx; ix++, i++) {

					float val = grid.getValue(i);

					int index = (int)(((val - dmin) / (dmax - dmin)) * 100.0f);
					Color3f color = new Color3f(red[index],
							green[index], blue[index]);

					float xval0 = dx * ix - 1.f;
					float xval1 = dx * (ix + 1) - 1.f;
					float yval0 = dy * iy - 1.f;
					float yval1 = dy * (iy + 1) - 1.f;
					float zval = dzz * slice - 1.f;

					coord[ii] = new Point3f(xval0, yval0, zval);
					colors[ii++] = color;
					coord[ii] = new Point3f(xval1, yval0, zval);
					colors[ii++] = color;
					coord[ii] = new Point3f(xval1, yval1, zval);
					colors[ii++] = color;
					coord[ii] = new Point3f(xval0, yval1, zval);
					colors[ii] = color;
					normals[i] = normal;
					ii++;
				}
			}
		} else {
			// No geometry is built and shape3D is left unset.
			System.out.println("Unknown axis ...");
			return;
		}

		QuadArray g3D = new QuadArray(coord.length, QuadArray.COORDINATES |
				QuadArray.COLOR_3 | QuadArray.NORMALS);

		g3D.setCoordinates(0, coord);
		g3D.setColors(0, colors);
		g3D.setNormals(0, normals);

		Appearance app = new Appearance();
		PolygonAttributes pa = new PolygonAttributes();
		// With culling off, both faces are drawn, so the slice stays visible when rotated to show
		// its back.
		pa.setCullFace(PolygonAttributes.CULL_NONE);
		app.setPolygonAttributes(pa);

		shape3D = new Shape3D(g3D);
		shape3D.setAppearance(app);
	}

	public Shape3D getChild() {
		return shape3D;
	}
}
