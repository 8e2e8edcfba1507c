/*
 * Reads a source file name, a main node name and flag options from the command line, applies the
 * leading transformation options in order to a MelnerixProgram, writes the result to
 * "<name>.translated.lus", then runs at most one execution option. Transformation options are
 * taken from the front of the list until -generate, -measure or -simulate is reached, and whatever
 * remains must then be a single option. -generate turns JKind counter-examples into a CSV test
 * suite, while -measure and -simulate read a test suite, run it through MelnerixSimulator and
 * write a trace CSV, with -measure also counting satisfied obligations. An unrecognised option
 * name or a wrong number of values raises LustreException.
 */
package main;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jkind.melnerix.values.BooleanValue;

import melnerix.MelnerixProgram;
import melnerix.MelnerixTrace;
import melnerix.MelnerixVariable;

import org.antlr.v4.runtime.RecognitionException;

import simulation.MelnerixInlineNodeCall;
import simulation.MelnerixSimulator;

import testsuite.TestSuite;

import utils.JKindExecution;
import utils.LustreException;

/**
 * Process Melnerix program transformation. 
 *
 */
public class MelnerixProcessor {
	
	public void process(String[] args) throws LustreException, RecognitionException, IOException {
		if(args.length == 0) {
			printUsage();
			return;
		}
		// processOptions returns null for fewer than two arguments or a malformed layout, and
		// otherwise puts the file and main node first as value-less Options, which the two
		// removals below rely on.
		List<Option> options = processOptions(args);
		if(options == null) {
			printUsage();
			return;
		}
		
		// Read source file and main node
		String fileName = options.remove(0).name;
		String mainName = options.remove(0).name;
		String fileNameNoExtension = MelnerixMain.removeFileExtension(fileName);
		
		// Construct Melnerix program
		MelnerixProgram melnerixProgram = new MelnerixProgram(fileName, mainName);
		
		// Process transformation options
		while(!options.isEmpty()) {
			// The option is only peeked here, so an execution option stays in the list for the
			// second phase.
			Option option = options.get(0);
			if(option.name.equals("-generate") || option.name.equals("-measure") || option.name.equals("-simulate")) {
				break;
			}
			else {
				options.remove(0);
			}
			// Each branch also checks the value count, so "-clean extra" matches nothing and
			// reaches the final else, which throws.
			if(option.name.equals("-clean") && option.values.size() == 0) {
				melnerixProgram.clean();
			}
			else if(option.name.equals("-deadcode") && option.values.size() == 0) {
				melnerixProgram.deadCode();
			}
			else if(option.name.equals("-obligation") && option.values.size() == 1){
				String value = option.values.get(0);
				
				if(value.equals("mcdc")) {
					melnerixProgram.mcdc();
				}
				else if(value.equals("mcdctrue")) {
					melnerixProgram.mcdcTrue();
				}
				else if(value.equals("mcdcfalse")) {
					melnerixProgram.mcdcFalse();
				}
				else if(value.equals("branch")) {
					melnerixProgram.branchCoverage();
				}
				else if(value.equals("branchtrue")) {
					melnerixProgram.branchCoverageTrue();
				}				
				else if(value.equals("branchfalse")) {
					melnerixProgram.branchCoverageFalse();
				}				
				else if(value.equals("condition")) {
					melnerixProgram.conditionCoverage();
				}
				else if(value.equals("conditiontrue")) {
					melnerixProgram.conditionCoverageTrue();
				}				
				else if(value.equals("conditionfalse")) {
					melnerixProgram.conditionCoverageFalse();
				}				
				else {
					throw new LustreException("Unknown option: " + option);
				}
			}
			else if(option.name.equals("-cse") && option.values.size() == 1) {
				// Integer.parseInt throws NumberFormatException for a non-numeric level such as
				// "-cse x".
				int cseLevel = Integer.parseInt(option.values.get(0));
				melnerixProgram.cse(cseLevel);
			}
			else if(option.name.equals("-inlinenodecall") && option.values.size() == 0) {
				// Inlining returns a new program that replaces the variable, so later options and
				// the printed output act on the inlined program.
				melnerixProgram = MelnerixInlineNodeCall.process(melnerixProgram);
			}
			else {
				throw new LustreException("Unknown option: " + option);
			}
		}
		
		// Print Melnerix file after transformation
		String translatedFile = fileNameNoExtension + ".translated.lus";
		MelnerixMain.log("Printing translated code to file: " + translatedFile + "\n");
		// The translated file is written even when no execution option follows, and -generate
		// passes this same path to JKind, so the write must come first.
		MelnerixMain.printToFile(translatedFile, melnerixProgram.toString());
		
		// Process test and simulation options
		if(options.size() == 0) {
			return;
		}
		else if(options.size() == 1) {
			Option option = options.remove(0);
			if(option.name.equals("-generate") && option.values.size() == 1) {
				MelnerixMain.log("------------Start generating test cases ...\n");
				String outputValue = option.values.get(0);
				// Generate test cases using JKind counter-examples
				Map<String, MelnerixTrace> counterExamples = JKindExecution.execute(translatedFile, melnerixProgram);
				List<MelnerixTrace> testCases = new ArrayList<MelnerixTrace>();
				// Null map values are skipped, so the log reports non-null traces over all
				// entries, e.g. 7 traces from 10 entries prints "7/10".
				for(MelnerixTrace testCase : counterExamples.values()) {
					if(testCase != null)
						testCases.add(testCase);
				}
				MelnerixMain.log("Satisfied Obligations: " + testCases.size() + "/" + counterExamples.size() + "\n");
				// Process output option
				if(outputValue.equals("default")) {
					TestSuite.addDefaultValue(melnerixProgram, testCases);
				}
				else if(outputValue.equals("random")) {
					TestSuite.addRandomValue(melnerixProgram, testCases);
				}
				else if(outputValue.equals("null")) {
					if(!TestSuite.verifyTestSuite(melnerixProgram, testCases)) {
						MelnerixMain.log("WARNING: Test suite has NULL values and/or missing input variables.\n");
					}
				}
				else {
					throw new LustreException("Unknown option: " + option);
				}
				// Print test suite file
				String testSuiteFile = fileNameNoExtension + ".testsuite.csv";
				MelnerixMain.log("Printing generated test suite to file: " + testSuiteFile + "\n");
				MelnerixMain.printToFile(testSuiteFile, TestSuite.prettyPrintTrace(testCases));
			}
			else if(option.name.equals("-measure") && option.values.size() == 1) {
				MelnerixMain.log("------------Start measuring coverage ...\n");
				String testSuiteFile = option.values.get(0);
				// Simulate given test suite
				List<MelnerixTrace> testSuite = TestSuite.readTestsFromFile(melnerixProgram, testSuiteFile);
				MelnerixSimulator simulator = new MelnerixSimulator(melnerixProgram);
				// The simulator's property names are passed into simulate and then used to count
				// obligations over the resulting traces.
				List<String> properties = simulator.getProperties();
				List<MelnerixTrace> traces = simulator.simulate(testSuite, properties);
				// Print simulation file
				String traceFile = fileNameNoExtension + ".trace.csv";
				MelnerixMain.log("Printing trace file: " + traceFile + "\n");
				MelnerixMain.printToFile(traceFile, TestSuite.prettyPrintTrace(traces));
				// Count satisfied obligations
				Set<String> satisfied = new HashSet<String>();
				for(MelnerixTrace trace : traces) {
					satisfied.addAll(satisfiedObligations(trace, properties));
				}
				MelnerixMain.log("Satisifed obligations: " + satisfied.size() + "/" + properties.size() + "\n");
			}
			else if(option.name.equals("-simulate") && (option.values.size() == 1 || option.values.size() == 2)) {
				MelnerixMain.log("------------Start Melnerix simulation ...\n");
				String testSuiteFile = option.values.get(0);
				// Simulate given test suite
				List<MelnerixTrace> testSuite = TestSuite.readTestsFromFile(melnerixProgram, testSuiteFile);
				// Without an oracle file, null is passed to simulate.
				List<String> oracle = null;
				if(option.values.size() == 2) {
					String oracleFile = option.values.get(1);
					oracle = TestSuite.readOracleFromFile(melnerixProgram, oracleFile);
				}
				MelnerixSimulator simulator = new MelnerixSimulator(melnerixProgram);
				List<MelnerixTrace> traces = simulator.simulate(testSuite, oracle);
				// Print simulation file
				String traceFile = fileNameNoExtension + ".trace.csv";
				MelnerixMain.log("Printing trace file: " + traceFile + "\n");
				MelnerixMain.printToFile(traceFile, TestSuite.prettyPrintTrace(traces));
			}
			else {
				throw new LustreException("Unknown option: " + option);
			}
		}
		else {
			throw new LustreException("Invalid options: " + options);
		}
	}
	
