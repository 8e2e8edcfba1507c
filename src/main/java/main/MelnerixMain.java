package main;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.antlr.v4.runtime.RecognitionException;

import utils.LustreException;

/**
 * The start of the tool: reads the command line and hands it to MelnerixProcessor.
 */
public class MelnerixMain {
	public static void main(String[] args) throws IOException {
		try {
			new MelnerixProcessor().process(args);
		} catch (LustreException | RecognitionException e) {
			System.err.println("ERROR: " + e.getMessage());
			System.exit(1);
		}
	}
	
	/**
	 * Prints the message as given; callers end their lines themselves.
	 */
	public static void log(String message) {
		System.out.print(message);
	}
	
	public static void printToFile(String fileName, String text) throws IOException {
		Files.writeString(Path.of(fileName), text);
	}
	
	/**
	 * dir/prog.lus gives dir/prog; a name with no extension is returned as it is.
	 */
	public static String removeFileExtension(String fileName) {
		int dot = fileName.lastIndexOf('.');
		return dot > fileName.lastIndexOf('/') ? fileName.substring(0, dot) : fileName;
	}
}
