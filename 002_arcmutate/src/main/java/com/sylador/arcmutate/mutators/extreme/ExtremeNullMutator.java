package com.sylador.arcmutate.mutators.extreme;

import com.sylador.arcmutate.mutators.Mutator;
import com.sylador.arcmutate.mutators.UnifiedType;
import com.sylador.arcmutate.mutators.bytecode.Replacement;

import org.pitest.reloc.asm.MethodVisitor;

public enum ExtremeNullMutator implements ExtremeMutator{
    EXTREME_NULL;

    @Override
    public Mutator mutator() {
        return Mutator.EXTREME_NULL;
    }

    @Override
    public RemovalVisitor pickVisitor(UnifiedType returnType, MethodVisitor mv) {
        // Any object return type gets null through the OBJECT replacement; primitive or void
        // returns get no mutant.
        if (returnType == null || !returnType.isAnObject()) {
            return null;
        }
        return new RemovalVisitor(Replacement.OBJECT, mv, "null");
    }
}
