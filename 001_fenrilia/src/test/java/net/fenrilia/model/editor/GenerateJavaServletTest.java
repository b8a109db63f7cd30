/*
 * Runs the generator servlet outside a container and unzips what it answers. A static setUp builds
 * the shared servlet over a temporary library folder and initialises it through proxy-backed
 * servlet objects. post turns a parameter map into a proxied POST request, runs service, and reads
 * the bytes written to the response stream back as a sorted map from zip entry name to UTF-8 text.
 * params gives the usual form fields, and each test checks the text of chosen generated files.
 * setUp must run before post, because post uses the static servlet; GeneratedAppTest calls setUp,
 * post and params directly as well.
 */
package net.fenrilia.model.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.fenrilia.Fenrilia;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Posts to GenerateJavaServlet as the container calls it, and reads the zip it answers.
 */
public class GenerateJavaServletTest {

	/**
	 * Set by setUp and used by every post, including those from GeneratedAppTest, which replaces
	 * it each time it calls setUp again.
	 */
	private static GenerateJavaServlet servlet;

	@BeforeClass
	public static void setUp() throws Exception {
		// A new directory on each setUp call, so the lib folder holds only the runtime.jar written
		// next.
		File tmp = Files.createTempDirectory("generator").toFile();
		// The only library the servlet can pack; generatesTheExampleApp expects it back unchanged
		// as WEB-INF/lib/runtime.jar holding the text "jar". writeFileString also creates the lib
		// folder.
		Fenrilia.writeFileString(tmp + "/lib/runtime.jar", "jar", true);
		// As the generator's beans.xml sets them
		servlet = new GenerateJavaServlet();
		servlet.setTempPath(tmp + "/temp");
		servlet.setModelLibsPath(tmp + "/lib");
		servlet.setDaoLibsPath(tmp + "/lib");
		servlet.setAdminLibsPath(tmp + "/lib");
		// A relative path, so it resolves against the working directory, as the example model path
		// in the tests does.
		servlet.setAdminSrcsPath("src/main/webapp/WEB-INF/admin");
		Map<String, Object> config = new HashMap<String, Object>();
		// The context's answer map is empty, so every call on the servlet context returns null.
		config.put("getServletContext", proxy(ServletContext.class, new HashMap<String, Object>()));
		servlet.init((ServletConfig) proxy(ServletConfig.class, config));
	}

