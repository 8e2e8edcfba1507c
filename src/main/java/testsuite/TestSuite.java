/*
 * Checks, completes, loads and prints test suites for a Melnerix program, where each trace holds
 * per-step values of the main node's input variables. Every public static method builds a
 * throwaway instance around the program and delegates to a private helper, so calls share no
 * state. Traces read from a file can be checked with verifyTestSuite, and missing values can be
 * filled with default or random values of each variable's type.
 */
package testsuite;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import jkind.melnerix.Type;

import melnerix.MelnerixProgram;
import melnerix.MelnerixTrace;
import melnerix.MelnerixVariable;

import utils.LustreException;

import values.DefaultValueVisitor;
import values.RandomValueVisitor;

/**
 * @Description: This class contains functions to manipulate Melnerix test suites.
 * A Melnerix test suite is a list of Melnerix traces where each trace represents
 * the values of input variables at each clock cycle.
 * 
 * Default and random values can be provided for test cases.
 */
public class TestSuite {
	/**
	 * The main node of this program supplies the input variable names and their types for every
	 * operation here.
	 */
	private MelnerixProgram melnerixProgram;
	
	private TestSuite(MelnerixProgram melnerixProgram) {
		this.melnerixProgram = melnerixProgram;
	}
	
	/**
	 * @Description verify the test suite - each MelnerixTrace contains values for all input variables over clock cycles
	 */
	public static boolean verifyTestSuite(MelnerixProgram melnerixProgram, List<MelnerixTrace> testCases) {
		TestSuite ts = new TestSuite(melnerixProgram);
		
		return ts._verifyTestSuite(testCases);
	}
	
	/**
	 * Returns false at the first input variable a trace lacks, or at the first step from 0 to
	 * length minus one whose value is null. Variables a trace holds beyond the inputs are not
	 * checked, and an empty list yields true.
	 */
	private boolean _verifyTestSuite(List<MelnerixTrace> testCases) {
		List<String> inputVars = melnerixProgram.getMainNode().getInputVars();
		
		for (MelnerixTrace testCase : testCases) {
			for (String variable : inputVars) {
				MelnerixVariable lv = testCase.getVariable(variable);
				if (lv == null) {
					return false;
				}
				
				for (int step = 0; step < testCase.getLength(); step++) {
					if (lv.getValue(step) == null) {
						return false;
					}
				}
			}
		}
		
		return true;
	}
	
	public static void addDefaultValue(MelnerixProgram melnerixProgram, MelnerixTrace testCase) 
			throws LustreException {
		TestSuite ts = new TestSuite(melnerixProgram);
		
		ts.fillNullValue(testCase, false);
	}
	
	public static void addDefaultValue(MelnerixProgram melnerixProgram, List<MelnerixTrace> testCases) 
			throws LustreException {
		TestSuite ts = new TestSuite(melnerixProgram);
		
		ts.fillNullValue(testCases, false);
	}
	
	public static void addRandomValue(MelnerixProgram melnerixProgram, MelnerixTrace testCase) 
			throws LustreException {
		TestSuite ts = new TestSuite(melnerixProgram);
		
		ts.fillNullValue(testCase, true);
	}
	
	public static void addRandomValue(MelnerixProgram melnerixProgram, List<MelnerixTrace> testCases) 
			throws LustreException {
		TestSuite ts = new TestSuite(melnerixProgram);
		
		ts.fillNullValue(testCases, true);
	}
	
	/**
	 * A missing input variable is created with the main node's type and added before filling, so
	 * afterwards the trace passes _verifyTestSuite. Values already present are never overwritten,
	 * and each null step gets a value from a new visitor over the variable's type.
	 */
	private void fillNullValue(MelnerixTrace testCase, boolean isRandom) throws LustreException {
		List<String> inputVars = melnerixProgram.getMainNode().getInputVars();
		
		for (String variable : inputVars) {
			MelnerixVariable lv = testCase.getVariable(variable);
			if (lv == null) {
				Type type = melnerixProgram.getMainNode().getVarType(variable);
				lv = new MelnerixVariable(variable, type);
				testCase.addVariable(lv);
			}
			
			for (int step = 0; step < testCase.getLength(); step++) {
				if (lv.getValue(step) == null) {
					if (isRandom) {
						lv.putValue(step, 
								lv.getType().accept(new RandomValueVisitor(melnerixProgram)));
					}
					else {
						lv.putValue(step, 
								lv.getType().accept(new DefaultValueVisitor(melnerixProgram)));
					}
				}
			}
		}
	}
	
	private void fillNullValue(List<MelnerixTrace> testCases, boolean isRandom) throws LustreException {
		for (MelnerixTrace testCase : testCases) {
			fillNullValue(testCase, isRandom);
		}
	}
	
