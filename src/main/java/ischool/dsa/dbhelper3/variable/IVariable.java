package ischool.dsa.dbhelper3.variable;

/**
 * An internal variable of a DBHelper rule; its value fills the @Name marks of the rule's SQL.
 */
public interface IVariable {

	/**
	 * For a Variable this is the Name attribute it was built from.
	 */
	String getName();

	/**
	 * Null stands for SQL NULL.
	 */
	String getValue();
}
