/*
 * Tests each filter by building a tiny data set, running the filter in the same order the viewer
 * uses, and comparing the result's name and arrays with hand-worked values. The pts and grid
 * helpers build 1D and 2D inputs. The run overloads assign the data sets, then optionally one
 * argument, and only then call performFilter. The check and check2D helpers inspect only the first
 * time step.
 */
package user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import sv.data.DataSet;
import sv.data.TDPoint;
import sv.data.TimeData1D;
import sv.data.TimeData2D;
import sv.data.TimeValue;
import sv.util.Filter;

public class FiltersTest {

    static float[] f(float... v) { return v; }

    // one step per ys, at t = 1, 2, ...
    static DataSet pts(float[] x, float[]... ys) {
        // One TDPoint per ys array, all sharing the same x array.
        TDPoint[] td = new TDPoint[ys.length];
        for (int i = 0; i < ys.length; i++)
            td[i] = new TDPoint(new TimeValue(i + 1), x.length, x, ys[i]);
        DataSet d = new DataSet(td);
        d.setDataName("d");
        return d;
    }

    // x 0, 2, 4; y 10, 11; z[i*dimY + j]
    static DataSet grid() {
        DataSet d = new DataSet(new TimeData2D(new TimeValue(1), 0, 4, 3, 10, 11, 2, f(1, 2, 3, 4, 5, 6)));
        d.setDataName("g");
        return d;
    }

    // as ViewManager.generalFilterWork
    static DataSet run(Filter fl, DataSet... in) {
        for (DataSet d : in)
            fl.assignDataSet(d);
        // No null check here, so a filter that returns null passes null on, which is what the
        // assertNull cases rely on.
        return (DataSet) fl.performFilter();
    }

    static DataSet run(Filter fl, float c, DataSet in) {
        fl.assignDataSet(in);
        // assignArgs reports whether it accepted the value, so a rejected constant fails the test
        // before the filter runs.
        assertTrue(fl.assignArgs(c));
        return (DataSet) fl.performFilter();
    }

    static void check(DataSet r, String name, float[] x, float[] y) {
        assertEquals(name, r.getDataName());
        // This cast fails if the filter's result is not one-dimensional.
        TimeData1D p = (TimeData1D) r.getTimeData(0);
        assertArrayEquals(x, p.getxArr(), 1e-5f);
        assertArrayEquals(y, p.getyArr(), 1e-5f);
    }

    static void check2D(DataSet r, String name, float[] xyRange, float[] z) {
        assertEquals(name, r.getDataName());
        TimeData2D g = (TimeData2D) r.getTimeData(0);
        assertArrayEquals(xyRange, f(g.getxmin(), g.getxmax(), g.getymin(), g.getymax()), 0f);
        assertArrayEquals(z, g.getzArr(), 0f);
    }

    @Test
    public void absAddInverse() {
        DataSet d = pts(f(-1, 2), f(-3, 4));
        check(run(new AbsXFilter(), d), "Abs(x)  d", f(1, 2), f(-3, 4));
        check(run(new AbsFXFilter(), d), "Abs(y)  d", f(-1, 2), f(3, 4));
        check(run(new CAddXFilter(), 2, d), "x=x+c: d", f(1, 4), f(-3, 4));
        check(run(new CAddFXFilter(), 2, d), "y=y+c: d", f(-1, 2), f(-1, 6));
        // Inverse swaps the axes, so x becomes -3, 4 and y becomes -1, 2.
        check(run(new InverseFilter(), d), "Inversed  d", f(-3, 4), f(-1, 2));
    }

    @Test
    public void lnDropsZeros() {
        float e = (float) Math.E;
        // The point at x = 0 is dropped, then ln 1 = 0 and ln e = 1.
        check(run(new LnXFilter(), pts(f(0, 1, e), f(5, 6, 7))), "Ln(x)  d", f(0, 1), f(6, 7));
        check(run(new LnFXFilter(), pts(f(5, 6, 7), f(0, 1, e))), "Ln(y)  d", f(6, 7), f(0, 1));
    }

    @Test
    public void normsOneCurveOverTime() {
        DataSet d = pts(f(0, 1), f(3, -4), f(-1, 0.5f));
        // Each time step becomes one point at x = t. For example, step 1 gives (|3| + |-4|) / 2 =
        // 3.5 and step 2 gives (1 + 0.5) / 2 = 0.75.
        check(run(new NormOneFilter(), d), "Norm 1  d", f(1, 2), f(3.5f, 0.75f));
        check(run(new NormTwoFilter(), d), "Norm 2  d", f(1, 2), f(2.5f, (float) Math.sqrt(1.25) / 2));
        check(run(new NormInfFilter(), d), "Norm Inf  d", f(1, 2), f(4, 1));
    }

    @Test
    public void mergeAddsEqualX() {
        DataSet e = pts(f(1, 2), f(10, 20));
        e.setDataName("e");
        // Both sets share x = 1, so 2 + 10 = 12. The points unique to one set are kept.
        check(run(new MergeAddFilter(), pts(f(0, 1), f(1, 2)), e), "d+e", f(1, 0, 2), f(12, 1, 20));
        // Two time steps are merged against one here, and the filter is expected to return null.
        assertNull(run(new MergeAddFilter(), pts(f(0, 1), f(1, 2), f(1, 2)), e));
    }

    @Test
    public void add2DShiftsOneAxis() {
        float[] z = f(1, 2, 3, 4, 5, 6);
        check2D(run(new CAddXF2D(), 2, grid()), "x=x+c: g", f(2, 6, 10, 11), z);
        check2D(run(new CAddYF2D(), 2, grid()), "y=y+c: g", f(0, 4, 12, 13), z);
        check2D(run(new CAddFXYF2D(), 2, grid()), "z=z+c: g", f(0, 4, 10, 11), f(3, 4, 5, 6, 7, 8));
    }

    @Test
    public void extractCuts() {
        // A cut at x = 2 reads column i = 1, which is z[2] = 3 and z[3] = 4. Because x = 1 is not
        // a grid line, the last case expects null.
        check(run(new Extract1DXF2D(), 2, grid()), "Extract x g", f(10, 11), f(3, 4));
        check(run(new Extract1DYF2D(), 11, grid()), "Extract y g", f(0, 2, 4), f(2, 4, 6));
        assertNull(run(new Extract1DXF2D(), 1, grid()));
    }
}
