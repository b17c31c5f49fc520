/*
 * Builds a deployment named "jobs" from jobs/deploy.xml, a jar of two jobs classes, CONFIG, a
 * one-user file and an app1 resource stored in the jobs_server database. Tests cover request
 * parsers and byte order marks, token types, response formats and errors, contract lookup and
 * refusals, changes picked up while running, service facilities, the scheduled service and key
 * pairs. Tests that change database rows or server.xml put them back in finally blocks so the
 * shared fixture stays as the other tests expect.
 */
package ischool.dsa;

import static ischool.DsaFixture.code;
import static ischool.DsaFixture.element;
import static ischool.DsaFixture.envelope;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import ischool.DsaFixture;
import ischool.TestServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Requests, built-in contracts and what a deployed service is offered. */
public class ServiceJobsTest {
	/**
	 * AutoUpdate is on, DSALog is enabled and one scheduled service runs with Period 1. The
	 * scheduling test expects 3 to 5 timestamp lines within 3500 ms.
	 */
	static final String CONFIG = "<ServerConfiguration><Property Name=\"AutoUpdate\">true</Property>"
			+ "<Property Name=\"DSALog\"><DSALog Enabled=\"true\"/></Property><Property Name=\"ScheduledServices\">"
			+ "<ScheduledServices><ScheduledService DriverClass=\"ischool.dsa.scheduled.SimpleScheculeExecutor\" Period=\"1\"/>"
			+ "</ScheduledServices></Property></ServerConfiguration>";
	/**
	 * Appended to changes so server.update_info takes a new random md5 value each time. With
	 * AutoUpdate on, the tests expect the server to pick up the change without a restart.
	 */
	static final String TOUCH = "; update server set update_info=md5(random()::text)";
	static final String MSG = "<Request><Msg>你好</Msg></Request>";
	/**
	 * A Basic token given as query parameters, with the non-ASCII user and password URL-encoded.
	 */
	static final String BASIC = "stt=basic&username=" + q("王") + "&password=" + q("密");
	private static DsaFixture _fixture;

	@BeforeClass
	public static void start() throws Exception {
		_fixture = new DsaFixture("jobs");
		_fixture.serve("jobs/deploy.xml");
		DsaFixture.buildJar(new File(_fixture.files, "echo.jar"), "jobs/Facility.java", "jobs/Legacy.java");
		_fixture.configure(CONFIG);
		TestServer.write(new File(_fixture.server.getRoot(), "WEB-INF/conf/users.xml"), "<Users><User Name=\"王\" Password=\"密\"/></Users>");
		sql("update application set resource='<Resources><Greeting>你好</Greeting></Resources>' where name='app1'" + TOUCH);
	}

	@AfterClass
	public static void stop() throws Exception {
		_fixture.stop();
	}

	static void sql(String sql) throws Exception {
		// All statements go to the jobs_server database.
		TestServer.execute("jobs_server", sql);
	}

	static String get(String path) throws Exception {
		return _fixture.server.get("app1/" + path);
	}

	static String q(String text) {
		// Form encoding in UTF-8, so non-ASCII text becomes %XX bytes and spaces become +.
		return URLEncoder.encode(text, StandardCharsets.UTF_8);
	}

	@Test
	public void requestFormsCarryChineseBothWays() throws Exception {
		String post = envelope("Jobs.Echo", "<SecurityToken Type=\"Public\"/>", MSG);
		// The same envelope is also sent with a leading U+FEFF byte order mark, which must still
		// be accepted.
		for (String body : new String[] { post, "\uFEFF" + post })
			assertTrue(_fixture.server.post("app1/jobs", body).contains(MSG));
		// A GET can carry the whole envelope as its query string.
		assertTrue(get("jobs?" + q(post)).contains(MSG));
		// Pairs of parser name and content. Each must turn into the same MSG.
		String[] parts = { "raw", MSG, "onelayer", "Msg:你好", "json", "{\"Request\":{\"Msg\":\"你好\"}}" };
		for (int i = 0; i < parts.length; i += 2)
			assertTrue(parts[i], get("jobs/Jobs.Echo?parser=" + parts[i] + "&content=" + q(parts[i + 1])).contains(MSG));
		assertTrue(get("jobs/Jobs.Echo?parser=params&Msg=" + q("你好")).contains(MSG));
		// onelayer splits only at the first colon, so "Msg:10:30" gives Msg with value 10:30.
		assertTrue(get("jobs/Jobs.Echo?parser=onelayer&content=" + q("Msg:10:30")).contains("<Msg>10:30</Msg>"));
		// The root parser puts the content directly as the Request text.
		assertTrue(get("jobs/Jobs.Echo?parser=root&content=" + q("你好")).contains("<Request>你好</Request>"));
	}

