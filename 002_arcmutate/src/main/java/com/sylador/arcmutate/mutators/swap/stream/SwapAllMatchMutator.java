package com.sylador.arcmutate.mutators.swap.stream;

import com.sylador.arcmutate.mutators.MethodDesc;
import com.sylador.arcmutate.mutators.MethodLocation;
import com.sylador.arcmutate.mutators.UnifiedType;
import com.sylador.arcmutate.mutators.swap.SwapMutator;

import java.util.HashMap;
import java.util.Map;

import static com.sylador.arcmutate.mutators.MethodLocation.location;
import static com.sylador.arcmutate.mutators.UnifiedType.specializePredicate;

public enum SwapAllMatchMutator implements SwapMutator {
    SWAP_ALL_MATCH;

    @Override
    public Map<MethodLocation, MethodLocation> targets() {
        Map<MethodLocation, MethodLocation> m = new HashMap<>();
        for (UnifiedType type : UnifiedType.specializations()) {
            addReplacement(m, type);
        }
        return m;
    }

    private void addReplacement(Map<MethodLocation, MethodLocation> m, UnifiedType type) {
        // There is one target per specialization: allMatch on that stream type, taking its
        // predicate and returning boolean. It is renamed to anyMatch, which shares that
        // descriptor.
        MethodLocation orig = location(UnifiedType.specializeStream(type).asClass(),
                "allMatch",
                MethodDesc.returning(UnifiedType.BOOLEAN).withParam(specializePredicate(type)).build());
        m.put(orig, orig.withMethod("anyMatch"));
    }
}
