/*
 * Builds a deployed app from uds/deploy.xml with remote.jar and demo.jar, restarts, creates the
 * item table and a Student UDT table, then uses IUDSEngine to write contracts base, uds1 and the
 * recycled gone; finally it points app1 at a resource named other on uds_server. Most tests call
 * services over HTTP as admin through call; engineKeepsContractsPackagesAndServices also drives
 * the engine and invoke directly. The tables are shared by all tests, which use distinct row names
 * (apple, fig, kiwi, nut, Amy, Bob).
 */
package ischool.uds;

import static ischool.DsaFixture.basic;
import static ischool.DsaFixture.code;
import static ischool.DsaFixture.envelope;
import static ischool.TestServer.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import ischool.DsaFixture;
import ischool.TestServer;
import ischool.dsa.interfaces.IServiceContext;
import ischool.dsa.sharedservices.batch.SharedServiceBatchExecuter;
import ischool.dsa.utility.DSRequest;
import ischool.dsa.utility.DSResponse;
import ischool.dsa.utility.XmlHelper;
import ischool.dsa.utility.XmlUtil;
import ischool.uds.exception.UDSException;
import ischool.udt.command.CommandExecutor;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * UDS contracts written with IUDSEngine, the handlers shared contracts name by ExecType, DBHelper
 * rules and UDT data, all asked through the deployed web app.
 */
public class UDSServicesTest {
	private static DsaFixture _fixture;

	@BeforeClass
	public static void start() throws Exception {
		_fixture = new DsaFixture("uds");
		_fixture.serve("uds/deploy.xml");
		DsaFixture.buildJar(new File(_fixture.files, "remote.jar"), "demo/Echo.java");
		_fixture.configure("<ServerConfiguration><Property Name=\"AutoUpdate\">true</Property><Property Name=\"UpdateCenter\">"
				+ "<UpdateCenter><Components>" + _fixture.updateCenter + "</Components></UpdateCenter></Property></ServerConfiguration>");
		File root = _fixture.server.getRoot();
		// The single XML user that call authenticates as with Basic.
		TestServer.write(new File(root, "WEB-INF/conf/users.xml"), "<Users><User Name=\"admin\" Password=\"secret\"/></Users>");
		// the component and handler classes a user adds to the web app's class path
		DsaFixture.buildJar(new File(root, "WEB-INF/lib/demo.jar"), "demo/Hi.java");
		_fixture.server.restart();

		Connection conn = TestServer.connect(DsaFixture.APP_DB);
		// name is the primary key, so a duplicate insert fails; dbhelperRules relies on this to
		// force a rollback.
		conn.createStatement().execute("create table item (name varchar primary key, qty integer)");
		// Creates the Student table with Name and Age fields that the udt services read and write.
		CommandExecutor.executeCommands(conn, DsaFixture.commands(conn, "<Commands><Command Type='CreateTable'><TableName>Student</TableName></Command>"
				+ "<Command Type='AddField'><TableName>Student</TableName><Field Name='Name' DataType='String'/></Command>"
				+ "<Command Type='AddField'><TableName>Student</TableName><Field Name='Age' DataType='Integer'/></Command></Commands>"), "test");
		// Engine calls below run with autocommit on, so each change is committed as it is made.
		conn.setAutoCommit(true);

		IUDSEngine uds = UDSFactory.createUDSEngine(conn);
		uds.createContract("1.0", x("<Contract Name='base'><Authentication><Public/></Authentication></Contract>"));
		uds.createPackage("base", "Base");
		uds.createService("base", "Base", "Origin", dbhelper("select 'base' as origin"));
		// uds1 extends base's Authentication; the tests show it also answers base's Base.Origin
		// and lists it.
		uds.createContract("1.0", x("<Contract Name='uds1'><Authentication Extends='base'/></Contract>"));
		uds.createPackage("uds1", "_");
		// A service in package "_" answers both as Ping and as _.Ping.
		uds.createService("uds1", "_", "Ping", dbhelper("select 'pong' as reply"));
		uds.createPackage("uds1", "Demo");
		uds.createService("uds1", "Demo", "Hi", x("<Service Type='component'><ClassName>demo.Hi</ClassName><MethodName>hi</MethodName></Service>"));
		uds.createService("uds1", "Demo", "Remote", x("<Service Type='RemoteComponent'><ClassName>demo.Echo</ClassName>"
				+ "<MethodName>echo</MethodName><Component>remote.jar</Component></Service>"));
		uds.createService("uds1", "Demo", "Off", dbhelper("select 1 as one"));
		// Disabled here so disabledUnknownAndRecycledAreRefused gets 121 and the service is left
		// out of ListServices.
		uds.setServiceEnabled("uds1", "Demo", "Off", false);
		// An unknown service Type answers 124.
		uds.createService("uds1", "Demo", "Odd", x("<Service Type='nope'/>"));
		uds.createPackage("uds1", "Student");
		for (String action : new String[] { "Select", "Insert", "Update", "Delete" })
			uds.createService("uds1", "Student", action, x("<Service Type='udt'><TableName>Student</TableName><Action>" + action + "</Action></Service>"));
		uds.setContract(x("<Contract Name='gone'><Authentication><Public/></Authentication><Package Name='_'>"
				+ "<Service Name='Ping' Type='dbhelper'><Action>Select</Action><SQLTemplate>select 1 as one</SQLTemplate></Service></Package></Contract>"));
		// A recycled contract answers 111.
		uds.setContractRecycle("gone", true);
		conn.close();

		// The resource named other points at the uds_server database, which Item.Other reports in
		// dbhelperRules.
		TestServer.execute("uds_server", "update application set update_info='r2', resource='<Resources><other><Driver>org.postgresql.Driver</Driver><URL>"
				+ TestServer.dbUrl("uds_server") + "</URL><UserName>" + System.getProperty("test.db.user") + "</UserName><Password>"
				+ System.getProperty("test.db.password", "") + "</Password></other></Resources>' where name='app1'");
	}