	public static List<MelnerixTrace> readTestsFromFile(MelnerixProgram melnerixProgram, String fileName) 
			throws FileNotFoundException, LustreException {
		TestSuite ts = new TestSuite(melnerixProgram);
		
		return ts._readTestsFromFile(fileName);
	}
	
	/**
	 * Expects a header line of comma-separated input names, then one row of comma-separated values
	 * per step, with blank lines between test cases. All whitespace is stripped, so a line of only
	 * spaces also separates. For example, header a,b, rows 1,2 and 3,4, a blank line, then 5,6
	 * gives two traces of lengths 2 and 1.
	 */
	private List<MelnerixTrace> _readTestsFromFile(String fileName) 
			throws FileNotFoundException, LustreException {
		List<MelnerixTrace> testSuite = new ArrayList<>();
		Scanner sc = new Scanner(new File(fileName));
		
		// parse the file
		String[] variables = null;
		String allLinesStr = "";
		// hasNext looks for a token, so reading stops once only whitespace remains and trailing
		// blank lines are never read.
		while (sc.hasNext()) {
			String line = sc.nextLine();
			line = line.replaceAll("\\s", ""); // remove all white spaces
			
			if (variables == null) {
				variables = line.split(",");
			}
			else {
				allLinesStr += (line + "\n");
			}
		}
	    sc.close();
	    
	    MelnerixVariable[] inputVariables = new MelnerixVariable[variables.length];
	    for (int i = 0; i < inputVariables.length; i++) {
	    	String variable = variables[i];
	    	Type type = melnerixProgram.getMainNode().getVarType(variable);
	    	inputVariables[i] = new MelnerixVariable(variable, type);
	    }
	    
	    // read all testcases
	    String[] allTestCases = allLinesStr.split("\n\n+");
	    
	    // With rows joined as "1,2\n3,4\n\n5,6\n", the split above yields "1,2\n3,4" and "5,6\n".
	    // Several blank lines count as one break, and the trailing newline disappears in the
	    // per-row split.
	    for (int i = 0; i < allTestCases.length; i++) {
	    	String[] testCaseStr = allTestCases[i].split("\n");
	    	
	    	MelnerixTrace testCase = new MelnerixTrace(testCaseStr.length);
	    	
	    	for (int step = 0; step < testCaseStr.length; step++) {
	    		String[] values = testCaseStr[step].split(",");
		    	// One row whose value count differs from the header aborts the whole read, and no
		    	// partial suite is returned.
		    	if (values.length != inputVariables.length) {
		    		throw new LustreException("The number of variables and values do not match.");
		    	}
		    	
		    	for (int j = 0; j < inputVariables.length; j++) {
		    		inputVariables[j].putRawValue(step, values[j]);
		    	}
	    	}
	    	
	    	// this must be a deep copy to make sure changes to the list will not 
	    	// affect the testcase
	    	for (int j = 0; j < inputVariables.length; j++) {
	    		testCase.addVariable(inputVariables[j]);
		    	// The filled object now belongs to the trace. A new empty variable in the slot
		    	// keeps the next test case's putRawValue calls from writing into it.
		    	inputVariables[j] = new MelnerixVariable(variables[j], 
		    			melnerixProgram.getMainNode().getVarType(variables[j]));
	    	}
	    	
	    	testSuite.add(testCase);
	    }
	    
		return testSuite;
	}
	
	public static List<String> readOracleFromFile(MelnerixProgram melnerixProgram, String fileName) 
			throws FileNotFoundException, LustreException {
		TestSuite ts = new TestSuite(melnerixProgram);
		
		return ts._readOracleFromFile(fileName);
	}
	
	/**
	 * Reads a comma-separated list of names. Lines are joined with nothing between them, so a name
	 * ending one line merges with one starting the next unless a comma separates them. Duplicates
	 * are kept once, in first-seen order.
	 */
	private List<String> _readOracleFromFile(String fileName) 
			throws FileNotFoundException, LustreException {
		List<String> oracle = new ArrayList<>();
		Scanner sc = new Scanner(new File(fileName));
		
		// parse the file
		String allLinesStr = "";
		while (sc.hasNext()) {
			allLinesStr += sc.nextLine();
		}
	    sc.close();
	    allLinesStr = allLinesStr.replaceAll("\\s", "");
	    
	    String[] variables = allLinesStr.split(",");
	    for (String variable : variables) {
	    	if (!oracle.contains(variable)) {
	    		oracle.add(variable);
	    	}
	    }
	    
		return oracle;
	}
	
	/**
	 * The header line comes from the first trace alone, followed by one values line per trace. An
	 * empty list makes get(0) throw IndexOutOfBoundsException.
	 */
	public static String prettyPrintTrace(List<MelnerixTrace> traces) {
		String output = "";
		
		output += traces.get(0).toStringNames();
		
		for (MelnerixTrace trace : traces) {
			output += ("\n" + trace.toStringValues());
		}
		
		return output;
	}
}
