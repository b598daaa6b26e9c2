/*
 * Scanner states; include tells whether tokens seen in a state are kept, which only START allows.
 */
package com.sylador.arcmutate.spring.scan;

enum State {
	START(true), IN_LINE_COMMENT(false), IN_MULTI_LINE_COMMENT(false), IN_MULTI_LINE_STRING(false);
	
	private final boolean include;
	
	State(boolean includeContent) {
		this.include = includeContent;
	}
	
	boolean include() {
		return include;
	}
}
