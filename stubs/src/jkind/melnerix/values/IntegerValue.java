/* Stand-in for the jkind library (stubs/): written from this project's callers. */
package jkind.melnerix.values;

import java.math.BigInteger;

public class IntegerValue extends Value {
	public final BigInteger value;

	public IntegerValue(BigInteger value) {
		this.value = value;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof IntegerValue && (((IntegerValue) obj).value.equals(value));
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
