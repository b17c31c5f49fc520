/*
 * Stores UDS contracts with their packages and services as table rows and reads them back as
 * ContractInformation objects. Packages are located by contract name and package name through a
 * subquery, and services by name within that package, so every operation is addressed by names
 * rather than ids. Single changes go through write, which turns zero affected rows into a
 * not-found error and commits when auto-commit is off, while setContract replaces a contract's
 * packages and services in one explicit transaction. A recycled contract is the same row renamed
 * with a fixed prefix. Every SQL failure is rethrown as UDSException.
 */
package ischool.uds.dsa4;

import ischool.dsa.interfaces.IServiceContext;
import ischool.dsa.sharedservices.uds.UDSService;
import ischool.dsa.utility.ConnectionUtil;
import ischool.dsa.utility.XmlHelper;
import ischool.dsa.utility.XmlUtil;
import ischool.uds.ContractInfoCollection;
import ischool.uds.ContractInformation;
import ischool.uds.IUDSEngine;
import ischool.uds.PackageInformation;
import ischool.uds.ServiceInformation;
import ischool.uds.exception.UDSException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * UDS contracts, packages and services kept in the _uds_contract, _uds_package and _uds_service
 * tables of the given connection, which the caller owns and closes.
 */
public class UDSEngine implements IUDSEngine {

	/**
	 * Prefix added to a contract's stored name while it is in the recycle bin; e.g. "Demo" is
	 * stored as "_!_Demo", and getContractInfo("Demo", true) looks up that row.
	 */
	private static final String RECYCLE_PREFIX = "_!_";

	/**
	 * Subquery giving a package id from the contract name and then the package name; its two ?
	 * marks come after any earlier parameters of the enclosing statement, in that order.
	 */
	private static final String PACKAGE_ID = "(select p.id from _uds_package p join _uds_contract c on c.id=p.ref_contract_id where c.name=? and p.name=?)";

	/**
	 * The parameters are the package name and then the contract name; when no contract has that
	 * name the select yields no row, nothing is inserted, and write reports the contract as not
	 * found.
	 */
	private static final String INSERT_PACKAGE = "insert into _uds_package (ref_contract_id, name) select id, ? from _uds_contract where name=?";

	/**
	 * The parameters are the service name, the definition text, the contract name and the package
	 * name; new services start enabled, and a missing package means nothing is inserted.
	 */
	private static final String INSERT_SERVICE = "insert into _uds_service (ref_package_id, name, definition, enabled) select p.id, ?, ?, true from _uds_package p join _uds_contract c on c.id=p.ref_contract_id where c.name=? and p.name=?";

	private Connection _connection;

	public UDSEngine(Connection c) {
		_connection = c;
	}

	/**
	 * The contract name is the Name attribute of the definition; the version is not kept.
	 */
	@Override
	public void createContract(String version, Element contractDesc) {
		// The name comes from the definition itself, and the whole element, Name attribute
		// included, is stored as the definition text.
		write("", "insert into _uds_contract (name, definition, enabled) values (?, ?, true)",
				contractDesc.getAttribute("Name"), XmlHelper.convertToString(contractDesc));
	}

	@Override
	public Element getContractDefinition(String contract) {
		ContractInformation ci = getContractInfo(contract);
		// The whole contract with its packages and services is loaded only to return its
		// definition; the result is null when no unrecycled contract has that name.
		return ci == null ? null : ci.getDefinition();
	}

	/**
	 * Packages and services go with the contract through the foreign keys' cascade.
	 */
	@Override
	public void removeContract(String contractName) {
		write("Contract not found: " + contractName, "delete from _uds_contract where name=?", contractName);
	}

	@Override
	public void renameContract(String originName, String newName) {
		// Recycling also goes through this method, since it only changes the stored name.
		write("Contract not found: " + originName, "update _uds_contract set name=? where name=?", newName, originName);
	}

	@Override
	public void setContractEnabled(String contractName, boolean status) {
		write("Contract not found: " + contractName, "update _uds_contract set enabled=? where name=?", status, contractName);
	}

	/**
	 * Live and recycled contracts alike, by their stored names, without packages.
	 */
	@Override
	public ContractInfoCollection listContract() {
		List<ContractInformation> list = new ArrayList<ContractInformation>();
		PreparedStatement ps = null;
		try {
			ps = prepare("select name, definition, enabled from _uds_contract order by name");
			ResultSet rs = ps.executeQuery();
			while (rs.next())
				list.add(new ContractInformation(rs.getString(1), XmlHelper.parseXml(rs.getString(2)), rs.getBoolean(3)));
		} catch (SQLException ex) {
			throw new UDSException("UDS 資料存取失敗", ex);
		} finally {
			// Closing the statement also closes its ResultSet.
			ConnectionUtil.close(ps, null);
		}
		return new ContractInfoCollection(list);
	}

