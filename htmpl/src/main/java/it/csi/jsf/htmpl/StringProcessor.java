package it.csi.jsf.htmpl;

import java.io.Serializable;

/**
 * Trasforma i valori prima che Htmpl li inserisca nel template.
 * Ogni Htmpl clonato riceve una copia del proprio StringProcessor.
 */
public abstract class StringProcessor implements Cloneable, Serializable {

	/**
	 * System property con il nome della classe usata da newInstance().
	 */
	public static final String STRING_PROCESSOR = "it.csi.jsf.htmpl.StringProcessor";

	/**
	 * Subclasses named by the property or init parameter need a public no-argument constructor.
	 */
	public abstract String process(String input);

	/**
	 * This is a shallow copy. A subclass with mutable state must copy that state here, since every
	 * cloned Htmpl gets its own clone.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Crea lo StringProcessor indicato dalla system property
	 * <code>it.csi.jsf.htmpl.StringProcessor</code>; se non e' impostata
	 * restituisce quello di default, che fa l'escape dei caratteri speciali HTML.
	 * 
	 * @throws InstantiationException se la classe indicata non si puo' caricare o creare
	 */
	public static StringProcessor newInstance() throws InstantiationException {
		String className = System.getProperty(STRING_PROCESSOR);
		if (className == null) {
			return new HtmlStringProcessor();
		}
		try {
			return (StringProcessor) Class.forName(className).newInstance();
		} catch (Exception ex) {
			// The cause survives only as text in the message.
			throw new InstantiationException(className + ": " + ex);
		}
	}

	/**
	 * Lo string processor di default: escape di &amp; &lt; &gt; e &quot;.
	 */
	private static class HtmlStringProcessor extends StringProcessor {

		public String process(String input) {
			if (input == null) {
				return null;
			}
			// Example: a<b becomes a&lt;b. The single quote is left as it is.
			final StringBuffer buffer = new StringBuffer(input.length());
			for (int i = 0; i < input.length(); i++) {
				final char c = input.charAt(i);
				switch (c) {
				case '&':
					buffer.append("&amp;");
					break;
				case '<':
					buffer.append("&lt;");
					break;
				case '>':
					buffer.append("&gt;");
					break;
				case '"':
					buffer.append("&quot;");
					break;
				default:
					buffer.append(c);
				}
			}
			return buffer.toString();
		}
	}
}
