/*
 * Mutator constant for annotations in the response group; canMutate is a membership test against
 * the set AnnotationMutator.supports builds once when the enum loads.
 */
package com.sylador.arcmutate.spring.mutators;

import com.sylador.arcmutate.spring.Group;

import java.util.Set;

import org.pitest.classinfo.ClassName;

public enum RemoveResponseMutator implements AnnotationMutator {
	REMOVE_RESPONSE;
	
	private static final Set<ClassName> TARGETS = AnnotationMutator.supports(Group.RESPONSE);

	@Override
	public boolean canMutate(ClassName annotation) {
		return TARGETS.contains(annotation);
	}

	public String getName() {
		return REMOVE_RESPONSE.name();
	}

	public String url() {
		return "https://docs.arcmutate.com/docs/spring.html#remove_response";
	}

}
