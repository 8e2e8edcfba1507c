/*
 * Chooses one fixed value per type by visitor dispatch on the type's class; the program is
 * consulted only for named types that are not bool, int or real.
 */
package values;

import java.math.BigInteger;

import jkind.melnerix.EnumType;
import jkind.melnerix.NamedType;
import jkind.melnerix.SubrangeIntType;
import jkind.melnerix.TupleType;
import jkind.melnerix.values.BooleanValue;
import jkind.melnerix.values.EnumValue;
import jkind.melnerix.values.IntegerValue;
import jkind.melnerix.values.RealValue;
import jkind.melnerix.values.Value;
import jkind.melnerix.visitors.TypeVisitor;
import jkind.util.BigFraction;

import melnerix.MelnerixProgram;

/**
 * The value that fills a "don't care" input: false, 0, 0, a subrange's low bound, an enum's first
 * value.
 */
public class DefaultValueVisitor implements TypeVisitor<Value> {
	private MelnerixProgram program;
	
	public DefaultValueVisitor(MelnerixProgram program) {
		this.program = program;
	}
	
	@Override
	public Value visit(NamedType type) {
		if (type.equals(NamedType.BOOL)) {
			return BooleanValue.FALSE;
		}
		else if (type.equals(NamedType.INT)) {
			return new IntegerValue(BigInteger.ZERO);
		}
		else if (type.equals(NamedType.REAL)) {
			return new RealValue(new BigFraction(BigInteger.ZERO, BigInteger.ONE));
		}
		// Any other named type is an enum.
		return new EnumValue(program.getEnumValues(type).get(0));
	}

	@Override
	public Value visit(SubrangeIntType type) {
		// Using the low bound keeps the value in range where 0 would not be, e.g. subrange [1, 5]
		// gives 1.
		return new IntegerValue(type.low);
	}

	@Override
	public Value visit(EnumType type) {
		return new EnumValue(type.values.get(0));
	}

	/**
	 * Tuple types get null, so a caller receives no value for them.
	 */
	@Override
	public Value visit(TupleType type) {
		// not supported
		return null;
	}
}
