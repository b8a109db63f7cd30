/*
 * Generates the example app and runs it for real. generate posts the example model through
 * GenerateJavaServletTest's helpers, switches its database settings to in-memory H2, writes the
 * files to a temporary directory and compiles them with the system compiler. load builds a Spring
 * context from the copied beans.xml, using a class loader over the compiled classes. The tests
 * bind a Hibernate session to the thread before calling the generated managers through
 * LibraryCaller, and replace it with newRequest between steps. They drive RestServlet through
 * proxied requests, then serve WebContent with Jetty over HTTP. The test context and the container
 * use separate in-memory databases, one named after the transaction type and the other "web".
 */
package net.fenrilia.model.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import net.fenrilia.Fenrilia;
import net.fenrilia.rest.RestServlet;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;
import org.hibernate.FlushMode;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.Test;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.core.io.FileSystemResource;
import org.springframework.orm.hibernate3.SessionFactoryUtils;
import org.springframework.orm.hibernate3.SessionHolder;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.GenericWebApplicationContext;

/**
 * Generates the example app, compiles it at its pom's level, loads its beans file on an in-memory
 * database and runs its managers and REST servlet as a container would, then serves its WebContent
 * with Jetty and uses its admin pages.
 */
public class GeneratedAppTest {

	@Test
	public void generatedAppRunsOnTheLibrary() throws Exception {
		// The example already uses type="hibernate", so generate's replacement leaves it as it is.
		File web = generate("hibernate");
		GenericWebApplicationContext context = load(web);
		ClassLoader loader = context.getClassLoader();

		SessionFactory sessionFactory = (SessionFactory) context.getBean("sessionFactory");
		// Binds a session before any manager call, as the generated web.xml's filter does for a
		// request.
		openSession(sessionFactory);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Captures System.out so the interceptor's printed advice can be checked; the finally
		// block restores the stream even when run throws.
		System.setOut(new PrintStream(printed, true));
		String result;
		try {
			// run is static, so invoke gets a null target. The class is loaded through the
			// context's loader because it exists only in the compiled classes folder.
			result = (String) loader.loadClass("net.example.library.LibraryCaller").getMethod("run").invoke(null);
		} finally {
			System.setOut(out);
		}
		assertEquals("member alice true\nbook Dune owner Ann\ncountPages 512\nduplicate true\n", result);
		// The default that generate put in the model must survive XML, generation and compilation:
		// the attribute text &quot;Ann&quot; C:\mail must give back the Java string "Ann" C:\mail
		// with its quotes and backslash.
		assertEquals("\"Ann\" C:\\mail", loader.loadClass("net.example.member.Member").getMethod("getEmail").invoke(loader.loadClass("net.example.member.Member").newInstance()));
		String advice = printed.toString("UTF-8");
		assertTrue(advice, advice.contains("beforeCreate <book title=\"Dune\"") && advice.contains("afterCreate <book id=") && advice.contains("throwsCreate"));
		// Counts all books with empty Conds; after run there must be 2.
		assertEquals(2L, bookSize(context, loader));

		// The generated web.xml's servlet for Book, as the container calls it, in a new session
		newRequest(sessionFactory);
		// Set up as the generated web.xml declares the Book servlet: three init parameters, and
		// the Spring root context under the standard attribute.
		RestServlet servlet = new RestServlet();
		Map<String, Object> contextAnswers = new HashMap<String, Object>();
		contextAnswers.put("getAttribute:" + WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, context);
		Map<String, Object> config = new HashMap<String, Object>();
		config.put("getServletContext", GenerateJavaServletTest.proxy(ServletContext.class, contextAnswers));
		config.put("getInitParameter:objectName", "Book");
		config.put("getInitParameter:classId", "libBook");
		config.put("getInitParameter:factoryId", "libFactory");
		servlet.init((ServletConfig) GenerateJavaServletTest.proxy(ServletConfig.class, config));

		// Asks for the first page, size 1, of books with pages > 200 ordered by title; &gt; is the
		// escaped operator inside the XML. Only Dune may come back.
		String list = rest(servlet, "GET", null, "conds", "<conds pageNo=\"0\" pageSize=\"1\"><filter operator=\"&gt;\"><leftOperand>pages</leftOperand><rightOperand>200</rightOperand></filter><order field=\"title\"/></conds>");
		assertTrue(list, list.contains("title=\"Dune\"") && !list.contains("Emma"));
		// Takes the first id="..." value in the answer: it starts just after the four characters
		// id=" and ends at the next quote.
		String id = list.substring(list.indexOf("id=\"") + 4, list.indexOf("\"", list.indexOf("id=\"") + 4));
		String put = rest(servlet, "PUT", null, "objectXML", "<book id=\"" + id + "\" title=\"Dune II\"/>", "username", "carol");
		// The PUT sent only id and title, yet pages 412 must still appear in the answer.
		assertTrue(put, put.contains("title=\"Dune II\" pages=\"412\""));
		// A path of /id.xml asks for the one book, which must carry its chapters and owner.
		String book = rest(servlet, "GET", "/" + id + ".xml");
		assertTrue(book, book.contains("<chapters>") && book.contains("name=\"One\"") && book.contains("<owner id="));
		// A number id and a list of strings that the new request has not read yet
		newRequest(sessionFactory);
		// The answer must be the deleted book; its title shows that the earlier PUT was stored.
		String deleted = rest(servlet, "DELETE", "/" + id);
		assertTrue(deleted, deleted.contains("title=\"Dune II\"") && deleted.contains("<tag>classic</tag>"));

		// The generated WebContent in a container: logged in to the admin pages, a new book's form
		// (its chapters and notes empty, its sequels, a reference list, not among them), then saved
		Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
		// Port 0 lets the system pick a free port, which is read back from the first connector
		// once the server has started.
		Server server = new Server(0);
		WebAppContext webapp = new WebAppContext(web.getPath(), "/");
		// Parent-first class loading, so the web app uses the test's class path and the classes
		// loaded from it.
		webapp.setParentLoaderPriority(true);
		// Only these three configurations run: WEB-INF classes and jars, web.xml, and annotations.
		webapp.setConfigurations(new Configuration[] { new WebInfConfiguration(), new WebXmlConfiguration(), new AnnotationConfiguration() });
		server.setHandler(webapp);
		server.start();
		// A default cookie manager lets HttpURLConnection keep the login's session cookie for the
		// later requests. The finally block clears it.
		CookieHandler.setDefault(new CookieManager());
		try {
			String base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
			http(base + "/admin/", "username=admin&password=secret");
			String form = http(base + "/admin/?menu=lib&submenu=book", null);
			assertTrue(form, form.contains("chaptersDiv") && form.contains("<input name=\"price\"") && !form.contains("sequelsDiv"));
			http(base + "/admin/common/action/doObj.jsp", "menu=lib&submenu=book&method=create&title=Priced+%3Cdraft%3E&price=19.9");
			String stored = http(base + "/book", null);
			// Read back through the REST servlet over HTTP; the title must come back XML-escaped.
			assertTrue(stored, stored.contains("title=\"Priced &lt;draft&gt;\"") && stored.contains("price=\"19.9\""));
			String page = http(base + "/admin/model/lib/book/objs.jsp", null);
			assertTrue(page, page.contains(">Priced &lt;draft&gt;</td>"));
		} finally {
			CookieHandler.setDefault(null);
			server.stop();
		}
	}

