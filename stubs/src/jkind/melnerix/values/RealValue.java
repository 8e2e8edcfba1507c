/* Stand-in for the jkind library (stubs/): written from this project's callers. */
package jkind.melnerix.values;

import jkind.util.BigFraction;

public class RealValue extends Value {
	public final BigFraction value;

	public RealValue(BigFraction value) {
		this.value = value;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof RealValue && (((RealValue) obj).value.equals(value));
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
