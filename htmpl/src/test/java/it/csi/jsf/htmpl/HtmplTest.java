/*
 * Exercises Htmpl on the /page.htm test resource: dotted block paths such as row.cell.v, globals
 * set with bset and gset, block-line trimming, string processors, cloning and introspection.
 * page() opens a new stream on each call because each Htmpl reads it to the end. path() gives the
 * same resource as a file path for the file constructor. The expected strings show that rows
 * repeat in the order they were set and that text() can be called again without losing or
 * duplicating content.
 */
package it.csi.jsf.htmpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import it.csi.jsf.htmpl.util.StringProcessorSuite;
import it.csi.jsf.htmpl.util.ToUpperStringProcessor;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class HtmplTest {

	static InputStream page() {
		return HtmplTest.class.getResourceAsStream("/page.htm");
	}

	static String path() throws Exception {
		return new File(HtmplTest.class.getResource("/page.htm").toURI()).getPath();
	}

	@Test
	public void fillsPlaceholdersAndRepeatsBlocksFromFileAndStream() throws Exception {
		// Both constructors must yield the same template, so every assertion runs once for each
		// source.
		for (Htmpl h : new Htmpl[] { new Htmpl(path()), new Htmpl(page()) }) {
			h.set("row.name", "a<b");
			h.set("row.cell.v", "1");
			// A second set on row.cell.v adds another cell to the current row; the following set
			// on row.name starts a new row.
			h.set("row.cell.v", "2");
			h.set("row.name", "c");
			String rows = "<tr><td>a&lt;b</td><i>1 </i><i>2 </i></tr>\n\n<tr><td>c</td></tr>\n\n";
			assertEquals("<h1></h1>\n\n" + rows + "\n", h.text());
			assertEquals("<h1></h1>\n\n" + rows + "\n", h.text());
			h.set("row.name", "d");
			// Setting a value after text() still appends a row, so rendering does not close the
			// page.
			assertEquals("<h1></h1>\n\n" + rows + "<tr><td>d</td></tr>\n\n\n", h.text());
		}
	}

	@Test
	public void globalsInsideAndOutsideBlocks() {
		Htmpl h = new Htmpl(page());
		h.bset("title", "T&");
		h.set("row.cell.v", "x");
		// A bset value is seen inside blocks too: the cell prints it after its own value, escaped.
		assertEquals("<h1>T&amp;</h1>\n\n<tr><td></td><i>x T&amp;</i></tr>\n\n\n", h.text());
		h = new Htmpl(page());
		h.gset("title", "G");
		assertEquals("<h1>G</h1>\n\n\n", h.text());
	}

	@Test
	public void newBlockShowsAnEmptyBlockOnce() {
		Htmpl h = new Htmpl(page());
		h.newBlock("empty");
		assertEquals("<h1></h1>\n\n\n<p>none</p>\n\n", h.text());
	}

	@Test
	public void blockLinesLeaveNoEmptyLines() throws Exception {
		// The true flag trims lines that hold only a block marker, which removes the blank lines
		// expected in the other tests.
		Htmpl h = new Htmpl(page(), true);
		h.set("row.name", "a");
		h.newBlock("empty");
		assertEquals("<h1></h1>\n<tr><td>a</td></tr>\n<p>none</p>\n", h.text());
		assertEquals("<h1></h1>\n", new Htmpl(path(), true).text());
	}

	@Test
	public void givenProcessorsAndSuites() {
		Htmpl h = new Htmpl(page());
		// A null processor passed with a single call inserts that value raw, while the page keeps
		// its escaping default for the others.
		h.set("row.name", "<b>", null);
		h.set("row.cell.v", "up", new ToUpperStringProcessor());
		h.bset("title", "<t>", null);
		assertEquals("<h1><t></h1>\n\n<tr><td><b></td><i>UP <t></i></tr>\n\n\n", h.text());

		StringProcessorSuite suite = new StringProcessorSuite();
		suite.addStringProcessor(new ToUpperStringProcessor());
		suite.addStringProcessor(new Suffix());
		h = new Htmpl(page(), suite);
		h.bset("title", "t");
		// The suite runs its processors in order, upper-casing and then appending "!", so u
		// becomes U!; this later bset replaces t.
		h.bset("title", "u", suite);
		assertEquals("<h1>U!</h1>\n\n\n", h.text());
		Htmpl clone = h.getNew();
		// getNew gives the copy its own processor object, and the copy still behaves like the
		// suite.
		assertNotSame(suite, clone.getStringProcessor());
		clone.bset("title", "v");
		assertEquals("<h1>V!</h1>\n\n\n", clone.text());

		// A page built with a null processor inserts every value raw.
		h = new Htmpl(page(), (StringProcessor) null);
		h.bset("title", "<t>");
		assertEquals("<h1><t></h1>\n\n\n", h.text());
	}

	@Test
	public void newInstanceHonoursTheSystemProperty() throws Exception {
		// With the property unset, newInstance returns the default, which escapes the four HTML
		// specials and passes null through.
		assertEquals("&lt;&quot;a&quot; &amp; b&gt;", StringProcessor.newInstance().process("<\"a\" & b>"));
		assertEquals(null, StringProcessor.newInstance().process(null));
		try {
			System.setProperty(StringProcessor.STRING_PROCESSOR, ToUpperStringProcessor.class.getName());
			assertTrue(StringProcessor.newInstance() instanceof ToUpperStringProcessor);
			System.setProperty(StringProcessor.STRING_PROCESSOR, "it.csi.jsf.htmpl.Missing");
			try {
				StringProcessor.newInstance();
				fail();
			} catch (InstantiationException expected) {
			}
		} finally {
			System.clearProperty(StringProcessor.STRING_PROCESSOR);
		}
	}

	@Test
	public void cloneIsAnEmptyPageOverTheSameTemplate() throws Exception {
		Htmpl h = new Htmpl(page());
		h.set("row.name", "a");
		Htmpl copy = (Htmpl) h.clone();
		// A clone has the template but none of the values already set on the original.
		assertEquals("<h1></h1>\n\n\n", copy.text());
		copy = h.getNew();
		copy.set("row.name", "b");
		copy.bset("title", "t");
		assertEquals("<h1>t</h1>\n\n<tr><td>b</td></tr>\n\n\n", copy.text());
		// Filling the copy leaves the original's row and title as they were.
		assertEquals("<h1></h1>\n\n<tr><td>a</td></tr>\n\n\n", h.text());
	}

	@Test
	public void containsBlockAndVariables() {
		Htmpl h = new Htmpl(page());
		assertTrue(h.containsBlock("row"));
		assertTrue(h.containsBlock("row.cell"));
		// Blocks are found by their full dotted path, so a nested block is not found by its last
		// segment.
		assertFalse(h.containsBlock("cell"));
		assertFalse(h.containsBlock("row.none"));
		List names = new ArrayList();
		for (Iterator it = h.getVariableIterator(); it.hasNext();) {
			names.add(it.next());
		}
		// The iterator yields name and v in that order; title, used through bset, is not listed.
		assertEquals("[name, v]", names.toString());
	}

	public static class Suffix extends StringProcessor {
		public String process(String input) {
			return input + "!";
		}
	}
}
