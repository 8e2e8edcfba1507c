package coverage;

import melnerix.MelnerixNode;

import utils.LustreException;

// SHELL: filled by issue 4.
public class LustreCoverage {
	public LustreCoverage(Coverage coverage, Polarity polarity) {
	}

	public void generate(MelnerixNode node) throws LustreException {
		throw new LustreException("not yet");
	}
}