	/**
	 * The contract is named by the definition's Name attribute; the version is not kept.
	 */
	@Override
	public void setContractDefinition(String versionName, Element contractDesc) {
		String name = contractDesc.getAttribute("Name");
		// A name with no row raises the not-found error instead of creating the contract;
		// setContract is the method that inserts when the name is missing.
		write("Contract not found: " + name, "update _uds_contract set definition=? where name=?",
				XmlHelper.convertToString(contractDesc), name);
	}

	@Override
	public void createPackage(String contractName, String packageName) {
		write("Contract not found: " + contractName, INSERT_PACKAGE, packageName, contractName);
	}

	@Override
	public void removePackage(String contractName, String packageName) {
		// The parameters follow the ? marks of PACKAGE_ID: the contract name, then the package
		// name.
		write("Package not found: " + packageName, "delete from _uds_package where id=" + PACKAGE_ID, contractName, packageName);
	}

	@Override
	public void renamePackage(String contractName, String oldPackageName, String newPackageName) {
		// The new name binds first, for set name=?, then the contract name and the old package
		// name for the subquery.
		write("Package not found: " + oldPackageName, "update _uds_package set name=? where id=" + PACKAGE_ID,
				newPackageName, contractName, oldPackageName);
	}

	@Override
	public void createService(String contractName, String packageName, String serviceName, Element spec) {
		write("Package not found: " + packageName, INSERT_SERVICE,
				serviceName, XmlHelper.convertToString(spec), contractName, packageName);
	}

	@Override
	public void setServiceDefinition(String contractName, String packageName, String serviceName, Element serviceDef) {
		// The parameters follow the ? marks: the definition, the service name, then the contract
		// and package for PACKAGE_ID; a service of the same name in another package is left alone.
		write("Service not found: " + serviceName, "update _uds_service set definition=? where name=? and ref_package_id=" + PACKAGE_ID,
				XmlHelper.convertToString(serviceDef), serviceName, contractName, packageName);
	}

	@Override
	public void renameService(String contractName, String packageName, String oldServiceName, String newServiceName) {
		write("Service not found: " + oldServiceName, "update _uds_service set name=? where name=? and ref_package_id=" + PACKAGE_ID,
				newServiceName, oldServiceName, contractName, packageName);
	}

	@Override
	public void removeService(String contractName, String packageName, String serviceName) {
		write("Service not found: " + serviceName, "delete from _uds_service where name=? and ref_package_id=" + PACKAGE_ID,
				serviceName, contractName, packageName);
	}

	@Override
	public void setServiceEnabled(String contractName, String packageName, String serviceName, boolean enabled) {
		write("Service not found: " + serviceName, "update _uds_service set enabled=? where name=? and ref_package_id=" + PACKAGE_ID,
				enabled, serviceName, contractName, packageName);
	}

	@Override
	public ContractInformation getServiceInContract(String contract, String packageName, String serviceName) {
		return load(contract, packageName, serviceName);
	}

	@Override
	public ContractInformation getContractInfo(String contractName) {
		return getContractInfo(contractName, false);
	}

	@Override
	public ContractInformation getContractInfo(String contractName, boolean inRecycleBin) {
		// A recycled contract is loaded by its prefixed stored name, so the returned
		// ContractInformation carries the prefixed name too.
		return load(inRecycleBin ? RECYCLE_PREFIX + contractName : contractName, null, null);
	}

	@Override
	public void invoke(String contractName, String packageName, String serviceName, IServiceContext context) {
		// Only the requested service is loaded, so the contract info holds just the matching
		// package and service rows.
		ContractInformation ci = getServiceInContract(contractName, packageName, serviceName);
		if (ci == null)
			throw new UDSException("Service not found: " + contractName + "/" + packageName + "." + serviceName);
		new UDSService(ci.getPackage(packageName).getService(serviceName)).getServiceHandler().execute(context);
	}

	/**
	 * contractDesc is a contract definition with a Name attribute and Package children (Name), each holding
	 * its Service definitions (Name). The contract is created or its definition replaced, and its
	 * packages and services are replaced, in one transaction.
	 */
	@Override
	public void setContract(Element contractDesc) {
		String name = contractDesc.getAttribute("Name");
		// A deep clone without its direct Package children becomes the stored contract definition,
		// which leaves contractDesc intact for the loops below.
		Element definition = (Element) contractDesc.cloneNode(true);
		for (Element p : XmlUtil.selectElements(definition, "Package"))
			definition.removeChild(p);
		String definitionText = XmlHelper.convertToString(definition);
		try {
			// The caller's auto-commit mode is saved and restored in finally, so the connection
			// goes back in the mode it arrived in.
			boolean autoCommit = _connection.getAutoCommit();
			_connection.setAutoCommit(false);
			try {
				// The update runs first and the insert only when no row matched, so one call both
				// creates and redefines a contract.
				if (execute("update _uds_contract set definition=? where name=?", definitionText, name) == 0)
					execute("insert into _uds_contract (name, definition, enabled) values (?, ?, true)", name, definitionText);
				// All of the contract's existing packages are deleted before the new ones are
				// inserted, so the result matches contractDesc instead of being merged with it.
				execute("delete from _uds_package where ref_contract_id=(select id from _uds_contract where name=?)", name);
				for (Element p : XmlUtil.selectElements(contractDesc, "Package")) {
					String packageName = p.getAttribute("Name");
					execute(INSERT_PACKAGE, packageName, name);
					for (Element s : XmlUtil.selectElements(p, "Service"))
						execute(INSERT_SERVICE, s.getAttribute("Name"), XmlHelper.convertToString(s), name, packageName);
				}
				_connection.commit();
			} catch (SQLException ex) {
				// Any SQL failure undoes the whole replacement, including the contract update or
				// insert, before the exception is wrapped below.
				_connection.rollback();
				throw ex;
			} finally {
				_connection.setAutoCommit(autoCommit);
			}
		} catch (SQLException ex) {
			throw new UDSException("UDS 資料存取失敗", ex);
		}
	}

