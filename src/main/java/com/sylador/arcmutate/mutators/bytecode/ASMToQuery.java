/*
 * Turns the instructions a MethodVisitor receives into a pitest SequenceQuery that matches the
 * same instructions in a tree-form method body. Each supported visit call builds one Match and
 * appends it, so the query expects the instructions in the order they were visited. Only plain
 * instructions, constant loads and method calls are translated; other visit calls fall through to
 * the base visitor and add nothing.
 */
package com.sylador.arcmutate.mutators.bytecode;

import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.pitest.bytecode.ASMVersion;
import org.pitest.bytecode.analysis.InstructionMatchers;
import org.pitest.reloc.asm.MethodVisitor;
import org.pitest.sequence.Context;
import org.pitest.sequence.Match;
import org.pitest.sequence.QueryStart;
import org.pitest.sequence.Result;
import org.pitest.sequence.SequenceQuery;

class ASMToQuery extends MethodVisitor {

    /**
     * Stays null until the first supported instruction is visited.
     */
    SequenceQuery<AbstractInsnNode> query = null;

    ASMToQuery() {
        super(ASMVersion.asmVersion());
    }

    @Override
    public void visitInsn(int opcode) {
        append(InstructionMatchers.opCode(opcode));
    }

    @Override
    public void visitLdcInsn(Object value) {
        append(ldc(value));
    }

    @Override
    public void visitMethodInsn(int opcode, String owner, String name, String descriptor, boolean isInterface) {
        // Both the opcode and the owner, name and descriptor must match; the isInterface flag
        // plays no part in matching.
        append(InstructionMatchers.opCode(opcode).and(methodCall(owner, name, descriptor)));
    }

    private void append(Match<AbstractInsnNode> match) {
        // The first match starts the query and later ones are chained with then, so visiting order
        // becomes match order.
        if (query == null) {
            query = QueryStart.match(match);
        } else {
            query = query.then(match);
        }
    }

    private static Match<AbstractInsnNode> ldc(Object l) {
        // Matches only an LDC node whose constant equals the visited value; the context passes
        // through unchanged.
        return (c, n) -> Result.result((n instanceof LdcInsnNode) && ((LdcInsnNode) n).cst.equals(l), c);
    }

    private static Match<AbstractInsnNode> methodCall(String owner, String name, String descriptor) {
        return (c, t) -> {
            if (t instanceof MethodInsnNode) {
                MethodInsnNode call = (MethodInsnNode) t;
                // Owner is compared in the internal slash-separated form passed to
                // visitMethodInsn.
                return Result.result(call.owner.equals(owner) && call.name.equals(name) && call.desc.equals(descriptor),
                        c);
            }

            return Result.result(false, c);
        };
    }
}
