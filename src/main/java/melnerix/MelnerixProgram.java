package melnerix;

import coverage.Coverage;
import coverage.LustreCoverage;
import coverage.Polarity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jkind.Main;
import jkind.melnerix.Constant;
import jkind.melnerix.EnumType;
import jkind.melnerix.Node;
import jkind.melnerix.Program;
import jkind.melnerix.Type;
import jkind.melnerix.TypeDef;

import main.MelnerixMain;

import org.antlr.v4.runtime.RecognitionException;

import transformation.MelnerixProgramCSE;
import transformation.MelnerixProgramClean;
import transformation.MelnerixProgramHistory;
import transformation.MelnerixProgramSlicing;

import utils.LustreException;

/**
 * A representation of Melnerix program.
 * 
 * It contains all the elements of the parsed program: type definitions, constants
 * and nodes.
 * 
 * When users are going to apply a certain coverage criterion, it will be applied to
 * every node in the program, not just the main node.
 * 
 */
public class MelnerixProgram {
	/**
	 * Only enum type definitions are accepted; addTypeDefs rejects any other kind.
	 */
	private List<TypeDef> typeDefs;
	
	private List<Constant> constants;
	private Map<String, MelnerixNode> nodes;
	/**
	 * Selects which node is printed first, sliced on caller-given variables and given history
	 * expressions.
	 */
	private String mainName;
	
	/**
	 * Both variable types and enum values are included in this map.
	 */
	private Map<String, Type> varTypes;
		
	/**
	 * Map from an enum type to its enumerated values.
	 */
	private Map<String, List<String>> enumValues;
	
	/**
	 * A constructor of MelnerixProgram. It initializes object lists and maps, but doesn't
	 * add anything to them.
	 * 
	 * Everything should be set via add methods.
	 * 
	 * @param mainName	The name of the main program node.
	 */
	public MelnerixProgram(String mainName) {
		typeDefs = new ArrayList<TypeDef>();
		constants = new ArrayList<Constant>();
		nodes = new HashMap<String, MelnerixNode>();
		varTypes = new HashMap<String, Type>();
		enumValues = new HashMap<String, List<String>>();
		
		this.mainName = mainName;
	}
	
	/**
	 * A constructor to initialize an object with the name of Melnerix source file.
	 * 
	 * @param filename	Path for filename of the Melnerix program.
	 * @param mainName	The name of the main program node.
	 * @throws LustreException 
	 * @throws IOException 
	 * @throws RecognitionException 
	 */
	public MelnerixProgram(String filename, String mainName) throws LustreException, RecognitionException, IOException  {
		this(mainName);
		
		Program program = Main.parseMelnerix(filename);
		
		// Extra nodes only trigger a warning; all of them are kept.
		if (program.nodes.size() > 1) {
			MelnerixMain.log("WARNING: There are more than one node: " + program.nodes.size() + 
					"\n");
		}
		
		this.mainName = mainName;
		MelnerixMain.log("Main node is: " + this.mainName + "\n");
		
		for (Node node : program.nodes) {
			// The main flag is set by name match; whether the main node exists is checked only
			// after every node is built.
			nodes.put(node.id, new MelnerixNode(this, node, node.id.equals(this.mainName)));
		}
		
		// The specified main node must exist.
		if (nodes.get(this.mainName) == null) {
			throw new LustreException("Specified main node <" +  this.mainName + 
					"> does not exist.");
		}
		
		// Nodes are built before types and constants are registered. This works because node
		// construction only records declared types and resolves nothing through the program.
		addTypeDefs(program.types);	// Also keep the results in varTypes for reference.
		addConstants(program.constants);
	}	
	
	public String getMain() {
		return mainName;
	}
	
	public MelnerixNode getMainNode() {
		return nodes.get(mainName);
	}
	
	/**
	 * Add a Melnerix node to the program.
	 * 
	 * @param node
	 * @throws LustreException 
	 */
	public void addNode(MelnerixNode node) throws LustreException {
		String nodeName = node.getNodeName();
		// Duplicate names are rejected; the node's own main flag is not checked against mainName.
		if (nodes.containsKey(nodeName)) {
			throw new LustreException("Node already exists: " + nodeName);
		}
		nodes.put(nodeName, node);
	}
	
