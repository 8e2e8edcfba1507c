/* Stand-in for the JKind model checker (stubs/): it proves nothing. It searches for
 * counterexamples by bounded random simulation with this project's own classes. */
package jkind;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jkind.melnerix.Equation;
import jkind.melnerix.values.BooleanValue;

import melnerix.MelnerixNode;
import melnerix.MelnerixProgram;
import melnerix.MelnerixTrace;
import simulation.MelnerixInlineNodeCall;
import simulation.MelnerixSimulator;
import testsuite.TestSuite;
import transformation.MelnerixProgramSlicing;
import transformation.VariableUseVisitor;

/**
 * "jkind -xml file.lus" checks the properties of the node marked --%MAIN and writes file.lus.xml:
 * falsifiable with the shortest counterexample found, or unknown.
 */
public class JKind {
	private static final int MAX_LENGTH = 10;
	private static final int TRIES = 200;

	public static void main(String[] args) throws Exception {
		String file = args[args.length - 1];
		MelnerixProgram program = new MelnerixProgram(file, Main.parseMelnerix(file).main);
		List<String> properties = program.getMainNode().getProperties();
		MelnerixSimulator simulator = new MelnerixSimulator(program);

		// Lengths go up, so the first run that falsifies a property is its shortest.
		Map<String, MelnerixTrace> found = new LinkedHashMap<>();
		for (int length = 1; length <= MAX_LENGTH && found.size() < properties.size(); length++) {
			for (int i = 0; i < TRIES; i++) {
				MelnerixTrace test = new MelnerixTrace(length);
				TestSuite.addRandomValue(program, test);
				MelnerixTrace run = simulator.simulate(List.of(test), properties).get(0);
				for (String property : properties) {
					if (!found.containsKey(property)
							&& BooleanValue.FALSE.equals(run.getVariable(property).getValue(length - 1))) {
						found.put(property, test);
					}
				}
			}
		}

		String xml = "<?xml version=\"1.0\"?>\n<Results>\n";
		for (String property : properties) {
			MelnerixTrace test = found.get(property);
			xml += "  <Property name=\"" + property + "\">\n";
			if (test == null) {
				xml += "    <Answer>unknown</Answer>\n  </Property>\n";
				continue;
			}
			xml += "    <Answer>falsifiable</Answer>\n    <K>" + test.getLength() + "</K>\n    <Counterexample>\n";
			// Only the inputs that the property's slice uses are listed.
			MelnerixNode slice = MelnerixInlineNodeCall.process(program).getMainNode();
			MelnerixProgramSlicing.process(slice, List.of(property));
			Set<String> uses = new HashSet<>(List.of(property));
			for (Equation equation : slice.getEquations()) {
				uses.addAll(equation.expr.accept(new VariableUseVisitor()));
			}
			for (String input : slice.getInputVars()) {
				if (!uses.contains(input)) {
					continue;
				}
				xml += "      <Signal name=\"" + input + "\">\n";
				for (int step = 0; step < test.getLength(); step++) {
					xml += "        <Value time=\"" + step + "\">" + test.getVariable(input).getValue(step) + "</Value>\n";
				}
				xml += "      </Signal>\n";
			}
			xml += "    </Counterexample>\n  </Property>\n";
		}
		Files.writeString(Path.of(file + ".xml"), xml + "</Results>\n");
	}
}
