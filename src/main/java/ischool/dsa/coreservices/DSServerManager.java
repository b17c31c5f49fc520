/*
 * Downloads a deploy document from the update center and rebuilds the server's contracts from it,
 * or downloads a single component jar. deployAppFile saves and parses the document, finds the
 * server row, and then in one transaction deletes its contracts, inserts new contract, package and
 * service rows, and stamps a fresh update_info. insertContract and insert each return the
 * generated id through executeInsert, so each child row can refer to its parent row. Both deploy
 * methods fetch through download, which resolves the URLs and adds the credentials.
 */
package ischool.dsa.coreservices;

import ischool.dsa.setup.exception.DSASetupException;
import ischool.dsa.setup.exception.IOExecutionException;
import ischool.dsa.setup.exception.SQLExecuteException;
import ischool.dsa.setup.exception.ValidationException;
import ischool.dsa.utility.ConnectionUtil;
import ischool.dsa.utility.Converter;
import ischool.dsa.utility.Path;
import ischool.dsa.utility.XmlHelper;
import ischool.dsa.utility.XmlUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Base64;
import java.util.UUID;

import org.w3c.dom.Element;

/**
 * Deployment from the update center: the application deploy document, which holds the shared
 * contracts of the server, and component jars. In both, the second URL is resolved against the
 * first (the setup passes the same URL twice); a non-empty user name is sent as HTTP Basic
 * credentials.
 */
public class DSServerManager {

	/**
	 * The single instance passed as the source of every setup exception thrown here; the class has
	 * no instance fields, so one shared object is enough.
	 */
	private static final DSServerManager SENDER = new DSServerManager();

