/*
 * Servlet base that runs a subclass's generate step in a new temporary folder, zips that folder
 * and sends the zip as a download; GET is handled as POST. Each request gets its own folder under
 * the temp path, keyed by the _username parameter and a new unique id. That folder is removed once
 * the zip has been sent or sending has failed. The temp path is kept in a static field, so every
 * instance shares it.
 */
package net.fenrilia.generator;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.fenrilia.Fenrilia;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractGenerateZipServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    private static Log logger = LogFactory.getLog(AbstractGenerateZipServlet.class);

    private static String tempPath;

    public String getTempPath() {
        return tempPath;
    }

    public void setTempPath(String value) {
        tempPath = value;
    }

    protected abstract void generate(String path, HttpServletRequest request) throws Exception;

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        this.doPost(request, response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        String username = request.getParameter("_username");
        String fileName = request.getParameter("fileName");
        // Both parameters are required; if either is missing or empty, the request ends with
        // notValid before anything is written.
        if (Fenrilia.isEmpty(username) || Fenrilia.isEmpty(fileName)) {
            throw new ServletException("notValid");
        }

        if (!fileName.endsWith(".zip")) {
            fileName = fileName + ".zip";
        }

        // name is the file name without .zip and serves as the output folder name and the download
        // name; report and report.zip both give report.
        String name = fileName.substring(0, fileName.lastIndexOf(".zip"));

        String tmpPath = getTempPath();

        StringBuffer pathBuf = new StringBuffer(tmpPath);

        // a folder of this request's own under the user's, so that two requests of a user do not delete each other's files
        pathBuf.append("/user/").append(username).append("/").append(Fenrilia.newUId());

        String userPath = pathBuf.toString();

        pathBuf.append("/").append(name);

        String path = pathBuf.toString();

        // Canonical paths resolve .. and links, so a username or fileName that climbs out, such as
        // ../x, no longer lies below tmp/user or the request folder and is rejected.
        File userBaseDir = new File(new StringBuffer(tmpPath).append("/user").toString()).getCanonicalFile();
        File userDir = new File(userPath).getCanonicalFile();
        File pathDir = new File(path).getCanonicalFile();
        if (!isUnder(userBaseDir, userDir) || !isUnder(userDir, pathDir)) {
            throw new ServletException("notValid");
        }

        // The request folder is cleared first, then the output folder is created with an empty
        // tmp.txt inside before generate runs.
        Fenrilia.deleteAll(userPath);

        (new File(path)).mkdirs();

        (new File(new StringBuffer(path).append("/tmp.txt").toString())).createNewFile();

        try {
            this.generate(path, request);
        } catch (Exception e) {
            logger.error(e, e);

            // A failed generate still produces a download: its stack trace goes into error.txt
            // inside the folder that is zipped.
            try {
                Fenrilia.writeFileString(new StringBuffer(path).append("/error.txt").toString(), Fenrilia.toStackTraceString(e), true);
            } catch (Exception e1) {
                logger.error(e1, e1);
                throw new ServletException(e1);
            }
        } finally {
            try {
                // The download is read from path plus .zip, which lies inside the request folder,
                // so the deleteAll in the inner finally removes it as well.
                Fenrilia.zip(path, null, null);

                responseFile(getServletContext(), response, new File(path + ".zip"));

            } catch (ServletException e) {
                logger.error(e, e);
                throw e;
            } catch (IOException e) {
                logger.error(e, e);
                throw e;
            } catch (Exception e) {
                logger.error(e, e);
                throw new ServletException(e);
            } finally {
                Fenrilia.deleteAll(userPath);
            }
        }
    }

    /**
     * Returns true only when base is a strict ancestor of file, found by walking up its parents; a
     * file equal to base gives false. Example: /t/user/bob/1 is under /t/user.
     */
    private static boolean isUnder(File base, File file) {
        for (File parent = file.getParentFile(); parent != null; parent = parent.getParentFile()) {
            if (parent.equals(base)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Streams the file as an attachment in 10 KB chunks. The MIME type comes from the servlet
     * context, or application/octet-stream if it has none, and the length is cast to int.
     */
    private static void responseFile(ServletContext context, HttpServletResponse response, File file) throws Exception {
        ServletOutputStream stream = null;
        InputStream is = null;
        try {

            String fileName = file.getName();

            stream = response.getOutputStream();
            String mimeType = context.getMimeType(fileName);

            response.setContentType(mimeType == null ? "application/octet-stream" : mimeType);
            response.setContentLength((int) file.length());

            response.setHeader("Content-Disposition", new StringBuffer("attachment; fileName=\"").append(fileName).append("\"").toString());

            is = new DataInputStream(new FileInputStream(file));
            byte[] buffer = new byte[10 * 1024];
            int len;
            while ((len = is.read(buffer, 0, buffer.length)) != -1) {
                stream.write(buffer, 0, len);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (is != null) {
                is.close();
            }

            if (stream != null) {
                stream.flush();
                stream.close();
            }
        }
    }
}
