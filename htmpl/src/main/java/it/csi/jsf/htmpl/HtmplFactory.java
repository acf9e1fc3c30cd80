package it.csi.jsf.htmpl;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;

public class HtmplFactory implements Serializable {

	/**
	 * The servlet context.
	 */
	private ServletContext servletContext;

	/**
	 * A static instance of this class.
	 */
	static volatile HtmplFactory instance;

	/**
	 * Cache dei template.
	 */
	private Map cacheHtmpl; // <String (path), Htmpl>

	/**
	 * Lo string processor dafault (se non viene fatto alcun set esplicito).
	 */
	private StringProcessor defaultStringProcessor;

	/**
	 * Static lock for creating the singleton. The cache is guarded separately by locking on the
	 * map itself.
	 */
	private static Object mutex = new Object();

	private boolean debugMode;

	public static final String DEBUG = "it.csi.jsf.htmpl.HTMPLFactory.debug";

	/**
	 * Il costruttore privato della classe.
	 * 
	 * @param servletContext
	 */
	private HtmplFactory(ServletContext servletContext) {
		this.servletContext = servletContext;

		setDebugMode(servletContext);

		// Legge l'eventuale string processor usato di default.
		setDefaultStringProcessor(servletContext);

		// Crea la cache dei template.
		cacheHtmpl = Collections.synchronizedMap(new HashMap());
	}

	/**
	 * Setta l'attivazione della modalita' di debug.
	 * @param servletContext
	 */
	private void setDebugMode(ServletContext servletContext) {

		// Legge il servlet init parameter.
		String debugInitParameter = servletContext
				.getInitParameter(DEBUG);

		boolean value = false;

		// A servlet init parameter takes precedence over the system property of the same name.
		if (debugInitParameter != null) {
			// Lo trasforma in un boolean.
			value = Boolean.valueOf(debugInitParameter).booleanValue();
		} else {
			// Altrimenti vede se c'e' una system property impostata
			value = Boolean.getBoolean(DEBUG);
		}

		// E lo setta.
		setDebugMode(value);

	}
	
	
	
	public synchronized void setDebugMode(boolean value) {

		this.debugMode = value;
	}

	/**
	 * Restituisce true se la modalita' di debug e' attiva.
	 * 
	 * @return
	 */
	public boolean getDebugMode() {

		return this.debugMode;
	}

	/**
	 * Azzera la cache.
	 */
	public void clearCache() {
		synchronized (this.cacheHtmpl) {
			this.cacheHtmpl.clear();
		}
	}

	/**
	 * Restituisce una unmodifiable view della cache dei prototipi. La si
	 * utilizza per andare a vedere cosa c'e' dentro.
	 * 
	 * @return
	 */
	public Map getCache() {

		return Collections.unmodifiableMap(this.cacheHtmpl);
	}

	/**
	 * Setta il string processor di default con un'istanza della classe indicata
	 * dal servlet init parameter <code>it.csi.jsf.htmpl.StringProcessor</code>
	 * . Se il string processor non viene indicato come servlet parameter,
	 * viene usato StringProcessor.newInstance().
	 */
	private void setDefaultStringProcessor(ServletContext servletContext) {
		// Legge il servlet init parameter.
		String stringProcessorInitParameter = servletContext
				.getInitParameter("it.csi.jsf.htmpl.StringProcessor");
		// On any failure to load or cast the named class, the stack trace is printed and the
		// default stays null. Templates then get no processor.
		if (stringProcessorInitParameter != null) {
			try {
				// Se il servlet init parameter e' settato a 'none' o 'null' non
				// vieme usato alcun StringProcessor di default.
				if ("none".equals(stringProcessorInitParameter)
						|| "null".equals(stringProcessorInitParameter)) {
					defaultStringProcessor = null;
					return;
				}

				// Altrimenti prova a cercare a istanziare la classe
				// corrispondente al parametro.
				Class clazz = Class.forName(stringProcessorInitParameter);
				defaultStringProcessor = (StringProcessor) clazz.newInstance();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			// Se il servlet init parameter non e' stato settato, usa
			// StringProcessor.newInstance().
			try {
				defaultStringProcessor = StringProcessor.newInstance();
			} catch (InstantiationException ex) {
				ex.printStackTrace();
			}

		}
	}

	/**
	 * Inizializza l'istanza statica di questa classe con <code>servletContext</code>
	 * come ServletContext, qualora non fosse stata precedentemente inizializzata.
	 * Restituisce sempre l'istanza gia' inizializzata anche se e' stato passato
	 * un parametro diverso.
	 * 
	 * @param servletContext
	 *            Il servlet context
	 * @return L'istanza di HtmplFactory
	 * @throws NullPointerException
	 *             Se servletContext e' null e l'istanza non e' ancora stata creata
	 */
	public static HtmplFactory getInstance(ServletContext servletContext) {
		// The check is repeated inside the lock so that only one instance is created. Later calls
		// return that instance and ignore their argument, even a null one.
		if (instance == null) {
			if (servletContext == null) {
				throw new NullPointerException("Parametro non valido: null");
			}
			synchronized (mutex) {
				if (instance == null) {
					instance = new HtmplFactory(servletContext);
				}
			}
		}

		return instance;
	}

	Htmpl getNewHtmplPrototype(String layoutPath) {
		Htmpl newInstance = null;
		synchronized (cacheHtmpl) {
			newInstance = (Htmpl) cacheHtmpl.get(layoutPath);
			// The prototype is parsed once per path and kept. Callers receive clones of it, never
			// the prototype itself.
			if (newInstance == null) {
				newInstance = new Htmpl(getResourceAsStream(layoutPath),
						defaultStringProcessor);
				cacheHtmpl.put(layoutPath, newInstance);
			}
		}
		return newInstance;
	}

	private InputStream getResourceAsStream(String layoutPath) {
		return servletContext.getResourceAsStream(layoutPath);
	}

	public Htmpl getHtmpl(String layoutPath) {
		// Debug mode reparses the resource on every call and bypasses the cache. The processor
		// then comes from StringProcessor.newInstance(), not from the configured default.
		if (debugMode) {
			return new Htmpl(getResourceAsStream(layoutPath));
		}

		// This read takes only the map's own lock. A miss falls through to getNewHtmplPrototype,
		// which checks again under the lock before parsing.
		Htmpl prototypeInstance = (Htmpl) cacheHtmpl.get(layoutPath);

		if (prototypeInstance == null) {
			prototypeInstance = getNewHtmplPrototype(layoutPath);
		}

		try {
			// Cloning gives each request an empty value tree over a copy of the parsed template.
			// Filling the result never changes the cached prototype.
			return (Htmpl) prototypeInstance.clone();
		} catch (CloneNotSupportedException ex) {
			ex.printStackTrace();
			return null;
		}
	}
}
