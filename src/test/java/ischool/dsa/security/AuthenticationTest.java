/*
 * Starts a DSNS process and an OAuth2 process on free ports, rewrites the deploy document and
 * server.xml to point at them, builds auth.jar, restarts the server, seeds users and UDS
 * contracts, and finally publishes the RSA public key of contract main. Each test posts
 * DS.Base.Connect to app1/<contract> with one SecurityToken, then checks the status code,
 * UserName, AuthMethod or Message. The fixture, both processes and the token folder are static,
 * set once in start and shared by every test; stop tears them down. Tests that check main's
 * passports at other contracts use the key files written at the end of start.
 */
package ischool.dsa.security;

import static ischool.DsaFixture.basic;
import static ischool.DsaFixture.code;
import static ischool.DsaFixture.element;
import static ischool.DsaFixture.envelope;
import static ischool.DsaFixture.session;
import static ischool.TestServer.query;
import static ischool.TestServer.read;
import static ischool.TestServer.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import ischool.DsaFixture;
import ischool.TestServer;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Every token type against contracts of src/test/data/auth/deploy.xml, with the DSNS and OAuth2
 * stand-ins and the classes of auth/demo/Auth.java in WEB-INF/lib.
 */
public class AuthenticationTest {
	private static DsaFixture _fixture;
	private static Process _dsns;
	private static Process _oauth2;
	/**
	 * Folder the OAuth2 process serves; a file named after an access token holds the passport that
	 * token stands for, as oauth2TokenIsExchangedForAPassport writes for tok1.
	 */
	private static File _tokens;

	@BeforeClass
	public static void start() throws Exception {
		_fixture = new DsaFixture("auth");
		File dsnsFiles = DsaFixture.folder("auth-dsns");
		_tokens = DsaFixture.folder("auth-tokens");
		// Two separate free ports, passed as strings to startStub and spliced into addresses
		// below.
		String dsns = String.valueOf(DsaFixture.freePort());
		String oauth2 = String.valueOf(DsaFixture.freePort());
		_dsns = DsaFixture.startStub("Dsns", dsns, dsnsFiles.getPath());
		_oauth2 = DsaFixture.startStub("OAuth2", oauth2, _tokens.getPath());
		// Swaps the three placeholder base addresses in the deploy document for the update center,
		// the OAuth2 process and the server's own base URL before the document is served from the
		// fixture files.
		String doc = read(new File("src/test/data/auth/deploy.xml"))
				.replace("http://uc/", _fixture.updateCenter).replace("http://oauth2/", "http://localhost:" + oauth2 + "/")
				.replace("http://self/", _fixture.server.url(""));
		write(new File(_fixture.files, "deploy.xml"), doc);
		_fixture.configure("<ServerConfiguration><Property Name=\"LoadBalanceSetup\"><LoadBalanceSetup>"
				+ "<ServerManagerURL>http://127.0.0.1/</ServerManagerURL></LoadBalanceSetup></Property></ServerConfiguration>");

		File root = _fixture.server.getRoot();
		// One XML-file user with a teacher role; the UDS contracts inserted below name this same
		// file as their XmlFile UserInfoStorage.
		write(new File(root, "WEB-INF/conf/users.xml"),
				"<Users><User Name=\"ann\" Password=\"pw1\"><Role>teacher</Role></User></Users>");
		File serverXml = new File(root, "WEB-INF/conf/server.xml");
		// Inserts a DsnsURL element just before the closing ApplicationServer tag so the server
		// resolves DSNS names at the local process.
		write(serverXml, read(serverXml).replace("</ApplicationServer>",
				"<DsnsURL>http://localhost:" + dsns + "/</DsnsURL></ApplicationServer>"));
		// The jar and the conf edits are written before the restart so the restarted server starts
		// with them.
		DsaFixture.buildJar(new File(root, "WEB-INF/lib/auth.jar"), "auth/demo/Auth.java");
		_fixture.server.restart();
		// The DSNS folder gets an app2main.url file holding the address of app2/main.
		write(new File(dsnsFiles, "app2main.url"), _fixture.server.url("app2/main"));

		// The users table rows store their passwords in different forms, one via md5() in SQL and
		// others precomputed, so basicWithEachStoreAndHash can cover each store and hash. The five
		// contracts cover an empty Authentication (upub), DB sessions with Timeout 5 (usess),
		// sessions off (uoff), Public off (upoff), and a Passport issuer fetched by HttpGet from
		// main.key plus an OAuth2 provider at the local process (uoauth).
		TestServer.execute(DsaFixture.APP_DB, "CREATE TABLE users (name varchar, password varchar, roles varchar);"
				+ "INSERT INTO users VALUES ('dan','pw0','r1,r2'), ('md',md5('pw2'),''),"
				+ " ('sh','67fab92a16d6246960fc2d976e22c426730a2abf',''), ('td','FP6sTy5vR3o=',''), ('hc','5wp','');"
				+ "INSERT INTO _uds_contract (name, definition) VALUES ('upub', '<Contract><Authentication/></Contract>'),"
				+ " ('usess', '<Contract><Authentication><Basic><UserInfoStorage Type=\"XmlFile\" Path=\"WEB-INF/conf/users.xml\"/>"
				+ "</Basic><Session Type=\"DB\" Timeout=\"5\"/></Authentication></Contract>'),"
				+ " ('uoff', '<Contract><Authentication><Basic><UserInfoStorage Type=\"XmlFile\" Path=\"WEB-INF/conf/users.xml\"/>"
				+ "</Basic><Session Enabled=\"false\"/></Authentication></Contract>'),"
				+ " ('upoff', '<Contract><Authentication><Public Enabled=\"false\"/><Basic><UserInfoStorage Type=\"XmlFile\""
				+ " Path=\"WEB-INF/conf/users.xml\"/></Basic></Authentication></Contract>'),"
				+ " ('uoauth', '<Contract><Authentication><Passport><Issuer Name=\"MainIssuer\"><CertificateProvider Type=\"HttpGet\">"
				+ _fixture.updateCenter + "main.key</CertificateProvider></Issuer></Passport>"
				+ "<OAuth2><Provider><Application>http://localhost:" + oauth2 + "/</Application></Provider></OAuth2></Authentication></Contract>')");

		// the public key of contract main (made with its first passport) published for HttpGet and the DSNS
		connect("main", basic("ann", "pw1"));
		// The regex keeps only the span from <Modulus> through </Exponent> of the stored key pair
		// and wraps it in a new RSAKeyValue, dropping everything else in the stored value.
		String key = "<RSAKeyValue>" + query("auth_server", "SELECT context FROM contract_params WHERE application_name="
				+ "'app1' AND contract_name='main' AND param_name='RSAKeyPair'").replaceAll("(?s).*(<Modulus>.*</Exponent>).*", "$1")
				+ "</RSAKeyValue>";
		// The same public key goes to main.key for the HttpGet CertificateProvider of uoauth and
		// to MainIssuer.key in the DSNS folder.
		write(new File(_fixture.files, "main.key"), key);
		write(new File(dsnsFiles, "MainIssuer.key"), key);
	}

