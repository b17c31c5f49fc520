/*
 * Builds a deployment named "manage" whose update center serves four udm files, applies the
 * server-manager configuration, writes a users file and adds Mode="Develope" to server.xml. That
 * mode is what makes the app1/_dev contract answer, as ServiceJobsTest shows with 111 without it
 * and 0 with it. Tests go through call, which demands code 0, to run the UDS builder, UDT tables,
 * UDM module install and the sm services with Basic and session tokens.
 */
package ischool.dsa;

import static ischool.DsaFixture.code;
import static ischool.DsaFixture.element;
import static ischool.DsaFixture.session;
import static ischool.dsa.DSAServletTest.BASIC;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import ischool.DsaFixture;
import ischool.TestServer;

import java.io.File;
import java.io.IOException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The management services of _dev (develop mode) and sm. */
public class ManagementServicesTest {
	private static DsaFixture _fixture;

	@BeforeClass
	public static void start() throws Exception {
		_fixture = new DsaFixture("manage");
		for (String file : new String[] { "udm-module.xml", "udm-release.xml", "udm-1.0.xml", "udm-1.1.xml" })
			_fixture.serve(file);
		_fixture.configure(DSAServletTest.SM_CONFIG);
		File conf = new File(_fixture.server.getRoot(), "WEB-INF/conf");
		TestServer.write(new File(conf, "users.xml"), "<Users><User Name=\"admin\" Password=\"secret\"/></Users>");
		File serverXml = new File(conf, "server.xml");
		// A string replace inserts the attribute, so server.xml must contain "<ApplicationServer "
		// followed by its attributes.
		TestServer.write(serverXml, TestServer.read(serverXml).replace("<ApplicationServer ", "<ApplicationServer Mode=\"Develope\" "));
	}

	@AfterClass
	public static void stop() throws Exception {
		_fixture.stop();
	}

	/**
	 * Every answer must have code 0, and the whole answer is the failure message.
	 */
	static String call(String path, String service, String token, String content) throws IOException {
		String answer = _fixture.post(path, service, token, content);
		assertEquals(answer, "0", code(answer));
		return answer;
	}

	static String dev(String service, String content) throws IOException {
		// Development-mode calls send an empty token.
		return call("app1/_dev", service, "", content);
	}

	@Test
	public void udsContractBuiltByUDSManagerServiceIsCalledAsAService() throws Exception {
		// Contract, then package, then service: each later request names what the earlier ones
		// created.
		dev("UDSManagerService.CreateContract", "<Request><Version>1</Version><ContractDesc><Contract Name=\"c1\">"
				+ "<Authentication><Public/></Authentication></Contract></ContractDesc></Request>");
		dev("UDSManagerService.CreatePackage", "<Request><ContractName>c1</ContractName><PackageName>Demo</PackageName></Request>");
		dev("UDSManagerService.CreateService", "<Request><ContractName>c1</ContractName><PackageName>Demo</PackageName>"
				+ "<ServiceName>Hello</ServiceName><Spec><Service Type=\"dbhelper\"><Action>Select</Action>"
				+ "<SQLTemplate>select @Name as greeting</SQLTemplate></Service></Spec></Request>");
		String answer = call("app1/c1", "Demo.Hello", "<SecurityToken Type=\"Public\"/>", "<Request><Name>world</Name></Request>");
		assertTrue(answer, answer.contains("<greeting>world</greeting>"));
		answer = dev("UDSManagerService.GetContractInfo", "<Request><ContractName>c1</ContractName></Request>");
		assertTrue(answer, answer.contains("<Package Name=\"Demo\"><Service Enabled=\"true\" Name=\"Hello\"><Definition>"));
		// Once a contract exists, development mode lists UDSManagerService.Invoke among its
		// services.
		assertTrue(dev("DS.Service.ListServices", "").contains("UDSManagerService.Invoke"));
	}

