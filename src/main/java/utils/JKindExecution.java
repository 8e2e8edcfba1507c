package utils;

import java.util.Map;

import melnerix.MelnerixProgram;
import melnerix.MelnerixTrace;

// SHELL: filled by issue 6.
public class JKindExecution {
	public static Map<String, MelnerixTrace> execute(String translatedFile, MelnerixProgram program) throws LustreException {
		throw new LustreException("not yet");
	}
}
