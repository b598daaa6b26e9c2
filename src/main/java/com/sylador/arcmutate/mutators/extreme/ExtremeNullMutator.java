/*
 * Replaces the body of any method returning an object type with one that returns null, bypassing
 * the shared replacement table.
 */
package com.sylador.arcmutate.mutators.extreme;

import com.sylador.arcmutate.mutators.Mutator;
import com.sylador.arcmutate.mutators.UnifiedType;
import com.sylador.arcmutate.mutators.bytecode.Replacement;

import org.pitest.reloc.asm.MethodVisitor;

public enum ExtremeNullMutator implements ExtremeMutator {
    EXTREME_NULL;

    @Override
    public Mutator mutator() {
        return Mutator.EXTREME_NULL;
    }

    @Override
    public RemovalVisitor pickVisitor(UnifiedType returnType, MethodVisitor mv) {
        // A null or non-object return type gets no mutation.
        if (returnType != null && returnType.isAnObject()) {
            // The single Replacement.OBJECT serves every object type and is labelled null.
            return new RemovalVisitor(Replacement.OBJECT, mv, "null");
        }
        return null;
    }

    @Override
    public String url() {
        return "https://docs.mutators.example/docs/extended-operators#extreme_null";
    }
}
