/*
 * Provides static text helpers for servlets that generate Java source and web.xml into a zip. They
 * turn class names into package paths, package names, simple names and field or accessor names,
 * indent source blocks, and assemble a class file from package, imports and body buffers. The
 * web.xml helpers must run in order: openWebBuf first, then additions such as
 * appendOpenSessionInViewFilterDef, then closeWebBuf.
 */
package net.fenrilia.generator;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;
import java.util.Properties;
import java.util.SortedSet;
import java.util.TreeSet;

import net.fenrilia.Fenrilia;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.StringUtils;

public abstract class AbstractGenerateJavaServlet extends AbstractGenerateZipServlet {

    private static final long serialVersionUID = 1L;

    private static Log logger = LogFactory.getLog(AbstractGenerateJavaServlet.class);

    protected static final String OPTION_JAVAPATH = "javaPath";
    protected static final String OPTION_WEBAPPPATH = "webappPath";
    protected static final String OPTION_CONTEXTCONFIGPATH = "contextConfigPath";
    protected static final String OPTION_CONTEXTCONFIGPREFIX = "contextConfigPrefix";

    /**
     * javaPath defaults to /src, gains a leading slash and loses one trailing slash; then each
     * package part becomes a folder. Example: path /tmp/p, javaPath src/main/java/ and package a.b
     * give /tmp/p/src/main/java/a/b.
     */
    protected static String toPackagePath(String path, String javaPath, String pkgName) {

        if (Fenrilia.isEmpty(javaPath)) {
            javaPath = "/src";
        } else {
            if (!javaPath.startsWith("/")) {
                javaPath = new StringBuffer("/").append(javaPath).toString();
            }
            if (javaPath.endsWith("/")) {
                javaPath = javaPath.substring(0, javaPath.lastIndexOf("/"));
            }
        }
        StringBuffer pkgPathBuf = new StringBuffer(path).append(javaPath);
        if (Fenrilia.isEmpty(pkgName)) {
            return pkgPathBuf.toString();
        }
        String[] pkgPaths = StringUtils.tokenizeToStringArray(pkgName, ".");
        for (String pkgPath : pkgPaths) {
            pkgPathBuf.append("/").append(pkgPath);
        }
        return pkgPathBuf.toString();
    }

    protected static String toPackageName(String className) {

        className = toValidName(className);

        // An index below 1 means there is no dot, or only a leading one, so Foo and .Foo have no
        // package; a.b.C gives a.b.
        if (className.indexOf(".") < 1) {
            return "";
        }
        return className.substring(0, className.lastIndexOf("."));
    }

    protected static String toSimpleName(String className) {

        className = toValidName(className);

        // Uses the same rule as toPackageName: with no dot after the first character the whole
        // name is returned, otherwise the part after the last dot, so a.b.C gives C.
        if (className.indexOf(".") < 1) {
            return className;
        }

        return className.substring(className.lastIndexOf(".") + 1);
    }

    protected static String toSimpleName(String prefix, String className) {
        
        className = toSimpleName(className);

        if (Fenrilia.isEmpty(prefix)) {
            return className;
        }

        // Factory and Exception become _Factory and _Exception only when a prefix is given.
        // Example: prefix My and x.Factory give My_Factory, while with no prefix x.Factory gives
        // Factory.
        if (className.equals("Factory")) {
            className = "_Factory";
        } else if (className.equals("Exception")) {
            className = "_Exception";
        }

        return new StringBuffer(prefix).append(className).toString();
    }

    protected static String toSource(String source, String tab) {
        return toSource(source, tab, "");
    }

    /**
     * Indents a multi-line block and joins its lines with CRLF. The first line gets tab only if it
     * lacks one. Whether the later lines get tab is decided once, by the second line alone.
     * Example: lines a and b, with a tab and an empty ann, give tab-a, CRLF, tab-b.
     */
    protected static String toSource(String source, String tab, String ann) {

        if (Fenrilia.isEmpty(source)) {
            return "";
        }

        StringBuffer buf = new StringBuffer();

        StringReader reader = null;
        BufferedReader br = null;

        try {
            reader = new StringReader(source);
            br = new BufferedReader(reader);

            int line = 0;
            String _tab = "";
            String str;
            while ((str = br.readLine()) != null) {
                if (line == 1 && !str.startsWith(tab)) {
                    _tab = tab;
                }

                if (line++ > 0) {
                    buf.append("\r\n");
                } else if (!str.startsWith(tab)) {
                    buf.append(tab);
                }

                // On the first line ann follows the added tab; on later lines ann comes before the
                // added tab.
                buf.append(ann).append(_tab).append(str);
            }
        } catch (Exception e) {
            // A read failure is only logged, so the caller gets the lines built up to that point.
            logger.warn(e, e);
        } finally {
            Fenrilia.close(br);
            Fenrilia.close(reader);
        }
        return buf.toString();
    }

