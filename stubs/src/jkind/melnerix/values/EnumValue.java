/* Stand-in for the jkind library (stubs/): written from this project's callers. */
package jkind.melnerix.values;

public class EnumValue extends Value {
	public final String value;

	public EnumValue(String value) {
		this.value = value;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof EnumValue && (((EnumValue) obj).value.equals(value));
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public String toString() {
		return value.toString();
	}
}
