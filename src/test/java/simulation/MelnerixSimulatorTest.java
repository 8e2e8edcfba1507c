/*
 * Runs MelnerixProcessor with -simulate and -measure on small programs written to a temporary
 * folder. It compares prog.trace.csv, or the console text, with values worked out by hand. In the
 * CSV files a blank line separates tests, and null marks a step where a variable has no value,
 * such as pre at the first step.
 */
package simulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

import main.MelnerixProcessor;
import utils.LustreException;

/**
 * Runs -simulate and -measure on a two-node program; expected values are worked out by hand.
 */
public class MelnerixSimulatorTest {
	private static final String PROGRAM = "type mode = enum { off, on };\n"
			+ "node counter(reset : bool) returns (c : int);\n"
			+ "let\n  c = 0 -> if reset then 0 else pre c + 1;\ntel;\n"
			+ "node top(m : mode; x : int) returns (o : int; up : bool);\n"
			+ "var prev : int; grew : bool;\n"
			+ "let --%MAIN\n  prev = 0 -> pre x;\n  o = counter(m = off) + prev;\n"
			+ "  up = x > prev;\n  grew = x > pre x;\n  --%PROPERTY up;\n  --%PROPERTY grew;\ntel;\n";
	/**
	 * A header, then two tests separated by the empty line: three steps, then two.
	 */
	private static final String TESTS = "m,x\non,3\noff,5\non,2\n\non,1\non,1\n";

	/**
	 * Writes the program and the files (name, text, ...) to a new folder, which "@" in the
	 * arguments stands for, runs the tool and returns the trace file.
	 */
	private String run(String program, String args, String... files) throws Exception {
		Path dir = Files.createTempDirectory("sim");
		Files.writeString(dir.resolve("prog.lus"), program);
		for (int i = 0; i < files.length; i += 2) {
			Files.writeString(dir.resolve(files[i]), files[i + 1]);
		}
		// Each @ becomes the folder path and the string is split on spaces, so the path must
		// contain no space.
		new MelnerixProcessor().process(("@prog.lus " + args).replace("@", dir + "/").split(" "));
		return Files.readString(dir.resolve("prog.trace.csv"));
	}

	@Test
	public void simulateGivesOutputsAndProperties() throws Exception {
		// In the first test, step 0 has prev 0 and counter 0, so o = 0, and grew has no pre x. At
		// step 1, m = off resets counter and prev = 3, so o = 3. At step 2, counter gives 1 and
		// prev = 5, so o = 6, and 2 > 5 makes up and grew false. The second test starts with fresh
		// state.
		assertEquals("o,up,grew\n0,true,null\n3,true,true\n6,false,false\n\n0,true,null\n2,false,false\n",
				run(PROGRAM, "top -simulate @tests.csv", "tests.csv", TESTS));
	}

	@Test
	public void simulateGivesOracleVariablesInOrder() throws Exception {
		// The oracle file names the variables to report, and the trace lists them in that order,
		// including inputs and locals.
		assertEquals("x,prev,m\n3,0,on\n5,3,off\n2,5,on\n\n1,0,on\n1,1,on\n",
				run(PROGRAM, "top -simulate @tests.csv @oracle.csv", "tests.csv", TESTS, "oracle.csv", "x,prev,m"));
	}

	@Test
	public void measureCountsPropertiesFalseAtSomeStep() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log));
		try {
			// Only counter's mcdc_0_FALSE (reset is never true) is false; grew has no value at step 0.
			run(PROGRAM, "top -obligation mcdc -measure @tests.csv", "tests.csv", "m,x\non,1\non,2\n");
		}
		finally {
			System.setOut(out);
		}
		assertTrue(log.toString().contains("Satisifed obligations: 1/4\n"));
	}

	@Test
	public void preHasNoValueAndArrowTakesLeftAtFirstStep() throws Exception {
		String program = "node n(x : int) returns (a : int; b : int; c : int);\n"
				+ "let\n  a = pre pre x;\n  b = x -> pre x;\n  c = 0 -> pre a + 1;\ntel;\n";
		// a = pre pre x has no value for two steps. For c at step 1, pre a + 1 has no value
		// because a had none, and likewise at step 2. Only at step 3 is c = 1 + 1 = 2.
		assertEquals("a,b,c\nnull,1,0\nnull,1,null\n1,2,null\n2,3,2\n",
				run(program, "n -simulate @tests.csv", "tests.csv", "x\n1\n2\n3\n4\n"));
	}

	@Test
	public void wrongNumberOfValuesIsAnError() throws Exception {
		try {
			// The row has three values for a two-name header.
			run(PROGRAM, "top -simulate @tests.csv", "tests.csv", "m,x\non,3,1\n");
		}
		catch (LustreException e) {
			assertEquals("The number of variables and values do not match.", e.getMessage());
			return;
		}
		// Reached only when no exception was thrown, so a mismatch that goes unnoticed fails the
		// test.
		throw new AssertionError("no error");
	}
}
