/*
 * Starts JKind in XML mode as a child process, waits for it, then parses the file at the
 * translated file's path plus ".xml". execute walks each Property element and, for a falsifiable
 * one, calls readCounterExample, which rebuilds the main node's inputs from that property's Signal
 * elements into a MelnerixTrace. Failures while running or parsing surface as a LustreException.
 */
package utils;

import java.io.File;
import java.io.IOException;
import java.lang.ProcessBuilder.Redirect;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import melnerix.MelnerixProgram;
import melnerix.MelnerixTrace;
import melnerix.MelnerixVariable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Runs the JKind model checker, found on PATH, on a translated file and reads its XML results.
 */
public class JKindExecution {
	/**
	 * @return	Each property's name mapped to its counterexample's main-node inputs, or to null when
	 * 			the property is not falsified.
	 */
	public static Map<String, MelnerixTrace> execute(String translatedFile, MelnerixProgram program) 
			throws LustreException {
		Document results;
		try {
			// Standard output is dropped because results are read from the XML file; the error
			// stream goes to this process's console.
			Process process = new ProcessBuilder("jkind", "-xml", translatedFile)
					.redirectOutput(Redirect.DISCARD).redirectError(Redirect.INHERIT).start();
			// waitFor blocks until JKind exits, and a nonzero exit stops here before the XML is
			// opened.
			if (process.waitFor() != 0) {
				throw new LustreException("JKind failed with exit code " + process.exitValue());
			}
			results = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File(translatedFile + ".xml"));
		} catch (IOException | InterruptedException | ParserConfigurationException | SAXException e) {
			throw new LustreException("JKind execution failed: " + e.getMessage());
		}
		
		// The linked map keeps properties in document order; a repeated property name overwrites
		// the earlier entry.
		Map<String, MelnerixTrace> counterExamples = new LinkedHashMap<String, MelnerixTrace>();
		NodeList properties = results.getElementsByTagName("Property");
		for (int i = 0; i < properties.getLength(); i++) {
			Element property = (Element) properties.item(i);
			// Only the first Answer element counts; any answer other than falsifiable maps the
			// property to null.
			String answer = property.getElementsByTagName("Answer").item(0).getTextContent().trim();
			MelnerixTrace counterExample = null;
			if (answer.equals("falsifiable")) {
				counterExample = readCounterExample(property, program);
			}
			counterExamples.put(property.getAttribute("name"), counterExample);
		}
		return counterExamples;
	}
	
	/**
	 * One variable per main-node input, in declaration order; a value that the counterexample does
	 * not give stays null.
	 */
	private static MelnerixTrace readCounterExample(Element property, MelnerixProgram program) 
			throws LustreException {
		// K gives the trace length, e.g. K of 3 gives steps 0 to 2.
		int length = Integer.parseInt(property.getElementsByTagName("K").item(0).getTextContent().trim());
		MelnerixTrace trace = new MelnerixTrace(length);
		List<String> inputVars = program.getMainNode().getInputVars();
		// The signals are searched by name for each input in turn; a signal naming no main-node
		// input is never matched.
		NodeList signals = property.getElementsByTagName("Signal");
		for (String input : inputVars) {
			String[] values = new String[length];
			for (int i = 0; i < signals.getLength(); i++) {
				Element signal = (Element) signals.item(i);
				if (signal.getAttribute("name").equals(input)) {
					NodeList signalValues = signal.getElementsByTagName("Value");
					for (int j = 0; j < signalValues.getLength(); j++) {
						Element value = (Element) signalValues.item(j);
						// The time attribute is the step index the value is stored at.
						values[Integer.parseInt(value.getAttribute("time"))] = value.getTextContent().trim();
					}
				}
			}
			MelnerixVariable variable = new MelnerixVariable(input, program.getMainNode().getVarType(input));
			for (int step = 0; step < length; step++) {
				// A step with no value gets the text "null" rather than a Java null.
				variable.putRawValue(step, values[step] == null ? "null" : values[step]);
			}
			trace.addVariable(variable);
		}
		return trace;
	}
}