	@AfterClass
	public static void stop() throws Exception {
		_fixture.stop();
		// The processes are destroyed after the fixture stops, so the server never runs without
		// them.
		_dsns.destroy();
		_oauth2.destroy();
	}

	/**
	 * Content goes in unescaped, so callers pass ready XML fragments; an empty string gives an
	 * empty token body.
	 */
	static String token(String type, String content) {
		return "<SecurityToken Type=\"" + type + "\">" + content + "</SecurityToken>";
	}

	/** DS.Base.Connect to app1/CONTRACT. */
	static String connect(String contract, String token) throws Exception {
		// Returns the raw response text, which code, element and passport then pick apart.
		return _fixture.post("app1/" + contract, "DS.Base.Connect", token, "");
	}

	static String passport(String response) {
		// Greedy and DOTALL, so it takes from the first "<Passport " to the last "</Passport>";
		// with no passport in the response replaceAll leaves the whole response unchanged.
		return response.replaceAll("(?s).*(<Passport .*</Passport>).*", "$1");
	}

	static void assertUser(String user, String response) {
		// Passing the response as the message makes a failed check print the whole response.
		assertEquals(response, "0", code(response));
		assertEquals(user, element(response, "UserName"));
	}

	/**
	 * Always signs for ann; the signature comes from DsaFixture.signature over the user, the
	 * timestamp as a decimal string and the password. wrongCredentialsAreRefused shows a timestamp
	 * one minute old is refused.
	 */
	static String enhanced(long time, String password) throws Exception {
		return token("Enhanced", "<UserName>ann</UserName><Timestamp>" + time + "</Timestamp><SignatureValue>"
				+ DsaFixture.signature("ann", String.valueOf(time), password) + "</SignatureValue>");
	}