	@Test
	public void jpaAppRunsItsManagers() throws Exception {
		// The same manager run, with the model's transaction type switched to jpa, and its own
		// in-memory database.
		File web = generate("jpa");
		GenericWebApplicationContext context = load(web);
		ClassLoader loader = context.getClassLoader();
		SessionFactory sessionFactory = (SessionFactory) context.getBean("sessionFactory");
		openSession(sessionFactory);
		assertEquals("member alice true\nbook Dune owner Ann\ncountPages 512\nduplicate true\n", loader.loadClass("net.example.library.LibraryCaller").getMethod("run").invoke(null));
		// bookSize runs in a new session, after the one that run used.
		newRequest(sessionFactory);
		assertEquals(2L, bookSize(context, loader));
		context.close();
	}

	/**
	 * Generates the example app under the given transaction type and compiles its sources with
	 * LibraryCaller, at the level its pom names, into WebContent/WEB-INF/classes. Its beans file
	 * and persistence unit are pointed at in-memory databases: dir/beans.xml for the test, and
	 * WebContent's own for the container.
	 */
	private File generate(String transaction) throws Exception {
		// Builds a new servlet over a new temporary folder, so this class does not depend on the
		// other test class having run first.
		GenerateJavaServletTest.setUp();
		// Besides the transaction type, gives email a default with quotes and a backslash, written
		// as XML-escaped attribute text.
		String xmdl = new String(Files.readAllBytes(Paths.get("../examples/library.xmdl")), "UTF-8").replace("type=\"hibernate\"", "type=\"" + transaction + "\"")
				.replace("<attribute name=\"email\"", "<attribute name=\"email\" defaultValue=\"&quot;Ann&quot; C:\\mail\"");
		Map<String, String> files = GenerateJavaServletTest.post(GenerateJavaServletTest.params(xmdl));
		File dir = Files.createTempDirectory("generated").toFile();
		File web = new File(dir, "WebContent");
		File classes = new File(web, "WEB-INF/classes");
		String pom = files.get("pom.xml");
		List<String> args = new ArrayList<String>();
		// Compiles at the source and target levels the generated pom names, against the test's own
		// class path.
		Collections.addAll(args, "-nowarn", "-encoding", "UTF-8", "-source", between(pom, "<source>", "</source>"), "-target", between(pom, "<target>", "</target>"),
				"-d", classes.getPath(), "-cp", System.getProperty("java.class.path"));
		// The caller's source is a test resource next to this class. It is added as one more
		// generated source, so it compiles together with the others.
		InputStream caller = getClass().getResourceAsStream("LibraryCaller.java.txt");
		files.put("src/net/example/library/LibraryCaller.java", new String(readAll(caller), "UTF-8"));
		for (Map.Entry<String, String> file : files.entrySet()) {
			String name = file.getKey();
			// Swaps the PostgreSQL driver, URL and dialect for H2; DB_CLOSE_DELAY=-1 keeps an
			// in-memory database alive while no connection is open. Schema creation is turned on
			// in both forms: hbm2ddl none becomes create, and after a dialect that closes its tag
			// a create property is added. That longer dialect replacement runs first, so the last,
			// plain one only changes the dialect mentions left over.
			String text = file.getValue().replace("org.postgresql.Driver", "org.h2.Driver")
					.replace("jdbc:postgresql://localhost:5432/library", "jdbc:h2:mem:" + transaction + ";DB_CLOSE_DELAY=-1")
					.replace("hibernate.hbm2ddl.auto\">none", "hibernate.hbm2ddl.auto\">create")
					.replace("org.hibernate.dialect.PostgreSQLDialect\"/>", "org.hibernate.dialect.H2Dialect\"/><property name=\"hibernate.hbm2ddl.auto\" value=\"create\"/>")
					.replace("org.hibernate.dialect.PostgreSQLDialect", "org.hibernate.dialect.H2Dialect");
			// Java sources keep their path under dir for the compiler. Other src/ files lose the
			// "src/" prefix and go into the classes folder, e.g. src/net/example/library/hbm.xml
			// becomes WEB-INF/classes/net/example/library/hbm.xml.
			if (name.startsWith("src/")) Fenrilia.writeFileString(new File(name.endsWith(".java") ? dir : classes, name.endsWith(".java") ? name : name.substring(4)).getPath(), text, true);
			if (name.endsWith(".java")) args.add(new File(dir, name).getPath());
			// WebContent files are written with the database renamed to mem:web, so the container
			// does not share the test context's database. Jars are skipped.
			if (name.startsWith("WebContent/") && !name.startsWith("WebContent/WEB-INF/lib/")) Fenrilia.writeFileString(new File(dir, name).getPath(), text.replace("mem:" + transaction, "mem:web"), true);
			// A copy with the test's database name goes beside WebContent, where load reads it.
			if (name.equals("WebContent/WEB-INF/beans.xml")) Fenrilia.writeFileString(dir + "/beans.xml", text, true);
		}
		JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
		// With null streams the compiler writes to System.out and System.err; it returns 0 only
		// when compilation succeeds.
		assertEquals(0, compiler.run(null, null, null, args.toArray(new String[args.size()])));
		return web;
	}

