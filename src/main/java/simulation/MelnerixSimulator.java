package simulation;

import java.util.List;

import melnerix.MelnerixProgram;
import melnerix.MelnerixTrace;

import utils.LustreException;

// SHELL: filled by issue 5.
public class MelnerixSimulator {
	public MelnerixSimulator(MelnerixProgram program) throws LustreException {
	}

	public List<String> getProperties() {
		return null;
	}

	public List<MelnerixTrace> simulate(List<MelnerixTrace> testSuite, List<String> oracle) throws LustreException {
		throw new LustreException("not yet");
	}
}
