package melnerix;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jkind.melnerix.EnumType;
import jkind.melnerix.Equation;
import jkind.melnerix.Expr;
import jkind.melnerix.NamedType;
import jkind.melnerix.Node;
import jkind.melnerix.SubrangeIntType;
import jkind.melnerix.Type;
import jkind.melnerix.VarDecl;

import utils.LustreException;

/**
 * A representation of Melnerix node.
 */
public class MelnerixNode {
	/**
	 * Used as the fallback for names not declared in this node, such as enum values and constants.
	 */
	private MelnerixProgram program;
	
	/*
	 * Information link to an original Node.
	 */
	private String nodeName;
	private boolean isMain;
	private List<String> inputVars;
	private List<String> localVars;
	private List<String> outputVars;
	private List<Equation> equations;
	private List<String> properties;
	
	/**
	 * One type per name, shared by inputs, locals and outputs; a name may appear in several lists
	 * only with an equal type.
	 */
	private Map<String, Type> varTypes;
	
	
	/**
	 * A constructor of an empty MelnerixNode.
	 * @param program
	 * @param nodeName
	 * @param isMain
	 */
	public MelnerixNode(MelnerixProgram program, String nodeName, boolean isMain) {
		this.program = program;
		this.nodeName = nodeName;
		this.isMain = isMain;
		
		inputVars = new ArrayList<String>();
		localVars = new ArrayList<String>();
		outputVars = new ArrayList<String>();
		equations = new ArrayList<Equation>();
		properties = new ArrayList<String>();
		
		varTypes = new HashMap<String, Type>();
	}
	
	/**
	 * Construct a MelnerixNode from an original node.
	 * 
	 * @param node		Node object parsed by Melnerix parser.
	 * @param program	The containing program
	 * @throws LustreException
	 */
	public MelnerixNode(MelnerixProgram program, Node node, boolean isMain) throws LustreException {
		// Variables are registered in declaration order: inputs, then locals, then outputs. A name
		// redeclared with a different type aborts construction with a LustreException.
		this(program, node.id, isMain);
		
		for (VarDecl i : node.inputs) {
			inputVars.add(i.id);
			addVarType(i.id, i.type);
		}
		
		for (VarDecl local : node.locals) {
			localVars.add(local.id);
			addVarType(local.id, local.type);
		}
		
		for (VarDecl o : node.outputs) {
			outputVars.add(o.id);
			addVarType(o.id, o.type);
		}
		
		equations.addAll(node.equations);
		properties.addAll(node.properties);
	}
	
	/**
	 * @return	Whether this node is the main node.
	 */
	public boolean isMain() {
		return isMain;
	}
	
	/**
	 * Add a variable type to the node.
	 * 
	 * Raise an error if the variable name has type conflict, i.e., its previous
	 * type is different from the new type, in which case this type information is
	 * ignored.
	 * 
	 * @param variable	Variable name.
	 * @param type		Variable type.
	 */
	public void addVarType(String variable, Type type) throws LustreException {
		// Re-adding a name with an equal type is accepted and changes nothing.
		if (varTypes.containsKey(variable) && !varTypes.get(variable).equals(type)) {
			throw new LustreException("Type conflict for variable " + variable + ": " + 
					varTypes.get(variable) + " vs. " + type);
		}
		varTypes.put(variable, type);
	}
	
	/**
	 * Get the variable's type.
	 * 
	 * The results is either a local type information, or a global type information
	 * from the program (e.g., an enum).
	 * 
	 * @param variable		Variable name.
	 * @return				Type of this variable.
	 * @throws LustreException 
	 */
	public Type getVarType(String variable) throws LustreException {
		// Node-level names shadow program-level ones, so a local named like an enum value or
		// constant hides it.
		if (varTypes.containsKey(variable)) {
			return varTypes.get(variable);
		}
		return program.getVarType(variable);
	}
	
