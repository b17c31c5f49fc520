package ischool.dsa.utility.database.sqlserver;

import ischool.dsa.utility.database.IDBOperator;

/**
 * The SQL Server (jTDS) dialect.
 */
public class SqlServerOperator implements IDBOperator {
}
