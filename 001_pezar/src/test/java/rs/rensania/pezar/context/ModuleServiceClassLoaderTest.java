/*
 * Checks the module class loader's split between a temporary modules directory and the program's
 * own class path. Groovy files are served from the modules only when the list names them. Fxml
 * files are found there as well, but the program's copy wins when it has one. Other resources, and
 * classes, resolve from the program.
 */
package rs.rensania.pezar.context;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import rs.rensania.pezar.beans.Document;

public class ModuleServiceClassLoaderTest {

	@Test
	public void listedGroovyAndFxmlAreAlsoFoundInTheModulesEverythingElseOnlyInTheProgram(@TempDir Path modules) throws Exception {
		// One file for each case: a listed and an unlisted script, an fxml the program also has,
		// an fxml only the module has, and a logback.xml the program also has.
		write(modules.resolve("documents/DocumentsModule.groovy"), "listed");
		write(modules.resolve("documents/Other.groovy"), "not listed");
		write(modules.resolve("fxml/LoginView.fxml"), "module view");
		write(modules.resolve("documents/ExtensionView.fxml"), "module only");
		write(modules.resolve("logback.xml"), "module logback");
		ModuleService.ClassLoader loader = new ModuleService.ClassLoader(new URL[] { modules.toUri().toURL() },
				List.of("documents/DocumentsModule.groovy"));

		assertEquals("listed", read(loader.getResourceAsStream("documents/DocumentsModule.groovy")));
		// The unlisted script exists in the directory but is still not served.
		assertNull(loader.getResource("documents/Other.groovy"));
		assertEquals("module only", read(loader.getResource("documents/ExtensionView.fxml").openStream()));
		// For names both sides have, the program's copy is returned.
		assertEquals(ModuleService.class.getResource("/fxml/LoginView.fxml"), loader.getResource("fxml/LoginView.fxml"));
		assertEquals(ModuleService.class.getResource("/logback.xml"), loader.getResource("logback.xml"));
		// A listed script yields only the module's copy.
		assertEquals(1, Collections.list(loader.getResources("documents/DocumentsModule.groovy")).size());
		// For any other name the enumeration equals the program class loader's.
		assertEquals(Collections.list(ModuleService.class.getClassLoader().getResources("logback.xml")),
				Collections.list(loader.getResources("logback.xml")));
		// findClass gives the very class the program already loaded, not a second copy from the
		// module URLs.
		assertSame(Document.class, loader.findClass(Document.class.getName()));
		loader.close();
	}

	private static void write(Path file, String text) throws Exception {
		// Creates parent directories as needed.
		Files.createDirectories(file.getParent());
		Files.writeString(file, text);
	}

	private static String read(InputStream in) throws Exception {
		// Reads the whole stream as UTF-8 and closes it.
		try (in) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