	@Test
	public void publicTokenIsAccepted() throws Exception {
		String response = connect("pub", token("Public", ""));
		assertEquals("0", code(response));
		assertEquals("Public", element(response, "AuthMethod"));
	}

	@Test
	public void basicWithEachStoreAndHash() throws Exception {
		// Each row is contract, user, password; the rows reach the XML user file and each form of
		// password stored in the users table.
		String[][] users = { { "main", "ann", "pw1" }, { "db", "dan", "pw0" }, { "md5", "md", "pw2" },
				{ "sha1", "sh", "pw3" }, { "tdes", "td", "pw4" }, { "hcls", "hc", "pw5" } };
		for (String[] user : users)
			assertUser(user[1], connect(user[0], basic(user[1], user[2])));
	}

	@Test
	public void sessionOfConnectServesLaterRequests() throws Exception {
		// The inner connect logs in with Basic; its SessionID alone must then authenticate a
		// second connect to the same contract.
		assertUser("ann", connect("main", session(element(connect("main", basic("ann", "pw1")), "SessionID"))));
		assertUser("dan", connect("db", session(element(connect("db", basic("dan", "pw0")), "SessionID"))));
	}

	@Test
	public void passportOfOneContractIsAcceptedByOthers() throws Exception {
		// A passport issued by main is replayed at main, at pass, and at adv, which reports the
		// user as linked:ann.
		String passport = token("Passport", passport(connect("main", basic("ann", "pw1"))));
		assertUser("ann", connect("main", passport));
		assertUser("ann", connect("pass", passport));
		assertUser("linked:ann", connect("adv", passport));
	}

	@Test
	public void enhancedSignatureIsAccepted() throws Exception {
		assertUser("ann", connect("main", enhanced(System.currentTimeMillis(), "pw1")));
	}

	@Test
	public void internalAddressIsAccepted() throws Exception {
		// An Internal token carries no credentials; the accepted user name is the caller's
		// address, here loopback.
		assertUser("127.0.0.1", connect("main", token("Internal", "")));
	}

	@Test
	public void oauth2TokenIsExchangedForAPassport() throws Exception {
		// The token file must exist before connecting, because the OAuth2 process answers tok1
		// with this passport; both contracts then report AuthMethod Passport.
		write(new File(_tokens, "tok1"), passport(connect("main", basic("ann", "pw1"))));
		for (String contract : new String[] { "main", "uoauth" }) {
			String response = connect(contract, token("OAuth2", "<AccessToken>tok1</AccessToken>"));
			assertUser("ann", response);
			assertEquals("Passport", element(response, "AuthMethod"));
		}
	}

	@Test
	public void udsContractWithoutSessionsConnectsWithoutSessionID() throws Exception {
		// With sessions disabled no SessionID is returned, and any session token is refused with
		// 301.
		String response = connect("uoff", basic("ann", "pw1"));
		assertUser("ann", response);
		assertFalse(response, response.contains("<SessionID>"));
		assertEquals("301", code(connect("uoff", session("any"))));
	}

	@Test
	public void extendedContractsTakeTheUsersOfTheirTarget() throws Exception {
		for (String contract : new String[] { "local", "remote", "named" }) {
			String response = connect(contract, basic("ann", "pw1"));
			assertUser("ann", response);
			// AuthContractName names the extending contract itself even though the users come from
			// its target.
			assertEquals(contract, element(response, "AuthContractName"));
			assertUser("ann", connect(contract, session(element(response, "SessionID"))));
		}
	}

	@Test
	public void customAuthenticatorAndProcessors() throws Exception {
		// A Ticket of the form ok:<name> is accepted for that name; wrongCredentialsAreRefused
		// shows that no and ok:nobody are refused.
		String response = connect("custom", token("Ticket", "<Ticket>ok:tom</Ticket>"));
		assertUser("tom", response);
		assertTrue(response, response.contains("<Role>checked</Role>"));
	}

	@Test
	public void udsContractRules() throws Exception {
		// An empty Authentication element still answers with AuthMethod Public, even for unknown
		// Basic credentials.
		assertEquals("Public", element(connect("upub", basic("x", "y")), "AuthMethod"));
		assertUser("ann", connect("upoff", basic("ann", "pw1")));
		assertEquals("301", code(connect("upoff", token("Public", ""))));
		String id = element(connect("usess", basic("ann", "pw1")), "SessionID");
		assertUser("ann", connect("usess", session(id)));
		// Minutes left until expire_time, rounded, so the seconds spent by the test still round to
		// the Timeout of 5.
		String minutes = query("auth_server", "SELECT round(extract(epoch from expire_time - localtimestamp) / 60)"
				+ " FROM session WHERE session_id='" + id + "'");
		assertEquals("5", minutes);
	}

