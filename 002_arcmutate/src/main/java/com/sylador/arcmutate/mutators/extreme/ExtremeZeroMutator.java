package com.sylador.arcmutate.mutators.extreme;

import com.sylador.arcmutate.mutators.Mutator;

/**
 * Uses only the default table lookup for its mutator.
 */
public enum ExtremeZeroMutator implements ExtremeMutator{
    EXTREME_ZERO;

    @Override
    public Mutator mutator() {
        return Mutator.EXTREME_ZERO;
    }
}