	/**
	 * A property is reported once it holds Boolean false at any step, and scanning stops at that
	 * step, so true and null values never count. A property name missing from the trace throws
	 * instead of being skipped.
	 */
	private List<String> satisfiedObligations(MelnerixTrace trace, List<String> properties) throws LustreException {
		List<String> satisfied = new ArrayList<String>();
		for(String property : properties) {
			MelnerixVariable lv = trace.getVariable(property);
			if(lv == null) {
				throw new LustreException("Property variable does not exist: " + property);
			}
			for(int step = 0; step < lv.getLength(); step++) {
				if(BooleanValue.FALSE.equals(lv.getValue(step))) {
					satisfied.add(property);
					break;
				}
			}
		}
		return satisfied;
	}
	
	/**
	 * An argument starts a new option when it contains "-" anywhere, and following arguments
	 * without "-" become its values. For example "a.lus main -obligation mcdc -cse 2" gives
	 * [a.lus], [main], [-obligation mcdc], [-cse 2]. A third argument without "-", as in "a.lus
	 * main extra", makes the result null.
	 */
	private List<Option> processOptions(String[] args) {
		if(args.length < 2)
			return null;
		List<Option> options = new ArrayList<Option>();
		if(args[0].contains("-"))
			return null;
		else
			options.add(new Option(args[0]));
		if(args[1].contains("-"))
			return null;
		else
			options.add(new Option(args[1]));
		for(int i = 2; i < args.length; i++) {
			if(!args[i].contains("-"))
				return null;
			Option option = new Option(args[i]);
			while((i + 1 < args.length) && !args[i + 1].contains("-")) {
				option.values.add(args[i + 1]);
				i++;
			}
			options.add(option);
		}
		return options;
	}
	
