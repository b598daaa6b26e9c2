/*
 * Base for pitest filter interceptors that look at the class being mutated. begin stores the class
 * tree, the final intercept hands the mutations to the subclass's stream-based intercept and
 * collects the result into a list, and end clears the tree again. Subclasses must only use
 * currentClass between begin and end, because mutatedMethod reads it and it is null outside that
 * window.
 */
package com.sylador.arcmutate;

import java.util.Collection;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.pitest.bytecode.analysis.ClassTree;
import org.pitest.bytecode.analysis.MethodTree;
import org.pitest.mutationtest.build.InterceptorType;
import org.pitest.mutationtest.build.MutationInterceptor;
import org.pitest.mutationtest.engine.Mutater;
import org.pitest.mutationtest.engine.MutationDetails;
import org.pitest.mutationtest.engine.gregor.MethodMutatorFactory;

public abstract class AnalysingInterceptor implements MutationInterceptor {
    
    protected ClassTree currentClass;

    public InterceptorType type() {
        return InterceptorType.FILTER;
    }
  
    @Override
    public final void begin(ClassTree clazz) {
        this.currentClass = clazz;
    }

    @Override
    public final Collection<MutationDetails> intercept(Collection<MutationDetails> mutations, Mutater m) {
        return intercept(mutations)
                .collect(Collectors.toList());
    }
    
    protected abstract Stream<MutationDetails> intercept(Collection<MutationDetails> mutations);

    @Override
    public final void end() {
        this.currentClass = null;
    }
    
    /**
     * Matches a mutant when its mutator id equals the factory's globally unique id, letting
     * subclasses pick out the mutants of one mutator.
     */
    protected Predicate<MutationDetails> isFor(MethodMutatorFactory mutator) {
        return mutant -> mutant.getId().getMutator()
                .equals(mutator.getGloballyUniqueId());
    }
    
    /**
     * Finds the method tree at the mutant's location in the current class, or empty when none
     * matches.
     */
    protected Optional<MethodTree> mutatedMethod(MutationDetails mutant){
        return currentClass.method(mutant.getId().getLocation());
    }

}