	@Test
	public void tokenFormsAndRequestErrors() throws Exception {
		assertTrue(get("auth/Auth.Echo?" + BASIC).contains("<User>王</User>"));
		String ts = String.valueOf(System.currentTimeMillis());
		// The Enhanced token sends an empty password with a current timestamp and a signature
		// built by DsaFixture from user, timestamp and password.
		assertTrue(get("auth/Auth.Echo?stt=Enhanced&username=" + q("王") + "&password=&timestamp=" + ts
				+ "&signaturevalue=" + q(DsaFixture.signature("王", ts, "密"))).contains("<User>王</User>"));
		String session = element(get("auth/DS.Base.Connect?" + BASIC), "SessionID");
		assertTrue(get("auth/Auth.Echo?stt=session&sessionid=" + session).contains("<User>王</User>"));
		// An openid token is handed to the service as a SecurityToken with its SessionID and a
		// ParameterMap.
		assertTrue(get("jobs/Jobs.Echo?stt=openid&sessionid=s1").contains("<SecurityToken Type=\"openid\"><SessionID>s1</SessionID><ParameterMap>"));

		assertEquals("301", code(get("auth/Auth.Echo?stt=basic&username=" + q("王") + "&password=bad")));
		// The auth contract refuses the openid token with 301.
		assertEquals("301", code(get("auth/Auth.Echo?stt=openid&sessionid=s1")));
		// Expected codes: 202 for an unknown parser, 201 for unparsable content or a POST without
		// an envelope.
		assertEquals("202", code(get("jobs/Jobs.Echo?parser=nope")));
		assertEquals("201", code(get("jobs/Jobs.Echo?content=" + q("<Request>"))));
		assertEquals("201", code(_fixture.server.post("app1/jobs", "no envelope")));
	}

	@Test
	public void answersTakeTheServiceTypeAndCarryTheirHeader() throws Exception {
		String xml = get("jobs/Jobs.Echo?content=" + q(MSG));
		// The header ends with a LogID in the 36-character UUID form and a numeric ProcessTime.
		assertTrue(xml, xml.matches("(?s)<Envelope><Header><Status><Code>0</Code>.*<LogID>[-0-9a-f]{36}</LogID><ProcessTime>\\d+</ProcessTime></Header>.*"));
		assertTrue(get("jobs/Jobs.Json?content=" + q(MSG)).startsWith("{\"Envelope\""));
		assertTrue(get("jobs/Jobs.Echo?rsptype=json&content=" + q(MSG)).contains("\"Msg\":\"你好\""));
		// Jobs.Json answers JSON unasked, while Jobs.Xml stays XML even with rsptype=json.
		assertTrue(get("jobs/Jobs.Xml?rsptype=json").startsWith("<Envelope>"));
		String error = get("jobs/Jobs.Fail?rsptype=json");
		// A failure in JSON starts with Header and carries the service's code 123, its message, a
		// Fault, LogID and ProcessTime.
		assertTrue(error, error.startsWith("{\"Header\"") && error.contains("\"Code\":123") && error.contains("\"Message\":\"無此資料\""));
		assertTrue(error, error.contains("\"Fault\":{") && error.contains("\"LogID\"") && error.contains("\"ProcessTime\""));
	}

