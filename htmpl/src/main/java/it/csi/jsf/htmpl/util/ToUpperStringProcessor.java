package it.csi.jsf.htmpl.util;

import it.csi.jsf.htmpl.StringProcessor;

/**
 * Operatore per la trasformazione in upper case della stringa in input
 */
public class ToUpperStringProcessor extends StringProcessor {
	
	public String process(String input) {
		// Uses the default locale, and a null input throws NullPointerException.
		return input.toUpperCase();
	}
	
}
