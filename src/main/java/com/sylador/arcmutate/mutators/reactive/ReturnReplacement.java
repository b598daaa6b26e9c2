/*
 * Adapts a Replacement to a zero-operand mutation: apply ignores the opcode and writes the
 * replacement's instructions, and describe names the owner class and method that the replacement
 * uses.
 */
package com.sylador.arcmutate.mutators.reactive;

import com.sylador.arcmutate.mutators.bytecode.Replacement;

import org.pitest.classinfo.ClassName;
import org.pitest.mutationtest.engine.gregor.MethodInfo;
import org.pitest.mutationtest.engine.gregor.ZeroOperandMutation;
import org.pitest.reloc.asm.MethodVisitor;

class ReturnReplacement implements ZeroOperandMutation {

    private final Replacement replacement;

    ReturnReplacement(Replacement replacement) {
        this.replacement = replacement;
    }

    public void apply(int opCode, MethodVisitor mv) {
        replacement.accept(mv);
    }

    /**
     * For example, owner a.b.Box with method of gives "replaced return value with Box.of for "
     * followed by the method's description.
     */
    public String describe(int opCode, MethodInfo methodInfo) {
        return "replaced return value with "
                + owner().getNameWithoutPackage()
                + "."
                + method()
                + " for " + methodInfo.getDescription();
    }

    ClassName owner() {
        return replacement.owner();
    }

    String method() {
        return replacement.method();
    }
}
