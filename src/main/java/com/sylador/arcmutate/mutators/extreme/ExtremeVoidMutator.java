/*
 * Relies wholly on the default ExtremeMutator lookup, so the EXTREME_VOID replacements decide
 * which methods it mutates.
 */
package com.sylador.arcmutate.mutators.extreme;

import com.sylador.arcmutate.mutators.Mutator;

public enum ExtremeVoidMutator implements ExtremeMutator {
    EXTREME_VOID;

    @Override
    public Mutator mutator() {
        return Mutator.EXTREME_VOID;
    }

    public String url() {
        return "https://docs.mutators.example/docs/extended-operators#extreme_void";
    }
}
