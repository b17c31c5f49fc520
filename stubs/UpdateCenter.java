// Stand-in for the update center: a static file server (application deploy documents, component
// jars, UDM module and release files, public keys). JDK classes only.
// Run: java stubs/UpdateCenter.java [port] [folder]   (defaults: 8091, stubs/files)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class UpdateCenter {
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
		final File root = new File(args.length > 1 ? args[1] : "stubs/files").getCanonicalFile();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
				boolean found = file.isFile() && file.getPath().startsWith(root.getPath());
				byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
				exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		System.out.println("UpdateCenter on http://localhost:" + port + "/ serving " + root);
	}
}