	@AfterClass
	public static void stop() throws Exception {
		_fixture.stop();
	}

	static Element x(String xml) {
		return XmlHelper.parseXml(xml);
	}

	/**
	 * Every helper service is a Select whose SQLTemplate is the given SQL, inserted unescaped.
	 */
	static Element dbhelper(String sql) {
		return x("<Service Type='dbhelper'><Action>Select</Action><SQLTemplate>" + sql + "</SQLTemplate></Service>");
	}

	/**
	 * Posts to app1/<contract> with Basic admin credentials and returns the raw response.
	 */
	static String call(String contract, String service, String content) throws Exception {
		return _fixture.post("app1/" + contract, service, basic("admin", "secret"), content);
	}

	@Test
	public void udsContractServesEachServiceType() throws Exception {
		assertTrue(call("uds1", "Ping", "").contains("<reply>pong</reply>"));
		assertTrue(call("uds1", "_.Ping", "").contains("<reply>pong</reply>"));
		assertTrue(call("uds1", "Demo.Hi", "").contains("<Hi/>"));
		assertTrue(call("uds1", "Student.Select", "").contains("<Response"));
		assertEquals("0", code(call("uds1", "Demo.Remote", "")));
		assertTrue(call("uds1", "Base.Origin", "").contains("<origin>base</origin>"));
		String list = call("uds1", "DS.Service.ListServices", "");
		assertTrue(list, list.contains("<Service Name=\"_.Ping\">") && list.contains("<Service Name=\"Base.Origin\">"));
		assertFalse(list, list.contains("Demo.Off"));
	}

	@Test
	public void disabledUnknownAndRecycledAreRefused() throws Exception {
		String off = call("uds1", "Demo.Off", "");
		assertTrue(off, code(off).equals("121") && off.contains("disabled"));
		assertEquals("124", code(call("uds1", "Demo.Odd", "")));
		// An unknown package answers 121, the same code as a disabled service.
		assertEquals("121", code(call("uds1", "Nope.Ping", "")));
		assertEquals("111", code(call("gone", "Ping", "")));
	}

