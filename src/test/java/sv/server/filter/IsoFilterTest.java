package sv.server.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sv.data.DataReader;
import sv.data.TimeData3D;

/**
 * Runs IsoFilter on a 10x13x16 grid holding each point's distance from C, so the surface at level
 * r is a sphere of radius r around C. run wraps the written .iso file in a record header and
 * parses it with DataReader.parse302. The tests check the vertices, unit normals and triangle
 * indices of a sphere, and that a level below every value gives an empty mesh.
 */
public class IsoFilterTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    static final int NX = 10, NY = 13, NZ = 16;
    static final float[] C = {4f, 6f, 7.5f};

    // runs the filter on the distance from C (x fastest) and reads the .iso file back
    // inside a 302 record, as SendChannel sends it
    TimeData3D run(float iso) throws Exception {
        float[] g = new float[NX*NY*NZ];
        // x = i%NX, y = i/NX%NY, z = i/(NX*NY), the same x-fastest order as the filter is given.
        for (int i = 0; i < g.length; i++)
            g[i] = (float)Math.hypot(Math.hypot(i%NX - C[0], i/NX%NY - C[1]), i/(NX*NY) - C[2]);
        String out = new File(dir.getRoot(), "123").getPath();
        assertEquals(0, IsoFilter.executeFilter(out, NX, NY, NZ, iso, g));
        // A return of 0, with no file at the base path, as the mesh goes to the base path plus
        // .iso.
        assertFalse(new File(out).exists());
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(b);
        // The header before the mesh: a float 0, the three dimensions, the level and two more
        // floats, in the order parse302 reads them.
        dos.writeFloat(0f);
        dos.writeInt(NX); dos.writeInt(NY); dos.writeInt(NZ);
        dos.writeFloat(iso); dos.writeFloat(0f); dos.writeFloat(15f);
        dos.write(Files.readAllBytes(new File(out + ".iso").toPath()));
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(b.toByteArray()));
        TimeData3D t = DataReader.parse302(dis);
        // No bytes left unread means the .iso length is exactly what parse302 takes.
        assertEquals(0, dis.available());
        return t;
    }

    @Test
    public void sphereLiesOnRadiusWithOutwardUnitNormals() throws Exception {
        TimeData3D t = run(3.5f);
        assertTrue(t.getNVERT() > 100 && t.getNTRI() > 100);
        for (int i = 0; i < t.getNVERT(); i++) {
            float[] v = t.vertex[i], n = t.norms[i];
            double dx = v[0] - C[0], dy = v[1] - C[1], dz = v[2] - C[2];
            double r = Math.sqrt(dx*dx + dy*dy + dz*dz);
            // Vertices are interpolated along grid edges, so they lie within 0.25 of the radius
            // rather than exactly on it.
            assertEquals(3.5, r, 0.25);
            assertEquals(1.0, Math.sqrt(n[0]*n[0] + n[1]*n[1] + n[2]*n[2]), 1e-4);
            // A cosine above 0.9 between each normal and the direction away from C shows the
            // normals point outward.
            assertTrue((n[0]*dx + n[1]*dy + n[2]*dz) / r > 0.9);
        }
        for (int[] tri : t.triangles)
            for (int k : tri)
                assertTrue(k >= 0 && k < t.getNVERT());
    }

    @Test
    public void levelOutsideRangeWritesEmptyMesh() throws Exception {
        // Every distance is at least 0, so level -1 is crossed nowhere.
        TimeData3D t = run(-1f);
        assertEquals(0, t.getNVERT());
        assertEquals(0, t.getNTRI());
    }
}
