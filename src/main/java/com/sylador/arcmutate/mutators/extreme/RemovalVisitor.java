/*
 * Emits a fixed instruction sequence into the wrapped visitor as soon as the method body starts,
 * ahead of the original code.
 */
package com.sylador.arcmutate.mutators.extreme;

import java.util.function.Consumer;

import org.pitest.bytecode.ASMVersion;
import org.pitest.reloc.asm.MethodVisitor;

public class RemovalVisitor extends MethodVisitor {

    private final Consumer<MethodVisitor> sequence;
    private final String returnVal;

    RemovalVisitor(Consumer<MethodVisitor> sequence, MethodVisitor mv, String returnVal) {
        super(ASMVersion.asmVersion(), mv);
        this.sequence = sequence;
        this.returnVal = returnVal;
    }

    @Override
    public void visitCode() {
        super.visitCode();
        // Runs after visitCode is forwarded, so the injected instructions come first in the body.
        sequence.accept(mv);
    }

    public String describe() {
        if (returnVal != null) {
            return ". Replaced return with " + returnVal;
        }
        return "";
    }

    /**
     * Builds a new visitor with the same sequence and delegate instead of changing this one.
     */
    public RemovalVisitor withReturnVal(String val) {
        return new RemovalVisitor(sequence, mv, val);
    }
}
