/*
 * Removes mutations that a supplied predicate matches, before pitest scans them, after checking
 * each class against a licence package filter. begin throws for a class whose name fails the
 * licence filter. intercept keeps only the mutations for which the map filter is false.
 */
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

class ExclusionInterceptor implements MutationInterceptor {
    private final Predicate<MutationDetails> mapFilter;
    private final Predicate<ClassName> licenceFilter;

    public ExclusionInterceptor(Predicate<MutationDetails> mapFilter, Predicate<ClassName> licenceFilter) {
        this.mapFilter = mapFilter;
        this.licenceFilter = licenceFilter;
    }

    @Override
    public InterceptorType type() {
        return InterceptorType.PRE_SCAN_FILTER;
    }

    @Override
    public void begin(ClassTree classTree) {
        // The check runs for each class tree passed to begin, so a class outside the licensed
        // packages raises an IllegalStateException instead of being skipped.
        if (!this.licenceFilter.test(classTree.name())) {
            throw new IllegalStateException("Base plugin not licenced for package " + classTree.name().getPackage());
        }
    }

    @Override
    public Collection<MutationDetails> intercept(Collection<MutationDetails> collection, Mutater mutater) {
        // The predicate is negated, so any mutation the map filter matches is removed; for
        // example, three mutations with one match leave two.
        return collection.stream().filter(this.mapFilter.negate()).collect(Collectors.toList());
    }

    @Override
    public void end() {
    }

}
