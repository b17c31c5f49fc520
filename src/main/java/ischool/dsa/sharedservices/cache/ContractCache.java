/*
 * Loads the shared contracts of this server from the server database into a static list, each with
 * a PackageHandler filled with its packages and services. reload runs three queries on one
 * connection, for contracts, then packages, then services, and joins each result to its handler by
 * contract id. The new list is published only when all three queries succeed. cloneContract binds
 * a cached contract to an application, because the cached instances themselves have no
 * application.
 */
package ischool.dsa.sharedservices.cache;

import ischool.dsa.core.services.PackageHandler;
import ischool.dsa.exception.DSAServerException;
import ischool.dsa.interfaces.core.PackageEntity;
import ischool.dsa.interfaces.core.ServiceEntity;
import ischool.dsa.server.Server;
import ischool.dsa.sharedservices.SharedServiceContract;
import ischool.dsa.utility.ConnectionUtil;
import ischool.dsa.utility.DSStatus;
import ischool.dsa.utility.ServiceNameParser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The shared contracts of this server with their packages and services, from the tables contract,
 * package and service of the server database.
 */
public class ContractCache {

	/**
	 * Subquery with one placeholder; every statement that embeds it must set the server name as
	 * parameter 1.
	 */
	private static final String SERVER_ID = "(select id from server where name=?)";

	/**
	 * Starts as an empty list rather than null, so cloneContract before the first reload returns
	 * null.
	 */
	private static volatile List<SharedServiceContract> _contracts = new ArrayList<SharedServiceContract>();

	public static List<SharedServiceContract> getContracts() {
		return _contracts;
	}

	/**
	 * Returns null when this server has no shared contract of that name.
	 */
	public static SharedServiceContract cloneContract(int applicationId, String contractName) {
		// Names are compared exactly, and the first match in id order is cloned.
		for (SharedServiceContract contract : _contracts) {
			if (contract.getName().equals(contractName)) {
				return contract.clone(applicationId);
			}
		}
		return null;
	}

	public static void reload() {
		List<SharedServiceContract> contracts = new ArrayList<SharedServiceContract>();
		Map<Integer, PackageHandler> handlers = new HashMap<Integer, PackageHandler>();
		Connection connection = Server.getServerHandler().getServerConnection(ContractCache.class.getName() + ".reload");
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = connection.prepareStatement("select id, name, config, resource, update_info, enabled, is_default, visible"
					+ " from contract where ref_server_id=" + SERVER_ID + " order by id");
			ps.setString(1, Server.SERVER_NAME);
			rs = ps.executeQuery();
			while (rs.next()) {
				// Each handler gets a root package named "." before any package of its contract is
				// added.
				PackageHandler handler = new PackageHandler();
				handler.addPackage(new PackageEntity(".", "."));
				// Handlers are keyed by contract id so that the later package and service rows,
				// which carry only ref_contract_id, find their contract.
				handlers.put(rs.getInt(1), handler);
				contracts.add(new SharedServiceContract(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getString(4),
						rs.getString(5), rs.getBoolean(6), rs.getBoolean(7), rs.getBoolean(8), handler));
			}
			// The statement and result set are closed before ps and rs are reused for the next
			// query; the finally block closes only the last pair.
			ConnectionUtil.close(ps, rs);

			ps = connection.prepareStatement("select p.ref_contract_id, p.name, p.definition from package p"
					+ " join contract c on c.id=p.ref_contract_id where c.ref_server_id=" + SERVER_ID);
			ps.setString(1, Server.SERVER_NAME);
			rs = ps.executeQuery();
			while (rs.next()) {
				String fullName = rs.getString(2);
				// The entity name comes from ServiceNameParser applied to the stored name, and the
				// stored name is kept as the full name.
				PackageEntity entity = new PackageEntity(new ServiceNameParser(fullName).getName(), fullName, rs.getString(3));
				handlers.get(rs.getInt(1)).addPackage(entity);
			}
			ConnectionUtil.close(ps, rs);

			ps = connection.prepareStatement("select p.ref_contract_id, p.name, s.name, s.definition from service s"
					+ " join package p on p.id=s.ref_package_id join contract c on c.id=p.ref_contract_id"
					+ " where c.ref_server_id=" + SERVER_ID);
			ps.setString(1, Server.SERVER_NAME);
			rs = ps.executeQuery();
			while (rs.next()) {
				String name = rs.getString(3);
				// A service's full name is its package's name, a dot and its own name, so package
				// a.b and service s give a.b.s.
				ServiceEntity entity = new ServiceEntity(name, rs.getString(2) + "." + name, rs.getString(4));
				handlers.get(rs.getInt(1)).addService(entity);
			}
		} catch (SQLException ex) {
			Server.getServerHandler().onServerConnectionError(connection);
			throw new DSAServerException(DSStatus.ServiceExecutionError("Load shared contracts failed."), ex);
		} finally {
			ConnectionUtil.close(ps, rs);
			Server.getServerHandler().closeServerConnection(connection);
		}
		// Swapped in only after all three queries succeeded; a failure keeps the previous list.
		_contracts = contracts;
	}
}
