/*
 * Runs MelnerixProcessor end to end on a program with an enum, a negative constant, a subrange
 * output, a two-output node call, real casts and pre/->. It checks the printed .translated.lus,
 * the usage text for wrong argument counts and two error messages. write puts text into prog.lus
 * in a fresh temporary folder, and other test classes reuse it. translated reads the sibling
 * prog.translated.lus that process leaves beside the input.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.antlr.v4.runtime.RecognitionException;
import org.junit.Test;

import utils.LustreException;

public class MelnerixMainTest {
	static final String PROGRAM = "type color = enum { red, green };\n"
			+ "const LIMIT : int = -5;\n"
			+ "node split(x : int; c : color) returns (lo : bool; hi : subrange [-3, 10] of int);\n"
			+ "let\n  lo = x < LIMIT and c = red;  -- a comment\n  hi = if x > 10 then 10 else 0;\ntel;\n"
			+ "node top(a : int; c : color) returns (o : bool);\nvar h : subrange [-3, 10] of int; r : real;\n"
			+ "let --%MAIN;\n  (o, h) = split(a, c);\n  r = real(a) / 2.5 + real(floor(1.5)) -> pre r;\n"
			+ "  --%PROPERTY o;\ntel\n";

	/** Writes the text to prog.lus in a new folder. */
	public static Path write(String text) throws Exception {
		// A fresh folder per call keeps each prog.translated.lus apart from the others.
		Path file = Files.createTempDirectory("melnerix").resolve("prog.lus");
		Files.writeString(file, text);
		return file;
	}

	static String translated(Path file) throws Exception {
		return Files.readString(file.resolveSibling(file.getFileName().toString().replace(".lus", ".translated.lus")));
	}

	@Test
	public void printedProgramParsesAgainToTheSameText() throws Exception {
		Path file = write(PROGRAM);
		new MelnerixProcessor().process(new String[] { file.toString(), "top" });
		String first = translated(file);
		// The printer normalises the source: it drops spaces inside braces, prints -5 as (- 5),
		// drops the ';' after --%MAIN and writes a tuple left side without parentheses.
		assertTrue(first.contains("type color = enum {red, green};\n\nconst LIMIT : int = (- 5);"));
		assertTrue(first.contains("let  --%MAIN\n  o, h = split(a, c);"));
		assertTrue(first.contains("hi : subrange [-3, 10] of int"));

		// Parsing the printed text and printing it again must give identical text, so printer
		// output has to be a fixed point.
		Path again = write(first);
		new MelnerixProcessor().process(new String[] { again.toString(), "top" });
		assertEquals(first, translated(again));
	}

	@Test
	public void usageIsPrintedForArgumentsOutOfLayout() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		try {
			new MelnerixProcessor().process(new String[0]);
			new MelnerixProcessor().process(new String[] { "prog.lus", "top", "extra" });
		} finally {
			System.setOut(out);
		}
		// Splitting on Usage: and subtracting one counts occurrences; zero and three arguments
		// must each print the usage once and return without throwing.
		assertEquals(2, buffer.toString().split("Usage:").length - 1);
	}

	@Test
	public void missingMainNodeAndSyntaxErrorAreReported() throws Exception {
		try {
			// nope names no node, so a LustreException with this exact message is expected.
			new MelnerixProcessor().process(new String[] { write(PROGRAM).toString(), "nope" });
			fail();
		} catch (LustreException e) {
			assertEquals("Specified main node <nope> does not exist.", e.getMessage());
		}
		try {
			// The equation with no right side replaces the --%MAIN marker on the tenth line of
			// PROGRAM, and parsing stops there at the ';' where a name should start.
			new MelnerixProcessor().process(new String[] { write(PROGRAM.replace("let --%MAIN;", "let o = ;")).toString(), "top" });
			fail();
		} catch (RecognitionException e) {
			assertEquals("line 10: expected a name but found ';'", e.getMessage());
		}
	}
}