    /**
     * Writes the package line and the imports, then classBuf as the declaration head, followed by
     * the brace, fields, methods and closing brace. The TreeSet sorts the imports and removes
     * duplicates, and imports from pkgName itself are dropped.
     */
    protected static String toClassSource(String pkgName, List<String> imports, StringBuffer classBuf, StringBuffer fieldsBuf, StringBuffer methodsBuf) {

        SortedSet<String> importSet = new TreeSet<String>(imports);

        StringBuffer buf = new StringBuffer();

        if (!Fenrilia.isEmpty(pkgName)) {
            buf.append("package ").append(pkgName).append(";");
        }

        buf.append("\r\n");

        if (!Fenrilia.isEmpty(importSet)) {

            String prevPrefix = null;

            boolean imported = false;
            for (String importClassName : importSet) {

                String importPkgName = toPackageName(importClassName);
                if (Fenrilia.isEqual(pkgName, importPkgName)) {
                    continue;
                }

                // Imports stay in one block while they start with the previous package plus a dot;
                // a new package adds a blank line first. Example: java.util.List, java.util.Map
                // and org.x.Y give two blocks. A class with no package sets an empty prefix, which
                // every later import matches, so no further blank lines follow.
                if ((prevPrefix != null) && importClassName.startsWith(prevPrefix)) {

                } else {
                    if (prevPrefix != null) {
                        buf.append("\r\n");
                    }
                    prevPrefix = Fenrilia.isEmpty(importPkgName) ? "" : importPkgName + ".";
                }
                buf.append("\r\n").append("import ").append(importClassName).append(";");

                imported = true;
            }

            // The newline is added only if an import was actually written, because same-package
            // imports are skipped.
            if (imported) {
                buf.append("\r\n");
            }
        }

        buf.append("\r\n");
        buf.append(classBuf);
        buf.append(" {");

        buf.append("\r\n");

        if (!Fenrilia.isEmpty(fieldsBuf)) {
            buf.append(fieldsBuf);
            buf.append("\r\n");
        }

        if (!Fenrilia.isEmpty(methodsBuf)) {
            buf.append(methodsBuf);
        }

        buf.append("\r\n");
        buf.append("}");

        return buf.toString();
    }

    /**
     * Maps the keywords class, extends, package, import and default to usable field names. Any
     * other name goes through toValidName, and null stays null.
     */
    protected static String toFieldName(String name) {

        if (name == null) {
            return null;
        }

        if (name.equals("class")) {
            return "clazz";
        }

        if (name.equals("extends")) {
            return "extendz";
        }

        if (name.equals("package")) {
            return "pkg";
        }

        if (name.equals("import")) {
            return "_import";
        }

        if (name.equals("default")) {
            return "_default";
        }

        return toValidName(name);
    }

    protected static String toGetterSetterName(String name) {

        if (name.equals("Class")) {
            return "Clazz";
        }

        if (name.equals("class")) {
            return "clazz";
        }

        return toValidName(name);
    }

    protected static String toGetterSetterUpperName(String name) {

        name = toGetterSetterName(name);

        // A name whose second character is already upper case, such as xPos, is kept as it is;
        // other names go through Fenrilia.toUpperCase at index 0.
        return (name.length() > 1 && Character.isUpperCase(name.charAt(1))) ? name : Fenrilia.toUpperCase(name, 0);
    }

    /**
     * Replaces hyphens and colons with underscores and trims, so my-app:x becomes my_app_x.
     */
    protected static String toValidName(String name) {
        name = StringUtils.replace(name, "-", "_").trim();
        name = StringUtils.replace(name, ":", "_");
        return name;
    }

    // web.xml 관련

    protected static String toPath(String path) {

        // An empty path gives /. A path containing a colon gets no leading slash. One trailing
        // slash is then dropped, so app/ becomes /app and / itself becomes empty.
        if (Fenrilia.isEmpty(path)) {
            return "/";
        }

        if (path.indexOf(":") == -1 && !path.startsWith("/")) {
            path = new StringBuffer("/").append(path).toString();
        }

        if (path.endsWith("/")) {
            path = path.substring(0, path.lastIndexOf("/"));
        }

        return path;
    }

    protected static String toId(String prefix, String name) {
        
        // With a prefix, factory, manager, managertarget and managerinterceptor, in any letter
        // case, get a leading underscore; name is read here only when prefix is non-empty.
        if (!Fenrilia.isEmpty(prefix) && (name.equalsIgnoreCase("factory") || name.equalsIgnoreCase("manager")
						|| name.equalsIgnoreCase("managertarget") || name.equalsIgnoreCase("managerinterceptor"))) {
            name = "_" + name;
        }
        return Fenrilia.isEmpty(prefix) ? name : new StringBuffer(prefix).append(Fenrilia.toUpperCase(name, 0)).toString();
    }

