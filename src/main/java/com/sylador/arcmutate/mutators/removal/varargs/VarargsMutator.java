/*
 * Registers the VARARGS operator, whose create wraps each visited method's bytecode in a
 * VarArgsVisitor bound to this constant; methodInfo is not passed on.
 */
package com.sylador.arcmutate.mutators.removal.varargs;

import org.pitest.mutationtest.engine.gregor.MethodInfo;
import org.pitest.mutationtest.engine.gregor.MethodMutatorFactoryWithInfo;
import org.pitest.mutationtest.engine.gregor.MutationContext;
import org.pitest.reloc.asm.MethodVisitor;

public enum VarargsMutator implements MethodMutatorFactoryWithInfo {
  VARARGS;

  public MethodVisitor create(MutationContext context, MethodInfo methodInfo, MethodVisitor methodVisitor) {
    return new VarArgsVisitor(context, methodVisitor, this);
  }

  @Override
  public String getGloballyUniqueId() {
    // The enum class name serves as the id; with a single constant it stays unique.
    return getClass().getName();
  }

  public String getName() {
    return name();
  }

  public String url() {
    // Returns the documentation address reported for this operator.
    return "https://docs.arcmutate.com/docs/extended-operators.html#varargs";
  }
}
