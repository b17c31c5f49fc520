/*
 * Covers the setup servlet end to end, then its error answers. The first test serves deploy.xml,
 * builds echo.jar into the fixture files and configures the server, then checks the written conf
 * files, the deployed jar and the setup_server rows. The second starts a bare server and sends
 * requests with a missing parameter, an unknown action, no server.xml and unparsable XML, matching
 * each CodeDescription or Message. Both tests stop their server in finally.
 */
package ischool.dsa.setup;

import static ischool.TestServer.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import ischool.DsaFixture;
import ischool.TestServer;

import java.io.File;

import org.junit.Test;

public class SetupServletTest {

	@Test
	public void setupSequenceConfiguresTheServer() throws Exception {
		DsaFixture fixture = new DsaFixture("setup");
		try {
			fixture.serve("deploy.xml");
			DsaFixture.buildJar(new File(fixture.files, "echo.jar"), "demo/Echo.java");
			fixture.configure("<ServerConfiguration><Property Name=\"AutoUpdate\">true</Property></ServerConfiguration>");

			File conf = new File(fixture.server.getRoot(), "WEB-INF/conf");
			assertTrue(new File(conf, "server.xml").exists());
			assertTrue(new File(conf, "deploy.xml").exists());
			assertTrue(new File(fixture.server.getRoot(), "WEB-INF/deploy/echo.jar").exists());
			// substring(... from 'AutoUpdate') yields the match or null, so equality holds only
			// when the stored configuration contains the word.
			assertEquals("AutoUpdate", query("setup_server", "select substring(configuration from 'AutoUpdate') from server where name='s1'"));
			// Ordering inside string_agg keeps the joined list stable.
			assertEquals("app1,app2,shared", query("setup_server", "select string_agg(name, ',' order by name) from application"));
			assertEquals("jdbc:postgresql", query("setup_server",
					"select substring(param_value from 'jdbc:postgresql') from application_params where application_name='app2' and param_name='db_url'"));
			assertEquals("demo/Demo/Echo", query("setup_server", "select c.name || '/' || p.name || '/' || s.name "
					+ "from contract c join package p on p.ref_contract_id=c.id join service s on s.ref_package_id=p.id"));

			// Once configured, further setup actions answer SETUP_DISABLED.
			assertTrue(fixture.setup("SetServerConfigSetup", "Config", "<ServerConfiguration/>").contains("SETUP_DISABLED"));
		} finally {
			fixture.stop();
		}
	}

	@Test
	public void missingParameterUnknownActionAndBadXmlAnswerTheirErrors() throws Exception {
		TestServer server = new TestServer("setup-errors").start();
		try {
			// Only ServerName is sent, so a required parameter is missing.
			String missing = server.post("setup/SetServerXmlSetup", "ServerName=s1");
			assertTrue(missing, missing.contains("<CodeDescription>MISSING_PARAMETER</CodeDescription>"));
			String unknown = server.get("setup/NoSuchAction");
			assertTrue(unknown, unknown.contains("<CodeDescription>UNSUPPORT_ACTION</CodeDescription>"));
			// The bare server has no server.xml yet, so a config setup fails with
			// SERVER_XML_ERROR.
			String noServerXml = server.post("setup/SetServerConfigSetup", "Config=%3CServerConfiguration/%3E");
			assertTrue(noServerXml, noServerXml.contains("<CodeDescription>SERVER_XML_ERROR</CodeDescription>"));
			// The URL-encoded value is an unterminated UpdateCenter tag.
			String badXml = server.post("setup/DeployApplicationSetup", "UpdateCenter=%3CUpdateCenter");
			assertTrue(badXml, badXml.contains("<Message>Parse xml error"));
		} finally {
			server.stop();
		}
	}
}
