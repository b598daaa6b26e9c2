/*
 * Mutation operator that, for each type from UnifiedType.specializations(), maps the matching
 * stream type's allMatch call (taking that type's predicate and returning boolean) to an anyMatch
 * call. targets() builds a new map on every call by running addReplacement once per
 * specialization, so the map holds one entry per specialization; url() returns the operator's
 * documentation page.
 */
package com.sylador.arcmutate.mutators.swap.stream;

import com.sylador.arcmutate.mutators.MethodDesc;
import com.sylador.arcmutate.mutators.MethodLocation;
import com.sylador.arcmutate.mutators.UnifiedType;
import com.sylador.arcmutate.mutators.swap.SwapMutator;

import java.util.HashMap;
import java.util.Map;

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
        MethodLocation orig = MethodLocation.location(UnifiedType.specializeStream(type).asClass(),
                "allMatch",
                MethodDesc.returning(UnifiedType.BOOLEAN)
                        .withParam(UnifiedType.specializePredicate(type))
                        .build());
        // The key is the allMatch location and the value is derived from it through withMethod
        // with the name anyMatch.
        m.put(orig, orig.withMethod("anyMatch"));
    }

    @Override
    public String url() {
        return "https://docs.arcmutate.com/docs/extended-operators.html#swap_all_match";
    }
}
