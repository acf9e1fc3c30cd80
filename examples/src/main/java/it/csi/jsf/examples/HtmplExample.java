package it.csi.jsf.examples;

import it.csi.jsf.htmpl.Htmpl;
import it.csi.jsf.htmpl.HtmplFactory;

import java.io.IOException;
import java.net.InetSocketAddress;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.util.resource.Resource;

/**
 * Serves one page filled from the request through HtmplFactory, in embedded Jetty on 127.0.0.1.
 * Argument: the port (default 8080).
 */
public class HtmplExample {

	static final String LAYOUT = "/layout/list.htm";

	public static class ListServlet extends HttpServlet {

		protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
			// Outside debug mode the factory clones a cached prototype on every call, so filling
			// this page leaves other requests' pages untouched.
			Htmpl page = HtmplFactory.getInstance(getServletContext()).getHtmpl(LAYOUT);
			String title = request.getParameter("title");
			if (title != null) {
				page.bset("title", title);
			}
			String[] items = request.getParameterValues("item");
			if (items == null) {
				// With no item parameter, the empty block is shown once instead of rows.
				page.newBlock("empty");
			} else {
				for (String item : items) {
					// Each set on row.name opens a new row, so ?item=a&item=b gives two rows in
					// that order.
					page.set("row.name", item);
				}
			}
			response.setContentType("text/html; charset=UTF-8");
			response.getWriter().write(page.text());
		}
	}

	public static void main(String[] args) throws Exception {
		// A non-numeric argument makes parseInt throw before any server is created.
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Server server = new Server(new InetSocketAddress("127.0.0.1", port));
		ServletContextHandler context = new ServletContextHandler();
		context.setBaseResource(Resource.newClassPathResource("/webapp"));
		context.addServlet(ListServlet.class, "/");
		server.setHandler(context);
		server.start();
		server.join();
	}
}
