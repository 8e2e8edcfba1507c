package melnerix;

import java.math.BigInteger;

import jkind.melnerix.SubrangeIntType;

/**
 * A faked Melnerix subtype of integer.
 * 
 * This class disguises the type of an integer literal as a SubrangeIntType.
 *
 */
class FakedSubrangeIntType extends SubrangeIntType {
	/**
	 * Both bounds are the literal's value, e.g. 7 gives [7, 7].
	 */
	public FakedSubrangeIntType(BigInteger low, BigInteger high) {
		super(low, high);
	}
}