	/**
	 * Loads the beans file beside WebContent with its compiled classes, as the test's own context.
	 */
	private GenericWebApplicationContext load(File web) throws Exception {
		// Children of the test's loader, so shared libraries resolve there. It is also made the
		// thread's context loader, which the hibernate test resets before starting Jetty.
		ClassLoader loader = new URLClassLoader(new URL[] { new File(web, "WEB-INF/classes").toURI().toURL() }, getClass().getClassLoader());
		Thread.currentThread().setContextClassLoader(loader);
		GenericWebApplicationContext context = new GenericWebApplicationContext();
		context.setClassLoader(loader);
		new XmlBeanDefinitionReader(context).loadBeanDefinitions(new FileSystemResource(web.getParent() + "/beans.xml"));
		context.refresh();
		return context;
	}

	private static Object bookSize(GenericWebApplicationContext context, ClassLoader loader) throws Exception {
		Class<?> conds = loader.loadClass("net.fenrilia.model.Conds");
		// libManager's class exists only in the compiled classes, so getBookSize(Conds, Map) is
		// found and called by reflection, with an empty Conds from the same loader and a null map.
		return context.getBean("libManager").getClass().getMethod("getBookSize", conds, Map.class).invoke(context.getBean("libManager"), conds.newInstance(), null);
	}

