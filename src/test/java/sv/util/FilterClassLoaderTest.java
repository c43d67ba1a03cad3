package sv.util;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.InputStream;

import org.junit.Test;

import user.AbsXFilter;

/** What the server and the clients do with the class bytes of a filter action. */
public class FilterClassLoaderTest {

    @Test
    public void onlyInstalledFiltersRun() throws Exception {
        byte[] bytes;
        try (InputStream in = AbsXFilter.class.getResourceAsStream("AbsXFilter.class")) {
            bytes = in.readAllBytes();
        }
        // a viewer sends the short class name with the class file
        assertSame(AbsXFilter.class, new FilterClassLoader(bytes).loadClass("AbsXFilter", true));
        // the same bytes renamed stand for a filter this machine does not have
        String s = new String(bytes, "ISO-8859-1").replace("user/AbsXFilter", "user/AbsYFilter");
        try {
            new FilterClassLoader(s.getBytes("ISO-8859-1")).loadClass("AbsYFilter", true);
            fail("received class bytes were run");
        } catch (ClassNotFoundException e) {
        }
    }
}
