package ischool.dsa.utility.database.postgres;

import ischool.dsa.utility.database.IDBOperator;

/**
 * The PostgreSQL dialect.
 */
public class PgOperator implements IDBOperator {
}
