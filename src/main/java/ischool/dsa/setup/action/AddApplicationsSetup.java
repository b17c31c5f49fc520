/*
 * Replaces the applications registered for the configured server with the ones in the request's
 * Applications XML, storing each application's database settings as name/value rows in
 * application_params. The server row must already exist, so SetServerConfigSetup has to run before
 * this action. All deletes and inserts share one transaction, so a SQL failure rolls the whole
 * replacement back and the previous applications remain; the application named shared is never
 * deleted.
 */
package ischool.dsa.setup.action;

import ischool.dsa.setup.ISetup;
import ischool.dsa.setup.exception.DSASetupException;
import ischool.dsa.setup.exception.DisabledSetupException;
import ischool.dsa.setup.exception.SQLExecuteException;
import ischool.dsa.setup.exception.SetupErrorException;
import ischool.dsa.setup.util.ConfigHelper;
import ischool.dsa.setup.util.HttpHelper;
import ischool.dsa.utility.ConnectionUtil;
import ischool.dsa.utility.XmlHelper;
import ischool.dsa.utility.XmlUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

/**
 * <DSAServerSetting>
 *   <Applications >
 *   	<Application >
 *   		<Name>App1</Name>
 *     		<DbUrl>jdbc:postgresql://127.0.0.1:5432/App1db</DbUrl>
 *     		<DbDriver>org.postgresql.Driver</DbDriver>
 *     		<DbUser>App1db</DbUser>
 *     		<DbPwd>App1db</DbPwd>
 *     		<DbUdtUser>App1udt</DbUdtUser>
 *     		<DbUdtPwd>App1udt</DbUdtPwd>
 *   	</Application>
 *   	<Application >
 *   		<Name>App2</Name>
 *     		<DbUrl>jdbc:postgresql://127.0.0.1:5432/App2db</DbUrl>
 *     		<DbDriver>org.postgresql.Driver</DbDriver>
 *     		<DbUser>App2db</DbUser>
 *     		<DbPwd>App2db</DbPwd>
 *     		<DbUdtUser>App2udt</DbUdtUser>
 *     		<DbUdtPwd>App2udt</DbUdtPwd>
 *   	</Application>
 *   </Applications>
 * </DSAServerSetting>
 *  
 *
 */
public class AddApplicationsSetup implements ISetup{

