/*
 * Stores one named variable's values keyed by step number, and accepts only named types and
 * integer subranges. putRawValue turns CSV text into typed JKind values according to the declared
 * type. Each step is written at most once unless it holds null, and addValue appends at the index
 * equal to the number of stored steps.
 */
package melnerix;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import jkind.melnerix.NamedType;
import jkind.melnerix.SubrangeIntType;
import jkind.melnerix.Type;
import jkind.melnerix.values.BooleanValue;
import jkind.melnerix.values.EnumValue;
import jkind.melnerix.values.IntegerValue;
import jkind.melnerix.values.RealValue;
import jkind.melnerix.values.Value;
import jkind.util.BigFraction;

import utils.LustreException;

/**
 * Represent an easy to use Melnerix Variable
 *
 */
public class MelnerixVariable {
	
	private final String name;
	private final Type type;
	/**
	 * Null values may be stored and still count toward getLength, which is the number of keys, not
	 * the highest step plus one.
	 */
	private final Map<Integer, Value> values;

	public MelnerixVariable(String name, Type type) throws LustreException {
		this.name = name;
		if(type instanceof NamedType || type instanceof SubrangeIntType) {
			this.type = type;
		}
		else {
			throw new LustreException("Unsupported type: " + type);
		}
		this.values = new HashMap<Integer, Value>();
	}
	
	public String getName() {
		return this.name;
	}
	
	public Type getType() {
		return this.type;
	}
	
	public int getLength() {
		return this.values.size();
	}
	
	public Value getValue(int step) {
		return this.values.get(step);
	}
	
	public void addValue(Value value) throws LustreException {
		// Uses the map size as the next step, so after putValue at steps 0 and 2 the size is 2 and
		// appending targets step 2, which then throws.
		putValue(this.getLength(), value);
	}
	
	/**
	 * Return last value if exist. Return null otherwise.
	 * 
	 * @return Last value or null
	 */
	public Value getLastValue() {
		// On an empty variable this looks up step -1, which is never stored, so it returns null.
		return getValue(this.getLength() - 1);
	}
	
	public void putValue(int step, Value value) throws LustreException {
		// Only a non-null value blocks a write, so a step stored as null can be filled in later.
		if(this.values.get(step) != null)
			throw new LustreException(this.name + " already has non-null value at step " + step);
		this.values.put(step, value);
	}
	
	public void putRawValue(int step, String rawValue) throws LustreException {
		Value value = null;
		if(rawValue.equals("null")) {
			putValue(step, null);
			return;
		}
		// Accepts true/1 and false/0 and rejects any other text.
		if(this.type.equals(NamedType.BOOL)) {
			if(rawValue.equals("true") || rawValue.equals("1")) {
				value = BooleanValue.TRUE;
			}
			else if(rawValue.equals("false") || rawValue.equals("0")) {
				value = BooleanValue.FALSE;
			}
			else {
				throw new LustreException("Unknown Boolean value: " + rawValue);
			}
		}
		else if(this.type.equals(NamedType.INT)) {
			// BigInteger throws NumberFormatException for text that is not an integer.
			value = new IntegerValue(new BigInteger(rawValue));
		}
		else if(this.type.equals(NamedType.REAL)) {
			BigFraction fractionValue = null;
			// "3/4" is split at the first slash into BigFraction(3, 4), while "0.25" goes through
			// BigDecimal.
			if(rawValue.contains("/")) {
				String numerator = rawValue.substring(0, rawValue.indexOf("/"));
				String denominator = rawValue.substring(rawValue.indexOf("/") + 1);
				fractionValue = new BigFraction(new BigInteger(numerator), new BigInteger(denominator));
			}
			else {
				fractionValue = new BigFraction(new BigDecimal(rawValue));
			}
			value = new RealValue(fractionValue);
		}
		else if(this.type instanceof SubrangeIntType) {
			BigInteger intermediateValue = new BigInteger(rawValue);
			BigInteger high = ((SubrangeIntType)type).high;
			BigInteger low = ((SubrangeIntType)type).low;
			// Both bounds are inclusive: for a subrange 0..5, "5" is accepted and "6" throws.
			if(intermediateValue.compareTo(high) > 0 || intermediateValue.compareTo(low) < 0) {				
				throw new LustreException("Out of " + this.type + " value: " + rawValue);
			}
			value = new IntegerValue(intermediateValue);
		}
		else if(this.type instanceof NamedType) {
			value = new EnumValue(rawValue);
		}
		else {
			throw new LustreException("Unknown type: " + this.type);
		}
		
		putValue(step, value);
	}
	
	/**
	 * Compares only the steps this variable holds, using Objects.equals so nulls match nulls;
	 * name, type and the other variable's extra steps are not compared.
	 */
	public boolean equals(Object obj) {
		if(obj == null)
			return false;
		if(obj instanceof MelnerixVariable) {
			MelnerixVariable lv = (MelnerixVariable)obj;
			for(int step : values.keySet()) {
				if(!Objects.equals(this.values.get(step), lv.values.get(step)))
					return false;
			}
			return true;
		}
		else
			return false;
	}
}
