/*
 * Names one method by class, method name and JVM descriptor, and serves as a value key because
 * equality and hashing cover all three fields. Factory methods accept either a prebuilt descriptor
 * string or a MethodDesc, which is built at once. Derived locations come from withMethod,
 * withClass and removeLastParam. describe renders a short label with numbered parameter letters,
 * and asLocation converts the location to the engine's Location type.
 */
package com.sylador.arcmutate.mutators;

import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.pitest.classinfo.ClassName;
import org.pitest.mutationtest.engine.Location;
import org.pitest.reloc.asm.Type;

public final class MethodLocation {
    private final ClassName clazz;
    private final String method;
    private final String methodDesc;

    public MethodLocation(ClassName clazz, String method, String methodDesc) {
        this.clazz = clazz;
        this.method = method;
        this.methodDesc = methodDesc;
    }

    /**
     * Builds the descriptor string at once, so later changes to a MethodDesc builder chain cannot
     * alter this location.
     */
    public static MethodLocation location(Class<?> clazz, String method, MethodDesc methodDesc) {
        return location(ClassName.fromClass(clazz), method, methodDesc.build());
    }

    public static MethodLocation location(ClassName clazz, String method, MethodDesc methodDesc) {
        return location(clazz, method, methodDesc.build());
    }

    public static MethodLocation location(ClassName clazz, String method, String methodDesc) {
        return new MethodLocation(clazz, method, methodDesc);
    }

    public ClassName className() {
        return clazz;
    }

    public String methodName() {
        return method;
    }

    public String methodDesc() {
        return methodDesc;
    }

    /**
     * For class com.x.Foo, method "bar" and descriptor "(I[Ljava/lang/String;)V", the result is
     * "Foo.bar(i1, o[]2)", with a one-based position after each letter.
     */
    public String describe() {
        return className().getNameWithoutPackage() + "." + methodName() + "(" + args() + ")";
    }

    public MethodLocation withMethod(String method) {
        return new MethodLocation(clazz, method, methodDesc);
    }

    public MethodLocation withClass(ClassName clazz) {
        return new MethodLocation(clazz, method, methodDesc);
    }

    /**
     * Hashing uses the same three fields as equals, so locations that differ only in their
     * descriptor, such as overloads, are different keys.
     */
    @Override
    public int hashCode() {
        return Objects.hash(clazz, method, methodDesc);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        MethodLocation other = (MethodLocation) obj;
        return Objects.equals(clazz, other.clazz) && Objects.equals(method, other.method)
                && Objects.equals(methodDesc, other.methodDesc);
    }

    private String args() {
        // ASM splits the descriptor into parameter types and leaves out the return type, so the
        // return type never appears in describe.
        Type[] args = Type.getArgumentTypes(methodDesc);
        return IntStream.range(0, args.length)
                .mapToObj(index -> toLetter(index, args[index]))
                .collect(Collectors.joining(", "));
    }

    private String toLetter(int index, Type type) {
        return toLetter(type) + (index + 1);
    }

    /**
     * Byte is written in full as "byte" and does not share "b" with boolean. Every reference type
     * becomes "o". An array uses its innermost element type plus a single "[]", so both "[I" and
     * "[[I" become "i[]".
     */
    private String toLetter(Type type) {
        switch (type.getSort()) {
        case Type.BOOLEAN:
            return "b";
        case Type.CHAR:
            return "c";
        case Type.BYTE:
            return "byte";
        case Type.SHORT:
            return "s";
        case Type.INT:
            return "i";
        case Type.FLOAT:
            return "f";
        case Type.LONG:
            return "l";
        case Type.DOUBLE:
            return "d";
        case Type.ARRAY:
            return toLetter(type.getElementType()) + "[]";
        case Type.OBJECT:
            return "o";
        default:
            return "o";
        }
    }

    /**
     * For "(ILjava/lang/String;)V" the result has descriptor "(I)V" with the same return type,
     * class and name; a method with no parameters gives an empty Optional.
     */
    public Optional<MethodLocation> removeLastParam() {
        Type[] params = Type.getArgumentTypes(methodDesc);

        if (params.length == 0) {
            return Optional.empty();
        }

        Type[] reduced = Arrays.copyOf(params, params.length - 1);
        String newDescriptor = Type.getMethodDescriptor(Type.getReturnType(methodDesc), reduced);
        return Optional.of(new MethodLocation(clazz, method, newDescriptor));
    }

    public Location asLocation() {
        return Location.location(clazz, method, methodDesc);
    }
}
