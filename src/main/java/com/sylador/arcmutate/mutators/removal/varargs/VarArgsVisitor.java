/*
 * Registers one mutant for each call whose final parameter is an array, whether or not the callee
 * is declared varargs. When the mutation context selects that mutant, the array argument already
 * on top of the stack is popped. A zero-length array of the same type is built in its place just
 * before the call. The call itself is emitted in every case.
 */
package com.sylador.arcmutate.mutators.removal.varargs;

import com.sylador.arcmutate.mutators.MethodLocation;

import org.pitest.bytecode.ASMVersion;
import org.pitest.classinfo.ClassName;
import org.pitest.mutationtest.engine.MutationIdentifier;
import org.pitest.mutationtest.engine.gregor.MethodMutatorFactory;
import org.pitest.mutationtest.engine.gregor.MutationContext;
import org.pitest.reloc.asm.MethodVisitor;
import org.pitest.reloc.asm.Opcodes;
import org.pitest.reloc.asm.Type;

/**
 * Each call whose last parameter is an array is a mutant. When made, that array is replaced by an
 * empty one of the same type just before the call.
 */
class VarArgsVisitor extends MethodVisitor {

  /**
   * NEWARRAY's operand for each primitive sort of Type, BOOLEAN (1) to DOUBLE (8).
   */
  private static final int[] PRIMITIVE_ARRAY_TYPES = {0, Opcodes.T_BOOLEAN, Opcodes.T_CHAR, Opcodes.T_BYTE,
      Opcodes.T_SHORT, Opcodes.T_INT, Opcodes.T_FLOAT, Opcodes.T_LONG, Opcodes.T_DOUBLE};

  private final MutationContext context;
  private final MethodMutatorFactory factory;

  VarArgsVisitor(MutationContext context, MethodVisitor mv, MethodMutatorFactory factory) {
    super(ASMVersion.asmVersion(), mv);
    this.context = context;
    this.factory = factory;
  }

  @Override
  public void visitMethodInsn(int opcode, String owner, String name, String desc, boolean isInterface) {
    // A call with no parameters has nothing to replace; the length check guards the index.
    Type[] args = Type.getArgumentTypes(desc);
    if (args.length != 0 && args[args.length - 1].getSort() == Type.ARRAY) {
      MethodLocation call = MethodLocation.location(ClassName.fromString(owner), name, desc);
      MutationIdentifier id = context.registerMutation(factory, "Passed no varargs to " + call.describe());
      if (context.shouldMutate(id)) {
        // The last argument is an array reference on top of the stack. It takes one slot, so a
        // single POP removes it.
        mv.visitInsn(Opcodes.POP);
        pushEmptyArray(args[args.length - 1]);
      }
    }
    // Emitted whether or not the array was swapped, so the call still runs, with the empty array
    // when mutated.
    super.visitMethodInsn(opcode, owner, name, desc, isInterface);
  }

  private void pushEmptyArray(Type array) {
    Type component = Type.getType(array.getDescriptor().substring(1));
    // The length 0 must be on the stack before the array instruction, which consumes it.
    mv.visitInsn(Opcodes.ICONST_0);
    // Type sorts 1 to 8 are the primitives and index the table; ARRAY and OBJECT have higher
    // sorts. Those fall to ANEWARRAY with the component's internal name, e.g. java/lang/String for
    // String[].
    if (component.getSort() < PRIMITIVE_ARRAY_TYPES.length) {
      mv.visitIntInsn(Opcodes.NEWARRAY, PRIMITIVE_ARRAY_TYPES[component.getSort()]);
    } else {
      mv.visitTypeInsn(Opcodes.ANEWARRAY, component.getInternalName());
    }
  }
}