	@Test
	public void contractLookupAndRefusals() throws Exception {
		// A path with no contract segment still reaches Jobs.Echo.
		assertTrue(get("Jobs.Echo?content=" + q(MSG)).contains(MSG));
		assertTrue(get("info/DS.Base.Connect").contains("<AuthContractName>info</AuthContractName>"));
		assertTrue(get("dad/DS.Base.Connect").contains("<AuthContractName>dad</AuthContractName>"));
		// Outside develop mode _dev answers 111, and the off contract answers 112.
		assertEquals("111", code(get("_dev/DS.Service.ListServices")));
		assertEquals("112", code(get("off/Jobs.Echo")));
		File serverXml = new File(_fixture.server.getRoot(), "WEB-INF/conf/server.xml");
		String original = TestServer.read(serverXml);
		try {
			TestServer.write(serverXml, original.replace("<ApplicationServer ", "<ApplicationServer Mode=\"Develope\" "));
			sql("update application set enabled=false where name='app2'" + TOUCH);
			assertEquals("0", code(get("_dev/DS.Service.ListServices")));
			assertEquals("102", code(_fixture.server.get("app2/jobs/Jobs.Echo")));
			// An expiry date of yesterday gives 103, while an expiry date of today still answers
			// 0.
			sql("update application set enabled=true, expired_date=current_date - 1 where name='app2'" + TOUCH);
			assertEquals("103", code(_fixture.server.get("app2/jobs/Jobs.Echo")));
			sql("update application set expired_date=current_date where name='app2'" + TOUCH);
			assertEquals("0", code(_fixture.server.get("app2/jobs/Jobs.Echo")));
		} finally {
			// server.xml and app2 are put back so later tests see the original setup.
			TestServer.write(serverXml, original);
			sql("update application set expired_date=null where name='app2'" + TOUCH);
		}
	}

	@Test
	public void updatesArePickedUpWithoutRestart() throws Exception {
		try {
			// Here update_info is set to 'u' directly, so this change also marks the row as
			// updated.
			sql("update application set resource='<Resources><Greeting>B</Greeting></Resources>', update_info='u' where name='app1'");
			assertTrue(get("jobs/Jobs.Legacy").contains("<Resource>B</Resource>"));
			// The replace switches every Enabled="true" in the configuration, DSALog included, and
			// the answer then has no LogID.
			sql("update server set configuration=replace(configuration, 'Enabled=\"true\"', 'Enabled=\"false\"')" + TOUCH);
			assertFalse(get("jobs/Jobs.Echo").contains("<LogID>"));
		} finally {
			sql("update application set resource='<Resources><Greeting>你好</Greeting></Resources>', update_info='' where name='app1'");
			// Restores every Enabled flag and touches the row. The check after finally asserts
			// that the LogID came back.
			sql("update server set configuration=replace(configuration, 'Enabled=\"false\"', 'Enabled=\"true\"')" + TOUCH);
		}
		assertTrue(get("jobs/Jobs.Echo").contains("<LogID>"));
	}

	@Test
	public void applicationSettingsReachTheService() throws Exception {
		String answer = get("jobs/Jobs.Facility");
		// The service reports the application's database name and its resource text.
		assertTrue(answer, answer.contains("<Database>" + DsaFixture.APP_DB + "</Database><Resource>你好</Resource>"));
	}

