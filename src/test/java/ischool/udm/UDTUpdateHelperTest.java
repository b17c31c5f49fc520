/*
 * Serves src/test/data/udm from a local update center process, creates the udm database from
 * application.sql and loads module.xml, which reports version 1.2. UDTUpdateHelper gets the
 * module, an installed version of 1.0 and the module's UDT element; analyze then runs against the
 * database, and the update commands, tables to create and tables to drop are checked. The process
 * is destroyed in finally.
 */
package ischool.udm;

import static org.junit.Assert.assertEquals;
import ischool.DsaFixture;
import ischool.TestServer;
import ischool.dsa.utility.XmlUtil;
import ischool.dsa.utility.version.Version;

import java.io.File;
import java.sql.Connection;

import org.junit.Test;

public class UDTUpdateHelperTest {

	@Test
	public void analyzesTheReleasesNewerThanTheInstalledVersion() throws Throwable {
		File folder = new File("src/test/data/udm").getAbsoluteFile();
		int port = DsaFixture.freePort();
		Process stub = DsaFixture.startStub("UpdateCenter", String.valueOf(port), folder.getPath());
		try {
			DsaFixture.createDatabase("udm", "application.sql");
			Connection conn = TestServer.connect("udm");
			ModuleFile module = new ModuleFile("http://localhost:" + port + "/module.xml");
			assertEquals("1.2", module.getVersion().toString());
			UDTUpdateHelper helper = new UDTUpdateHelper(module, new Version("1.0"),
					XmlUtil.selectElement(XmlUtil.loadURL(module.getUrl()), "UDT"));
			String user = System.getProperty("test.db.user");
			helper.analyze(conn, user, user, false);
			assertEquals(3, helper.getUpdateCommands().size());
			assertEquals("[book, shelf]", helper.getCreateTables().toString());
			assertEquals("[old]", helper.getDropTables().toString());
			conn.close();
		} finally {
			stub.destroy();
		}
	}
}
