/*
 * Interpolates a polynomial through control points in Newton form. Every change to the point set
 * rebuilds both parallel arrays and reruns computeCoef, and computePoint evaluates the result from
 * coef and xcontrols. Any direct write to the public fields therefore needs computeCoef before the
 * next evaluation.
 */
package sv.util;

public class NewtonMethod {

	public int nControls;
	public float[] xcontrols, ycontrols;
	private float[] coef;

	public NewtonMethod(float[] x, float[] y) {
		nControls = x.length;
		xcontrols = new float[nControls];
		ycontrols = new float[nControls];
		System.arraycopy(x, 0, xcontrols, 0, nControls);
		System.arraycopy(y, 0, ycontrols, 0, nControls);
		computeCoef();
	}

	public void addPoint(float xc, float yc) {
		nControls++;
		float[] xUpdate = new float[nControls];
		float[] yUpdate = new float[nControls];
		int k = 0;
		xUpdate[k] = xcontrols[k];
		yUpdate[k] = ycontrols[k];
		for (int i = 1; i < nControls; i++) {
			if (xc <= xcontrols[i]) {
				// The inserted point takes the midpoint of its neighbours' x values, not xc, with
				// yc as y; the second loop shifts later points up one place.
				xUpdate[i] = (xcontrols[i - 1] + xcontrols[i]) / 2;
				yUpdate[i] = yc;
				k = i + 1;
				break;
			}
			xUpdate[i] = xcontrols[i];
			yUpdate[i] = ycontrols[i];
		}
		for (int i = k; i < nControls; i++) {
			xUpdate[i] = xcontrols[i - 1];
			yUpdate[i] = ycontrols[i - 1];
		}
		xcontrols = new float[nControls];
		ycontrols = new float[nControls];
		System.arraycopy(xUpdate, 0, xcontrols, 0, nControls);
		System.arraycopy(yUpdate, 0, ycontrols, 0, nControls);
		computeCoef();
	}

	public void computeCoef() {
		coef = new float[nControls];
		for (int i = 0; i < nControls; i++) {
			coef[i] = ycontrols[i];
		}
		// Newton divided differences
		for (int i = 1; i < nControls; i++) {
			// Runs j downward so coef[j-1] still holds the previous order's value: for (0,0),
			// (1,1), (2,4), coef goes [0,1,4] to [0,1,3] to [0,1,1], which is x². Repeated x
			// values divide by zero and give infinite or NaN coefficients.
			for (int j = nControls - 1; j >= i; j--) {
				coef[j] = (coef[j] - coef[j - 1])
						/ (xcontrols[j] - xcontrols[j - i]);
			}
		}
	}

	public float computePoint(float x) {
		float px;
		px = coef[nControls - 1];
		for (int i = nControls - 2; i >= 0; i--) {
			// Horner evaluation: for the x² example at x = 3, px goes 1, 3, 9.
			px = (x - xcontrols[i]) * px + coef[i];
		}
		return px;
	}

	public void removePoint(float xc) {
		// Index 0 is always kept, and the remaining points keep their order.
		if (xc <= 0 || xc >= 1 || nControls <3) { // can't remove
			System.out.println("Can't remove this point.");
		} else {
			nControls--;
			float[] xUpdate = new float[nControls];
			float[] yUpdate = new float[nControls];
			int k = 0;
			xUpdate[k] = xcontrols[k];
			yUpdate[k] = ycontrols[k];
			for (int i = 1; i < nControls; i++) {
				if (xc <= xcontrols[i]) {
					xUpdate[i] = xcontrols[i + 1];
					yUpdate[i] = ycontrols[i + 1];
					k = i + 1;
					break;
				}
				xUpdate[i] = xcontrols[i];
				yUpdate[i] = ycontrols[i];
				k = i;
			}
			for (int i = k; i < nControls; i++) {
				xUpdate[i] = xcontrols[i + 1];
				yUpdate[i] = ycontrols[i + 1];
			}
			xcontrols = new float[nControls];
			ycontrols = new float[nControls];
			System.arraycopy(xUpdate, 0, xcontrols, 0, nControls);
			System.arraycopy(yUpdate, 0, ycontrols, 0, nControls);
			computeCoef();
		}
	}

}
