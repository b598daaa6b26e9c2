/*
 * Keeps mutations made by mutators outside the com.sylador prefix and drops those made by
 * com.sylador mutators in classes the supplied predicate rejects. The predicate is fixed at
 * construction, and begin and end hold no state, so each batch is filtered on its own.
 */
package com.sylador.arcmutate.internal;

import java.util.Collection;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.pitest.bytecode.analysis.ClassTree;
import org.pitest.classinfo.ClassName;
import org.pitest.mutationtest.build.InterceptorType;
import org.pitest.mutationtest.build.MutationInterceptor;
import org.pitest.mutationtest.engine.Mutater;
import org.pitest.mutationtest.engine.MutationDetails;

/**
 * Mutations from other mutators always pass; those from mutators whose name starts with
 * "com.sylador" pass only when the mutated class is in a licensed package.
 */
class ExtendedMutatorInterceptor implements MutationInterceptor {

	private final Predicate<ClassName> filter;

	public ExtendedMutatorInterceptor(Predicate<ClassName> filter) {
		this.filter = filter;
	}

	@Override
	public InterceptorType type() {
		// A FILTER interceptor only removes mutants here; intercept returns a subset of its input
		// and never rewrites entries.
		return InterceptorType.FILTER;
	}

	@Override
	public void begin(ClassTree classTree) {
	}

	@Override
	public Collection<MutationDetails> intercept(Collection<MutationDetails> mutants, Mutater unused) {
		return mutants.stream()
				.filter(passes())
				.collect(Collectors.toList());
	}

	private Predicate<MutationDetails> passes() {
		return m -> {
			String mutator = m.getId().getMutator();
			// The licence check is short-circuited for other mutators, so a core pitest mutation
			// is kept even when the filter rejects its class.
			return !mutator.startsWith("com.sylador") || filter.test(m.getId().getClassName());
		};
	}

	@Override
	public void end() {
	}

}