	public Set<String> getNodeNames() {
		// Live key set of the node map.
		return nodes.keySet();
	}
	
	public MelnerixNode getNode(String nodeName) {
		return nodes.get(nodeName);
	}
	
	/**
	 * Add new type definitions. Previous definitions will not be dropped. It is not a replacement.
	 * 
	 * Also added variable-type mapping for enum values. It is to get the type of the enum values.
	 * And also enum values for every enum types.
	 * 
	 * @param typeDefs
	 * @throws LustreException 
	 */
	public void addTypeDefs(List<TypeDef> typeDefs) throws LustreException {
		this.typeDefs.addAll(typeDefs);
		// Every stored definition is re-registered, not just the new ones, so repeated calls
		// overwrite entries with the same values. If two enums share a value name, the later
		// definition wins in varTypes.
		for (TypeDef typeDef : this.typeDefs) {
			Type type = typeDef.type;
			if (!(type instanceof EnumType)) {
				throw new LustreException("Unexpected type: " + type);
			}
			EnumType enumType = (EnumType) type;
			List<String> variables = enumType.values;
			for (String variable : variables) {
				varTypes.put(variable, enumType);
			}
			// For example, an enum color with values red and green maps red and green to color,
			// and color to [red, green].
			enumValues.put(enumType.id, variables);
		}
	}
	
	/**
	 * @return	Unmodifiable objects of type definitions.
	 */
	public List<TypeDef> getTypeDefs() {
		return Collections.unmodifiableList(typeDefs);
	}
	
	/**
	 * Add new constants. Previous definitions will not be dropped. It is not a replacement.
	 * 
	 * @param constants
	 * @throws LustreException 
	 */
	public void addConstants(List<Constant> constants) throws LustreException {
		this.constants.addAll(constants);
		// All stored constants are re-registered. A constant named like an enum value replaces
		// that value's type.
		for (Constant constant : this.constants) {
			varTypes.put(constant.id, constant.type);
		}
	}
	
	public List<Constant> getConstants() {
		return Collections.unmodifiableList(constants);
	}
	
	public Type getVarType(String variable) throws LustreException {
		if (varTypes.containsKey(variable)) {
			return varTypes.get(variable);
		}
		throw new LustreException("Type of variable " + variable + " cannot be determined.");
	}
	
	public List<String> getEnumValues(Type enumType) {
		// The key is the enum id used in addTypeDefs, so the type's printed form has to match it;
		// any other type gives null.
		return enumValues.get(enumType.toString());
	}
	
	/**
	 * String output for the Melnerix program.
	 */
	@Override
	public String toString() {
		String output = declaration();
		
		// The main node is always written first; the rest follow in the map's iteration order,
		// which is unspecified.
		output += nodes.get(mainName) + "\n";
		
		for (String nodeName : nodes.keySet()) {
			if (nodeName.equals(mainName))
				continue;
			
			output += "\n";
			output += nodes.get(nodeName) + "\n";
		}
		
		// Characters "~" and "$" are replaced by "_" in the output
		output = output.replaceAll("\\~", "_");
		output = output.replaceAll("\\$", "_");
		
		return output;
	}
	
	public String declaration() {
		String output = "";
		// Type definitions come before constants, and each non-empty group ends with a blank line.
		if (!typeDefs.isEmpty()) {
			for (TypeDef typeDef : typeDefs) {
				output += typeDef.toString() + "\n";
			}
			output += "\n";
		}
		
		if (constants.isEmpty()) {
			return output;
		}
		
		for (Constant constant : constants) {
			output += "const " + constant.id + " : " + constant.type + 
					" = " + constant.expr + ";\n";
		}
		
		output += "\n";
		return output;
	}
	
