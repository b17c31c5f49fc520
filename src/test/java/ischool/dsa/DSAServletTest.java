/*
 * Builds a deployment named "dsa" through DsaFixture: it serves deploy.xml, builds echo.jar from
 * demo/Echo.java into the fixture's files, applies SM_CONFIG and writes a users file with one
 * admin. It then checks the server manager's login and session, one echo service reached by POST,
 * GET and JSON, and the status codes for unknown names.
 */
package ischool.dsa;

import static ischool.DsaFixture.code;
import static ischool.DsaFixture.element;
import static ischool.DsaFixture.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import ischool.DsaFixture;
import ischool.TestServer;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The started server: sm login, a deployed service, lookups. */
public class DSAServletTest {
	/**
	 * Server-manager login takes Basic credentials from the XML user file and also offers Session,
	 * so Connect answers a SessionID. ManagementServicesTest reuses this configuration.
	 */
	static final String SM_CONFIG = "<ServerConfiguration><Property Name=\"SMAuthentication\"><Authentication>"
			+ "<Basic><UserInfoStorage Type=\"XmlFile\" Path=\"WEB-INF/conf/users.xml\"/></Basic><Session/>"
			+ "</Authentication></Property></ServerConfiguration>";
	/**
	 * Credentials for the admin written below. Tests make a wrong password by replacing "secret".
	 */
	static final String BASIC = DsaFixture.basic("admin", "secret");
	private static DsaFixture _fixture;

	@BeforeClass
	public static void start() throws Exception {
		_fixture = new DsaFixture("dsa");
		_fixture.serve("deploy.xml");
		DsaFixture.buildJar(new File(_fixture.files, "echo.jar"), "demo/Echo.java");
		_fixture.configure(SM_CONFIG);
		TestServer.write(new File(_fixture.server.getRoot(), "WEB-INF/conf/users.xml"),
				"<Users><User Name=\"admin\" Password=\"secret\"><Role>admin</Role></User></Users>");
	}

	@AfterClass
	public static void stop() throws Exception {
		_fixture.stop();
	}

	@Test
	public void smConnectGivesASessionThatListsServices() throws Exception {
		String connect = _fixture.post("manager/sm", "DS.Base.Connect", BASIC, "");
		assertEquals(connect, "0", code(connect));
		assertTrue(connect.contains("<UserName>admin</UserName>"));
		// The SessionID from the Connect answer becomes the session token for the next call.
		String list = _fixture.post("manager/sm", "DS.Service.ListServices", session(element(connect, "SessionID")), "");
		assertEquals(list, "0", code(list));
		assertTrue(list.contains("<ListServicesResponse"));

		String wrong = _fixture.post("manager/sm", "DS.Base.Connect", BASIC.replace("secret", "bad"), "");
		// A wrong password is expected to answer 301.
		assertEquals("301", code(wrong));
	}

	@Test
	public void deployedServiceAnswersPostGetAndJson() throws Exception {
		String post = _fixture.post("app1/demo", "Demo.Echo", "<SecurityToken Type=\"Public\"/>",
				"<Request><Msg>你好</Msg></Request>");
		assertEquals(post, "0", code(post));
		assertTrue(post, post.contains("<Msg>你好</Msg>"));
		// The GET form carries the request URL-encoded in content, with %3C and %3E standing for <
		// and >.
		String get = _fixture.server.get("app1/demo/Demo.Echo?content=%3CRequest%3E%3CA%3E1%3C/A%3E%3C/Request%3E");
		assertTrue(get, get.contains("<A>1</A>"));
		String json = _fixture.server.get("app1/demo/Demo.Echo?rsptype=json&content=%3CRequest%3E%3CA%3E1%3C/A%3E%3C/Request%3E");
		assertTrue(json, json.startsWith("{") && json.contains("\"A\":1"));
	}

	@Test
	public void unknownApplicationContractAndServiceAnswerTheirStatus() throws Exception {
		// Expected code per unknown path part: 101 for the application, 111 for the contract, 121
		// for the service.
		assertEquals("101", code(_fixture.server.get("nope/demo/Demo.Echo")));
		assertEquals("111", code(_fixture.server.get("app1/nope/Demo.Echo")));
		assertEquals("121", code(_fixture.server.get("app1/demo/Demo.Nope")));
	}
}
