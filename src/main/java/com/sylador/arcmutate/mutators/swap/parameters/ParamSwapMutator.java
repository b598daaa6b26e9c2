/*
 * Registers the SWAP_PARAMS operator, which wraps each visited method's bytecode in a
 * ParamSwapVisitor tied to this constant.
 */
package com.sylador.arcmutate.mutators.swap.parameters;

import org.pitest.mutationtest.engine.gregor.MethodInfo;
import org.pitest.mutationtest.engine.gregor.MethodMutatorFactoryWithInfo;
import org.pitest.mutationtest.engine.gregor.MutationContext;
import org.pitest.reloc.asm.MethodVisitor;

public enum ParamSwapMutator implements MethodMutatorFactoryWithInfo {
  SWAP_PARAMS;

  public MethodVisitor create(MutationContext context, MethodInfo methodInfo, MethodVisitor methodVisitor) {
    // methodInfo is not used; the visitor gets only the context, the next visitor and this
    // operator.
    return new ParamSwapVisitor(context, methodVisitor, this);
  }

  public String getName() {
    return name();
  }

  @Override
  public String getGloballyUniqueId() {
    // The enum class name doubles as the id; with one constant it stays unique.
    return getClass().getName();
  }

  public String url() {
    return "https://docs.arcmutate.com/docs/extended-operators.html#swap_params";
  }
}
