/*
 * Relies wholly on the default ExtremeMutator lookup; the replacements registered for EXTREME_ZERO
 * decide which return types get mutated.
 */
package com.sylador.arcmutate.mutators.extreme;

import com.sylador.arcmutate.mutators.Mutator;

public enum ExtremeZeroMutator implements ExtremeMutator {
    EXTREME_ZERO;

    @Override
    public Mutator mutator() {
        return Mutator.EXTREME_ZERO;
    }

    @Override
    public String url() {
        return "https://docs.mutators.example/docs/extended-operators#extreme_zero";
    }
}
