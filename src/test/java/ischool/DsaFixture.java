package ischool;

import static org.junit.Assert.assertEquals;
import ischool.dsa.utility.XmlHelper;
import ischool.dsa.utility.XmlUtil;
import ischool.udt.command.ICommand;
import ischool.udt.command.parser.CommandParserProvider;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.w3c.dom.Element;

/**
 * A configured DSA server as a user sets one up: a server database and an application database made
 * from the schema files, the update-center stand-in serving a folder, and the five setup calls.
 */
public class DsaFixture {
	public static final String APP_DB = "app1";

	public TestServer server;
	public File files;
	public String updateCenter;
	private Process _stub;
	private String _name;

	/** Starts the web app and the update-center stand-in; the stand-in serves target/it/NAME-files. */
	public DsaFixture(String name) throws Exception {
		// Database names and the web app folder are derived from this name, so two fixtures need
		// different names.
		_name = name;
		files = folder(name + "-files");
		int port = freePort();
		// startStub returns only once this port accepts connections, so the update center is
		// reachable before the web app starts.
		_stub = startStub("UpdateCenter", String.valueOf(port), files.getPath());
		updateCenter = "http://localhost:" + port + "/";
		server = new TestServer(name).start();
	}

	/** An empty folder target/it/NAME. */
	public static File folder(String name) throws IOException {
		File dir = new File("target/it/" + name).getAbsoluteFile();
		// Leftovers from an earlier run are removed, because configure decides what to deploy by
		// which files exist here.
		TestServer.delete(dir.toPath());
		dir.mkdirs();
		return dir;
	}

