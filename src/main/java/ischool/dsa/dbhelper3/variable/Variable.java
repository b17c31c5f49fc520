package ischool.dsa.dbhelper3.variable;

/**
 * A variable whose value was settled when it was made.
 */
class Variable implements IVariable {

	private String _name;
	private String _value;

	/**
	 * The value may be null, which fills marks with NULL; it is never recomputed later.
	 */
	Variable(String name, String value) {
		_name = name;
		_value = value;
	}

	@Override
	public String getName() {
		return _name;
	}

	@Override
	public String getValue() {
		return _value;
	}
}
