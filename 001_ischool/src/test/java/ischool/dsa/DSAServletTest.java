package ischool.dsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import ischool.DsaFixture;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The server as issue "DSA server compiles and starts" tries it: sm login, a deployed service, lookups. */
public class DSAServletTest {
	static final String SM_CONFIG = "<ServerConfiguration><Property Name=\"SMAuthentication\"><Authentication>"
			+ "<Basic><UserInfoStorage Type=\"XmlFile\" Path=\"WEB-INF/conf/users.xml\"/></Basic><Session/>"
			+ "</Authentication></Property></ServerConfiguration>";
	private static DsaFixture _fixture;

	@BeforeClass
	public static void start() throws Exception {
		_fixture = new DsaFixture("dsa");
		_fixture.serve("deploy.xml");
		DsaFixture.buildJar(new File(_fixture.files, "echo.jar"), "demo/Echo.java");
		_fixture.configure(SM_CONFIG);
		Files.write(new File(_fixture.server.getRoot(), "WEB-INF/conf/users.xml").toPath(),
				"<Users><User Name=\"admin\" Password=\"secret\"><Role>admin</Role></User></Users>"
						.getBytes(StandardCharsets.UTF_8));
	}

	@AfterClass
	public static void stop() throws Exception {
		_fixture.stop();
	}

	static String envelope(String service, String token, String content) {
		return "<Envelope><Header><TargetService>" + service + "</TargetService>" + token + "</Header><Body>"
				+ content + "</Body></Envelope>";
	}

	static String code(String response) {
		return response.replaceAll("(?s).*?<Code>([^<]*)</Code>.*", "$1");
	}

	@Test
	public void smConnectGivesASessionThatListsServices() throws Exception {
		String connect = _fixture.server.post("manager/sm", envelope("DS.Base.Connect",
				"<SecurityToken Type=\"Basic\"><UserName>admin</UserName><Password>secret</Password></SecurityToken>", ""));
		assertEquals(connect, "0", code(connect));
		assertTrue(connect.contains("<UserName>admin</UserName>"));
		String session = connect.replaceAll("(?s).*<SessionID>([^<]*)</SessionID>.*", "$1");
		String list = _fixture.server.post("manager/sm", envelope("DS.Service.ListServices",
				"<SecurityToken Type=\"Session\"><SessionID>" + session + "</SessionID></SecurityToken>", ""));
		assertEquals(list, "0", code(list));
		assertTrue(list.contains("<ListServicesResponse"));

		String wrong = _fixture.server.post("manager/sm", envelope("DS.Base.Connect",
				"<SecurityToken Type=\"Basic\"><UserName>admin</UserName><Password>bad</Password></SecurityToken>", ""));
		assertEquals("301", code(wrong));
	}

	@Test
	public void deployedServiceAnswersPostGetAndJson() throws Exception {
		String post = _fixture.server.post("app1/demo", envelope("Demo.Echo", "<SecurityToken Type=\"Public\"/>",
				"<Request><Msg>你好</Msg></Request>"));
		assertEquals(post, "0", code(post));
		assertTrue(post, post.contains("<Msg>你好</Msg>"));
		String get = _fixture.server.get("app1/demo/Demo.Echo?content=%3CRequest%3E%3CA%3E1%3C/A%3E%3C/Request%3E");
		assertTrue(get, get.contains("<A>1</A>"));
		String json = _fixture.server.get("app1/demo/Demo.Echo?rsptype=json&content=%3CRequest%3E%3CA%3E1%3C/A%3E%3C/Request%3E");
		assertTrue(json, json.startsWith("{") && json.contains("\"A\":1"));
	}

	@Test
	public void unknownApplicationContractAndServiceAnswerTheirStatus() throws Exception {
		assertEquals("101", code(_fixture.server.get("nope/demo/Demo.Echo")));
		assertEquals("111", code(_fixture.server.get("app1/nope/Demo.Echo")));
		assertEquals("121", code(_fixture.server.get("app1/demo/Demo.Nope")));
	}
}
