/*
 * Supplies the RemovalMutator contract with the negate() methods of the predicate interfaces as
 * removal targets. The list is fixed and written out here rather than derived from UnifiedType. It
 * covers IntPredicate, LongPredicate, DoublePredicate and the generic Predicate.
 */
package com.sylador.arcmutate.mutators.removal.predicate;

import com.sylador.arcmutate.mutators.MethodDesc;
import com.sylador.arcmutate.mutators.MethodLocation;
import com.sylador.arcmutate.mutators.removal.RemovalMutator;

import java.util.Arrays;
import java.util.List;
import java.util.function.DoublePredicate;
import java.util.function.IntPredicate;
import java.util.function.LongPredicate;
import java.util.function.Predicate;

/**
 * Removes calls to the negate method of predicates, e.g. predicate.negate() => predicate.
 */
public enum RemoveNegationMutator implements RemovalMutator {

    REMOVE_NEGATION;

    @Override
    public List<MethodLocation> targets() {
        final String method = "negate";
        // Four entries, each pairing an interface with a no-argument descriptor returning that
        // same interface. The returning(...) results are passed directly, with no build() call,
        // unlike the UnifiedType-based descriptors used for and/or.
        return Arrays.asList(
                MethodLocation.location(IntPredicate.class, method, MethodDesc.returning(IntPredicate.class)),
                MethodLocation.location(LongPredicate.class, method, MethodDesc.returning(LongPredicate.class)),
                MethodLocation.location(DoublePredicate.class, method, MethodDesc.returning(DoublePredicate.class)),
                MethodLocation.location(Predicate.class, method, MethodDesc.returning(Predicate.class))
        );
    }

    @Override
    public String url() {
        return "https://docs.arcmutate.com/docs/extended-operators.html#remove_predicate_negation";
    }
}
