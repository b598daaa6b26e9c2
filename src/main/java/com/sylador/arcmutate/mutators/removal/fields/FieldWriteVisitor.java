/*
 * Treats every field store as a candidate mutant. Each PUTFIELD and PUTSTATIC is registered with
 * the mutation context under the field's name. Only when the context selects that mutant is the
 * store replaced, by pops that leave the operand stack as the store would have. Field reads and
 * all other instructions pass through.
 */
package com.sylador.arcmutate.mutators.removal.fields;

import org.pitest.bytecode.ASMVersion;
import org.pitest.mutationtest.engine.MutationIdentifier;
import org.pitest.mutationtest.engine.gregor.MethodMutatorFactory;
import org.pitest.mutationtest.engine.gregor.MutationContext;
import org.pitest.reloc.asm.MethodVisitor;
import org.pitest.reloc.asm.Opcodes;
import org.pitest.reloc.asm.Type;

/**
 * Each field write is a mutant. When made, the value (and, for an instance field, the object) is
 * popped instead of stored.
 */
class FieldWriteVisitor extends MethodVisitor {

    private final MutationContext context;
    private final MethodMutatorFactory factory;

    FieldWriteVisitor(MutationContext context, MethodVisitor mv, MethodMutatorFactory factory) {
        super(ASMVersion.asmVersion(), mv);
        this.context = context;
        this.factory = factory;
    }

    @Override
    public void visitFieldInsn(int opcode, String owner, String name, String desc) {
        if (opcode == Opcodes.PUTFIELD || opcode == Opcodes.PUTSTATIC) {
            MutationIdentifier id = context.registerMutation(factory, "Removed assignment to field " + name);
            if (context.shouldMutate(id)) {
                // The value is on top of the stack. Long and double values fill two slots, hence
                // POP2.
                mv.visitInsn(Type.getType(desc).getSize() == 2 ? Opcodes.POP2 : Opcodes.POP);
                if (opcode == Opcodes.PUTFIELD) {
                    // PUTFIELD also consumes the object reference below the value, and a reference
                    // always takes one slot.
                    mv.visitInsn(Opcodes.POP);
                }
                return;
            }
        }
        super.visitFieldInsn(opcode, owner, name, desc);
    }
}
