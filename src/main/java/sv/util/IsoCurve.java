package sv.util;

import java.util.Vector;

/**
 * Contour lines of a grid z[i + nx*j] by marching squares. A grid point counts as above the level
 * when its value is greater than the level. Each polyline is returned as x,y pairs in grid-index
 * units; a closed line repeats its first point at the end.
 */
public class IsoCurve {

	private float[] z;
	private int nx, ny;
	private Vector curves = new Vector();

	public IsoCurve(float[] z, int nx, int ny) {
		this.z = z;
		this.nx = nx;
		this.ny = ny;
	}

	/**
	 * Selects the level and traces all of its lines; getCurve then hands them out one by one.
	 */
	public void setValue(float level) {
		curves.removeAllElements();
		// Edges are numbered: horizontal (i,j)-(i+1,j) as i + (nx-1)*j, then vertical
		// (i,j)-(i,j+1) as nh + i + nx*j. Each crossed edge links to at most two others.
		int nh = (nx - 1) * ny;
		int ne = nh + nx * (ny - 1);
		if (nx < 2 || ny < 2) return;
		int[] link1 = new int[ne];
		int[] link2 = new int[ne];
		for (int e = 0; e < ne; e++) {
			link1[e] = -1;
			link2[e] = -1;
		}
		for (int j = 0; j < ny - 1; j++) {
			for (int i = 0; i < nx - 1; i++) {
				float z0 = z[i + nx * j], z1 = z[i + 1 + nx * j];
				float z2 = z[i + 1 + nx * (j + 1)], z3 = z[i + nx * (j + 1)];
				boolean a0 = z0 > level, a1 = z1 > level, a2 = z2 > level, a3 = z3 > level;
				// bottom, right, top, left edges of the cell
				int[] e = { i + (nx - 1) * j, nh + i + 1 + nx * j, i + (nx - 1) * (j + 1), nh + i + nx * j };
				boolean[] cut = { a0 != a1, a1 != a2, a3 != a2, a0 != a3 };
				int[] c = new int[4];
				int n = 0;
				for (int k = 0; k < 4; k++) {
					if (cut[k]) c[n++] = k;
				}
				if (n == 2) {
					link(link1, link2, e[c[0]], e[c[1]]);
				} else if (n == 4) {
					// Saddle: the centre value decides which diagonal corners are joined.
					boolean centre = (z0 + z1 + z2 + z3) / 4 > level;
					if (a0 == centre) {
						link(link1, link2, e[0], e[1]);
						link(link1, link2, e[2], e[3]);
					} else {
						link(link1, link2, e[3], e[0]);
						link(link1, link2, e[1], e[2]);
					}
				}
			}
		}
		boolean[] done = new boolean[ne];
		// open lines start at an edge on the border, which has one link
		for (int e = 0; e < ne; e++) {
			if (!done[e] && link1[e] >= 0 && link2[e] < 0) trace(e, level, link1, link2, done, nh);
		}
		for (int e = 0; e < ne; e++) {
			if (!done[e] && link1[e] >= 0) trace(e, level, link1, link2, done, nh);
		}
	}

	private void link(int[] link1, int[] link2, int a, int b) {
		if (link1[a] < 0) link1[a] = b;
		else link2[a] = b;
		if (link1[b] < 0) link1[b] = a;
		else link2[b] = a;
	}

	private void trace(int start, float level, int[] link1, int[] link2, boolean[] done, int nh) {
		Vector pts = new Vector();
		int prev = -1, cur = start;
		while (cur >= 0 && !done[cur]) {
			done[cur] = true;
			pts.addElement(point(cur, level, nh));
			int next = link1[cur] != prev ? link1[cur] : link2[cur];
			prev = cur;
			cur = next;
		}
		// a closed line ends back at its first edge
		if (cur == start) pts.addElement(pts.firstElement());
		float[] curve = new float[pts.size() * 2];
		for (int k = 0; k < pts.size(); k++) {
			float[] p = (float[]) pts.elementAt(k);
			curve[2 * k] = p[0];
			curve[2 * k + 1] = p[1];
		}
		curves.addElement(curve);
	}

	private float[] point(int e, float level, int nh) {
		int i, j, a, b;
		if (e < nh) {
			i = e % (nx - 1);
			j = e / (nx - 1);
			a = i + nx * j;
			b = a + 1;
		} else {
			i = (e - nh) % nx;
			j = (e - nh) / nx;
			a = i + nx * j;
			b = a + nx;
		}
		float t = (level - z[a]) / (z[b] - z[a]);
		if (e < nh) return new float[] { i + t, j };
		return new float[] { i, j + t };
	}

	/**
	 * Returns the next line of the level, or null when there are no more.
	 */
	public float[] getCurve() {
		if (curves.isEmpty()) return null;
		float[] curve = (float[]) curves.firstElement();
		curves.removeElementAt(0);
		return curve;
	}

}
