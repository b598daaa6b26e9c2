package com.sylador.arcmutate.mutators.extreme;

import com.sylador.arcmutate.mutators.Mutator;

/**
 * Uses only the default table lookup for its mutator.
 */
public enum ExtremeVoidMutator implements ExtremeMutator{
    EXTREME_VOID;

    @Override
    public Mutator mutator() {
        return Mutator.EXTREME_VOID;
    }
}
