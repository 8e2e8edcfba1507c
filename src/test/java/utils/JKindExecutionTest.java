/*
 * Runs -generate and -measure with mcdc obligations on a small program, with the model checker run
 * as a separate process. It checks the console counts and the generated prog.testsuite.csv, whose
 * header lists all four inputs. The input spare appears in no equation. Generation with null
 * leaves spare null in every row, and measuring that suite again gives the same 6 of 7. Generation
 * with default fills it with 0 instead.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import main.MelnerixProcessor;

import org.junit.Test;

/**
 * -generate through the JKind stand-in launcher on PATH, run as a separate process.
 */
public class JKindExecutionTest {
	static final String PROGRAM = "type mode = enum { off, on };\n"
			+ "node top(a : bool; n : int; m : mode; spare : int) returns (z : bool);\nvar ok : bool;\n"
			+ "let --%MAIN\n  z = a and (n > 2 or pre (m = on));\n  ok = true;\n  --%PROPERTY ok;\ntel;\n";

	/**
	 * Captures standard output for the whole run and restores it in finally, even when process
	 * throws.
	 */
	static String run(Path file, String... options) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		try {
			String[] args = new String[options.length + 2];
			args[0] = file.toString();
			args[1] = "top";
			System.arraycopy(options, 0, args, 2, options.length);
			new MelnerixProcessor().process(args);
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}

	@Test
	public void generatedTestsSatisfyTheFalsifiedObligations() throws Exception {
		Path file = Files.createTempDirectory("melnerix").resolve("prog.lus");
		Files.writeString(file, PROGRAM);
		Path suite = file.resolveSibling("prog.testsuite.csv");

		// 6 obligations are falsifiable; ok is never false, so it stays unknown
		String output = run(file, "-obligation", "mcdc", "-generate", "null");
		assertTrue(output.contains("Satisfied Obligations: 6/7\n"));
		assertTrue(output.contains("WARNING: Test suite has NULL values and/or missing input variables."));
		List<String> lines = Files.readAllLines(suite);
		assertEquals("a,n,m,spare", lines.get(0));
		for (String line : lines.subList(1, lines.size())) {
			// No counterexample sets spare, so under null each row ends with its null; empty lines
			// are test separators.
			assertTrue(line.isEmpty() || line.endsWith(",null"));
		}
		assertTrue(run(file, "-obligation", "mcdc", "-measure", suite.toString()).contains("Satisifed obligations: 6/7\n"));

		// Overwrites the suite; with default, the missing spare values are written as 0.
		run(file, "-obligation", "mcdc", "-generate", "default");
		for (String line : Files.readAllLines(suite).subList(1, lines.size())) {
			assertTrue(line.isEmpty() || line.endsWith(",0"));
		}
	}
}
