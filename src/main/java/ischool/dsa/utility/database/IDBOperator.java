package ischool.dsa.utility.database;

/**
 * A database dialect, chosen by DBOperatorFactory from the server connection driver.
 */
public interface IDBOperator {
}
