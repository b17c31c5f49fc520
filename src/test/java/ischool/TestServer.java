/*
 * Sets up a throwaway copy of the web app, runs it in embedded Jetty for integration tests, and
 * gives static helpers for HTTP calls, a PostgreSQL test cluster and file trees. The constructor
 * rebuilds the deployment folder and wires a localhost connector to a WebAppContext rooted there.
 * start must run before url, get or post can reach a bound port. restart cycles only the web app.
 * The database helpers read the test.db.url, test.db.user and test.db.password system properties
 * and put the requested database name in place of the last path segment of the URL.
 */
package ischool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Deploys the web app as it is packed (src/main/webapp with target/classes as WEB-INF/classes) in an
 * embedded Jetty, in a fresh folder under target/it, on a free localhost port.
 */
public class TestServer {
	private Server _server;
	private WebAppContext _context;
	/**
	 * Absolute deployment folder. Tests write configuration files below it through getRoot.
	 */
	private File _root;

	public TestServer(String name) throws Exception {
		_root = new File("target/it/" + name).getAbsoluteFile();
		// Wiping first keeps files from an earlier run under the same name out of this deployment.
		// delete returns at once when the folder does not exist.
		delete(_root.toPath());
		copy(new File("src/main/webapp").toPath(), _root.toPath());
		// Classes are copied after the webapp with REPLACE_EXISTING, so a file at the same
		// relative path in target/classes wins over the one from src/main/webapp.
		copy(new File("target/classes").toPath(), new File(_root, "WEB-INF/classes").toPath());
		_server = new Server();
		// No port is set, so Jetty's default of 0 lets the system choose a free port, which url
		// reads back after start.
		ServerConnector connector = new ServerConnector(_server);
		connector.setHost("localhost");
		_server.addConnector(connector);
		// Puts annotation scanning ahead of jetty-web.xml processing in the server's configuration
		// list, so annotated classes in WEB-INF/classes are found when the context starts.
		Configuration.ClassList.setServerDefault(_server).addBefore(JettyWebXmlConfiguration.class.getName(),
				AnnotationConfiguration.class.getName());
		_context = new WebAppContext(_root.getPath(), "/");
		_server.setHandler(_context);
	}

	public File getRoot() {
		return _root;
	}

	/**
	 * Returns this so construction and start can be chained, as the tests do.
	 */
	public TestServer start() throws Exception {
		_server.start();
		return this;
	}

	/** Stops and starts the web app, as a restart of the program does. */
	public void restart() throws Exception {
		// The connector stays open across the stop and start, so the port and any URL built
		// earlier stay valid.
		_context.stop();
		_context.start();
	}

	public void stop() throws Exception {
		_server.stop();
	}

	public String url(String path) {
		return "http://localhost:" + ((ServerConnector) _server.getConnectors()[0]).getLocalPort() + "/" + path;
	}

	public String get(String path) throws IOException {
		return request(url(path), null);
	}

	public String post(String path, String body) throws IOException {
		return request(url(path), body);
	}

	/** headers: name, value, ... */
	public static String request(String url, String body, String... headers) throws IOException {
		// headers must hold an even count of entries: name at i, value at i+1.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// A redirect is returned as it is instead of being followed, so tests see the server's own
		// answer.
		conn.setInstanceFollowRedirects(false);
		for (int i = 0; i < headers.length; i += 2)
			conn.setRequestProperty(headers[i], headers[i + 1]);
		// A null body keeps the request a GET. Any non-null body, even "", turns on output, which
		// makes HttpURLConnection send a POST.
		if (body != null) {
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes(StandardCharsets.UTF_8));
			out.close();
		}
		// For status 400 and above the error stream is read, so error bodies come back as text
		// instead of getInputStream throwing. That stream can be null when there is no body, hence
		// the check below.
		InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in != null) {
			in.transferTo(bytes);
			in.close();
		}
		// The body is always decoded as UTF-8, and no body gives "".
		return bytes.toString(StandardCharsets.UTF_8);
	}

	/** A new empty database on the test cluster named by the test.db.* settings. */
	public static String createDatabase(String name) throws SQLException {
		// Drop and create run against the "postgres" database, because PostgreSQL refuses to drop
		// the database a session is connected to.
		execute("postgres", "DROP DATABASE IF EXISTS " + name);
		execute("postgres", "CREATE DATABASE " + name);
		return dbUrl(name);
	}

	public static String dbUrl(String name) {
		String url = System.getProperty("test.db.url");
		return url.substring(0, url.lastIndexOf('/') + 1) + name;
	}

	public static Connection connect(String name) throws SQLException {
		// The password falls back to an empty string when test.db.password is unset.
		return DriverManager.getConnection(dbUrl(name), System.getProperty("test.db.user"),
				System.getProperty("test.db.password", ""));
	}

	public static void execute(String db, String sql) throws SQLException {
		// Each statement gets its own connection, which is closed even when the statement throws.
		Connection conn = connect(db);
		try {
			conn.createStatement().execute(sql);
		} finally {
			conn.close();
		}
	}

	/** The first column of the first row, null when there is none. */
	public static String query(Connection conn, String sql) throws SQLException {
		ResultSet rs = conn.createStatement().executeQuery(sql);
		// The value is read as a string whatever the column type.
		return rs.next() ? rs.getString(1) : null;
	}

	public static String query(String db, String sql) throws SQLException {
		Connection conn = connect(db);
		try {
			return query(conn, sql);
		} finally {
			conn.close();
		}
	}

	public static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	public static void write(File file, String text) throws IOException {
		// Creates the file or replaces its whole content.
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	static void copy(final Path from, final Path to) throws IOException {
		// Directories are created before their files are visited, so each copy target has a
		// parent. Files already in the target but absent from the source stay.
		Files.walkFileTree(from, new SimpleFileVisitor<Path>() {
			public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
				Files.createDirectories(to.resolve(from.relativize(dir).toString()));
				return FileVisitResult.CONTINUE;
			}

			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
				Files.copy(file, to.resolve(from.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
				return FileVisitResult.CONTINUE;
			}
		});
	}

	static void delete(Path path) throws IOException {
		if (!Files.exists(path))
			return;
		// Files go first, and each directory is removed in postVisitDirectory once its entries are
		// gone, because a directory that is not empty cannot be deleted.
		Files.walkFileTree(path, new SimpleFileVisitor<Path>() {
			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
				Files.delete(file);
				return FileVisitResult.CONTINUE;
			}

			public FileVisitResult postVisitDirectory(Path dir, IOException e) throws IOException {
				Files.delete(dir);
				return FileVisitResult.CONTINUE;
			}
		});
	}
}
