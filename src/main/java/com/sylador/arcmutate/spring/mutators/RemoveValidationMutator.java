/*
 * Mutator constant for annotations in the validation group; canMutate is a membership test against
 * the set AnnotationMutator.supports builds once when the enum loads.
 */
package com.sylador.arcmutate.spring.mutators;

import com.sylador.arcmutate.spring.Group;

import java.util.Set;

import org.pitest.classinfo.ClassName;

public enum RemoveValidationMutator implements AnnotationMutator {
	REMOVE_VALIDATION;

	private static final Set<ClassName> TARGETS = AnnotationMutator.supports(Group.VALIDATION);
	
	public String getName() {
		return this.name();
	}

	@Override
	public boolean canMutate(ClassName annotation) {
		return TARGETS.contains(annotation);
	}

	public String url() {
		return "https://docs.arcmutate.com/docs/spring.html#remove_validation";
	}

}
