/*
 * Holds named MelnerixVariable columns over a number of steps, serving as a test case or a
 * simulation result. Columns keep insertion order through the LinkedHashMap, which fixes the
 * column order of the CSV text produced by toString: a header of names, then one comma-separated
 * row per step. addMelnerixTrace appends another trace's steps onto this trace's variables.
 */
package melnerix;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import utils.LustreException;

/**
 * Represent a Melnerix Trace. A trace can be a test case (including input values) or simulation result (including all values).
 *
 */
public class MelnerixTrace {

	private final Map<String, MelnerixVariable> variables;
	/**
	 * Kept apart from the variables' own lengths and changed only by addMelnerixTrace, so it
	 * controls how many rows toStringValues prints.
	 */
	private int length;
	
	public MelnerixTrace(int length) {
		this.variables = new LinkedHashMap<String, MelnerixVariable>();
		this.length = length;
	}
	
	public int getLength() {
		return length;
	}
	
	public void addVariable(MelnerixVariable variable) {
		this.variables.put(variable.getName(), variable);
	}
	
	public MelnerixVariable getVariable(String name) {
		return this.variables.get(name);
	}
	
	public List<String> getVariableNames() {
		return new ArrayList<String>(this.variables.keySet());
	}
	
	/**
	 * Only this trace's variables are checked, so extra variables in other are ignored and the
	 * lengths are not compared. A variable missing from other compares against null, which
	 * MelnerixVariable.equals rejects.
	 */
	public boolean equals(Object obj) {
		if(obj == null)
			return false;
		if(obj instanceof MelnerixTrace) {
			MelnerixTrace other = (MelnerixTrace)obj;
			for(String variable : variables.keySet()) {
				if(!variables.get(variable).equals(other.variables.get(variable)))
					return false;
			}
			return true;
		}
		else
			return false;
	}
	
	public String toStringNames() {
		String output = "";
		List<String> names = getVariableNames();
		for(Iterator<String> iterator = names.iterator(); iterator.hasNext();) {
			output += iterator.next();
			if(iterator.hasNext())
				output += ",";
		}		
		return output;
	}
	
	public String toStringValues() {
		String output = "";
		List<String> names = getVariableNames();
		for(int step = 0; step < this.getLength(); step++) {
			for(Iterator<String> iterator = names.iterator(); iterator.hasNext();) {
				// A step with no value prints as "null" through string concatenation, the same
				// text putRawValue reads back as null.
				output += this.variables.get(iterator.next()).getValue(step);
				if(iterator.hasNext())
					output += ",";
			}
			output += "\n";
		}
		return output;
	}
	
	public String toString() {
		String output = "";
		output += toStringNames();
		output += "\n";
		output += toStringValues();
		return output;
	}
	
	/**
	 * After the first append, step 0 of other is skipped and the length grows by other.length - 1,
	 * e.g. lengths 3 and 4 give 6. Only this trace's variable names are copied, so other must hold
	 * each one, or getVariable returns null and the lookup fails.
	 */
	public void addMelnerixTrace(MelnerixTrace other) throws LustreException {
		int initialStep = 0;
		if(this.length == 0) {
			this.length += other.length;
		}
		else {
			this.length += other.length - 1;
			initialStep = 1;
		}
		for(String variable : variables.keySet()) {
			for(int step = initialStep; step < other.length; step++) {
				this.variables.get(variable).addValue(other.getVariable(variable).getValue(step));
			}
		}
	}
}
