package sv.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sv.data.DataSet;
import sv.data.DataSetBrief;
import sv.data.TimeData3D;
import sv.data.TimeValue;

/**
 * Drives SendChannel's 3D grid filters without a network: run overrides receivedData to keep the
 * result in got, wraps a grid in a one-set brief and calls r3BasicFilter with a command and a
 * step. check then compares the result's name, its dimensions and its grid values. The last test
 * copies one brief and pastes it twice into another.
 */
public class SendChannelTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    DataSet got;

    // step * (x + 10y + 100z), x fastest
    static float[] ramp(int nx, int ny, int nz, int step) {
        // Flat index i holds x = i%nx, y = i/nx%ny, z = i/(nx*ny); for example nx=5, ny=4, i=27
        // gives x=2, y=1, z=1 and so the value 112*step.
        float[] v = new float[nx*ny*nz];
        for (int i = 0; i < v.length; i++)
            v[i] = step * (i%nx + 10*(i/nx%ny) + 100*(i/(nx*ny)));
        return v;
    }

    TimeData3D run(int cmd, int n, int nx, int ny, int nz, float[] v) {
        // The override catches the filter's result, which would otherwise go out through the
        // channel.
        SendChannel sc = new SendChannel(dir.getRoot()) {
            public void receivedData(DataSet ds) { got = ds; }
        };
        DataSet ds = new DataSet(new TimeData3D(new TimeValue(0f), nx, ny, nz, v));
        ds.setDataName("v");
        DataSetBrief b = new DataSetBrief("v", 1, 3, 0);
        b.addDataSet(ds);
        sc.r3BasicFilter(cmd, b, n);
        return (TimeData3D)got.getTimeData(0);
    }

    void check(TimeData3D t, String name, int nx, int ny, int nz, float[] v) {
        assertEquals(name, got.getDataName());
        assertArrayEquals(new int[] {nx, ny, nz}, new int[] {t.getDimX(), t.getDimY(), t.getDimZ()});
        assertArrayEquals(v, t.getGridData(dir.getRoot()), 1e-4f);
    }

    @Test
    public void downsizeKeepsEverySkipthPoint() {
        // Step 2 on 5x4x6 gives 5/2, 4/2, 6/2 = 2x2x3; result point (1,1,2) is source point
        // (2,2,4), worth 2+20+400 = 422, the zmax checked below.
        TimeData3D t = run(185, 2, 5, 4, 6, ramp(5, 4, 6, 1));
        check(t, "v_d2", 2, 2, 3, ramp(2, 2, 3, 2));
        assertEquals(0f, t.getzmin(), 0f);
        assertEquals(422f, t.getzmax(), 0f);
    }

    @Test
    public void smoothWeighsPointAndSixNeighbours() {
        float[] v = new float[36];
        java.util.Arrays.fill(v, 6f);
        v[7] = 18f; // (1,2,0): -z neighbour of interior point (1,2,1), no neighbour of (1,1,1)
        TimeData3D t = run(186, 0, 3, 4, 3, v.clone());
        // Point (1,2,1) is index 1+3*2+12*1 = 19: half its own 6 plus a twelfth of its six
        // neighbours, five of 6 and one of 18, gives 3+4 = 7.
        v[19] = 6f/2 + (5*6f + 18f)/12;
        check(t, "v_s", 3, 4, 3, v);
    }

    @Test
    public void downsizeSmoothKeepsLinearField() {
        // a linear (and so a constant) field is its own six-neighbour average
        check(run(187, 2, 9, 6, 11, ramp(9, 6, 11, 1)), "v_ds2", 4, 3, 5, ramp(4, 3, 5, 2));
    }

    @Test
    public void pasteOfAnEmptyClipboardDoesNothing() {
        SendChannel sc = new SendChannel(dir.getRoot());
        DataSetBrief src = new DataSetBrief("v", 1, 3, 0), dst = new DataSetBrief("w", 1, 3, 0);
        src.addDataSet(new DataSet(new TimeData3D(new TimeValue(0f), 1, 1, 1, new float[] {1f})));
        sc.copyAction(src);
        sc.pasteAction(dst);
        sc.pasteAction(dst); // the clipboard was emptied by the first paste
        // One set was pasted, and the second paste added nothing.
        assertEquals(1, dst.getDataSet().length);
    }
}
