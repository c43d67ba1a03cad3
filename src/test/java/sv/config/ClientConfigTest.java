package sv.config;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/** The client settings read from sv2.cfg in the folder given to startSV2 -c. */
public class ClientConfigTest {

	@Test
	public void readsTheBrowserName() throws Exception {
		Path dir = Files.createTempDirectory("sv2conf");
		Files.write(dir.resolve("sv2.cfg"), "browser_name=firefox\n".getBytes());
		assertEquals("firefox", new ClientConfig(null, dir.toString()).getBrowserName());
	}
}
