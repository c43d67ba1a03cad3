/*
 * Checks a TimeData3D whose grid is in an absent cache file named "123". Both smoothing calls
 * return null, and marchingCube deletes a leftover "123.iso" instead of keeping a surface from an
 * earlier threshold.
 */
package sv.data;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Grids held in a server cache file that is gone. */
public class TimeData3DTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    TimeData3D cached = new TimeData3D(4, 4, 4, 0f, 1f, "123");

    @Test
    public void smoothingWithoutCacheGivesNoData() {
        assertNull(cached.smoothe(dir.getRoot()));
        assertNull(cached.downsize_smoothe(dir.getRoot(), 2));
    }

    @Test
    public void isosurfaceWithoutCacheLeavesNoSurface() throws Exception {
        new File(dir.getRoot(), "123.iso").createNewFile(); // from an earlier threshold
        cached.marchingCube(dir.getRoot(), 0.5f);
        assertFalse(new File(dir.getRoot(), "123.iso").exists());
    }
}