	@Test
	public void wrongCredentialsAreRefused() throws Exception {
		// Captured once so the old and the bad-password Enhanced tokens share one time base.
		long now = System.currentTimeMillis();
		// Each pair is contract and token; the pair is joined into the assertion message to show
		// which case failed.
		String[][] refused = { { "off", token("Public", "") }, { "off", basic("ann", "pw1") },
				{ "main", basic("ann", "bad") }, { "main", basic("bob", "pw1") }, { "md5", basic("sh", "pw3") },
				{ "main", enhanced(now - 60000, "pw1") }, { "main", enhanced(now, "bad") },
				{ "custom", token("Ticket", "<Ticket>no</Ticket>") }, { "custom", token("Ticket", "<Ticket>ok:nobody</Ticket>") },
				{ "usess", token("Enhanced", "") }, { "local", basic("ann", "bad") }, { "remote", basic("ann", "bad") },
				{ "main", session("nope") } };
		for (String[] each : refused)
			assertEquals(each[0] + each[1], "301", code(connect(each[0], each[1])));
		// X-Forwarded-For carries a non-loopback address and an incomplete one; both make the
		// Internal token fail.
		for (String address : new String[] { "10.1.2.3", "127.0.0" })
			assertEquals(address, "301", code(TestServer.request(_fixture.server.url("app1/main"),
					envelope("DS.Base.Connect", token("Internal", ""), ""), "X-Forwarded-For", address)));
		// An access token the OAuth2 process cannot resolve answers 303 rather than the 301 of the
		// other refusals.
		assertEquals("303", code(connect("main", token("OAuth2", "<AccessToken>bad</AccessToken>"))));
	}

	@Test
	public void expiredTamperedAndUnknownPassportsAreRefused() throws Exception {
		String main = passport(connect("main", basic("ann", "pw1")));
		String old = token("Passport", passport(connect("old", basic("ann", "pw1"))));
		// Passports of contract old are already expired at old, and pass and adv reject them for
		// their issuer instead.
		assertTrue(element(connect("old", old), "Message").contains("expired"));
		assertTrue(element(connect("pass", old), "Message").contains("issuer"));
		assertTrue(element(connect("adv", old), "Message").contains("issuer"));
		// Changing only the user name leaves the signature stale, so both pass and main reject it
		// for its signature.
		String tampered = token("Passport", main.replace("<UserName>ann<", "<UserName>eve<"));
		assertTrue(element(connect("pass", tampered), "Message").contains("signature"));
		assertTrue(element(connect("main", tampered), "Message").contains("signature"));
	}

	/** The session scheduler runs once a minute; the memory sessions of "custom" time out after one. */
	@Test
	public void sessionsPastTheirTimeoutAreRefused() throws Exception {
		String db = element(connect("db", basic("dan", "pw0")), "SessionID");
		// Pushes the DB session's expiry one minute into the past so the scheduler deletes it on
		// its next run.
		TestServer.execute("auth_server",
				"UPDATE session SET expire_time = localtimestamp - interval '1 minute' WHERE session_id='" + db + "'");
		String fixed = session(element(connect("custom", token("Ticket", "<Ticket>ok:fixed</Ticket>")), "SessionID"));
		String kept = session(element(connect("custom", token("Ticket", "<Ticket>ok:tom</Ticket>")), "SessionID"));
		// After 35 s both memory sessions still work; after 30 s more fixed is refused while kept
		// still works, so fixed counts its minute from creation while kept was renewed by its use.
		Thread.sleep(35000);
		assertUser("fixed", connect("custom", fixed));
		assertUser("tom", connect("custom", kept));
		Thread.sleep(30000);
		assertEquals("301", code(connect("custom", fixed)));
		assertUser("tom", connect("custom", kept));
		// Polls for up to 60 s, once a second, until the scheduler has deleted the row; query
		// returns null when no row matches.
		for (int i = 0; i < 60 && query("auth_server", "SELECT 1 FROM session WHERE session_id='" + db + "'") != null; i++)
			Thread.sleep(1000);
		assertEquals(null, query("auth_server", "SELECT 1 FROM session WHERE session_id='" + db + "'"));
		assertEquals("301", code(connect("db", session(db))));
	}
}
