/* Stand-in for the jkind library (stubs/): written from this project's callers. */
package jkind.melnerix.values;

public class BooleanValue extends Value {
	public static final BooleanValue TRUE = new BooleanValue(true);
	public static final BooleanValue FALSE = new BooleanValue(false);

	public final boolean value;

	private BooleanValue(boolean value) {
		this.value = value;
	}

	public static BooleanValue fromBoolean(boolean value) {
		return value ? TRUE : FALSE;
	}

	@Override
	public String toString() {
		return Boolean.toString(value);
	}
}
