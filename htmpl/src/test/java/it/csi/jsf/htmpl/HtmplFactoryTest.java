/*
 * Tests HtmplFactory's singleton, its cache of parsed templates, and its debug and
 * string-processor settings against a mocked ServletContext that serves the shared test page. The
 * singleton lives in a static field. resetInstance therefore clears it and the debug system
 * property after every test; without that, the first test's context and settings would be reused
 * by the rest.
 */
package it.csi.jsf.htmpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import javax.servlet.ServletContext;

import org.junit.After;
import org.junit.Test;

public class HtmplFactoryTest {

	static final String PATH = "/page.htm";

	@After
	public void resetInstance() {
		HtmplFactory.instance = null;
		System.clearProperty(HtmplFactory.DEBUG);
	}

	static ServletContext context(String debug, String stringProcessor) {
		ServletContext context = mock(ServletContext.class);
		// thenAnswer opens a new stream on every call, because a stream read to the end by one
		// parse could not feed the next one in debug mode.
		when(context.getResourceAsStream(PATH)).thenAnswer(invocation -> HtmplTest.page());
		when(context.getInitParameter(HtmplFactory.DEBUG)).thenReturn(debug);
		when(context.getInitParameter(StringProcessor.STRING_PROCESSOR)).thenReturn(stringProcessor);
		return context;
	}

	/**
	 * Sets the global title and renders the page, so the result shows which processor the factory
	 * gave it.
	 */
	static String title(HtmplFactory factory, String value) {
		Htmpl page = factory.getHtmpl(PATH);
		page.bset("title", value);
		return page.text();
	}

	@Test
	public void pagesAreClonedFromOneCachedPrototype() {
		ServletContext context = context(null, null);
		HtmplFactory factory = HtmplFactory.getInstance(context);
		Htmpl first = factory.getHtmpl(PATH);
		Htmpl second = factory.getHtmpl(PATH);
		assertNotSame(first, second);
		first.set("row.name", "<a>");
		assertEquals("<h1></h1>\n\n<tr><td>&lt;a&gt;</td></tr>\n\n\n", first.text());
		assertEquals("<h1></h1>\n\n\n", second.text());
		assertEquals(1, factory.getCache().size());
		assertNotSame(first, factory.getCache().get(PATH));
		// A single resource read proves the second page was cloned from the cached prototype
		// rather than parsed again.
		verify(context, times(1)).getResourceAsStream(PATH);
		factory.clearCache();
		assertTrue(factory.getCache().isEmpty());
	}

	@Test
	public void debugModeReadsTheResourceOnEveryCall() {
		ServletContext context = context("true", null);
		HtmplFactory factory = HtmplFactory.getInstance(context);
		factory.getHtmpl(PATH);
		factory.getHtmpl(PATH);
		// In debug mode every call re-reads the resource and nothing is cached.
		verify(context, times(2)).getResourceAsStream(PATH);
		assertTrue(factory.getCache().isEmpty());

		HtmplFactory.instance = null;
		// The system property turns debug mode on even when the context gives no init parameter.
		System.setProperty(HtmplFactory.DEBUG, "true");
		assertTrue(HtmplFactory.getInstance(context(null, null)).getDebugMode());
		HtmplFactory.instance = null;
		assertFalse(HtmplFactory.getInstance(context("false", null)).getDebugMode());
	}

	@Test
	public void defaultProcessorFromTheInitParameter() {
		// Only the ToUpperStringProcessor entry changes the output. For "none", "null" and a class
		// that cannot be loaded, the title stays "<t>", so the page inserts values raw rather than
		// escaping them.
		String[][] cases = { { "none", "<t>" }, { "null", "<t>" },
				{ "it.csi.jsf.htmpl.util.ToUpperStringProcessor", "<T>" }, { "it.csi.jsf.htmpl.Missing", "<t>" } };
		for (String[] c : cases) {
			HtmplFactory.instance = null;
			assertEquals(c[0], "<h1>" + c[1] + "</h1>\n\n\n", title(HtmplFactory.getInstance(context(null, c[0])), "<t>"));
		}
	}

	@Test
	public void getInstanceNeedsAContextOnlyTheFirstTime() {
		try {
			HtmplFactory.getInstance(null);
			fail();
		} catch (NullPointerException expected) {
		}
		HtmplFactory factory = HtmplFactory.getInstance(context(null, null));
		// Once the instance exists, it is returned for any argument, null included.
		assertSame(factory, HtmplFactory.getInstance(null));
	}
}
