/*
 * Reuses the shared return-type lookup and relabels any visitor it finds with the return value
 * false, which feeds the registered mutation description.
 */
package com.sylador.arcmutate.mutators.extreme;

import com.sylador.arcmutate.mutators.Mutator;

import org.pitest.reloc.asm.MethodVisitor;

public enum ExtremeBooleanMutator implements ExtremeMutator {
    EXTREME_BOOLEAN;

    @Override
    public Mutator mutator() {
        return Mutator.EXTREME_BOOLEAN;
    }

    @Override
    public RemovalVisitor pickVisitor(String methodDesc, MethodVisitor mv) {
        RemovalVisitor mutateWith = ExtremeMutator.super.pickVisitor(methodDesc, mv);
        // Null means no replacement exists for this return type, so the method stays unmutated.
        if (mutateWith != null) {
            return mutateWith.withReturnVal("false");
        }
        return null;
    }

    @Override
    public String url() {
        return "https://docs.mutators.example/docs/extended-operators#extreme_boolean";
    }
}
