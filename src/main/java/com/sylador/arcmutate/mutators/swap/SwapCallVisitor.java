/*
 * Redirects calls listed in a map from method to replacement. Each call is looked up by owner,
 * name and descriptor. A mutant is registered for every hit, and when the mutation context selects
 * it, the replacement's owner, name and descriptor are emitted instead. Calls absent from the map,
 * and hits whose mutant is not active, pass through unchanged.
 */
package com.sylador.arcmutate.mutators.swap;

import com.sylador.arcmutate.mutators.MethodLocation;

import java.util.Map;

import org.pitest.bytecode.ASMVersion;
import org.pitest.classinfo.ClassName;
import org.pitest.mutationtest.engine.MutationIdentifier;
import org.pitest.mutationtest.engine.gregor.MethodMutatorFactory;
import org.pitest.mutationtest.engine.gregor.MutationContext;
import org.pitest.reloc.asm.MethodVisitor;

/**
 * A call that is a key of the map is a mutant. When made, the mapped method is called instead,
 * with the same opcode and interface flag.
 */
public class SwapCallVisitor extends MethodVisitor {

  private final MutationContext context;
  /**
   * Keys are matched by MethodLocation equality. The opcode and the stack are reused as they
   * stand. A replacement therefore verifies only if its descriptor takes the same arguments and
   * its owner suits the original opcode.
   */
  private final Map<MethodLocation, MethodLocation> targets;
  private final MethodMutatorFactory factory;

  public SwapCallVisitor(MutationContext context, MethodVisitor mv,
      Map<MethodLocation, MethodLocation> targets, MethodMutatorFactory factory) {
    super(ASMVersion.asmVersion(), mv);
    this.context = context;
    this.targets = targets;
    this.factory = factory;
  }

  @Override
  public void visitMethodInsn(int opcode, String owner, String name, String desc, boolean isInterface) {
    MethodLocation call = MethodLocation.location(ClassName.fromString(owner), name, desc);
    MethodLocation replacement = targets.get(call);
    if (replacement != null) {
      MutationIdentifier id = context.registerMutation(factory,
          "Replaced call to " + call.describe() + " with " + replacement.describe());
      if (context.shouldMutate(id)) {
        // The replacement's class name is converted to internal form, because bytecode names
        // owners with slashes, as in java/util/List.
        super.visitMethodInsn(opcode, replacement.className().asInternalName(), replacement.methodName(),
            replacement.methodDesc(), isInterface);
        // Returning keeps the original call from being emitted as well.
        return;
      }
    }
    super.visitMethodInsn(opcode, owner, name, desc, isInterface);
  }
}
