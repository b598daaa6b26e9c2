/*
 * Builds a short source-style description of the value a Replacement returns by replaying that
 * replacement's instructions into this visitor. Later visits overwrite earlier ones, and
 * returnDescription prefers a recorded constant over a recorded method call.
 */
package com.sylador.arcmutate.mutators.bytecode;

import org.pitest.bytecode.ASMVersion;
import org.pitest.classinfo.ClassName;
import org.pitest.reloc.asm.MethodVisitor;
import org.pitest.reloc.asm.Opcodes;

class ASMToReturnValue extends MethodVisitor {

    /**
     * Simple class name plus method name of the last method call visited.
     */
    private String method;
    private String val;

    ASMToReturnValue() {
        super(ASMVersion.asmVersion());
    }

    @Override
    public void visitLdcInsn(Object value) {
        // any loaded constant is described as an empty string
        val = "\"\"";
    }

    @Override
    public void visitInsn(int opcode) {

        // Only the four zero constants record a value; ACONST_NULL and the return opcodes reach
        // default, so null and void replacements leave val unset.
        switch (opcode) {
        case Opcodes.ICONST_0:
        case Opcodes.LCONST_0:
            val = "0";
            break;
        case Opcodes.FCONST_0:
            val = "0.0f";
            break;
        case Opcodes.DCONST_0:
            val = "0.0d";
            break;
        default:
            break;
        }

    }

    @Override
    public void visitMethodInsn(int opcode, String owner, String name, String descriptor, boolean isInterface) {
        // For example, owner java/lang/Integer with name valueOf gives "Integer.valueOf".
        this.method = ClassName.fromString(owner).getNameWithoutPackage().asJavaName() + "." + name;
    }

    /**
     * Tracing BOXED_INTEGER: ICONST_0 sets "0", then valueOf sets method, and "0" is returned
     * because val wins. LIST gives "Collections.emptyList()", while OBJECT and VOID give null.
     */
    public String returnDescription() {
        if (val != null) {
            return val;
        }

        if (method != null) {
            return method + "()";
        }

        return null;
    }
}
