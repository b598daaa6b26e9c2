/*
 * Wraps each method's visitor in a OneLessVisitor without filtering, so that visitor alone decides
 * what to mutate. The id is the enum's class name, and the name is the constant's name.
 */
package com.sylador.arcmutate.mutators.overloads;

import org.pitest.mutationtest.engine.gregor.MethodInfo;
import org.pitest.mutationtest.engine.gregor.MethodMutatorFactoryWithInfo;
import org.pitest.mutationtest.engine.gregor.MutationContext;
import org.pitest.reloc.asm.MethodVisitor;

public enum OneLessParamOverloadMutator implements MethodMutatorFactoryWithInfo {
    ONE_LESS_PARAM;

    public MethodVisitor create(MutationContext context, MethodInfo methodInfo, MethodVisitor methodVisitor) {
        // Nothing is checked here: constructors, abstract methods and synthetic methods reach the
        // visitor too.
        return new OneLessVisitor(context, methodVisitor, this);
    }

    public String getName() {
        return name();
    }

    @Override
    public String getGloballyUniqueId() {
        return getClass().getName();
    }

    public String url() {
        return "https://docs.mutators.example/docs/extended-operators.html#one_less_param";
    }
}
