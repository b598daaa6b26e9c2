/*
 * Hands each method to a ReactiveReturnMethodVisitor together with its MethodInfo and context, so
 * that visitor decides which returns change. This enum only supplies the id, the name and the url.
 */
package com.sylador.arcmutate.mutators.reactive;

import org.pitest.mutationtest.engine.gregor.MethodInfo;
import org.pitest.mutationtest.engine.gregor.MethodMutatorFactoryWithInfo;
import org.pitest.mutationtest.engine.gregor.MutationContext;
import org.pitest.reloc.asm.MethodVisitor;

public enum ReactiveReturnsMutator implements MethodMutatorFactoryWithInfo {
    REACTIVE_RETURNS;

    public MethodVisitor create(MutationContext context, MethodInfo methodInfo, MethodVisitor methodVisitor) {
        // Unlike ExtremeMutator, this factory filters out no constructors or abstract methods.
        return new ReactiveReturnMethodVisitor(this, methodInfo, context, methodVisitor);
    }

    @Override
    public String getGloballyUniqueId() {
        return getClass().getName();
    }


    @Override
    public String getName() {
        return name();
    }

    public String url() {
        return "https://docs.mutators.example/docs/extended-operators.html#reactive_returns";
    }

}
