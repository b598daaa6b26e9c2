/*
 * Exposes a single-constant mutator factory that removes writes to fields. The bytecode work is
 * done by FieldWriteVisitor, which create builds around each method's visitor, passing this
 * factory along. The id is the enum's class name and the display name is the constant name.
 */
package com.sylador.arcmutate.mutators.removal.fields;

import org.pitest.mutationtest.engine.gregor.MethodInfo;
import org.pitest.mutationtest.engine.gregor.MethodMutatorFactoryWithInfo;
import org.pitest.mutationtest.engine.gregor.MutationContext;
import org.pitest.reloc.asm.MethodVisitor;

/**
 * Removes writes to fields.
 */
public enum RemoveFieldWriteMutator implements MethodMutatorFactoryWithInfo {

    FIELD_WRITES;

    @Override
    public MethodVisitor create(final MutationContext context,
            final MethodInfo methodInfo, final MethodVisitor methodVisitor) {
        return new FieldWriteVisitor(context, methodVisitor, this);
    }

    @Override
    public String getName() {
        return name();
    }

    @Override
    public String getGloballyUniqueId() {
        return this.getClass().getName();
    }

    public String url() {
        return "https://docs.arcmutate.com/docs/extended-operators.html#field_writes";
    }
}
