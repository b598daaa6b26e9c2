/*
 * Gives call-replacing operators one shared create: each implementation lists
 * original-to-replacement method locations in targets, and create passes that map, with the
 * context, to a SwapCallVisitor.
 */
package com.sylador.arcmutate.mutators.swap;

import com.sylador.arcmutate.mutators.MethodLocation;

import java.util.Map;

import org.pitest.mutationtest.engine.gregor.MethodInfo;
import org.pitest.mutationtest.engine.gregor.MethodMutatorFactoryWithInfo;
import org.pitest.mutationtest.engine.gregor.MutationContext;
import org.pitest.reloc.asm.MethodVisitor;

public interface SwapMutator extends MethodMutatorFactoryWithInfo {

  Map<MethodLocation, MethodLocation> targets();

  default MethodVisitor create(
      MutationContext context, MethodInfo methodInfo, MethodVisitor methodVisitor) {
    // targets() runs again for every visited method, so implementations that build a fresh map pay
    // that cost each time.
    return new SwapCallVisitor(context, methodVisitor, targets(), this);
  }

  default String getName() {
    return name();
  }

  @Override
  default String getGloballyUniqueId() {
    return getClass().getName();
  }

  /**
   * Left abstract so enum implementations satisfy it with their built-in name(), which getName
   * returns.
   */
  String name();
}
