/*
 * Checks the transformations -clean, -deadcode and -cse through MelnerixProcessor, and slicing and
 * history directly on MelnerixProgram, by looking for exact printed text. run passes the options
 * after the file and the main node name, then parses prog.translated.lus again before returning
 * its text, so each output must still be valid input.
 */
package transformation;

import static main.MelnerixMainTest.write;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import main.MelnerixProcessor;
import melnerix.MelnerixProgram;

import org.junit.Test;

public class TransformationTest {
	/**
	 * g has the unused local d and repeats x + 1; top has the unused locals s and e, an xor, and =
	 * and <> between bools.
	 */
	static final String PROGRAM = "node g(x : int) returns (y : int);\nvar u, d : int;\n"
			+ "let\n  u = x * 2;\n  d = u + 1;\n  y = (x + 1) * (x + 1) + u;\ntel;\n"
			+ "node top(a, b : bool; n : int) returns (o : bool; m : int);\nvar t, s : int; e, w : bool;\n"
			+ "let --%MAIN\n  t = g(n);\n  s = pre t;\n  e = n = 1;\n  w = a xor b;\n  m = if a = b then t else n;\n"
			+ "  o = (a <> b) or w;\n  --%PROPERTY o;\ntel;\n";

	/** Runs the tool with the options and returns the translated file, after checking that it parses again. */
	static String run(String program, String... options) throws Exception {
		Path file = write(program);
		String[] args = new String[options.length + 2];
		args[0] = file.toString();
		args[1] = "top";
		System.arraycopy(options, 0, args, 2, options.length);
		new MelnerixProcessor().process(args);
		Path translated = file.resolveSibling("prog.translated.lus");
		// The program is built only to parse the output, which throws if the printed text is not
		// valid.
		new MelnerixProgram(translated.toString(), "top");
		return Files.readString(translated);
	}

	@Test
	public void cleanRewritesBooleanComparisonsAndXorOnly() throws Exception {
		String output = run(PROGRAM, "-clean");
		// Both a xor b and a <> b become (a and not b) or (not a and b), and a = b on bools
		// becomes (a and b) or (not a and not b); n = 1 on ints is kept as it is.
		assertTrue(output.contains("w = ((a and (not b)) or ((not a) and b));"));
		assertTrue(output.contains("m = (if ((a and b) or ((not a) and (not b))) then t else n);"));
		assertTrue(output.contains("o = (((a and (not b)) or ((not a) and b)) or w);"));
		assertTrue(output.contains("e = (n = 1);"));
	}

	@Test
	public void deadCodeKeepsTheChainOfLocalsAndDropsUnusedOnes() throws Exception {
		String output = run(PROGRAM, "-deadcode");
		// t feeds output m and w feeds property o, so both stay, while s and e feed nothing and
		// are dropped; in g, u stays because y uses it, and d goes.
		assertTrue(output.contains("var\n  t : int;\n  w : bool;\n"));
		assertTrue(output.contains("t = g(n);"));
		assertFalse(output.contains("s = "));
		assertFalse(output.contains("e = "));
		assertTrue(output.contains("var\n  u : int;\n\nlet\n  u = (x * 2);\n\n  y = "));
	}

	@Test
	public void slicingCutsTheMainNodeToTheChosenVariables() throws Exception {
		MelnerixProgram program = new MelnerixProgram(write(PROGRAM).toString(), "top");
		// m depends on t, so t's equation stays; the other output o is removed from the signature.
		program.slicing(List.of("m"));
		String top = program.getMainNode().toString();
		assertTrue(top.contains("var\n  t : int;\n\nlet  --%MAIN\n  t = g(n);\n\n  m = (if (a = b) then t else n);\n\ntel;"));
		assertTrue(top.contains(") returns (\n  m : int\n);"));
	}

	@Test
	public void historyWrapsEveryEquationOfTheMainNode() throws Exception {
		MelnerixProgram program = new MelnerixProgram(write(PROGRAM).toString(), "top");
		program.history();
		String output = program.toString();
		// Each main-node equation becomes if history then name_history else its old right side,
		// with history true only at the first step.
		assertTrue(output.contains("  s = (if history then s_history else (pre t));"));
		assertTrue(output.contains("  history = (true -> false);"));
		new MelnerixProgram(write(output).toString(), "top");
	}

	@Test
	public void cseSharesOnlyExpressionsUsedMoreThanTheLevel() throws Exception {
		// x + 1 occurs twice in y, more than level 1, so it is shared; x * 2 and a xor b occur
		// once and stay inline. The only shared name is CommonExpr_2, so the number does not count
		// shared expressions.
		String output = run(PROGRAM, "-cse", "1");
		assertTrue(output.contains("CommonExpr_2 : int;\n\nlet"));
		assertTrue(output.contains("y = ((CommonExpr_2 * CommonExpr_2) + u);"));
		assertTrue(output.contains("CommonExpr_2 = (x + 1);"));
		assertTrue(output.contains("u = (x * 2);"));
		assertTrue(output.contains("w = (a xor b);"));
		assertFalse(output.contains("CommonExpr_0"));

		// A negated literal keeps its sign in the shared expression's range.
		output = run("node top(c : bool) returns (o, p : int);\nlet\n  o = if c then (-5 -> 3) else 1;\n"
				+ "  p = if c then (-5 -> 3) else 2;\ntel;\n", "-cse", "1");
		assertTrue(output.contains("CommonExpr_1 : subrange [-5, 3] of int;"));
	}
}
