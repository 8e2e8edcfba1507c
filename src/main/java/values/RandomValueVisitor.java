/*
 * Draws random values by visitor dispatch on the type's class, the numeric ones through between,
 * which picks a uniform integer in an inclusive range from one shared Random. Reals are built as a
 * random numerator over ten, and enum values by a uniform index into a value list, taken from the
 * program for named types other than bool, int and real.
 */
package values;

import java.math.BigInteger;
import java.util.List;
import java.util.Random;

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
 * A random value of a type: an int in [-RANGE, RANGE], a real in [-RANGE, RANGE] in tenths, a
 * subrange value within its bounds, any value of an enum.
 */
public class RandomValueVisitor implements TypeVisitor<Value> {
	private static final int RANGE = 10;
	/**
	 * Created once without a seed, so values differ between runs and all instances share it.
	 */
	private static final Random random = new Random();
	
	private MelnerixProgram program;
	
	public RandomValueVisitor(MelnerixProgram program) {
		this.program = program;
	}
	
	private static BigInteger between(BigInteger low, BigInteger high) {
		// nextInt excludes its bound, hence the +1: for -10..10 it draws from 0..20 and adds -10.
		// intValueExact throws when the span does not fit an int.
		return low.add(BigInteger.valueOf(random.nextInt(high.subtract(low).intValueExact() + 1)));
	}
	
	private static BigInteger inRange() {
		return between(BigInteger.valueOf(-RANGE), BigInteger.valueOf(RANGE));
	}
	
	@Override
	public Value visit(NamedType type) {
		if (type.equals(NamedType.BOOL)) {
			return BooleanValue.fromBoolean(random.nextBoolean());
		}
		else if (type.equals(NamedType.INT)) {
			return new IntegerValue(inRange());
		}
		else if (type.equals(NamedType.REAL)) {
			// The numerator lies in -100..100 over ten, e.g. 37 gives 3.7.
			return new RealValue(new BigFraction(between(BigInteger.valueOf(-RANGE * 10), BigInteger.valueOf(RANGE * 10)), BigInteger.TEN));
		}
		// Any other named type is an enum.
		return randomEnumValue(program.getEnumValues(type));
	}
	
	private static Value randomEnumValue(List<String> values) {
		return new EnumValue(values.get(random.nextInt(values.size())));
	}

	@Override
	public Value visit(SubrangeIntType type) {
		return new IntegerValue(between(type.low, type.high));
	}

	@Override
	public Value visit(EnumType type) {
		return randomEnumValue(type.values);
	}

	@Override
	public Value visit(TupleType type) {
		// not supported
		return null;
	}
}
