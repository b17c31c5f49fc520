// Stand-in for the OAuth2 provider's ValidAccessToken service: the <access_token> of the request is
// looked up in a token store, a folder with one file per token, named by the token and holding the
// <Passport> it stands for; that passport is the answer. JDK classes only.
// Run: java stubs/OAuth2.java [port] [folder]   (defaults: 8093, stubs/oauth2)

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

public class OAuth2 {
	private static final Pattern TOKEN = Pattern.compile("<access_token>(?:<!\\[CDATA\\[)?\\s*([\\w-]+)\\s*(?:\\]\\]>)?</access_token>");

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8093;
		final File root = new File(args.length > 1 ? args[1] : "stubs/oauth2");
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				Matcher m = TOKEN.matcher(request);
				File file = m.find() ? new File(root, m.group(1)) : null;
				String status = "<Code>303</Code><Message>Invalid access token.</Message>";
				String content = "";
				if (file != null && file.isFile()) {
					status = "<Code>0</Code><Message>Success</Message>";
					content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
				}
				byte[] bytes = ("<Envelope><Header><Status>" + status + "</Status></Header><Body>" + content
						+ "</Body></Envelope>").getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		server.start();
		System.out.println("OAuth2 on http://localhost:" + port + "/ answering from " + root);
	}
}
