/*
 * Stand-in for com.pelviza.efx.preferences.EFXPreferenceStore of the missing com.pelviza.efx library:
 * a persistent string/boolean preference store with defaults, kept in a properties file per node.
 */
package com.pelviza.efx.preferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Preference store of one preference node. Stored values are written to
 * {@code <dir>/<nodeId>.prefs} on every change, where {@code <dir>} is the
 * value of the system property {@value #PROPERTY_PREFERENCES_DIR} or
 * {@code ~/.efx/preferences} if not set. Defaults are kept in memory only.
 */
public class EFXPreferenceStore {

	/** System property with the directory where the preference files are stored. */
	public static final String PROPERTY_PREFERENCES_DIR = "efx.preferences.dir";

	private static final String FILE_EXTENSION = ".prefs";

	private final File file;
	private final Properties values = new Properties();
	private final Map<String, String> defaults = new HashMap<>();

	/**
	 * Creates the store of the given node and loads its stored values.
	 * 
	 * @param nodeId The preference node identifier (usually the plug-in id).
	 */
	public EFXPreferenceStore(String nodeId) {
		String dir = System.getProperty(PROPERTY_PREFERENCES_DIR);
		if (dir == null || dir.isEmpty())
			dir = new File(new File(System.getProperty("user.home"), ".efx"), "preferences").getPath();
		file = new File(dir, nodeId + FILE_EXTENSION);
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				values.load(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the string value of the given key: the stored value, else the default, else an
	 * empty string.
	 * 
	 * @param key The preference key.
	 * 
	 * @return The value, never {@code null}.
	 */
	public String getString(String key) {
		String value = get(key);
		return value != null ? value : "";
	}

	/**
	 * Stores the given string value.
	 * 
	 * @param key The preference key.
	 * @param value The value.
	 */
	public void setString(String key, String value) {
		synchronized (values) {
			values.setProperty(key, value);
			save();
		}
	}

	/**
	 * Returns the boolean value of the given key: the stored value, else the default, else
	 * {@code false}.
	 * 
	 * @param key The preference key.
	 * 
	 * @return The value.
	 */
	public boolean getBoolean(String key) {
		return Boolean.parseBoolean(get(key));
	}

	/**
	 * Stores the given boolean value.
	 * 
	 * @param key The preference key.
	 * @param value The value.
	 */
	public void setBoolean(String key, boolean value) {
		setString(key, Boolean.toString(value));
	}

	/**
	 * Sets the default boolean value of the given key, used while no value is stored.
	 * 
	 * @param key The preference key.
	 * @param value The default value.
	 */
	public void setDefault(String key, boolean value) {
		defaults.put(key, Boolean.toString(value));
	}

	/**
	 * Returns the stored value of the key, else its default, else {@code null}.
	 */
	private String get(String key) {
		synchronized (values) {
			String value = values.getProperty(key);
			return value != null ? value : defaults.get(key);
		}
	}

	/**
	 * Writes the stored values to the node file.
	 */
	private void save() {
		try {
			Files.createDirectories(file.getAbsoluteFile().getParentFile().toPath());
			try (OutputStream out = new FileOutputStream(file)) {
				values.store(out, null);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