	/**
	 * Get the type of an expression.
	 * 
	 * @param expr		An arbitrary expression.
	 * @throws LustreException 
	 */
	public Type getExprType(Expr expr) throws LustreException {
		Type type = expr.accept(new ExprTypeVisitor(program, this));
		if (type == null) {
			throw new LustreException("Type of expression " + expr + " cannot be determined.");
		}
		else {
			return type;
		}
	}
	
	/**
	 * Derive the type for some binary operators. E.g., plus, minus, etc.
	 * 
	 * @param leftType		Type of the left argument.
	 * @param rightType		Type of the right argument.
	 * @return				The type of the resulting type.
	 */
	public Type resolveBinaryTypes(Type leftType, Type rightType) {
		// An unknown operand type makes the result unknown.
		if (leftType == null || rightType == null)
			return null;
		
		// Identical types, including two equal subranges, are returned as they are.
		if (leftType.equals(rightType)) {
			return leftType;
		}
		
		if (((leftType instanceof SubrangeIntType) || leftType.equals(NamedType.INT)) && 
				((rightType instanceof SubrangeIntType) || rightType.equals(NamedType.INT))) {
			if (leftType instanceof SubrangeIntType && rightType instanceof SubrangeIntType) {
				// The result spans both ranges, e.g. [0, 3] and [5, 9] give [0, 9]. It is a plain
				// SubrangeIntType, so ExprTypeVisitor no longer widens it to int in arithmetic.
				BigInteger high = ((SubrangeIntType)leftType).high.compareTo(((SubrangeIntType)rightType).high) > 0 ? 
						((SubrangeIntType)leftType).high : ((SubrangeIntType)rightType).high;
				BigInteger low = ((SubrangeIntType)leftType).low.compareTo(((SubrangeIntType)rightType).low) < 0 ? 
						((SubrangeIntType)leftType).low : ((SubrangeIntType)rightType).low;
				
				return new SubrangeIntType(low, high);
			}
			else {
				// If one is subrange type and the other is int, return int.
				return NamedType.INT;
			}
		}
		
		/* 
		 * Enum types are stored as EnumTypes; compare them by their type names.
		 */
		Type correctedLeftType = null;
		Type correctedRightType = null;
		// An EnumType and a NamedType with the same name count as equal, and the NamedType form is
		// returned.
		if (leftType instanceof EnumType) {
			correctedLeftType = new NamedType(((EnumType)leftType).id);
		}
		else {
			correctedLeftType = leftType;
		}
		if (rightType instanceof EnumType) {
			correctedRightType = new NamedType(((EnumType)rightType).id);
		}
		else {
			correctedRightType = rightType;
		}
		
		if (correctedLeftType != null && correctedRightType != null
				&& correctedLeftType.equals(correctedRightType)) {
			return correctedLeftType;
		}
		
		// No numeric promotion: int against real, for example, yields null.
		return null;
	}
	
			
	@Override
	public String toString() {
		// toStrNoTel lets callers append more body text before the closing "tel;".
		return toStrNoTel() + "tel;";
	}
	