	@Test
	public void documentServiceOffersItsFacilities() throws Exception {
		get("jobs/Jobs.Logged?Log=off&Mark=A");
		get("jobs/Jobs.Logged?Mark=B");
		String local = get("jobs/Jobs.Facility?EventCaller=c1");
		assertTrue(local, local.contains("<Stored>3</Stored><Batch>1,2</Batch><Dma>LocalMemoryAccess:字典</Dma>"
				+ "<Notify>info</Notify><ContractNotify>cinfo</ContractNotify>"));
		assertTrue(local, local.contains("hi&lt;/Message&gt;") && local.contains("<Signed>true,false</Signed><Crypt>密文</Crypt>"));
		String session = element(get("auth/DS.Base.Connect?" + BASIC), "SessionID");
		// Auth.Count rises by one per call within one session, answering 1 and then 2.
		for (int i = 1; i <= 2; i++)
			assertTrue(get("auth/Auth.Count?stt=session&sessionid=" + session).contains("<Count>" + i + "</Count>"));

		String dma = _fixture.server.url("dma");
		try {
			// Adds an http dma property that points at this server's own dma endpoint. Facility
			// then reports HttpMemoryAccess, and the event it raises for c2 can be read back with
			// a raw check.
			sql("update server set configuration=replace(configuration, '</ServerConfiguration>', "
					+ "'<Property Name=\"dma\" Type=\"http\">" + dma + "</Property></ServerConfiguration>')" + TOUCH);
			assertTrue(get("jobs/Jobs.Facility?EventCaller=c2").contains("<Dma>HttpMemoryAccess:字典</Dma>"));
			assertTrue(TestServer.request(dma + "?type=event&action=check&caller=c2", null)
					.contains("<ServiceEvent Caller=\"c2\" EventTypeID=\"E1\">arg1</ServiceEvent>"));
		} finally {
			sql("update server set configuration=regexp_replace(configuration, '<Property Name=\"dma\".*</Property>', '')" + TOUCH);
		}

		File log = new File(_fixture.server.getRoot(), "WEB-INF/log");
		String text = "";
		// Logging can lag behind the call, so this polls up to 50 times at 500 ms, about 25 s, and
		// reads only the first file listed.
		for (int i = 0; i < 50 && !text.contains("mark-B"); i++) {
			Thread.sleep(500);
			File[] files = log.listFiles();
			text = files == null || files.length == 0 ? "" : TestServer.read(files[0]);
		}
		assertTrue(text.contains("mark-B"));
		assertFalse(text.contains("mark-A"));
	}

	@Test
	public void scheduledServiceRunsAtItsPeriodAndStopsWithTheProgram() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream ticks = new ByteArrayOutputStream();
		// Captures standard output so the scheduled service's timestamp lines can be counted.
		System.setOut(new PrintStream(ticks, true));
		try {
			get("jobs/Jobs.Echo");
			// Only touches the server row, between two requests.
			sql("select 1" + TOUCH);
			get("jobs/Jobs.Echo");
			_fixture.server.restart();
			ticks.reset();
			Thread.sleep(2500);
			// Drops every line that is not a timestamp and expects nothing left, meaning no tick
			// during 2.5 s after the restart while no request has come in.
			assertEquals("", ticks.toString().replaceAll("(?m)^(?!\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d$).*\\R?", ""));
			get("jobs/Jobs.Echo");
			Thread.sleep(3500);
			// With limit -1 the split keeps trailing pieces, so the number of timestamp lines is
			// the piece count minus 1.
			int count = ticks.toString().split("(?m)^\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d$", -1).length - 1;
			assertTrue(String.valueOf(count), count >= 3 && count <= 5);
		} finally {
			System.setOut(out);
		}
	}

	@Test
	public void legacyServiceSeesRequestUserClientAndResources() throws Exception {
		String answer = get("auth/Auth.Legacy?" + BASIC + "&content=" + q(MSG));
		assertTrue(answer, answer.contains(MSG + "<User>王</User><IP>127.0.0.1</IP><Resource>你好</Resource>"));
	}

	@Test
	public void keyPairsAreMadeOnceAndSurviveARestart() throws Exception {
		// Keeps only the Response element. Both values are integers that may be negative, and they
		// must match on a second call and after a restart.
		String keys = get("jobs/Jobs.Keys").replaceAll("(?s).*(<Response>.*</Response>).*", "$1");
		assertTrue(keys, keys.matches("<Response><Contract>-?\\d+</Contract><Application>-?\\d+</Application></Response>"));
		assertTrue(get("jobs/Jobs.Keys").contains(keys));
		_fixture.server.restart();
		assertTrue(get("jobs/Jobs.Keys").contains(keys));
	}
}
