/*
 * Checks the exact equations that several coverage methods of MelnerixProgram add to a small node.
 * The helper obligations writes the node to a temporary .lus file and parses it. It counts the
 * equations, runs one coverage method through Instrument and returns the printed form of each
 * equation appended after that count. It also asserts that each appended equation defines a bool
 * local listed as a property. Because the source declares no --%PROPERTY, the property count must
 * equal the number of appended equations.
 */
package coverage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import jkind.melnerix.Equation;
import jkind.melnerix.NamedType;

import melnerix.MelnerixNode;
import melnerix.MelnerixProgram;

import org.junit.Test;

/**
 * Tests the obligations that each coverage adds, through MelnerixProgram.
 */
public class LustreCoverageTest {
	/**
	 * One of the coverage methods of MelnerixProgram.
	 */
	private interface Instrument {
		/**
		 * Lets a method reference such as MelnerixProgram::mcdc be passed in, with its checked
		 * exceptions allowed through.
		 */
		void run(MelnerixProgram program) throws Exception;
	}
	
	/**
	 * Runs the coverage on a node with the given equations and returns the equations it added,
	 * checking that each defines a bool local that is a property.
	 */
	private static List<String> obligations(String equations, Instrument instrument) throws Exception {
		Path file = Files.createTempFile("coverage", ".lus");
		file.toFile().deleteOnExit();
		Files.writeString(file, "node top(a, b, c : bool; x, y : int) returns (z : bool; w : int);\n" + 
				"let\n" + equations + "\ntel;\n");
		MelnerixProgram program = new MelnerixProgram(file.toString(), "top");
		MelnerixNode node = program.getMainNode();
		// Only equations at or after this index count as obligations, so coverage must append
		// equations rather than insert them among the existing ones.
		int before = node.getEquations().size();
		instrument.run(program);
		
		List<String> added = new ArrayList<>();
		for (Equation equation : node.getEquations().subList(before, node.getEquations().size())) {
			// Only the first left-hand name is checked, so each obligation is expected to define a
			// single variable.
			String name = equation.lhs.get(0).id;
			assertTrue(node.hasLocalVar(name) && node.getProperties().contains(name));
			assertEquals(NamedType.BOOL, node.getVarType(name));
			added.add(equation.toString());
		}
		assertEquals(added.size(), node.getProperties().size());
		return added;
	}
	
	/**
	 * Three conditions in two decisions: a and b in the first, and c as the if condition; the
	 * obligation numbers in the expected lists follow this order.
	 */
	private static final String EXAMPLE = "z = a and b; w = if c then x else y;";
	
	@Test
	public void mcdcGivesBothPolaritiesOfEachCondition() throws Exception {
		// Each obligation is the negation of the case to reach, so a test reaching it makes the
		// property false; for a in a and b, TRUE needs a with b true and FALSE needs not a with b
		// true.
		assertEquals(List.of("mcdc_0_TRUE = (not (a and b));", 
				"mcdc_0_FALSE = (not ((not a) and b));", 
				"mcdc_1_TRUE = (not (b and a));", 
				"mcdc_1_FALSE = (not ((not b) and a));", 
				"mcdc_2_TRUE = (not c);", 
				"mcdc_2_FALSE = (not (not c));"), 
				obligations(EXAMPLE, MelnerixProgram::mcdc));
	}
	
	@Test
	public void conditionTrueNegatesEachCondition() throws Exception {
		assertEquals(List.of("condition_0_TRUE = (not a);", "condition_1_TRUE = (not b);", 
				"condition_2_TRUE = (not c);"), 
				obligations(EXAMPLE, MelnerixProgram::conditionCoverageTrue));
	}
	
	@Test
	public void branchFalseGivesEachDecision() throws Exception {
		// A FALSE branch obligation is the decision itself, so it is falsified when the decision
		// is false; the lone condition c is printed without parentheses.
		assertEquals(List.of("branch_0_FALSE = (a and b);", "branch_1_FALSE = c;"), 
				obligations(EXAMPLE, MelnerixProgram::branchCoverageFalse));
	}
	
	@Test
	public void mcdcUnderOrNeedsTheOtherOperandFalse() throws Exception {
		// For b to decide a and (b or c), a must be true and c false, giving (b and (a and (not
		// c))).
		assertEquals(List.of("mcdc_0_TRUE = (not (a and (b or c)));", 
				"mcdc_1_TRUE = (not (b and (a and (not c))));", 
				"mcdc_2_TRUE = (not (c and (a and (not b))));"), 
				obligations("z = a and (b or c);", MelnerixProgram::mcdcTrue));
	}
	
	@Test
	public void mcdcUnderImpliesNeedsConsequentFalseOrAntecedentTrue() throws Exception {
		// Under a => b, a decides only when b is false, and b decides only when a is true; hence
		// (not a) and (not b), and (not b) and a.
		assertEquals(List.of("mcdc_0_FALSE = (not ((not a) and (not b)));", 
				"mcdc_1_FALSE = (not ((not b) and a));"), 
				obligations("z = a => b;", MelnerixProgram::mcdcFalse));
	}
	
	@Test
	public void decisionInIfThenElseBranchIsCovered() throws Exception {
		// The if condition c and the then-branch a and not b each give a decision with TRUE and
		// FALSE obligations; no obligation is expected for the else branch a.
		assertEquals(List.of("branch_0_TRUE = (not c);", "branch_0_FALSE = c;", 
				"branch_1_TRUE = (not (a and (not b)));", "branch_1_FALSE = (a and (not b));"), 
				obligations("z = if c then a and not b else a;", MelnerixProgram::branchCoverage));
	}
}