	@Override
	public void setup(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws DSASetupException {
		String appString = HttpHelper.getMustParam(httpRequest, "Applications");
		Element appsElement = XmlHelper.parseXml(appString);
		
		ConfigHelper ch = new ConfigHelper(httpRequest);
		if(!ch.isEnabled())
			throw new DisabledSetupException(this);
		
		String serverName = ch.getServerName();
		int serverid = -1;
		Connection connection = ch.createConnection();
		String sql="";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			HashMap<String, Integer> applist = new HashMap<String, Integer>();
			// Autocommit is off so the deletes below and the inserts in the loop become visible
			// together at commit, or not at all after rollback.
			connection.setAutoCommit(false);
			//取得 Server 的 Application 資料。
			sql = "select id from server where name=?";
			ps = connection.prepareStatement(sql);
			ps.setString(1, serverName);
			rs = ps.executeQuery();
			if (rs.next()) {
				serverid=rs.getInt(1);				
			}			
			rs.close();
			ps.close();
			// With no server row of this name the action stops before anything is deleted; this
			// exception is not an SQLException, so no rollback runs, but the finally block still
			// closes the connection.
			if (serverid == -1) {
				throw new SetupErrorException(this, "Server does not exists.");
			}			
			sql = "select id,name from application where ref_server_id=?";
			ps = connection.prepareStatement(sql);
			ps.setInt(1,serverid);
			rs = ps.executeQuery();
			while(rs.next()){
				String name = rs.getString("name");
				int id = rs.getInt("id");
				applist.put(name, id);
			}
			rs.close();
			ps.close();			
			//清除所有原本的 Application 資訊 (shared 除外)。
			sql = "delete from application where ref_server_id=? and name !='shared';";
			ps = connection.prepareStatement(sql);
			ps.setInt(1, serverid);
			ps.executeUpdate();
			ps.close();
			sql = "delete from application_params where ref_server_id=? and application_name != 'shared'";
			ps = connection.prepareStatement(sql);
			ps.setInt(1, serverid);
			ps.executeUpdate();
			ps.close();			
			// Every inserted application gets this same config: a DefaultConnection whose Driver,
			// URL, UserName and Password hold the literal texts _app_property_db_driver and so on,
			// while each application's actual values go into application_params.
			Element config = XmlUtil.createElement("Config");
			Element conElement = XmlUtil.addElement(config, "DefaultConnection");
			XmlUtil.addElement(conElement, "Driver", "_app_property_db_driver");
			XmlUtil.addElement(conElement, "URL", "_app_property_db_url");
			XmlUtil.addElement(conElement, "UserName", "_app_property_db_user");
			XmlUtil.addElement(conElement, "Password", "_app_property_db_pwd");
			String default_config = XmlHelper.convertToString(config, true);
			for(Element appElement:XmlUtil.selectElements(appsElement, "Application")){
				String name = XmlUtil.getElementText(appElement, "Name");
				String db_url = XmlUtil.getElementText(appElement, "DbUrl");
				String db_driver = XmlUtil.getElementText(appElement, "DbDriver");
				String db_user = XmlUtil.getElementText(appElement, "DbUser");
				String db_pwd = XmlUtil.getElementText(appElement, "DbPwd");
				String db_udt_user = XmlUtil.getElementText(appElement, "DbUdtUser");
				String db_udt_pwd = XmlUtil.getElementText(appElement, "DbUdtPwd");
				
				// New applications start enabled, with an empty resource list and empty update
				// info and deploy version.
				sql="insert into application (name, ref_server_id,resource,config,update_info,enabled,deploy_version) values(?,?,'<Resources/>',?,'',true,'');";
				ps = connection.prepareStatement(sql);					
				ps.setString(1, name);
				ps.setInt(2, serverid);
				ps.setString(3, default_config);
				ps.executeUpdate();
				ps.close();
				
				// One batch per application: the four db_ rows are always added, and the two udt
				// rows only when their text is non-empty, so an application without DbUdtUser and
				// DbUdtPwd gets 4 rows and one with both gets 6.
				sql = "insert into application_params (ref_server_id, application_name,param_name,param_value) values (?,?,?,?);";
				ps = connection.prepareStatement(sql);
				ps.setInt(1, serverid);
				ps.setString(2, name);
				ps.setString(3, "db_url");
				ps.setString(4, db_url);
				ps.addBatch();
				
				ps.setInt(1, serverid);
				ps.setString(2, name);
				ps.setString(3, "db_driver");
				ps.setString(4, db_driver);
				ps.addBatch();
				
				ps.setInt(1, serverid);
				ps.setString(2, name);
				ps.setString(3, "db_user");
				ps.setString(4, db_user);
				ps.addBatch();
				
				ps.setInt(1, serverid);
				ps.setString(2, name);
				ps.setString(3, "db_pwd");
				ps.setString(4, db_pwd);
				ps.addBatch();

				if (!db_udt_user.isEmpty()) {
					ps.setInt(1, serverid);
					ps.setString(2, name);
					ps.setString(3, "db_udt_user");
					ps.setString(4, db_udt_user);
					ps.addBatch();
				}
				if (!db_udt_pwd.isEmpty()) {
					ps.setInt(1, serverid);
					ps.setString(2, name);
					ps.setString(3, "db_udt_pwd");
					ps.setString(4, db_udt_pwd);
					ps.addBatch();
				}
				ps.executeBatch();
				ps.close();
				
			}	
			// There is a single commit after the loop; an Applications element with no Application
			// children still commits the deletes, leaving only shared.
			connection.commit();
		}catch (SQLException ex) {
			ConnectionUtil.rollback(connection);
			throw new SQLExecuteException(this, ex);
		}finally{
			ConnectionUtil.close(ps, rs);
			ConnectionUtil.closeConnection(connection);
		}
		// Reached only when nothing above threw.
		HttpHelper.responseSecceed(httpResponse);		
	}
}
