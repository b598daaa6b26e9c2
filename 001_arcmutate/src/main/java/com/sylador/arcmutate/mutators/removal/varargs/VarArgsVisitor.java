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

  private final MutationContext context;
  private final MethodMutatorFactory factory;

  VarArgsVisitor(MutationContext context, MethodVisitor mv, MethodMutatorFactory factory) {
    super(ASMVersion.asmVersion(), mv);
    this.context = context;
    this.factory = factory;
  }

  @Override
  public void visitMethodInsn(int opcode, String owner, String name, String desc, boolean isInterface) {
    Type[] args = Type.getArgumentTypes(desc);
    if (args.length != 0 && args[args.length - 1].getSort() == Type.ARRAY) {
      MethodLocation call = MethodLocation.location(ClassName.fromString(owner), name, desc);
      MutationIdentifier id = context.registerMutation(factory, "Passed no varargs to " + call.describe());
      if (context.shouldMutate(id)) {
        mv.visitInsn(Opcodes.POP);
        pushEmptyArray(args[args.length - 1]);
      }
    }
    super.visitMethodInsn(opcode, owner, name, desc, isInterface);
  }

  private void pushEmptyArray(Type array) {
    Type component = Type.getType(array.getDescriptor().substring(1));
    mv.visitInsn(Opcodes.ICONST_0);
    switch (component.getSort()) {
      case Type.BOOLEAN:
        mv.visitIntInsn(Opcodes.NEWARRAY, Opcodes.T_BOOLEAN);
        break;
      case Type.CHAR:
        mv.visitIntInsn(Opcodes.NEWARRAY, Opcodes.T_CHAR);
        break;
      case Type.BYTE:
        mv.visitIntInsn(Opcodes.NEWARRAY, Opcodes.T_BYTE);
        break;
      case Type.SHORT:
        mv.visitIntInsn(Opcodes.NEWARRAY, Opcodes.T_SHORT);
        break;
      case Type.INT:
        mv.visitIntInsn(Opcodes.NEWARRAY, Opcodes.T_INT);
        break;
      case Type.FLOAT:
        mv.visitIntInsn(Opcodes.NEWARRAY, Opcodes.T_FLOAT);
        break;
      case Type.LONG:
        mv.visitIntInsn(Opcodes.NEWARRAY, Opcodes.T_LONG);
        break;
      case Type.DOUBLE:
        mv.visitIntInsn(Opcodes.NEWARRAY, Opcodes.T_DOUBLE);
        break;
      default:
        mv.visitTypeInsn(Opcodes.ANEWARRAY, component.getInternalName());
    }
  }
}
