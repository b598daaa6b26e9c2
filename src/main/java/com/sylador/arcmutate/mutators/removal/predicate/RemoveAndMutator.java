/*
 * Supplies the RemovalMutator contract with the predicate and(...) methods to remove. It builds
 * one target for each type specialization that UnifiedType reports, instead of listing the
 * predicate interfaces by hand.
 */
package com.sylador.arcmutate.mutators.removal.predicate;

import com.sylador.arcmutate.mutators.MethodDesc;
import com.sylador.arcmutate.mutators.MethodLocation;
import com.sylador.arcmutate.mutators.UnifiedType;
import com.sylador.arcmutate.mutators.removal.RemovalMutator;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Removes calls to the and method of predicates, e.g. predicate.and(otherPredicate) => predicate.
 */
public enum RemoveAndMutator implements RemovalMutator {

    REMOVE_AND;


    @Override
    public List<MethodLocation> targets() {
        // Each specialization is mapped to its predicate type t, which becomes a target on t's
        // class named and, taking one t and returning t. The list therefore has exactly as many
        // entries as specializations() returns.
        return UnifiedType.specializations().stream()
                .map(UnifiedType::specializePredicate)
                .map(t -> MethodLocation.location(t.asClass(), "and", MethodDesc.returning(t).withParam(t).build()))
                .collect(Collectors.toList());
    }

    @Override
    public String url() {
        return "https://docs.arcmutate.com/docs/extended-operators.html#remove_predicate_and";
    }
}
