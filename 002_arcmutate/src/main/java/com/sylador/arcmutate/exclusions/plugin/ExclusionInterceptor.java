package com.sylador.arcmutate.exclusions.plugin;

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
 * Drops every mutation that the parsed exclusions match, and refuses to run on classes outside the
 * licensed packages.
 */
class ExclusionInterceptor implements MutationInterceptor {

	private final Predicate<MutationDetails> mapFilter;
	private final Predicate<ClassName> licenceFilter;

	public ExclusionInterceptor(Predicate<MutationDetails> mapFilter, Predicate<ClassName> licenceFilter) {
		this.mapFilter = mapFilter;
		this.licenceFilter = licenceFilter;
	}

	@Override
	public InterceptorType type() {
		return InterceptorType.FILTER;
	}

	@Override
	public void begin(ClassTree classTree) {
		// Checked once per class, so a single unlicensed class aborts the whole run instead of
		// being skipped.
		if (!licenceFilter.test(classTree.name())) {
			throw new IllegalStateException("Base plugin not licenced for package " + classTree.name().getPackage());
		}
	}

	@Override
	public Collection<MutationDetails> intercept(Collection<MutationDetails> mutations, Mutater mutater) {
		// mapFilter selects the mutations to remove, hence the negation.
		return mutations.stream().filter(mapFilter.negate()).collect(Collectors.toList());
	}

	@Override
	public void end() {
	}

}
