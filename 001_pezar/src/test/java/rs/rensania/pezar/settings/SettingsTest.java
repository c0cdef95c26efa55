/*
 * Checks the typed getters of Settings with their defaults, and LocalSettingsManager reading and
 * writing the settings file under the user's home folder. The second case deletes the file, saves
 * two servers and a current server, and reads them back through a fresh manager. It then writes
 * malformed XML to show that a parse failure yields empty settings.
 */
package rs.rensania.pezar.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

public class SettingsTest {

	/**
	 * This is the real settings file in the user's home folder, and the second case deletes it.
	 */
	private static final File FILE = new File(System.getProperty("user.home"), ".pezar-2020/settings.xml");

	@Test
	public void getReturnsDefaultsAndPutClearsButNeverAddsNull() {
		Settings settings = new Settings();
		settings.put("stage-width", 1024.5);
		settings.put("remember", "yes");
		// Putting null for an absent key adds nothing, so getInteger falls back to -1.
		settings.put("missing", null);
		assertEquals(1024.5, settings.getDouble("stage-width", 1D));
		// A stored value other than true reads as false rather than as the default.
		assertFalse(settings.getBoolean("remember", true));
		assertEquals(-1, settings.getInteger("missing", -1));
		// Putting null on an existing key removes it, so the default 800 comes back.
		settings.put("stage-width", null);
		assertEquals(800D, settings.getDouble("stage-width", 800D));
		settings.put("current-server", "x");
		// A stored value that does not parse as a number throws instead of giving the default.
		assertThrows(NumberFormatException.class, () -> settings.getInteger("current-server", -1));
	}

	@Test
	public void managerRoundTripsServersSortedById() throws Exception {
		// This ensures the home folder exists, and deleting any old file makes the manager start
		// with no servers.
		FILE.getParentFile().getParentFile().mkdirs();
		Files.deleteIfExists(FILE.toPath());
		LocalSettingsManager manager = new LocalSettingsManager();
		assertEquals(0, manager.getSettings().getServers().size());
		manager.getSettings().addServer(server(2, "Second"));
		Server first = server(1, "First");
		first.setUserName("ana");
		manager.getSettings().addServer(first);
		manager.getSettings().put("current-server", 0);
		manager.saveSettings();

		Settings read = new LocalSettingsManager().getSettings();
		// The servers were added as id 2 then id 1 but read back sorted by id.
		assertEquals(List.of("First", "Second"), read.getServers().stream().map(Server::getName).collect(Collectors.toList()));
		assertEquals("ana", read.getServers().get(0).getUserName());
		// No password was ever set, so it reads back as null.
		assertNull(read.getServers().get(0).getPassword());
		assertEquals(0, read.getInteger("current-server", -1));

		// a file that fails to parse reads as empty settings, which the next save writes over
		Files.writeString(FILE.toPath(), "<settings><servers>");
		LocalSettingsManager broken = new LocalSettingsManager();
		assertEquals(0, broken.getSettings().getServers().size());
		broken.saveSettings();
		assertEquals(0, new LocalSettingsManager().getSettings().getServers().size());
		Files.delete(FILE.toPath());
	}

	private static Server server(int id, String name) {
		Server server = new Server();
		server.setId(id);
		server.setName(name);
		server.setUrl("http://localhost:" + (8080 + id));
		server.setLocale("en");
		return server;
	}
}
