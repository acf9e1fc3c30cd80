package it.csi.jsf.web.pool;

import java.io.InputStream;
import java.util.Properties;

/**
 * Legge la configurazione dei pool dal file pool.properties nel classpath.
 * Il file e' caricato prima che il costruttore di una sottoclasse chiami
 * startService().
 */
public abstract class PoolProperties {

	public static final String POOL_PROPERTIES = "pool.properties";

	private final Properties properties = new Properties();

	public PoolProperties() {
		// A missing file makes load fail and leaves the properties empty, so getProperty returns
		// null.
		try (InputStream is = PoolProperties.class.getClassLoader().getResourceAsStream(POOL_PROPERTIES)) {
			properties.load(is);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Restituisce il valore di <code>key</code> in pool.properties.
	 */
	public String getProperty(String key) {
		return properties.getProperty(key);
	}
}