	@Test
	public void engineKeepsContractsPackagesAndServices() throws Exception {
		Connection conn = TestServer.connect(DsaFixture.APP_DB);
		IUDSEngine uds = UDSFactory.createUDSEngine(conn);
		uds.createContract("1.0", x("<Contract Name='c2'><Authentication><Public/></Authentication></Contract>"));
		uds.createPackage("c2", "P");
		uds.createService("c2", "P", "S", dbhelper("select 1 as one"));
		// The renames and new definition must take effect on the server, as the HTTP call to Q.T
		// below shows.
		uds.renamePackage("c2", "P", "Q");
		uds.renameService("c2", "Q", "S", "T");
		uds.setServiceDefinition("c2", "Q", "T", dbhelper("select 2 as two"));
		assertTrue(call("c2", "Q.T", "").contains("<two>2</two>"));
		uds.setContractDefinition("1.1", x("<Contract Name='c2'><Authentication><Public/></Authentication><Usage>u2</Usage></Contract>"));
		assertEquals("u2", XmlUtil.getElementText(uds.getContractDefinition("c2"), "Usage"));

		uds.setContractEnabled("c2", false);
		// A disabled contract answers 112, unlike the 121 of a disabled service.
		assertEquals("112", code(call("c2", "Q.T", "")));
		uds.setContractEnabled("c2", true);
		uds.renameContract("c2", "c3");
		assertNull(uds.getContractInfo("c2"));
		uds.setContractRecycle("c3", true);
		// Once recycled, getContractInfo returns null unless asked to include the recycle bin, and
		// listContract shows the contract under the name _!_c3.
		assertNull(uds.getContractInfo("c3"));
		assertTrue(uds.getContractInfo("c3", true).isInRecycleBin());
		assertTrue(uds.listContract().getContract("_!_c3") != null);
		uds.setContractRecycle("c3", false);

		ContractInformation one = uds.getServiceInContract("c3", "Q", "T");
		// The result holds only the package of the requested service.
		assertEquals(1, one.listPackage().size());
		final DSResponse response = new DSResponse();
		final Connection appConnection = TestServer.connect(DsaFixture.APP_DB);
		// The proxy answers getDSResponse with the shared response, newDefaultConnection with a
		// second app connection, and every other method with a new DSRequest.
		IServiceContext context = (IServiceContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IServiceContext.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						String name = method.getName();
						return name.equals("getDSResponse") ? response : name.equals("newDefaultConnection") ? appConnection : new DSRequest();
					}
				});
		uds.invoke("c3", "Q", "T", context);
		assertTrue(XmlHelper.convertToString(response.getContent()).contains("<two>2</two>"));

		uds.setServiceEnabled("c3", "Q", "T", false);
		assertEquals("121", code(call("c3", "Q.T", "")));
		uds.removeService("c3", "Q", "T");
		assertNull(uds.getServiceInContract("c3", "Q", "T"));
		uds.removePackage("c3", "Q");
		assertTrue(uds.getContractInfo("c3").listPackage().isEmpty());
		uds.removeContract("c3");
		assertNull(uds.getContractInfo("c3"));
		// A second removal must throw UDSException; the AssertionError is not caught because the
		// catch takes only UDSException.
		try {
			uds.removeContract("c3");
			throw new AssertionError("removed twice");
		} catch (UDSException ex) {
		}
		conn.close();
	}

	@Test
	public void sharedContractHandlersByExecType() throws Exception {
		// The shop contract comes from the deploy document; Add, Set, List and Remove run against
		// the item table, and List's Name is a LIKE pattern.
		assertEquals("<Count>1</Count>", call("shop", "Item.Add", "<Request><Name>apple</Name><Qty>3</Qty></Request>")
				.replaceAll(".*(<Count>.*</Count>).*", "$1"));
		assertTrue(call("shop", "Item.Set", "<Request><Name>apple</Name><Qty>4</Qty></Request>").contains("<Count>1</Count>"));
		assertTrue(call("shop", "Item.List", "<Request><Name>app%</Name></Request>").contains("<Record><name>apple</name><qty>4</qty></Record>"));
		assertTrue(call("shop", "Item.Remove", "<Request><Name>apple</Name></Request>").contains("<Count>1</Count>"));
		assertTrue(call("shop", "Item.Hi", "").contains("<Hi/>"));
		assertEquals("122", code(call("shop", "Item.Bad", "")));
		HttpURLConnection http = (HttpURLConnection) new URL(_fixture.server.url("app1/shop")).openConnection();
		// Redirects are not followed, so the 302 and its Location header can be read.
		http.setInstanceFollowRedirects(false);
		http.setDoOutput(true);
		http.getOutputStream().write(envelope("Item.Go", basic("admin", "secret"), "").getBytes(StandardCharsets.UTF_8));
		assertEquals(302, http.getResponseCode());
		assertEquals("http://example.com/next", http.getHeaderField("Location"));
	}

	@Test
	public void remoteComponentIsFetchedAgainAfterTheServerReloads() throws Exception {
		assertTrue(call("shop", "Item.Remote", "<Request><B>2</B></Request>").contains("<B>2</B>"));
		// Rebuilding remote.jar alone does not change the answer; only after the server's
		// update_info changes does the next call report Version2, for both shop and uds1.
		DsaFixture.buildJar(new File(_fixture.files, "remote.jar"), "remote/Echo.java");
		assertTrue(call("shop", "Item.Remote", "<Request><B>2</B></Request>").contains("<B>2</B>"));
		TestServer.execute("uds_server", "update server set update_info='u2'");
		String renewed = call("shop", "Item.Remote", "");
		assertTrue(renewed, renewed.contains("<Version2/>"));
		assertTrue(call("uds1", "Demo.Remote", "").contains("<Version2/>"));
	}

	@Test
	public void dbhelperRules() throws Exception {
		String two = "<Record><Name>fig</Name><Qty>1</Qty></Record><Record><Name>kiwi</Name><Qty>2</Qty></Record>";
		// A request with two Record elements inserts both and reports Count 2.
		assertTrue(call("shop", "Item.Add", "<Request>" + two + "</Request>").contains("<Count>2</Count>"));
		// The second record repeats fig, so the request fails with 995 and lime, inserted first,
		// is rolled back too.
		String failed = call("shop", "Item.Add", "<Request><Record><Name>lime</Name></Record><Record><Name>fig</Name></Record></Request>");
		assertTrue(failed, failed.contains("<Code>995</Code>"));
		assertNull(query(DsaFixture.APP_DB, "select name from item where name='lime'"));

		// Preview returns the SQL it would run, with the quote in the value doubled.
		assertTrue(call("shop", "Item.Preview", "<Request><Name>O'Neil</Name></Request>")
				.contains("<SQL>insert into item (name) values ('O''Neil')</SQL>"));
		// With BatchID and BatchNumber the call answers 0 and records a _dsa_batch row, here with
		// sequence 32768; executeBatch then applies it, which the nut row shows.
		assertEquals("0", code(call("shop", "Item.Add", "<Request BatchID=\"b1\" BatchNumber=\"1\"><Record><Name>nut</Name></Record></Request>")));
		assertEquals("32768", query(DsaFixture.APP_DB, "select sequence from _dsa_batch where batch_id='b1'"));
		Connection conn = TestServer.connect(DsaFixture.APP_DB);
		new SharedServiceBatchExecuter(null).executeBatch("b1", conn);
		conn.close();
		assertEquals("nut", query(DsaFixture.APP_DB, "select name from item where name='nut'"));

		// q is 2 because kiwi was inserted with Qty 2 earlier in this test.
		assertTrue(call("shop", "Item.Vars", "<Request><Name>kiwi</Name><C>x</C></Request>").contains("<c>k1</c><u>admin</u><q>2</q>"));
		String refused = call("shop", "Item.Remove", "<Request><Name>none</Name></Request>");
		// Remove of a missing item answers the service's own code E42 and message.
		assertTrue(refused, refused.contains("<Code>E42</Code><Message>no such item</Message>"));
		assertTrue(call("shop", "Item.Other", "").contains("<db>uds_server</db>"));
	}

	@Test
	public void udtServiceWritesAndReadsTheTable() throws Exception {
		// The unknown field is ignored and one row is inserted.
		assertTrue(call("uds1", "Student.Insert", "<Request><Name>Amy</Name><Age>12</Age><Unknown>x</Unknown></Request>").contains("<Count>1</Count>"));
		call("uds1", "Student.Insert", "<Request><Name>Bob</Name><Age>13</Age></Request>");
		String amy = call("uds1", "Student.Select", "<Request><Name>Amy</Name></Request>");
		assertTrue(amy, amy.contains("<name>Amy</name><age>12</age>") && !amy.contains("Bob"));
		// Pulls the uid that the Select answer reports for Amy, used to address her row below.
		String uid = amy.replaceAll(".*<uid>(\\d+)</uid>.*", "$1");
		assertTrue(call("uds1", "Student.Update", "<Request><uid>" + uid + "</uid><Age>14</Age></Request>").contains("<Count>1</Count>"));
		assertTrue(call("uds1", "Student.Select", "<Request><uid>" + uid + "</uid></Request>").contains("<age>14</age>"));
		// An Update without a uid answers 124.
		assertEquals("124", code(call("uds1", "Student.Update", "<Request><Age>15</Age></Request>")));
		assertTrue(call("uds1", "Student.Delete", "<Request><uid>" + uid + "</uid></Request>").contains("<Count>1</Count>"));
		assertFalse(call("uds1", "Student.Select", "").contains("Amy"));
	}
}
