/* Stand-in for the jkind library (stubs/): written from this project's callers. */
package jkind.melnerix;

import java.math.BigInteger;

import jkind.melnerix.visitors.TypeVisitor;

public class SubrangeIntType extends Type {
	public final BigInteger low;
	public final BigInteger high;

	public SubrangeIntType(BigInteger low, BigInteger high) {
		this.low = low;
		this.high = high;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof SubrangeIntType && ((SubrangeIntType) obj).low.equals(low)
				&& ((SubrangeIntType) obj).high.equals(high);
	}

	@Override
	public int hashCode() {
		return low.hashCode() * 31 + high.hashCode();
	}

	@Override
	public String toString() {
		return "subrange [" + low + ", " + high + "] of int";
	}

	@Override
	public <T> T accept(TypeVisitor<T> visitor) {
		return visitor.visit(this);
	}
}