	/**
	 * All public methods for Coverage.
	 */
	public void mcdc() throws LustreException {
		// Every node is instrumented, not only the main node, in unspecified order.
		LustreCoverage coverage = new LustreCoverage(Coverage.MCDC, Polarity.ALL);
		for (MelnerixNode node : nodes.values()) {
			coverage.generate(node);
		}
	}
	public void mcdcTrue() throws LustreException {
		LustreCoverage coverage = new LustreCoverage(Coverage.MCDC, Polarity.TRUE);
		for (MelnerixNode node : nodes.values()) {
			coverage.generate(node);
		}
	}
	public void mcdcFalse() throws LustreException {
		LustreCoverage coverage = new LustreCoverage(Coverage.MCDC, Polarity.FALSE);
		for (MelnerixNode node : nodes.values()) {
			coverage.generate(node);
		}
	}
	
	public void conditionCoverage() throws LustreException {
		LustreCoverage coverage = new LustreCoverage(Coverage.CONDITION, Polarity.ALL);
		for (MelnerixNode node : nodes.values()) {
			coverage.generate(node);
		}
	}
	public void conditionCoverageTrue() throws LustreException {
		LustreCoverage coverage = new LustreCoverage(Coverage.CONDITION, Polarity.TRUE);
		for (MelnerixNode node : nodes.values()) {
			coverage.generate(node);
		}
	}
	public void conditionCoverageFalse() throws LustreException {
		LustreCoverage coverage = new LustreCoverage(Coverage.CONDITION, Polarity.FALSE);
		for (MelnerixNode node : nodes.values()) {
			coverage.generate(node);
		}
	}
	
	public void branchCoverage() throws LustreException {
		LustreCoverage coverage = new LustreCoverage(Coverage.BRANCH, Polarity.ALL);
		for (MelnerixNode node : nodes.values()) {
			coverage.generate(node);
		}
	}
	public void branchCoverageTrue() throws LustreException {
		LustreCoverage coverage = new LustreCoverage(Coverage.BRANCH, Polarity.TRUE);
		for (MelnerixNode node : nodes.values()) {
			coverage.generate(node);
		}
	}
	public void branchCoverageFalse() throws LustreException {
		LustreCoverage coverage = new LustreCoverage(Coverage.BRANCH, Polarity.FALSE);
		for (MelnerixNode node : nodes.values()) {
			coverage.generate(node);
		}
	}
	
	/**
	 * All public methods for program transformations.
	 */
	public void clean() throws LustreException {
		MelnerixMain.log("------------Replacing XOR, Boolean equality/inequality\n");
		for (MelnerixNode node : nodes.values()) {
			MelnerixProgramClean.process(node);
		}
	}
	
	public void slicing(List<String> variables) throws LustreException {
		MelnerixMain.log("------------Slicing program\n");
		for (MelnerixNode node : nodes.values()) {
			// Only the main node is sliced on the given variables. Other nodes are sliced on all
			// their outputs and properties, so nothing a caller can read is removed.
			if (node.getNodeName().equals(mainName)) {
				MelnerixProgramSlicing.process(node, variables);
			}
			else {
				List<String> outPropVars = new ArrayList<String>();
				outPropVars.addAll(node.getOutputVars());
				outPropVars.addAll(node.getProperties());
				MelnerixProgramSlicing.process(node, outPropVars);
			}
		}
	}
	
	public void deadCode() throws LustreException {
		MelnerixMain.log("------------Removing dead code\n");
		for (MelnerixNode node : nodes.values()) {
			// Every node, main included, is sliced on its own outputs and properties.
			List<String> outPropVars = new ArrayList<String>();
			outPropVars.addAll(node.getOutputVars());
			outPropVars.addAll(node.getProperties());
			MelnerixProgramSlicing.process(node, outPropVars);
		}
	}
	
	public void cse(int cseLevel) throws LustreException {
		MelnerixMain.log("------------Performing common subexpression elimination\n");
		for (MelnerixNode node : nodes.values()) {
			MelnerixProgramCSE.process(node, cseLevel);
		}
	}
	
	public void history() throws LustreException {
		MelnerixMain.log("------------Adding history expressions\n");
		// Only the main node receives history expressions.
		MelnerixProgramHistory.process(getMainNode());
	}
}
