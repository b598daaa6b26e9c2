/*
 * Splits a source line into tokens while tracking, across calls, whether the text is inside a
 * comment or a text block. Lines must therefore be fed in file order to one instance. Tokens in
 * such regions, and tokens starting with a double quote, are left out.
 */
package com.sylador.arcmutate.spring.scan;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class SimpleScanner {
	
	private final Deque<State> state = new ArrayDeque<>();
	private final String splitOn;

	public SimpleScanner(String splitOn) {
		this.splitOn = splitOn;
		this.state.push(State.START);
	}
	
	public List<String> scan(String line) {
		
		// A line comment ends with its line, so its state is dropped before the next line is
		// scanned.
		if (state.peek().equals(State.IN_LINE_COMMENT)) {
			state.pop();
		}
		
		String[] parts = line.split(splitOn);
		
		List<String> ret = new ArrayList<>();
		
		for(String part : parts) {
			if (part.isEmpty()) {
				continue;
			}
			
			State current = state.peek();
			
			if (current == State.IN_MULTI_LINE_COMMENT) {
				if (part.contains("*/")) {
					state.pop();
				}
			}
			
			if (current == State.IN_MULTI_LINE_STRING) {
				if (part.contains("\"\"\"")) {
					state.pop();					
				} 
			} 
			

			if (current.include()) {
				if (part.startsWith("/*")) {
					// A comment that also closes in this part, such as "/*x*/", leaves no state.
					if (!part.substring(2).contains("*/")) {
						state.push(State.IN_MULTI_LINE_COMMENT);
					}
				} else if (part.startsWith("//")) {
					state.push(State.IN_LINE_COMMENT);				
				} else if (part.startsWith("\"\"\"")) {
					state.push(State.IN_MULTI_LINE_STRING);
				} else if (!part.startsWith("\"")) {
					ret.add(part);
				}
			}
		}
		
		return ret;
	}

}
