package ischool.dsa.security.basic;

import ischool.dsa.contract.IContract;
import ischool.dsa.exception.DSAServerException;
import ischool.dsa.security.IUserData;
import ischool.dsa.server.Server;
import ischool.dsa.utility.ConnectionUtil;
import ischool.dsa.utility.DSStatus;
import ischool.dsa.utility.XmlUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * Users of a table (UserInfoStorage@Table, default "account") with the columns name, password
 * and roles (comma-separated), on the contract's default connection.
 */
public class DBUserInfoProvider extends UserInfoProvider {

	private IContract _contract;
	private String _table;

	@Override
	public void init(IContract contract, Element userInfoStorage) {
		_contract = contract;
		// An empty Table attribute falls back to account.
		_table = userInfoStorage.getAttribute("Table");
		if (_table.isEmpty())
			_table = "account";
	}

	@Override
	public IUserData queryUserData(Element securityToken) {
		String userName = XmlUtil.getElementText(securityToken, "UserName");
		Connection conn = _contract.newDefaultConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement("SELECT name, password, roles FROM " + _table + " WHERE name=?");
			ps.setString(1, userName);
			rs = ps.executeQuery();
			Set<String> roles = new HashSet<String>();
			// No matching row gives a user with a null name, so exists() is false instead of a
			// null result.
			if (!rs.next())
				return createUserData(null, null, roles);
			String roleList = rs.getString("roles");
			if (roleList != null) {
				// For example, "admin, ,teacher" gives {admin, teacher}: entries are trimmed and
				// blank ones dropped.
				for (String role : roleList.split(",")) {
					if (!role.trim().isEmpty())
						roles.add(role.trim());
				}
			}
			return createUserData(rs.getString("name"), rs.getString("password"), roles);
		} catch (SQLException ex) {
			// SQL errors surface as CredentialInvalid, with the cause kept.
			throw new DSAServerException(DSStatus.CredentialInvalid("讀取使用者資料錯誤。"), ex);
		} finally {
			// The statement and result set are closed before the connection is handed back.
			ConnectionUtil.close(ps, rs);
			// The server manager's default connection comes from the server pool; this returns it
			// there and closes any other connection.
			Server.getServerHandler().closeServerConnection(conn);
		}
	}
}
