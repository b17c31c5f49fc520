/*
 * Stores the request's Config text on the server row named by ConfigHelper, creating that row when
 * it is missing, and makes sure the server has an application named shared. Both steps run in one
 * transaction; a SQL failure rolls back and is rethrown as SQLExecuteException. Repeating the call
 * updates the configuration and does not create a second shared application.
 */
package ischool.dsa.setup.action;

import ischool.dsa.setup.ISetup;
import ischool.dsa.setup.exception.DSASetupException;
import ischool.dsa.setup.exception.DisabledSetupException;
import ischool.dsa.setup.exception.SQLExecuteException;
import ischool.dsa.setup.util.ConfigHelper;
import ischool.dsa.setup.util.HttpHelper;
import ischool.dsa.utility.ConnectionUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SetServerConfigSetup implements ISetup {

	@Override
	public void setup(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws DSASetupException {		
		String config = HttpHelper.getMustParam(httpRequest, "Config");
		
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
			// Autocommit is off so a server row inserted here is not kept if the shared insert
			// fails.
			connection.setAutoCommit(false);
			boolean exists=false;
			sql = "select id from server where name=?";
			ps = connection.prepareStatement(sql);				
			ps.setString(1, serverName);
			rs = ps.executeQuery();
			if (rs.next()) {
				serverid=rs.getInt(1);
				exists=true;
			}
			rs.close();
			ps.close();
			
			// For an existing server only the configuration column changes, so its update_info
			// stays as it was.
			if( exists ){
				sql = "update \"server\" set configuration=? where id=?";
				ps = connection.prepareStatement(sql);
				ps.setString(1, config);
				ps.setInt(2,serverid);
				ps.executeUpdate();
				ps.close();				
			}else{
				sql="insert into \"server\" (name, update_info, configuration) values (?,'',?);";
				ps = connection.prepareStatement(sql);
				ps.setString(1, serverName);
				ps.setString(2, config);
				ps.executeUpdate();
				ps.close();
				
				// The new row's id is read back by name because the shared check below needs it.
				sql = "select id from server where name=?";
				ps = connection.prepareStatement(sql);				
				ps.setString(1, serverName);
				rs = ps.executeQuery();
				if (rs.next()) {
					serverid=rs.getInt(1);				
				}
				rs.close();
				ps.close();				
			}
			
			//檢查是否存在 Shared Application
			int sharedid = -1;
			sql = "select id from application where ref_server_id=? and name='shared';";
			ps = connection.prepareStatement(sql);				
			ps.setInt(1, serverid);
			rs = ps.executeQuery();			
			if(rs.next()){
				sharedid = rs.getInt(1);
			}
			rs.close();
			ps.close();
			// The shared application is created with an empty resource list and an empty Config
			// element; AddApplicationsSetup keeps this row when it replaces the other
			// applications.
			if( sharedid == -1 ){
				sql = "insert into application (name, ref_server_id,resource,config,update_info,enabled,deploy_version) values('shared',?,'<Resources/>','<Config/>','',true,'');";
				ps = connection.prepareStatement(sql);					
				ps.setInt(1, serverid);
				ps.executeUpdate();				
				ps.close();
			}
			connection.commit();
		}catch (SQLException ex) {
			ConnectionUtil.rollback(connection);
			throw new SQLExecuteException(this, ex);
		}finally{
			ConnectionUtil.close(ps, rs);
			ConnectionUtil.closeConnection(connection);
		}	
		
		// The success reply is written only after commit and connection close.
		HttpHelper.responseSecceed(httpResponse);		
	}
}
