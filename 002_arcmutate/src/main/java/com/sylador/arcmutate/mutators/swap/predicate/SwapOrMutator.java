package com.sylador.arcmutate.mutators.swap.predicate;

import com.sylador.arcmutate.mutators.MethodDesc;
import com.sylador.arcmutate.mutators.MethodLocation;
import com.sylador.arcmutate.mutators.swap.SwapMutator;

import java.util.HashMap;
import java.util.Map;
import java.util.function.DoublePredicate;
import java.util.function.IntPredicate;
import java.util.function.LongPredicate;
import java.util.function.Predicate;

import static com.sylador.arcmutate.mutators.MethodLocation.location;

/**
 * Mirror of SwapAndMutator: on Predicate, IntPredicate, LongPredicate and DoublePredicate, or(X)
 * returning X is redirected to and(X), with the same owner and descriptor.
 */
public enum SwapOrMutator implements SwapMutator {
    SWAP_PREDICATE_OR;

    @Override
    public Map<MethodLocation, MethodLocation> targets() {
        Map<MethodLocation, MethodLocation> m = new HashMap<>();
        addReplacement(m, Predicate.class);
        addReplacement(m, IntPredicate.class);
        addReplacement(m, LongPredicate.class);
        addReplacement(m, DoublePredicate.class);
        return m;
    }

    private void addReplacement(Map<MethodLocation, MethodLocation> m, Class<?> clazz) {
        MethodLocation orig = location(clazz, "or", MethodDesc.returning(clazz).withParam(clazz));
        m.put(orig, orig.withMethod("and"));
    }
}
