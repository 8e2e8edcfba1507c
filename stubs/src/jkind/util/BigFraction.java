/* Stand-in for the jkind library (stubs/): written from this project's callers. */
package jkind.util;

import java.math.BigDecimal;
import java.math.BigInteger;

/** An exact fraction, kept in lowest terms with a positive denominator. */
public class BigFraction implements Comparable<BigFraction> {
	private final BigInteger numerator;
	private final BigInteger denominator;

	public BigFraction(BigInteger numerator, BigInteger denominator) {
		if (denominator.signum() == 0) {
			throw new ArithmeticException("Denominator is zero");
		}
		BigInteger gcd = numerator.gcd(denominator).multiply(BigInteger.valueOf(denominator.signum()));
		this.numerator = numerator.divide(gcd);
		this.denominator = denominator.divide(gcd);
	}

	public BigFraction(BigDecimal value) {
		this(value.unscaledValue().multiply(BigInteger.TEN.pow(Math.max(0, -value.scale()))),
				BigInteger.TEN.pow(Math.max(0, value.scale())));
	}

	public BigInteger getNumerator() {
		return numerator;
	}

	public BigFraction add(BigFraction other) {
		return new BigFraction(numerator.multiply(other.denominator).add(other.numerator.multiply(denominator)),
				denominator.multiply(other.denominator));
	}

	public BigFraction subtract(BigFraction other) {
		return add(other.negate());
	}

	public BigFraction multiply(BigFraction other) {
		return new BigFraction(numerator.multiply(other.numerator), denominator.multiply(other.denominator));
	}

	public BigFraction divide(BigFraction other) {
		return new BigFraction(numerator.multiply(other.denominator), denominator.multiply(other.numerator));
	}

	public BigFraction negate() {
		return new BigFraction(numerator.negate(), denominator);
	}

	/** The largest integer not above this fraction. */
	public BigInteger floor() {
		BigInteger[] qr = numerator.divideAndRemainder(denominator);
		return qr[1].signum() < 0 ? qr[0].subtract(BigInteger.ONE) : qr[0];
	}

	@Override
	public int compareTo(BigFraction other) {
		return numerator.multiply(other.denominator).compareTo(other.numerator.multiply(denominator));
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof BigFraction && compareTo((BigFraction) obj) == 0;
	}

	@Override
	public int hashCode() {
		return numerator.hashCode() * 31 + denominator.hashCode();
	}

	/** "n" for an integer, "n/d" otherwise. */
	@Override
	public String toString() {
		return denominator.equals(BigInteger.ONE) ? numerator.toString() : numerator + "/" + denominator;
	}
}