	/**
	 * Holds one parsed argument, where values stays empty for the two positional arguments and for
	 * flags given no values.
	 */
	class Option {
		String name;
		List<String> values;
		
		public Option(String name) {
			this.name = name;
			this.values = new ArrayList<String>();
		}
		
		/**
		 * Joins the name and values with single spaces, e.g. "-obligation mcdc", which is how the
		 * option appears in error messages.
		 */
		public String toString() {
			String output = "";
			output += name;
			if(!values.isEmpty())
				output += " ";
			for(Iterator<String> iterator = values.iterator(); iterator.hasNext();) {
				output += iterator.next();
				if(iterator.hasNext())
					output += " ";
			}
			return output;
		}
	}
	
	private void printUsage() {
		String output = "";
		output += "Usage:\n\n";
		output += "java -jar MelnerixMain.jar <Melnerix Source File> <Main Node> [Options]\n\n";
		output += "Transformation options (multiple options can be used together)\n\n";
		output += "-clean\n";
		output += "\tReplace XOR, Boolean equality/inequality.\n\n";
		output += "-deadcode\n";
		output += "\tRemove dead code.\n\n";
		output += "-obligation <mcdc/branch/condition>\n";
		output += "\tGenerate test obligations for a given coverage metric.\n\n";
		output += "-cse <n>\n";
		output += "\tPerform common subexpression elimination. Expressions (used > n) times are replaced.\n\n";
		output += "-inlinenodecall\n";
		output += "\tInline node call expressions to create a program with single node.\n\n";
		output += "Note: (1) When -deadcode is used to remove dead code, the number of obligations will be reduced. ";
		output += "(2) -cse and -inlinenodecall should be used after generating obligations.\n\n";
		output += "Execution options\n\n";
		output += "-generate <default/random/null>\n";
		output += "\tGenerate a test suite in CSV format. \"Don't care\" values are filled with default/random/null values.\n\n";
		output += "-measure <Test Suite File>\n";
		output += "\tMeasure coverage for the given test suite.\n\n";
		output += "-simulate <Test Suite File> [Oracle File]\n";
		output += "\tExecute the given test suite. Default oracle is output and property variables.\n";
		
		System.out.print(output);
	}
}
