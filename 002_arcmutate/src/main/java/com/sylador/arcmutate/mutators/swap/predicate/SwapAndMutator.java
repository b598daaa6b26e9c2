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
 * Each of the four predicate types gets one target. Only the instance method and(X) returning X is
 * matched. The replacement keeps owner and descriptor and changes only the name to or.
 */
public enum SwapAndMutator implements SwapMutator {
    SWAP_PREDICATE_AND;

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
        MethodLocation orig = location(clazz, "and", MethodDesc.returning(clazz).withParam(clazz));
        m.put(orig, orig.withMethod("or"));
    }
}