	/**
	 * One session for a request, as the generated web.xml's OpenSessionInViewFilter gives.
	 */
	private static void openSession(SessionFactory sessionFactory) {
		// true allows a new session to be created; with MANUAL flush mode Hibernate flushes only
		// when asked to.
		Session session = SessionFactoryUtils.getSession(sessionFactory, true);
		session.setFlushMode(FlushMode.MANUAL);
		TransactionSynchronizationManager.bindResource(sessionFactory, new SessionHolder(session));
	}

	private static void newRequest(SessionFactory sessionFactory) {
		// Must follow openSession: it closes the bound session, then binds a new one, so later
		// reads do not use the earlier session's cached objects.
		SessionFactoryUtils.closeSession(((SessionHolder) TransactionSynchronizationManager.unbindResource(sessionFactory)).getSession());
		openSession(sessionFactory);
	}

	/**
	 * Parameters come as name/value pairs, e.g. ("conds", xml) becomes the answer
	 * "getParameter:conds"; the answer is whatever the servlet printed to the writer.
	 */
	private static String rest(RestServlet servlet, String method, String pathInfo, String... params) throws Exception {
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("getMethod", method);
		request.put("getPathInfo", pathInfo);
		for (int i = 0; i < params.length; i += 2) request.put("getParameter:" + params[i], params[i + 1]);
		StringWriter out = new StringWriter();
		Map<String, Object> response = new HashMap<String, Object>();
		response.put("getWriter", new PrintWriter(out));
		servlet.service((HttpServletRequest) GenerateJavaServletTest.proxy(HttpServletRequest.class, request),
				(HttpServletResponse) GenerateJavaServletTest.proxy(HttpServletResponse.class, response));
		return out.toString();
	}

	/**
	 * A non-null post sends the string as the body; setDoOutput makes HttpURLConnection use POST.
	 * Error responses are read from the error stream, so a failed status still shows its page in
	 * the assertion message.
	 */
	private static String http(String url, String post) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		if (post != null) {
			connection.setDoOutput(true);
			connection.getOutputStream().write(post.getBytes("UTF-8"));
		}
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		String body = new String(readAll(in), "UTF-8");
		assertEquals(body, 200, connection.getResponseCode());
		return body;
	}

	private static String between(String text, String start, String end) {
		// Uses the first occurrence of start, then the first end after it.
		int from = text.indexOf(start) + start.length();
		return text.substring(from, text.indexOf(end, from));
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] bytes = new byte[4096];
		// Reads until -1 into memory; the stream is not closed here.
		for (int n; (n = in.read(bytes)) != -1;) out.write(bytes, 0, n);
		return out.toByteArray();
	}
}