	@Test
	public void udtTableIsCreatedFilledAndRead() throws Exception {
		// One request can hold several DDL commands, run in order: the table is created before the
		// field is added to it.
		dev("UDTService.DDL.ExecuteCommands", "<Request><Command Type=\"CreateTable\"><TableName>book</TableName></Command>"
				+ "<Command Type=\"AddField\"><TableName>book</TableName><Field Name=\"title\" DataType=\"String\" "
				+ "Indexed=\"false\" AllowNull=\"true\"/></Command></Request>");
		// Insert takes its column values as elements named after the fields.
		dev("UDTService.DML.Insert", "<Request><TableName>book</TableName><title>Dune</title></Request>");
		String answer = dev("UDTService.DML.Select", "<Request><TableName>book</TableName></Request>");
		assertTrue(answer, answer.contains("<title>Dune</title>"));
	}

	@Test
	public void moduleOfTheUpdateCenterInstallsItsTables() throws Exception {
		String module = "<ModuleURL>" + _fixture.updateCenter + "udm-module.xml</ModuleURL>";
		String answer = dev("UDMService.UpdateModule", "<Request>" + module + "</Request>");
		// The first update from the module URL creates member and loan. The insert and select that
		// follow only need to answer 0.
		assertTrue(answer, answer.contains("<Response><CreateTable>member</CreateTable><CreateTable>loan</CreateTable></Response>"));
		dev("UDTService.DML.Insert", "<Request><TableName>member</TableName><name>Ann</name></Request>");
		dev("UDTService.DML.Select", "<Request><TableName>loan</TableName></Request>");
		// Reporting the current version as 1.1 gives an empty Response, so no table is created
		// again.
		answer = dev("UDMService.UpdateModule", "<Request>" + module + "<CurrentVersion>1.1</CurrentVersion></Request>");
		assertTrue(answer, answer.contains("<Response/>"));
	}

	@Test
	public void smServicesAnswerBasicAndSessionTokensAndRefuseOthers() throws Exception {
		// Basic credentials are accepted without a session. Connect below turns them into a
		// session token.
		assertTrue(call("manager/sm", "Server.GetConfiguration", BASIC, "").contains("<Property Name=\"SMAuthentication\">"));
		assertTrue(call("manager/sm", "Server.ListApplications", BASIC, "").contains("<Application Enabled=\"true\" Name=\"app1\"/>"));
		String session = session(element(call("manager/sm", "DS.Base.Connect", BASIC, ""), "SessionID"));
		assertTrue(call("manager/sm", "DS.Service.ListServices", session, "").contains("ServerConnection.Release"));
		call("manager/sm", "LoadBalance.SetServers", session, "<Request><Server>http://a/sm</Server></Request>");
		assertTrue(call("manager/sm", "LoadBalance.GetServers", session, "").contains("<Response><Server>http://a/sm</Server></Response>"));
		call("manager/sm", "Log.SetConfig", session, "<Request><LogConfig><DSALog Enabled=\"true\"/></LogConfig></Request>");
		assertTrue(call("manager/sm", "Log.GetConfig", session, "").contains("<DSALog Enabled=\"true\"/>"));
		call("manager/sm", "ServerConnection.Release", session, "");
		// After Release, the connection pool reports Idle="0".
		assertTrue(call("manager/sm", "ServerConnection.Report", session, "").contains("<ConnectionPool Idle=\"0\""));

		String lb = "<Property Name=\"LoadBalanceSetup\"><LoadBalance><ServerManagerURL>http://b/sm</ServerManagerURL></LoadBalance></Property>";
		// The load-balance property is appended to the same SM configuration. After Reload,
		// GetServers answers the URL from configuration instead of the one set earlier.
		call("manager/sm", "Server.SetConfiguration", BASIC, "<Request><Configuration>"
				+ DSAServletTest.SM_CONFIG.replace("</ServerConfiguration>", lb + "</ServerConfiguration>") + "</Configuration></Request>");
		call("manager/sm", "Server.Reload", BASIC, "");
		assertTrue(call("manager/sm", "LoadBalance.GetServers", BASIC, "").contains("<Server>http://b/sm</Server>"));

		// No token gives 201, and a wrong password gives 301.
		assertEquals("201", code(_fixture.post("manager/sm", "Server.ListApplications", "", "")));
		String wrong = BASIC.replace("secret", "bad");
		assertEquals("301", code(_fixture.post("manager/sm", "Server.ListApplications", wrong, "")));
	}
}