	@Override
	public void setContractRecycle(String contractName, boolean inRecycleBin) {
		// Moving into the bin renames "X" to "_!_X" and moving out renames it back; a missing
		// source name raises Contract not found through renameContract.
		if (inRecycleBin)
			renameContract(contractName, RECYCLE_PREFIX + contractName);
		else
			renameContract(RECYCLE_PREFIX + contractName, contractName);
	}

	/**
	 * Loads the contract stored under rawName with every package and service, or with only the
	 * named package and service when serviceName is given; null when either is missing.
	 */
	private ContractInformation load(String rawName, String packageName, String serviceName) {
		PreparedStatement ps = null;
		try {
			ps = prepare("select id, definition, enabled from _uds_contract where name=?", rawName);
			ResultSet rs = ps.executeQuery();
			if (!rs.next())
				return null;
			int id = rs.getInt(1);
			Element definition = XmlHelper.parseXml(rs.getString(2));
			boolean enabled = rs.getBoolean(3);
			// The first statement is closed here before ps is reused, because the finally closes
			// only the last one.
			ps.close();

			// The left join keeps packages that have no services, giving rows whose service
			// columns are null.
			if (serviceName == null)
				ps = prepare("select p.name, s.name, s.definition, s.enabled from _uds_package p left join _uds_service s on s.ref_package_id=p.id"
						+ " where p.ref_contract_id=? order by p.name, s.name", id);
			else
				ps = prepare("select p.name, s.name, s.definition, s.enabled from _uds_package p join _uds_service s on s.ref_package_id=p.id"
						+ " where p.ref_contract_id=? and p.name=? and s.name=?", id, packageName, serviceName);
			rs = ps.executeQuery();
			List<PackageInformation> packages = new ArrayList<PackageInformation>();
			PackageInformation current = null;
			while (rs.next()) {
				// Rows are grouped into packages by comparing each row with the previous row's
				// package name, which relies on the order by p.name; e.g. rows (A,s1), (A,s2),
				// (B,null) give package A with two services and B with none.
				if (current == null || !current.getName().equals(rs.getString(1))) {
					current = new PackageInformation(rs.getString(1));
					packages.add(current);
				}
				// A null service name marks a left-join row for a package with no services.
				if (rs.getString(2) != null)
					current.put(new ServiceInformation(rs.getString(2), XmlHelper.parseXml(rs.getString(3)), rs.getBoolean(4)));
			}
			// Only the single-service lookup treats zero rows as missing; a full load of a
			// contract with no packages still returns it.
			if (serviceName != null && packages.isEmpty())
				return null;
			return new ContractInformation(rawName, definition, packages, enabled);
		} catch (SQLException ex) {
			throw new UDSException("UDS 資料存取失敗", ex);
		} finally {
			ConnectionUtil.close(ps, null);
		}
	}

	/**
	 * Runs one statement and commits it when the connection is not in auto-commit mode; no row
	 * touched means the named contract, package or service does not exist.
	 */
	private void write(String notFound, String sql, Object... params) {
		try {
			if (execute(sql, params) == 0)
				throw new UDSException(notFound);
			// In auto-commit mode the statement is already committed; otherwise it is committed
			// here at once, which also commits any earlier uncommitted work on the connection.
			if (!_connection.getAutoCommit())
				_connection.commit();
		} catch (SQLException ex) {
			throw new UDSException("UDS 資料存取失敗", ex);
		}
	}

	/**
	 * Returns the affected row count, and the statement is closed even when execution throws.
	 */
	private int execute(String sql, Object... params) throws SQLException {
		PreparedStatement ps = prepare(sql, params);
		try {
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	private PreparedStatement prepare(String sql, Object... params) throws SQLException {
		PreparedStatement ps = _connection.prepareStatement(sql);
		// JDBC parameters are 1-based, so params[0] binds to the first ? mark; setObject lets
		// strings and booleans share one parameter list.
		for (int i = 0; i < params.length; i++)
			ps.setObject(i + 1, params[i]);
		return ps;
	}
}
