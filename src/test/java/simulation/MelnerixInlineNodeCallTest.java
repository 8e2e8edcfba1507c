/*
 * Checks that MelnerixInlineNodeCall.process leaves only the main node. The nested call
 * inc(inc(x)), calls inside arithmetic and a constant used in a callee must all be inlined, with
 * no call text left. The printed result is parsed again and simulated for one step to confirm the
 * values. A second program checks that a call whose outputs feed another call's arguments is also
 * inlined.
 */
package simulation;

import static main.MelnerixMainTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import jkind.melnerix.NamedType;

import melnerix.MelnerixProgram;
import melnerix.MelnerixTrace;
import melnerix.MelnerixVariable;

import org.junit.Test;

public class MelnerixInlineNodeCallTest {
	static final String PROGRAM = "const ONE : int = 1;\nnode inc(x : int) returns (y : int);\nlet\n  y = x + ONE;\ntel;\n"
			+ "node twice(x : int) returns (y : int);\nlet\n  y = inc(inc(x));\ntel;\n"
			+ "node top(a : int; b : int) returns (o : int; p : int);\nlet\n  o = twice(a);\n  p = twice(b) + inc(a);\ntel;\n";

	@Test
	public void callsNestedInArgumentsAndConstantsInCalleesAreInlined() throws Exception {
		MelnerixProgram inlined = MelnerixInlineNodeCall.process(new MelnerixProgram(write(PROGRAM).toString(), "top"));
		assertEquals(1, inlined.getNodeNames().size());
		String text = inlined.toString();
		assertFalse(text.contains("inc(") || text.contains("twice("));

		// The printed program parses again, and computes o = a + 2 and p = b + 2 + a + 1.
		MelnerixProgram reread = new MelnerixProgram(write(text).toString(), "top");
		MelnerixTrace test = new MelnerixTrace(1);
		for (String input : List.of("a", "b")) {
			MelnerixVariable variable = new MelnerixVariable(input, NamedType.INT);
			// With a = 1 and b = 5, o = twice(1) = 3 and p = twice(5) + inc(1) = 7 + 2 = 9, the
			// expected row 3,9.
			variable.putRawValue(0, input.equals("a") ? "1" : "5");
			test.addVariable(variable);
		}
		// simulate takes a list of test traces and the variables to report, and gives one result
		// trace per test; only the first is used.
		MelnerixTrace trace = new MelnerixSimulator(reread).simulate(List.of(test), List.of("o", "p")).get(0);
		assertEquals("o,p\n3,9\n", trace.toString());

		// The outputs of one call can be the arguments of another.
		String pair = "node g(x : int) returns (a : int; b : int);\nlet\n  a = x;\n  b = x + 1;\ntel;\n"
				+ "node f(x : int; y : int) returns (z : int);\nlet\n  z = x + y;\ntel;\n"
				+ "node top(n : int) returns (q : int);\nlet\n  q = f(g(n));\ntel;\n";
		text = MelnerixInlineNodeCall.process(new MelnerixProgram(write(pair).toString(), "top")).toString();
		// Inlined outputs are named callee_index_output, so f's z = x + y becomes an equation over
		// g's outputs g_0_a and g_0_b.
		assertTrue(text.contains("f_0_z = (g_0_a + g_0_b);"));
	}
}
