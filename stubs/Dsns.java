// Stand-in for the DSNS name service: answers AccessPoint.GetURL and AccessPoint.GetPublicKey for the
// <ApplicationName> of the request from the files of a folder: NAME.url (the access point's URL) and
// NAME.key (an <RSAKeyValue> with Modulus and Exponent). JDK classes only.
// Run: java stubs/Dsns.java [port] [folder]   (defaults: 8092, stubs/dsns)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Dsns {
	private static final Pattern NAME = Pattern.compile("<ApplicationName>\\s*([\\w.@-]+)\\s*</ApplicationName>");

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8092;
		final File root = new File(args.length > 1 ? args[1] : "stubs/dsns");
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				boolean url = exchange.getRequestURI().getPath().endsWith("AccessPoint.GetURL");
				Matcher m = NAME.matcher(request);
				File file = m.find() ? new File(root, m.group(1) + (url ? ".url" : ".key")) : null;
				String body;
				if (file == null || !file.isFile()) {
					body = envelope("101", "Unknown name.", "");
				} else {
					String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
					body = envelope("0", "Success", "<Response>" + (url ? "<URL>" + text + "</URL>" : text) + "</Response>");
				}
				byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		server.start();
		System.out.println("Dsns on http://localhost:" + port + "/ answering from " + root);
	}

	static String envelope(String code, String message, String content) {
		return "<Envelope><Header><Status><Code>" + code + "</Code><Message>" + message
				+ "</Message></Status></Header><Body>" + content + "</Body></Envelope>";
	}
}
