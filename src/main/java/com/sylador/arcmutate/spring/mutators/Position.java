package com.sylador.arcmutate.spring.mutators;

/**
 * Where a removed annotation stood. A class or field annotation has no code a test could cover,
 * so the tests that build the object must run.
 */
public enum Position {
	CLASS(true), FIELD(true), METHOD(false), PARAMETER(false);

	private final boolean forceCoverageRewrite;

	Position(boolean forceCoverageRewrite) {
		this.forceCoverageRewrite = forceCoverageRewrite;
	}

	public boolean isForceCoverageRewrite() {
		return forceCoverageRewrite;
	}
}
