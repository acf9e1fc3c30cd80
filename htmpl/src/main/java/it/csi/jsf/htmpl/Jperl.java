package it.csi.jsf.htmpl;

import gnu.regexp.RE;
import gnu.regexp.REException;
import gnu.regexp.REMatch;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Vector;

/**
 * Funzioni in stile Perl usate da Htmpl: lettura dei file, split e sostituzioni.
 */
public class Jperl {

	/**
	 * Una riga che contiene solo un marcatore di blocco (@@NOME), con spazi o
	 * tab intorno, e il suo a capo.
	 */
	private static RE re_blockLine = null;

	/**
	 * Legge tutto il file indicato come testo UTF-8.
	 */
	public static String readFile(String path) {
		try {
			// readFile(InputStream) closes the stream. A file that cannot be opened gives an empty
			// string.
			return readFile(new FileInputStream(path));
		} catch (IOException ex) {
			ex.printStackTrace();
			return "";
		}
	}

	/**
	 * Legge tutto lo stream come testo UTF-8 e lo chiude. In caso di errore
	 * restituisce quello che e' stato letto fino a quel punto.
	 */
	public static String readFile(InputStream is) {
		final StringBuffer buffer = new StringBuffer();
		// Decoding is always UTF-8, whatever the platform default. Closing the reader also closes
		// the stream.
		try (Reader reader = new InputStreamReader(is, "UTF-8")) {
			final char[] chars = new char[4096];
			int n;
			while ((n = reader.read(chars)) != -1) {
				buffer.append(chars, 0, n);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return buffer.toString();
	}

	/**
	 * Split come in Perl con un pattern che cattura: il testo prima di ogni
	 * match, poi ogni gruppo catturato del match e, dopo l'ultimo match, il
	 * resto del testo.
	 * 
	 * @return Vector di String
	 */
	public static Vector split(RE re, String text) {
		final Vector results = new Vector();
		// Example: with pattern (@@\w+) over "a@@Xb" the result is "a", "@@X", "b". Text with no
		// match gives one element holding the whole text.
		final REMatch[] matches = re.getAllMatches(text);
		int last = 0;
		for (int i = 0; i < matches.length; i++) {
			results.addElement(text.substring(last, matches[i].getStartIndex()));
			for (int sub = 1; sub <= re.getNumSubs(); sub++) {
				results.addElement(matches[i].toString(sub));
			}
			last = matches[i].getEndIndex();
		}
		results.addElement(text.substring(last));
		return results;
	}

	/**
	 * Con flagBlockLine a true riduce ogni riga che contiene solo un marcatore
	 * di blocco al solo marcatore, togliendo il suo a capo, cosi' i blocchi non
	 * lasciano righe vuote nella pagina. Con false restituisce il testo com'e'.
	 */
	public static String subst(String text, boolean flagBlockLine) {
		if (!flagBlockLine) {
			return text;
		}
		// Compiled once on first use and then shared. If compiling fails, the text is returned
		// unchanged and the next call tries again.
		if (re_blockLine == null) {
			try {
				// REG_MULTILINE makes ^ and $ match at every line. Example: "a\n  @@row \nb"
				// becomes "a\n@@rowb".
				re_blockLine = new RE("^[ \t]*(@@[\\w_]+)[ \t]*(\r?\n|$)", RE.REG_MULTILINE);
			} catch (REException ex) {
				ex.printStackTrace();
				return text;
			}
		}
		return re_blockLine.substituteAll(text, "$1");
	}
}