    /**
     * Starts a servlet 2.5 web.xml and returns the buffer still open, so callers can append
     * elements and then finish with closeWebBuf.
     */
    protected static StringBuffer openWebBuf(String name, String web, Properties props) {

        StringBuffer buf = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        buf.append("\r\n").append("<web-app ").append("\r\n");
        buf.append("\t").append("xmlns=\"http://java.sun.com/xml/ns/javaee\" ").append("\r\n");
        buf.append("\t").append("xmlns:web=\"http://java.sun.com/xml/ns/javaee/web-app_2_5.xsd\" ").append("\r\n");
        buf.append("\t").append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ").append("\r\n");
        buf.append("\t").append("xsi:schemaLocation=\"http://java.sun.com/xml/ns/javaee http://java.sun.com/xml/ns/javaee/web-app_2_5.xsd\" ").append("\r\n");
        buf.append("\t").append("version=\"2.5\">");

        // A display-name built from name is written only when the web fragment has no display-name
        // of its own.
        buf.append(!Fenrilia.isEmpty(web) && web.indexOf("<display-name>") != -1 ? "" : new StringBuffer("\r\n").append("\t").append("<display-name>").append(Fenrilia.escapeXml(name)).append("</display-name>").append("\r\n").toString());

        // Line endings are unified to CRLF through a marker: CRLF pairs become the marker first,
        // so the later passes for lone CR and LF do not split them into two breaks.
        String rnId = "<rep:rn>";
        web = StringUtils.replace(web, "\r\n", rnId);
        web = StringUtils.replace(web, "\r", rnId);
        web = StringUtils.replace(web, "\n", rnId);
        web = StringUtils.replace(web, rnId, "\r\n");
        if (!Fenrilia.isEmpty(web)) {
            buf.append("\r\n").append("\t");
            buf.append(web);
            buf.append("\r\n");
        }

        buf.append("\r\n").append("\t").append("<listener>");
        buf.append("\r\n").append("\t").append("\t").append("<listener-class>org.springframework.web.context.ContextLoaderListener</listener-class>");
        buf.append("\r\n").append("\t").append("</listener>");

        buf.append("\r\n").append("\t").append("<context-param>");
        buf.append("\r\n").append("\t").append("\t").append("<param-name>contextConfigLocation</param-name>");
        buf.append("\r\n").append("\t").append("\t").append("<param-value>");
        // A contextConfigLocation in props overrides the default /WEB-INF/beans*.xml.
        buf.append(props != null && props.containsKey("contextConfigLocation") ? props.getProperty("contextConfigLocation") : "/WEB-INF/beans*.xml");
        buf.append("</param-value>");
        buf.append("\r\n").append("\t").append("</context-param>");

        return buf;
    }

    protected static void closeWebBuf(StringBuffer buf) {
        buf.append("\r\n").append("</web-app>");
    }

    /**
     * Maps the filter to every URL for REQUEST and FORWARD dispatches; its filter name and its
     * sessionFactoryBeanName value both come from toId, so both carry the prefix.
     */
    protected static void appendOpenSessionInViewFilterDef(StringBuffer buf, String prefix) {

        String openSessionInViewFilterId = toId(prefix, "openSessionInViewFilter");

        buf.append("\r\n").append("\t").append("<filter>");
        buf.append("\r\n").append("\t").append("\t").append("<filter-name>").append(openSessionInViewFilterId).append("</filter-name>");
        buf.append("\r\n").append("\t").append("\t").append("<filter-class>org.springframework.orm.hibernate3.support.OpenSessionInViewFilter</filter-class>");
        buf.append("\r\n").append("\t").append("\t").append("<init-param>");
        buf.append("\r\n").append("\t").append("\t").append("\t").append("<param-name>sessionFactoryBeanName</param-name>");
        buf.append("\r\n").append("\t").append("\t").append("\t").append("<param-value>").append(toId(prefix, "sessionFactory")).append("</param-value>");
        buf.append("\r\n").append("\t").append("\t").append("</init-param>");
        buf.append("\r\n").append("\t").append("</filter>");

        buf.append("\r\n").append("\t").append("<filter-mapping>");
        buf.append("\r\n").append("\t").append("\t").append("<filter-name>").append(openSessionInViewFilterId).append("</filter-name>");
        buf.append("\r\n").append("\t").append("\t").append("<url-pattern>/*</url-pattern>");
        buf.append("\r\n").append("\t").append("\t").append("<dispatcher>REQUEST</dispatcher>");
        buf.append("\r\n").append("\t").append("\t").append("<dispatcher>FORWARD</dispatcher>");
        buf.append("\r\n").append("\t").append("</filter-mapping>");
    }
}
