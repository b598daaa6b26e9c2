/*
 * Exchanges the final two arguments of a call when they share a type. The descriptor's parameters
 * are tokenised and the last two compared. A mutant is registered that names them by one-based
 * position. When that mutant is selected, stack instructions exchange the two values just before
 * the unchanged call.
 */
package com.sylador.arcmutate.mutators.swap.parameters;

import com.sylador.arcmutate.mutators.MethodLocation;
import com.sylador.arcmutate.mutators.SignatureTokenizer;

import java.util.List;

import org.pitest.bytecode.ASMVersion;
import org.pitest.classinfo.ClassName;
import org.pitest.mutationtest.engine.MutationIdentifier;
import org.pitest.mutationtest.engine.gregor.MethodMutatorFactory;
import org.pitest.mutationtest.engine.gregor.MutationContext;
import org.pitest.reloc.asm.MethodVisitor;
import org.pitest.reloc.asm.Opcodes;
import org.pitest.reloc.asm.Type;

/**
 * A call whose last two parameters have one type is a mutant. When made, the two arguments are
 * exchanged before the call.
 */
class ParamSwapVisitor extends MethodVisitor {

  private final MutationContext context;
  private final MethodMutatorFactory factory;
  /**
   * One tokenizer is created per visitor and reused for every call it sees.
   */
  private final SignatureTokenizer tokenizer = new SignatureTokenizer();

  ParamSwapVisitor(MutationContext context, MethodVisitor mv, MethodMutatorFactory factory) {
    super(ASMVersion.asmVersion(), mv);
    this.context = context;
    this.factory = factory;
  }

  @Override
  public void visitMethodInsn(int opcode, String owner, String name, String desc, boolean isInterface) {
    List<String> params = tokenizer.tokeniseParams(desc);
    // last is the parameter count, so last - 1 and last are the one-based positions of the final
    // two. For (III)V it is 3, and the description names parameters 2 and 3.
    int last = params.size();
    if (last >= 2 && params.get(last - 1).equals(params.get(last - 2))) {
      MethodLocation call = MethodLocation.location(ClassName.fromString(owner), name, desc);
      MutationIdentifier id = context.registerMutation(factory,
          "Swapped parameters " + (last - 1) + " and " + last + " in call to " + call.describe());
      if (context.shouldMutate(id)) {
        Type[] args = Type.getArgumentTypes(desc);
        // Equal tokens mean one type, so one size decides for both. Two long or double values fill
        // four slots. DUP2_X2 turns a, b into b, a, b, and POP2 then drops the top copy, leaving
        // b, a.
        if (args[last - 1].getSize() == 2) {
          mv.visitInsn(Opcodes.DUP2_X2);
          mv.visitInsn(Opcodes.POP2);
        } else {
          // Two single-slot values are exchanged directly.
          mv.visitInsn(Opcodes.SWAP);
        }
      }
    }
    super.visitMethodInsn(opcode, owner, name, desc, isInterface);
  }
}