	/**
	 * String output for the node, without the closing "tel;".
	 * 
	 * @return		A human readable string representation of the node.
	 */
	public String toStrNoTel() {
		String output = "";
		String variable;
		
		// input variables
		output += "node " + nodeName + "(\n";
		for (Iterator<String> it = inputVars.iterator(); it.hasNext();) {
			variable = it.next();
			// If the lookup fails nothing is written for this variable, but the separator and
			// newline still are.
			try {
				output += "  " + variable + " : " + getVarType(variable);
			} catch (LustreException e) {
				e.printStackTrace();
			}
			// Semicolons separate parameters; none follows the last one.
			if (it.hasNext()) {
				output += ";";
			}
			output += "\n";
		}
		output += ") returns (\n";
		
		// output variables
		for (Iterator<String> it = outputVars.iterator(); it.hasNext();) {
			variable = it.next();
			try {
				output += "  " + variable + " : " + getVarType(variable);
			} catch (LustreException e) {
				e.printStackTrace();
			}
			if (it.hasNext()) {
				output += ";";
			}
			output += "\n";
		}
		output += ");\n\n";
		
		if (!localVars.isEmpty()) {
			// local variables are only declared when they are non-empty
			output += "var\n";
			for (String local : localVars) {
				try {
					output += "  " + local + " : " + getVarType(local) + ";\n";
				} catch (LustreException e) {
					e.printStackTrace();
				}
			}
			output += "\n";
		}
		
		// equations
		output += "let";
		// The main node is marked with a --%MAIN annotation right after "let".
		if (isMain)
			output += "  --%MAIN";
		output += "\n";
		for (Equation equation: equations) {
			output += "  " + equation + "\n\n";
		}
		
		for (String property : properties) {
			// Properties are written as --%PROPERTY annotations naming the property variable.
			output += "  --%PROPERTY " + property + ";\n";
		}
			
		return output;
	}
	
	public String getNodeName() {
		return nodeName;
	}
	
	/**
	 * @return	Unmodifiable list of input variable names.
	 */
	public List<String> getInputVars() {
		// These are read-only views, so they reflect later additions and removals.
		return Collections.unmodifiableList(inputVars);
	}
	
	/**
	 * @return	Unmodifiable list of local variable names.
	 */
	public List<String> getLocalVars() {
		return Collections.unmodifiableList(localVars);
	}
	
	/**
	 * @return	Unmodifiable list of output variable names.
	 */
	public List<String> getOutputVars() {
		return Collections.unmodifiableList(outputVars);
	}
	
	/**
	 * @return	Unmodifiable list of equations.
	 */
	public List<Equation> getEquations() {
		return Collections.unmodifiableList(equations);
	}
	
	public List<String> getProperties() {
		return Collections.unmodifiableList(properties);
	}
	/*
	 * Below are for modifying contents of the node.
	 */
	public void addInputVar(String inputVar, Type type) throws LustreException {
		// Duplicates are checked only within the input list; addVarType rejects a type that
		// differs from the same name in another list before the name is added.
		if (inputVars.contains(inputVar)) {
			throw new LustreException(inputVar + " already exists.");
		}
		addVarType(inputVar, type);
		inputVars.add(inputVar);
	}
	public void addLocalVar(String localVar, Type type) throws LustreException {
		if (localVars.contains(localVar)) {
			throw new LustreException(localVar + " already exists.");
		}
		addVarType(localVar, type);
		localVars.add(localVar);
	}
	public void addOutputVar(String outputVar, Type type) throws LustreException {
		if (outputVars.contains(outputVar)) {
			throw new LustreException(outputVar + " already exists.");
		}
		addVarType(outputVar, type);
		outputVars.add(outputVar);
	}
	public void addEquation(Equation equation) {
		equations.add(equation);
	}
	public void addProperty(String property) throws LustreException {
		if (properties.contains(property)) {
			throw new LustreException(property + " already exists.");
		}
		properties.add(property);
	}
	
	/**
	 * The removed name keeps its entry in varTypes, so its type still resolves and re-adding it
	 * with a different type fails.
	 */
	public boolean removeInputVar(String inputVar) {
		return inputVars.remove(inputVar);
	}
	public boolean removeLocalVar(String localVar) {
		return localVars.remove(localVar);
	}
	public boolean removeOutputVar(String outputVar) {
		return outputVars.remove(outputVar);
	}
	public void clearEquations() {
		equations.clear();
	}
	public boolean removeProperty(String property) {
		return properties.remove(property);
	}
	
	public boolean hasInputVar(String inputVar) {
		return inputVars.contains(inputVar);
	}
	public boolean hasLocalVar(String localVar) {
		return localVars.contains(localVar);
	}
	public boolean hasOutputVar(String outputVar) {
		return outputVars.contains(outputVar);
	}
}