	/**
	 * Implements the interface with a dynamic proxy in which every method returns an entry from
	 * the answers map, or null when the map has no entry for it.
	 */
	static Object proxy(Class<?> type, final Map<String, Object> answers) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				// A call with exactly one String argument is looked up as "method:arg", e.g.
				// getParameter("xmdl") becomes "getParameter:xmdl". Any other call is looked up by
				// the method name alone. A missing answer for a method returning a primitive makes
				// the proxy throw NullPointerException.
				String key = args != null && args.length == 1 && args[0] instanceof String ? method.getName() + ":" + args[0] : method.getName();
				return answers.get(key);
			}
		});
	}

	static Map<String, String> post(Map<String, String> params) throws Exception {
		Map<String, Object> requestAnswers = new HashMap<String, Object>();
		// Each form field becomes a "getParameter:name" answer, which is the key proxy builds for
		// that call.
		for (Map.Entry<String, String> param : params.entrySet()) requestAnswers.put("getParameter:" + param.getKey(), param.getValue());
		// Makes the request report POST, as a submitted form would.
		requestAnswers.put("getMethod", "POST");
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		Map<String, Object> responseAnswers = new HashMap<String, Object>();
		// Only write(int) is overridden, so every byte the servlet writes goes into out one at a
		// time.
		responseAnswers.put("getOutputStream", new ServletOutputStream() {
			public void write(int b) {
				out.write(b);
			}
		});
		servlet.service((HttpServletRequest) proxy(HttpServletRequest.class, requestAnswers), (HttpServletResponse) proxy(HttpServletResponse.class, responseAnswers));
		// TreeMap keeps entry names sorted, so the keySet shown in assertion messages is in order.
		Map<String, String> files = new TreeMap<String, String>();
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(out.toByteArray()));
		// getNextEntry returns null after the last entry, and read returns -1 at the end of the
		// current entry.
		for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
			ByteArrayOutputStream file = new ByteArrayOutputStream();
			byte[] bytes = new byte[4096];
			for (int n; (n = zip.read(bytes)) != -1;) file.write(bytes, 0, n);
			// Every entry is decoded as UTF-8 text, the jar included, which here is just the text
			// "jar".
			files.put(entry.getName(), file.toString("UTF-8"));
		}
		return files;
	}

	/**
	 * Turns on all four output switches and gives a user name and a zip name; xmdl is left out
	 * when null, so the servlet's getParameter("xmdl") answers null.
	 */
	static Map<String, String> params(String xmdl) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("_username", "tester");
		params.put("fileName", "library.zip");
		params.put("javaSource", "true");
		params.put("webSource", "true");
		params.put("pom", "true");
		params.put("libs", "true");
		if (xmdl != null) params.put("xmdl", xmdl);
		return params;
	}

	@Test
	public void generatesTheExampleApp() throws Exception {
		String xmdl = new String(Files.readAllBytes(Paths.get("../examples/library.xmdl")), "UTF-8");
		Map<String, String> files = post(params(xmdl));
		// The message lists every entry name, so a missing file shows what was produced instead.
		assertTrue(files.keySet().toString(), files.get("src/net/example/library/LibBook.java").contains("public class LibBook extends BaseObject"));
		assertTrue(files.get("src/net/example/member/Member.java").contains("public class Member extends MyObject"));
		assertTrue(files.get("src/net/example/library/impl/LibDao.java").contains("getBookList"));
		assertTrue(files.get("src/net/example/library/impl/LibManager.java").contains("countPages(String title)"));
		assertTrue(files.get("src/net/example/library/impl/LibManagerInterceptor.java").contains("beforeCreate"));
		assertTrue(files.containsKey("src/net/example/library/LibFactory.java") && files.containsKey("src/net/example/library/LibException.java"));
		assertTrue(files.get("src/net/example/library/hbm.xml").contains("<set name=\"chapters\" cascade=\"all\" order-by=\"libNumber\">"));
		assertTrue(files.get("WebContent/WEB-INF/web.xml").contains("<servlet-class>"));
		assertTrue(files.get("WebContent/WEB-INF/beans.xml").contains("jdbc:postgresql://localhost:5432/library"));
		assertTrue(files.get("WebContent/admin/model/lib/book/obj.jsp").contains("objForm"));
		assertTrue(files.containsKey("WebContent/admin/login.jsp") && files.containsKey("WebContent/admin/index.jsp"));
		assertTrue(files.get("pom.xml").contains("<artifactId>library</artifactId>"));
		assertEquals("jar", files.get("WebContent/WEB-INF/lib/runtime.jar"));
		// Generation errors come back as an error.txt entry (see badInputAnswersAnError), so this
		// file must be absent.
		assertTrue(!files.containsKey("error.txt"));
	}

	@Test
	public void modelOptionsReachTheFilesThatUseThem() throws Exception {
		// Sets two model options by text replacement on the example: lazyFetching="false" on the
		// root element and contextConfigPrefix="app" beside the artifactId.
		String xmdl = new String(Files.readAllBytes(Paths.get("../examples/library.xmdl")), "UTF-8").replace("<xmdl>", "<xmdl lazyFetching=\"false\">")
				.replace("artifactId=\"library\"", "artifactId=\"library\" contextConfigPrefix=\"app\"");
		Map<String, String> files = post(params(xmdl));
		// The prefix must name both the pattern in web.xml's context parameter and the beans file
		// (app.xml), and lazyFetching="false" must become default-lazy="false" in the mapping.
		assertTrue(files.get("WebContent/WEB-INF/web.xml").contains("<param-value>/WEB-INF/app*.xml</param-value>"));
		assertTrue(files.keySet().toString(), files.containsKey("WebContent/WEB-INF/app.xml"));
		assertTrue(files.get("src/net/example/library/hbm.xml").contains("<hibernate-mapping package=\"net.example.library\" default-lazy=\"false\">"));
	}

	@Test
	public void repeatedDeclarationsMergeIntoOne() throws Exception {
		// The package twice, its second time with a bare Shelf, a new class and a method; Item has no fields of its own
		Map<String, String> files = post(params("<xmdl><packages>"
				+ "<package name=\"net.t\"><classes><class name=\"Shelf\" daoEnabled=\"true\"><attribute name=\"id\" type=\"id\"/>"
				+ "<element name=\"item\" type=\"net.t.Item\" multiplicity=\"*\"/></class><class name=\"Item\" extends=\"MyObject\" daoEnabled=\"true\"/></classes></package>"
				+ "<package name=\"net.t\"><classes><class name=\"Shelf\"/><class name=\"Label\" daoEnabled=\"true\"><attribute name=\"id\" type=\"id\"/></class></classes>"
				+ "<methods><method name=\"countLabels\" returns=\"int\"/></methods></package></packages></xmdl>"));
		assertTrue(files.keySet().toString(), !files.containsKey("error.txt") && files.containsKey("src/net/t/Label.java"));
		String hbm = files.get("src/net/t/hbm.xml");
		// Item's mapping must still hold a _parent property, so the bare second Shelf has to keep
		// the first declaration's item element, not replace it.
		assertTrue(hbm, hbm.contains("<class name=\"Label\"") && hbm.substring(hbm.indexOf("<class name=\"Item\"")).contains("name=\"_parent\""));
		// All file contents are searched because the test does not fix which file the merged
		// method appears in.
		assertTrue(files.keySet().toString(), files.toString().contains("countLabels"));
	}

	@Test
	public void badInputAnswersAnError() throws Exception {
		// Without an xmdl field the servlet still answers with a zip, and its error.txt names the
		// missing parameter.
		Map<String, String> files = post(params(null));
		assertTrue(files.get("error.txt").contains("xmdl parameter is null"));

		Map<String, String> params = params("<xmdl/>");
		// Without _username the servlet throws ServletException "notValid" and writes no zip;
		// fail() is reached only if post returns normally.
		params.remove("_username");
		try {
			post(params);
			fail();
		} catch (ServletException e) {
			assertEquals("notValid", e.getMessage());
		}
	}
}
