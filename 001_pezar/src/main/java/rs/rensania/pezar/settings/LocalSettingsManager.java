/*
 * Keeps the user's settings in settings.xml, inside a .pezar-2020 folder in the home directory,
 * using JAXB. The file is read once, when the manager is built. getSettings hands out that single
 * live instance; callers change it and then call saveSettings to write it back.
 */
package rs.rensania.pezar.settings;

import java.io.File;
import java.util.Comparator;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalSettingsManager {
	
	private static final Logger logger = LoggerFactory.getLogger(LocalSettingsManager.class);
	
	private static final String USER_HOME = System.getProperty("user.home");
	
	private static final String SETTINGS_DIR = USER_HOME + File.separator + ".pezar-2020";
	
	private static final File FILE = new File(SETTINGS_DIR + File.separator + "settings.xml");
	
	private Settings settings;
	
	public LocalSettingsManager() {
		settings = loadSettings();
	}
	

	/**
	 * A missing file, or one that fails to parse, yields empty settings; the next save replaces
	 * such a file.
	 */
	private Settings loadSettings() {
		if(!FILE.exists()) {
			return new Settings();
		}
		
		try {
			JAXBContext jaxbContext = JAXBContext.newInstance(Settings.class);
			Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
			return (Settings) unmarshaller.unmarshal(FILE);
		} catch (JAXBException e) {
			logger.error("Error while loading local settings", e);
			return new Settings();
		}
	}
	
	public Settings getSettings() {
		return settings;
	}
	
	
	public void saveSettings() {
		try {
			// Sorts the live server list in place by id before writing, so the file and anyone
			// holding getServers see the same order. A null entry compares as equal to everything.
			settings.getServers().sort(new Comparator<Server>() {
				@Override
				public int compare(Server o1, Server o2) {
					if(o1 != null && o2 != null) {
						return o1.getId().compareTo(o2.getId());
					} else {
						return 0;
					}
				}
				
			});
			
			File settingsDir = new File(SETTINGS_DIR);
			// mkdir creates only the last folder, so the home directory must already exist.
			if(!settingsDir.exists()) {
				settingsDir.mkdir();
			}
			
			JAXBContext jaxbContext = JAXBContext.newInstance(Settings.class);
			Marshaller marshaller = jaxbContext.createMarshaller();
			// Indented output keeps the file readable and editable by hand.
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			marshaller.marshal(settings, FILE);
		} catch (Exception e) {
			logger.error("Error while saving local settings to " + FILE.getAbsolutePath(), e);
		}
	}
}