	/**
	 * Saves the deploy document as WEB-INF/conf/deploy.xml and replaces the shared contracts of the
	 * server (with their packages and services) by the Contract elements of its &lt;Application&gt;.
	 */
	public static void deployAppFile(String serverName, String serverRoot, Connection serverConnection, String url,
			String url2, String userName, String password) throws DSASetupException {
		File file = new File(Path.combine(serverRoot, "WEB-INF/conf/deploy.xml"));
		// The download replaces deploy.xml on disk before parsing, so the saved file is the
		// fetched one even when the checks below reject it.
		download(url, url2, userName, password, file);
		Element application;
		try {
			// An IllegalArgumentException from parsing or selecting is reported as an invalid
			// deploy document.
			application = XmlUtil.selectElement(XmlHelper.parseXml(file), "Application");
		} catch (IllegalArgumentException ex) {
			throw new ValidationException(SENDER, "Invalid deploy document : " + ex.getMessage());
		}
		if (application == null) {
			throw new ValidationException(SENDER, "Deploy document has no Application element.");
		}

		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// With auto-commit off, the delete, every insert and the update_info stamp are
			// committed together at the commit below or rolled back together by the catch blocks.
			serverConnection.setAutoCommit(false);
			ps = serverConnection.prepareStatement("select id from server where name=?");
			ps.setString(1, serverName);
			rs = ps.executeQuery();
			if (!rs.next()) {
				// An unknown server name ends the deploy before any row is deleted.
				throw new ValidationException(SENDER, "Server does not exists.");
			}
			int serverId = rs.getInt(1);
			// ps is reused for each later statement, so the lookup statement and its result set
			// are closed here first.
			ConnectionUtil.close(ps, rs);

			// packages and services go with their contracts (ON DELETE CASCADE)
			ps = serverConnection.prepareStatement("delete from contract where ref_server_id=?");
			ps.setInt(1, serverId);
			ps.executeUpdate();
			ps.close();

			// Contracts are inserted in document order; an Application with no Contract elements
			// leaves the server with no contracts.
			for (Element contract : XmlUtil.selectElements(application, "Contract")) {
				int contractId = insertContract(serverConnection, serverId, contract);
				for (Element pkg : XmlUtil.selectElements(contract, "Package")) {
					// The stored package definition is a deep copy with its Service children
					// removed, so service XML is kept only in the service table; pkg itself stays
					// whole for the service loop below.
					Element definition = (Element) pkg.cloneNode(true);
					for (Element service : XmlUtil.selectElements(definition, "Service")) {
						definition.removeChild(service);
					}
					// getAttribute returns an empty string when Name is absent, so such a package
					// is stored with an empty name.
					int packageId = insert(serverConnection,
							"insert into package (ref_contract_id, name, definition) values (?,?,?)",
							contractId, pkg.getAttribute("Name"), XmlHelper.convertToString(definition, true));
					for (Element service : XmlUtil.selectElements(pkg, "Service")) {
						insert(serverConnection, "insert into service (ref_package_id, name, definition) values (?,?,?)",
								packageId, service.getAttribute("Name"), XmlHelper.convertToString(service, true));
					}
				}
			}

			// a new update_info makes running servers reload
			ps = serverConnection.prepareStatement("update server set update_info=? where id=?");
			// A random UUID is a new value on every deploy.
			ps.setString(1, UUID.randomUUID().toString());
			ps.setInt(2, serverId);
			ps.executeUpdate();
			serverConnection.commit();
		} catch (SQLException ex) {
			// Any SQL failure undoes the whole replacement and is rethrown wrapped as a setup
			// exception.
			ConnectionUtil.rollback(serverConnection);
			throw new SQLExecuteException(SENDER, ex);
		} catch (DSASetupException ex) {
			ConnectionUtil.rollback(serverConnection);
			throw ex;
		} finally {
			// Closes whatever ps holds at that point; on success this is the update_info
			// statement.
			ConnectionUtil.close(ps, rs);
		}
	}

	/**
	 * Fetches the component jar into WEB-INF/deploy under its file name; an existing jar is replaced
	 * only when overwrite is true.
	 */
	public static void deployComponent(String serverRoot, String url, String url2, String userName, String password,
			boolean overwrite) throws DSASetupException {
		File file;
		try {
			String name = new File(new URL(new URL(url), url2).getPath()).getName();
			file = new File(Path.combine(serverRoot, "WEB-INF/deploy", name));
		} catch (IOException ex) {
			throw new IOExecutionException(SENDER, ex);
		}
		// When the jar already exists and overwrite is false, the method returns without
		// contacting the server.
		if (file.exists() && !overwrite) {
			return;
		}
		download(url, url2, userName, password, file);
	}

	/**
	 * Config and Resources are stored as serialized XML, or as SQL NULL when the element is
	 * absent; the Enabled, Default and Visible flags are read through Converter.toBoolean with
	 * defaults true, false and true.
	 */
	private static int insertContract(Connection connection, int serverId, Element contract) throws SQLException {
		Element config = XmlUtil.selectElement(contract, "Config");
		Element resource = XmlUtil.selectElement(contract, "Resources");
		PreparedStatement ps = connection.prepareStatement("insert into contract"
				+ " (ref_server_id, name, config, resource, update_info, enabled, is_default, visible)"
				+ " values (?,?,?,?,?,?,?,?)", new String[] { "id" });
		try {
			ps.setInt(1, serverId);
			ps.setString(2, contract.getAttribute("Name"));
			ps.setString(3, config == null ? null : XmlHelper.convertToString(config, true));
			ps.setString(4, resource == null ? null : XmlHelper.convertToString(resource, true));
			ps.setString(5, UUID.randomUUID().toString());
			ps.setBoolean(6, Converter.toBoolean(contract.getAttribute("Enabled"), true));
			ps.setBoolean(7, Converter.toBoolean(contract.getAttribute("Default"), false));
			ps.setBoolean(8, Converter.toBoolean(contract.getAttribute("Visible"), true));
			return executeInsert(ps);
		} finally {
			ps.close();
		}
	}

	/**
	 * Shared by package and service rows; the SQL must take exactly three parameters in the order
	 * parent id, name, definition.
	 */
	private static int insert(Connection connection, String sql, int refId, String name, String definition)
			throws SQLException {
		PreparedStatement ps = connection.prepareStatement(sql, new String[] { "id" });
		try {
			ps.setInt(1, refId);
			ps.setString(2, name);
			ps.setString(3, definition);
			return executeInsert(ps);
		} finally {
			ps.close();
		}
	}

	/**
	 * Returns the generated id of the inserted row.
	 */
	private static int executeInsert(PreparedStatement ps) throws SQLException {
		// Reads the first column of the first generated-key row, which is the id column named when
		// the statement was prepared.
		ps.executeUpdate();
		ResultSet rs = ps.getGeneratedKeys();
		try {
			rs.next();
			return rs.getInt(1);
		} finally {
			rs.close();
		}
	}

	/**
	 * Example: user "a" and password "b" give the UTF-8 string "a:b", sent as "Authorization:
	 * Basic YTpi"; an empty user name sends no header.
	 */
	public static void download(String url, String url2, String userName, String password, File file)
			throws DSASetupException {
		try {
			URLConnection connection = new URL(new URL(url), url2).openConnection();
			if (!userName.isEmpty()) {
				String credentials = userName + ":" + password;
				connection.setRequestProperty("Authorization",
						"Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
			}
			// Creates any missing parent folders before the copy.
			file.getParentFile().mkdirs();
			InputStream in = connection.getInputStream();
			try {
				// The target file is overwritten only after the connection has returned its input
				// stream, so a failed request leaves an existing file untouched.
				Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} finally {
				in.close();
			}
		} catch (IOException ex) {
			// Every I/O failure, including a malformed URL, surfaces as a setup exception.
			throw new IOExecutionException(SENDER, ex);
		}
	}
}