	public static int freePort() throws IOException {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	/** Runs stubs/NAME.java with the arguments; the first argument is its port. */
	public static Process startStub(String name, String... args) throws Exception {
		List<String> command = new ArrayList<String>();
		// The launcher runs a single .java source file directly, without a separate compile step.
		command.add(System.getProperty("java.home") + "/bin/java");
		command.add("stubs/" + name + ".java");
		for (String arg : args)
			command.add(arg);
		Process process = new ProcessBuilder(command).inheritIO().start();
		// Polls up to 200 times, 100 ms apart (about 20 seconds). Only IOException is retried, so
		// an empty args array fails at once.
		for (int i = 0; i < 200; i++) {
			try {
				new Socket("localhost", Integer.parseInt(args[0])).close();
				return process;
			} catch (IOException ex) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("stand-in did not start: " + name);
	}

	/** A database made from a schema file of the main code. */
	public static String createDatabase(String name, String schema) throws Exception {
		String url = TestServer.createDatabase(name);
		TestServer.execute(name, TestServer.read(new File("src/main/resources/schema/" + schema)));
		return url;
	}

	/** Compiles the test-data sources of src/test/data into a jar at target. */
	public static void buildJar(File target, String... sources) throws Exception {
		File classes = Files.createTempDirectory("classes").toFile();
		List<String> args = new ArrayList<String>();
		args.add("-d");
		args.add(classes.getPath());
		args.add("-cp");
		// target/classes comes first so the test-data sources compile against the main code's
		// DocumentService and XmlUtil.
		args.add("target/classes" + File.pathSeparator + System.getProperty("java.class.path"));
		for (String source : sources)
			args.add("src/test/data/" + source);
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		// Null streams make javac use the standard input, output and error. Any nonzero result
		// fails the test before a jar is written.
		assertEquals(0, javac.run(null, null, null, args.toArray(new String[0])));
		target.getParentFile().mkdirs();
		JarOutputStream jar = new JarOutputStream(Files.newOutputStream(target.toPath()));
		// An empty prefix makes entry names relative to the class folder, e.g. demo/Echo.class.
		addToJar(jar, classes, "");
		jar.close();
	}

	private static void addToJar(JarOutputStream jar, File dir, String prefix) throws IOException {
		for (File file : dir.listFiles()) {
			if (file.isDirectory()) {
				addToJar(jar, file, prefix + file.getName() + "/");
			} else {
				// Only files get entries. Folders appear only as part of the entry names.
				jar.putNextEntry(new JarEntry(prefix + file.getName()));
				jar.write(Files.readAllBytes(file.toPath()));
			}
		}
	}

	/** Copies a file of src/test/data into the stand-in's folder, under its own name without the folders. */
	public void serve(String path) throws IOException {
		File source = new File("src/test/data/" + path);
		// Without REPLACE_EXISTING, serving a second file with the same name throws, even when it
		// comes from another folder.
		Files.copy(source.toPath(), new File(files, source.getName()).toPath());
	}

	public String setup(String action, String... params) throws IOException {
		StringBuilder body = new StringBuilder();
		// params alternate name and value; an odd count throws at params[i + 1]. Only values are
		// URL-encoded, so ("A", "x y", "B", "1") gives "A=x+y&B=1".
		for (int i = 0; i < params.length; i += 2)
			body.append(i == 0 ? "" : "&").append(params[i]).append('=')
					.append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
		return server.post("setup/" + action, body.toString());
	}

	/**
	 * The whole setup: databases NAME_server and app1, server.xml, the configuration, applications
	 * app1 and app2 on the application database, the deploy document deploy.xml and the component
	 * echo.jar of the stand-in's folder (when there), and the lock.
	 */
	public void configure(String configuration) throws Exception {
		String serverDb = createDatabase(_name + "_server", "server.sql");
		String appDb = createDatabase(APP_DB, "application.sql");
		String user = System.getProperty("test.db.user");
		String password = System.getProperty("test.db.password", "");
		assertEquals("<Succeed/>", setup("SetServerXmlSetup", "ServerName", "s1", "URL", serverDb,
				"UserName", user, "Password", password.isEmpty() ? "-" : password));
		assertEquals("<Succeed/>", setup("SetServerConfigSetup", "Config", configuration));
		StringBuilder apps = new StringBuilder("<Applications>");
		// Both applications share the one application database.
		for (String app : new String[] { "app1", "app2" })
			apps.append("<Application><Name>").append(app).append("</Name><DbUrl>").append(appDb)
					.append("</DbUrl><DbDriver>org.postgresql.Driver</DbDriver><DbUser>").append(user)
					.append("</DbUser><DbPwd>").append(password).append("</DbPwd><DbUdtUser>").append(user)
					.append("</DbUdtUser><DbUdtPwd>").append(password).append("</DbUdtPwd></Application>");
		assertEquals("<Succeed/>", setup("AddApplicationsSetup", "Applications", apps + "</Applications>"));
		StringBuilder uc = new StringBuilder("<UpdateCenter>");
		if (new File(files, "deploy.xml").exists())
			uc.append("<AppDeploy>").append(updateCenter).append("deploy.xml</AppDeploy>");
		if (new File(files, "echo.jar").exists())
			uc.append("<Components>").append(updateCenter).append("echo.jar</Components>");
		assertEquals("<Succeed/>", setup("DeployApplicationSetup", "UpdateCenter", uc + "</UpdateCenter>"));
		// The first call that does not answer <Succeed/> fails the test and leaves the remaining
		// steps undone.
		assertEquals("<Succeed/>", setup("CompletedSetup"));
	}

	public void stop() throws Exception {
		server.stop();
		_stub.destroy();
	}

	/** Posts a DSRequest envelope to PATH of the web app. */
	public String post(String path, String service, String token, String content) throws IOException {
		return server.post(path, envelope(service, token, content));
	}

	public static String envelope(String service, String token, String content) {
		// Nothing is escaped. token must be a whole SecurityToken element from basic or session,
		// or empty.
		return "<Envelope><Header><TargetService>" + service + "</TargetService>" + token + "</Header><Body>"
				+ content + "</Body></Envelope>";
	}

	public static String basic(String user, String password) {
		return "<SecurityToken Type=\"Basic\"><UserName>" + user + "</UserName><Password>" + password
				+ "</Password></SecurityToken>";
	}

	public static String session(String id) {
		return "<SecurityToken Type=\"Session\"><SessionID>" + id + "</SessionID></SecurityToken>";
	}

	/** The text of the first element NAME of a response. */
	public static String element(String response, String name) {
		// (?s) lets the match cross line breaks, and the lazy groups pick the first NAME element.
		// With no such element, the response comes back unchanged. NAME is used as a regex,
		// unquoted.
		return response.replaceAll("(?s).*?<" + name + ">(.*?)</" + name + ">.*", "$1");
	}

	public static String code(String response) {
		return element(response, "Code");
	}

	/** The SignatureValue of an Enhanced token: Base64(SHA-1(user + timestamp + password)). */
	public static String signature(String user, String timestamp, String password) throws Exception {
		// SHA-1 gives 20 bytes, so the value is always 28 Base64 characters.
		return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
				.digest((user + timestamp + password).getBytes(StandardCharsets.UTF_8)));
	}

	/** The UDT commands of a &lt;Commands&gt; document, owner and sharer the test database user. */
	public static List<ICommand> commands(Connection conn, String commands) {
		String user = System.getProperty("test.db.user");
		List<ICommand> list = new ArrayList<ICommand>();
		for (Element e : XmlUtil.selectElements(XmlHelper.parseXml(commands), "Command"))
			list.add(CommandParserProvider.createInstance(e.getAttribute("Type"), conn, user, user).parse(e));
		return list;
	}
}
