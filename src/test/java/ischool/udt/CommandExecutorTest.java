/*
 * Runs one batch of every command type through CommandExecutor against a freshly created database,
 * then checks both the catalogue tables (_udt_table, _udt_field) and the physical tables behind
 * them. It also checks the defaults, uniqueness and foreign keys those commands set up, and that a
 * failing batch leaves no trace. The single connection is shared throughout and is closed only at
 * the end.
 */
package ischool.udt;

import static ischool.DsaFixture.commands;
import static ischool.TestServer.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import ischool.DsaFixture;
import ischool.TestServer;
import ischool.udt.command.CommandExecutor;
import ischool.udt.exception.UDTException;

import java.sql.Connection;

import org.junit.Test;

public class CommandExecutorTest {

	@Test
	public void everyCommandTypeChangesTablesAndCatalogue() throws Exception {
		// The database must be created before TestServer.connect can open a connection to it.
		DsaFixture.createDatabase("udt", "application.sql");
		Connection conn = TestServer.connect("udt");
		CommandExecutor.executeCommands(conn, commands(conn, "<Commands>"
				+ "<Command Type=\"ImportTable\"><Table Name=\"Student\"><Field Name=\"Name\" DataType=\"String\" Indexed=\"true\"/>"
				+ "<Field Name=\"ClassRef\" DataType=\"Long\"/><Unique><Field Name=\"Name\"/></Unique>"
				+ "<ForeignKey Table=\"Student\" Field=\"ClassRef\" RefTable=\"Student\" RefField=\"uid\"/></Table></Command>"
				+ "<Command Type=\"CreateTable\"><TableName>Course</TableName></Command>"
				+ "<Command Type=\"AddField\"><TableName>Course</TableName><Field Name=\"Title\" DataType=\"String\" Default=\"n/a\"/></Command>"
				+ "<Command Type=\"AddField\"><TableName>Course</TableName><Field Name=\"StudentRef\" DataType=\"Long\"/></Command>"
				+ "<Command Type=\"AddForeignKey\"><ForeignKey Table=\"Course\" Field=\"StudentRef\" RefTable=\"Student\" RefField=\"uid\"/></Command>"
				+ "<Command Type=\"SetUnique\"><TableName>Course</TableName><Unique><Field Name=\"Title\"/></Unique></Command>"
				+ "<Command Type=\"RenameField\"><TableName>Course</TableName><OldName>Title</OldName><NewName>Subject</NewName></Command>"
				+ "<Command Type=\"RenameTable\"><TableName>Course</TableName><NewName>Lesson</NewName></Command>"
				+ "<Command Type=\"CreateTable\"><TableName>Scratch</TableName></Command>"
				+ "<Command Type=\"DropTable\"><TableName>Scratch</TableName></Command></Commands>"), "test");

		// Catalogue names are lower-case, so the renamed Course shows as "lesson", and the dropped
		// Scratch is absent.
		assertEquals("lesson,student", query(conn, "select string_agg(name, ',' order by name) from _udt_table"));
		// RenameField turned Title into Subject, so "subject" is listed instead of "title".
		assertEquals("studentref,subject", query(conn, "select string_agg(f.name, ',' order by f.name) from _udt_field f "
				+ "join _udt_table t on t.id=f.ref_table_id where t.name='lesson'"));
		// The physical table is the quoted "_$_" prefix plus the catalogue id, so an id of 5 gives
		// "_$_5".
		String student = "\"_$_" + query(conn, "select id from _udt_table where name='student'") + "\"";
		String lesson = "\"_$_" + query(conn, "select id from _udt_table where name='lesson'") + "\"";
		conn.createStatement().execute("insert into " + student + " (name) values ('amy')");
		// StudentRef carries a foreign key to Student's uid, so the value is taken from an
		// existing student row.
		conn.createStatement().execute("insert into " + lesson + " (subject, studentref) select 'math', uid from " + student);
		assertEquals("math", query(conn, "select subject from " + lesson));
		conn.createStatement().execute("insert into " + lesson + " (studentref) values (null)");
		// The row omits subject, so the Default given in AddField fills it.
		assertEquals("n/a", query(conn, "select subject from " + lesson + " where studentref is null"));
		// replace turns the quoted identifiers into string literals, and a zero count shows
		// Scratch's physical table was removed.
		assertEquals("0", query(conn, "select count(*) from pg_tables where tablename like '_$_%' and tablename not in ("
				+ student.replace('"', '\'') + "," + lesson.replace('"', '\'') + ")"));
		try {
			// A second 'amy' must break the Unique set on Name.
			conn.createStatement().execute("insert into " + student + " (name) values ('amy')");
			fail("unique");
		} catch (Exception ex) {
		}

		// a command failing in the database, or finding no table, rolls the whole batch back
		for (String dropped : new String[] { "Student", "Missing" }) {
			try {
				CommandExecutor.executeCommands(conn, commands(conn, "<Commands>"
						+ "<Command Type=\"CreateTable\"><TableName>Other</TableName></Command>"
						+ "<Command Type=\"DropTable\"><TableName>" + dropped + "</TableName></Command></Commands>"), "test");
				fail("drop of " + dropped);
			} catch (UDTException ex) {
			}
			// "Other" was created earlier in the same batch, so its absence shows that step was
			// undone as well.
			assertEquals(null, query(conn, "select name from _udt_table where name='other'"));
		}
		conn.close();
	}
}
