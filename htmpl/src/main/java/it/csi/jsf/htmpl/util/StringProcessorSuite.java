package it.csi.jsf.htmpl.util;

import it.csi.jsf.htmpl.StringProcessor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Gestisce una sequenza ordinata di {@link StringProcessor}.
 * Quando i diversi stringProcessor vengono usati, ognuno riceve la stringa
 * trasformata da parte del precedente.
 */
public class StringProcessorSuite extends StringProcessor {

	/**
	 * Processors run in insertion order; duplicates are kept, so the same instance added twice
	 * runs twice.
	 */
	private Collection suite=new ArrayList();
	
	/**
	 * Esegue il processamento della stringa tramite i singoli 
	 * stringProcessor inclusi nella sequenza
	 */
	public String process(String input) {
		Iterator iter=suite.iterator();
		while (iter.hasNext()) {
			StringProcessor item=(StringProcessor)iter.next();
			// Each step gets the previous step's output; with an empty suite the input is returned
			// unchanged.
			input=item.process(input);
		}
		return input;
	}
	
	/**
	 * Aggiunge uno stringProcessor alla sequenza
	 * @param sp {@link StringProcessor}
	 */
	public void addStringProcessor(StringProcessor sp) {
		suite.add(sp);
	}
	
	/**
	 * Rimuove uno stringProcessor dalla sequenza
	 * @param sp {@link StringProcessor} 
	 */
	public void removeStringProcessor(StringProcessor sp) {
		// Removes only the first matching entry, as decided by equals.
		suite.remove(sp);
	}
	
	public int size() {
		return suite.size();
	}

	/**
	 * Effettua la clonazione di tutta la sequenza di stringProcessor.
	 * Ogni stringProcessor viene clonato.
	 * @return clone della stringProcessorSuite
	 */
	public Object clone() throws CloneNotSupportedException {
		StringProcessorSuite newSp=new StringProcessorSuite();
		
		Iterator iter=suite.iterator();
		while (iter.hasNext()) {
			StringProcessor item=(StringProcessor)iter.next();
			// Every processor must support clone, otherwise the exception propagates and no copy
			// is returned.
			StringProcessor clonedItem=(StringProcessor)item.clone();
			newSp.addStringProcessor(clonedItem);
		}
		
		return newSp;
	}
}
