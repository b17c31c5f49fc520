/*
 * Serves one UDT data request from start to finish. initialize keeps the rule definition and the
 * service context, and it must run before execute, which reads both. execute checks that the
 * application may use UDT, resolves the table by name, keeps only the request children that match
 * the table's registered fields, and builds one parameterised SQL statement for the action. It
 * then writes the resulting Response element back to the context. Column names spliced into the
 * SQL come only from the filtered field set or from fixed literals, and every value travels as a
 * bound parameter through prepare. One default connection is opened per call and closed on every
 * path.
 */
package ischool.uds.executor.udt;

import ischool.dsa.dbhelper3.invoker.action.SelectInvoker;
import ischool.dsa.interfaces.IServiceContext;
import ischool.dsa.utility.DBConnectionProvider;
import ischool.dsa.utility.XmlUtil;
import ischool.udt.physical.table.TableEntity;
import ischool.uds.exception.UDSException;
import ischool.uds.executor.IExecutor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * Runs the Action (Select, Insert, Update, Delete) of the rule on the UDT table TableName. The
 * request's children are field values (unknown names are ignored); uid keys Update and Delete,
 * and Select takes every given value as an equality condition. Select answers
 * &lt;Response&gt;&lt;Record&gt;, the others &lt;Response&gt;&lt;Count&gt;.
 */
public class UDTExecutor implements IExecutor {

	/**
	 * Set once by initialize; execute reads TableName and Action from it.
	 */
	private Element _definition;
	private IServiceContext _context;

	@Override
	public void initialize(String serviceName, Element definition, IServiceContext context) {
		_definition = definition;
		_context = context;
	}

	@Override
	public void execute() {
		// Checked before any connection is opened, so a refused application costs no database
		// work.
		if (!_context.allowUDT())
			throw new UDSException("此應用程式不允許存取 UDT");
		String tableName = XmlUtil.getElementText(_definition, "TableName").trim();
		String action = XmlUtil.getElementText(_definition, "Action").trim();
		Element request = _context.getDSRequest().getContent();

		Connection connection = _context.newDefaultConnection();
		try {
			TableEntity table = TableEntity.getTableEntity(connection, tableName);
			if (table == null)
				throw new UDSException("找不到 UDT 資料表 : " + tableName);

			// These are the field names the request may use; a child whose lower-cased tag is not
			// in this set is dropped silently.
			Set<String> fields = listFields(connection, table.getID());
			// Insertion order is kept so that the column names and parameter values taken later
			// from keySet and values line up index by index; a repeated tag keeps its first
			// position but its last text, e.g. <name>A</name><name>B</name> binds B.
			Map<String, String> values = new LinkedHashMap<String, String>();
			if (request != null) {
				for (Element e : XmlUtil.selectElements(request)) {
					// Tags are lower-cased before the lookup, so a field matches only if its
					// stored name equals the lower-cased tag.
					String name = e.getTagName().toLowerCase();
					if (fields.contains(name))
						values.put(name, e.getTextContent());
				}
			}

			// Quoted so the name is used exactly as TableEntity builds it, e.g. "_$_12".
			String physicalName = "\"" + table.getPhysicalName() + "\"";
			Element response = XmlUtil.createElement("Response");
			if (action.equalsIgnoreCase("Select")) {
				List<String> names = new ArrayList<String>(values.keySet());
				StringBuilder sql = new StringBuilder("select * from ").append(physicalName);
				// With values name=Ann and age=3 this yields select * from "_$_12" where "name"=?
				// and "age"=?; with no values there is no where clause and every row is selected.
				for (int i = 0; i < names.size(); i++)
					sql.append(i == 0 ? " where \"" : " and \"").append(names.get(i)).append("\"=?");
				PreparedStatement ps = prepare(connection, sql.toString(), new ArrayList<String>(values.values()));
				try {
					SelectInvoker.appendRecords(response, ps.executeQuery());
				} finally {
					ps.close();
				}
			} else {
				// uid leaves the map here, so it never becomes an inserted column or a SET entry;
				// it only feeds the where clause of Update and Delete.
				String uid = values.remove("uid");
				List<String> names = new ArrayList<String>(values.keySet());
				List<String> params = new ArrayList<String>(values.values());
				StringBuilder sql = new StringBuilder();
				if (action.equalsIgnoreCase("Insert")) {
					sql.append("insert into ").append(physicalName);
					// When the request carries no usable field, the row is made entirely of column
					// defaults.
					if (names.isEmpty()) {
						sql.append(" default values");
					} else {
						StringBuilder marks = new StringBuilder();
						for (int i = 0; i < names.size(); i++) {
							sql.append(i == 0 ? " (\"" : ", \"").append(names.get(i)).append("\"");
							marks.append(i == 0 ? "?" : ", ?");
						}
						sql.append(") values (").append(marks).append(")");
					}
				} else if (action.equalsIgnoreCase("Update") || action.equalsIgnoreCase("Delete")) {
					if (uid == null)
						throw new UDSException("UDT " + action + " 必須指定 uid");
					if (action.equalsIgnoreCase("Update")) {
						// last_update is always set by the database, even when the request names
						// no other field.
						sql.append("update ").append(physicalName).append(" set last_update=now()");
						for (String name : names)
							sql.append(", \"").append(name).append("\"=?");
					} else {
						sql.append("delete from ").append(physicalName);
						// Delete binds only uid, so any other field values in the request are
						// discarded.
						params.clear();
					}
					// uid is bound last because its placeholder follows every SET placeholder,
					// e.g. update "_$_12" set last_update=now(), "name"=? where uid=? binds Ann
					// and then the uid.
					sql.append(" where uid=?");
					params.add(uid);
				} else {
					throw new UDSException("不合法的 UDT Action : " + action);
				}
				PreparedStatement ps = prepare(connection, sql.toString(), params);
				try {
					XmlUtil.addElement(response, "Count", String.valueOf(ps.executeUpdate()));
				} finally {
					ps.close();
				}
				// Commits only the write actions and only when the connection is not in autocommit
				// mode; Select never reaches this step.
				if (!connection.getAutoCommit())
					connection.commit();
			}
			_context.getDSResponse().setContent(response);
		} catch (SQLException ex) {
			// SQL failures are wrapped together with the table name; UDSExceptions thrown above
			// pass through unchanged.
			throw new UDSException("UDT 存取失敗 : " + tableName, ex);
		} finally {
			// Runs on success and on failure alike, so the connection is released before execute
			// returns or throws.
			DBConnectionProvider.closeConnection(connection);
		}
	}

	/**
	 * The table's field names plus uid, the key every UDT table has.
	 */
	private Set<String> listFields(Connection connection, int tableID) throws SQLException {
		Set<String> fields = new HashSet<String>();
		// Added by hand so requests can key on uid even though it has no _udt_field row; the
		// HashSet collapses a duplicate if one appears.
		fields.add("uid");
		PreparedStatement ps = connection.prepareStatement("select name from _udt_field where ref_table_id=?");
		try {
			ps.setInt(1, tableID);
			ResultSet rs = ps.executeQuery();
			while (rs.next())
				fields.add(rs.getString(1));
		} finally {
			ps.close();
		}
		return fields;
	}

	/**
	 * Values go as untyped parameters, so the database reads each one as its column's type.
	 */
	private PreparedStatement prepare(Connection connection, String sql, List<String> params) throws SQLException {
		PreparedStatement ps = connection.prepareStatement(sql);
		for (int i = 0; i < params.size(); i++)
			ps.setObject(i + 1, params.get(i), Types.OTHER);
		return ps;
	}
}
