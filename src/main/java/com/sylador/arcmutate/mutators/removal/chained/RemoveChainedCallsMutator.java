/*
 * Provides a mutation operator that removes calls to methods whose declared return type is exactly
 * the class that declares them. create wraps each method's visitor in a RemoveCallVisitor. That
 * visitor gets returnTypeSameAsOwner as the test for which call sites qualify, and this enum
 * constant as the factory to report against.
 */
package com.sylador.arcmutate.mutators.removal.chained;

import com.sylador.arcmutate.mutators.MethodLocation;
import com.sylador.arcmutate.mutators.removal.RemoveCallVisitor;

import org.pitest.mutationtest.engine.gregor.MethodInfo;
import org.pitest.mutationtest.engine.gregor.MethodMutatorFactoryWithInfo;
import org.pitest.mutationtest.engine.gregor.MutationContext;
import org.pitest.reloc.asm.MethodVisitor;
import org.pitest.reloc.asm.Type;

/**
 * Removes chained calls, i.e. calls to methods whose return type is the type that declares them.
 */
public enum RemoveChainedCallsMutator implements MethodMutatorFactoryWithInfo {

    CHAINED_CALLS;

    @Override
    public MethodVisitor create(final MutationContext context, final MethodInfo methodInfo,
            final MethodVisitor methodVisitor) {
        return new RemoveCallVisitor(context, methodVisitor, RemoveChainedCallsMutator::returnTypeSameAsOwner, this);
    }

    @Override
    public String getGloballyUniqueId() {
        // The fully qualified enum class name serves as the id, so moving or renaming the class
        // changes it.
        return this.getClass().getName();
    }

    @Override
    public String getName() {
        return name();
    }

    public static boolean returnTypeSameAsOwner(final MethodLocation loc) {
        // Compares two ASM types for exact equality: one built from the owner's internal name, one
        // from the return type in the descriptor. For example, an owner of java/lang/StringBuilder
        // with descriptor (I)Ljava/lang/StringBuilder; matches, but a method returning a supertype
        // or interface of its owner does not.
        return Type.getObjectType(loc.className().asInternalName()).equals(Type.getReturnType(loc.methodDesc()));
    }

    public String url() {
        return "https://docs.arcmutate.com/docs/extended-operators.html#chained_calls";
    }
}
