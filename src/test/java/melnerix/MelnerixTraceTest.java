/*
 * Checks joining and equality of MelnerixTrace, using a helper that builds a trace whose one int
 * variable x holds the given raw value at each step.
 */
package melnerix;

import static org.junit.Assert.assertEquals;

import jkind.melnerix.NamedType;

import org.junit.Test;

public class MelnerixTraceTest {
	static MelnerixTrace trace(String... values) throws Exception {
		MelnerixTrace trace = new MelnerixTrace(values.length);
		MelnerixVariable x = new MelnerixVariable("x", NamedType.INT);
		for (int step = 0; step < values.length; step++) {
			x.putRawValue(step, values[step]);
		}
		trace.addVariable(x);
		return trace;
	}

	@Test
	public void joinedTraceContinuesFromTheOtherTracesSecondStep() throws Exception {
		MelnerixTrace joined = trace("1", "2");
		// The result is 1, 2, 3, 4 rather than 1, 2, 2, 3, 4: the first step of the appended trace
		// is dropped.
		joined.addMelnerixTrace(trace("2", "3", "4"));
		assertEquals("x\n1\n2\n3\n4\n", joined.toString());
	}

	@Test
	public void tracesWithAnEmptyStepCompareEqual() throws Exception {
		// Two separately built traces must be equal, so equality compares contents, including a
		// step given the raw text null.
		assertEquals(trace("1", "null"), trace("1", "null"));
	}
}
