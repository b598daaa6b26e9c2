/*
 * Represents a JVM type by its descriptor symbol, such as "I" or "Ljava/util/stream/Stream;", with
 * equality and hashing based on that symbol alone. Fixed constants cover primitives, void, a
 * wildcard and several reactive and optional library types. Factory methods make object types from
 * Class or ClassName values. The static lookups map int, long and double to their primitive stream
 * and predicate interfaces, falling back to the generic versions. parseMethodDescriptor maps the
 * return type of an ASM method descriptor back onto these values.
 */
package com.sylador.arcmutate.mutators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.DoublePredicate;
import java.util.function.IntPredicate;
import java.util.function.LongPredicate;
import java.util.function.Predicate;
import java.util.stream.DoubleStream;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

import org.pitest.classinfo.ClassName;
import org.pitest.reloc.asm.Type;

/**
 * A simplified mapping of common types onto the JVM types.
 */
public final class UnifiedType {
    /**
     * The symbol is not a valid descriptor, so this value never equals a type produced by object
     * or pickType.
     */
    public static final UnifiedType ANY = new UnifiedType("!any!");
    public static final UnifiedType VOID = new UnifiedType("V");
    public static final UnifiedType BOOLEAN = new UnifiedType("Z");
    public static final UnifiedType BYTE = new UnifiedType("B");
    public static final UnifiedType CHAR = new UnifiedType("C");
    public static final UnifiedType SHORT = new UnifiedType("S");
    public static final UnifiedType INT = new UnifiedType("I");
    public static final UnifiedType LONG = new UnifiedType("J");
    public static final UnifiedType DOUBLE = new UnifiedType("D");
    public static final UnifiedType FLOAT = new UnifiedType("F");
    /**
     * These are built from name strings, not Class literals, so no class from those libraries is
     * referenced when this class initialises.
     */
    public static final UnifiedType FLUX = object(ClassName.fromString("reactor.core.publisher.Flux"));
    public static final UnifiedType MONO = object(ClassName.fromString("reactor.core.publisher.Mono"));
    public static final UnifiedType RX2_MAYBE = object(ClassName.fromString("io.reactivex.Maybe"));
    public static final UnifiedType RX2_OBSERVABLE = object(ClassName.fromString("io.reactivex.Observable"));
    public static final UnifiedType RX2_FLOWABLE = object(ClassName.fromString("io.reactivex.Flowable"));
    public static final UnifiedType RX2_PREDICATE = object(ClassName.fromString("io.reactivex.functions.Predicate"));
    public static final UnifiedType RX2_FUNCTION = object(ClassName.fromString("io.reactivex.functions.Function"));
    public static final UnifiedType RX3_MAYBE = object(ClassName.fromString("io.reactivex.rxjava3.core.Maybe"));
    public static final UnifiedType RX3_OBSERVABLE = object(ClassName.fromString("io.reactivex.rxjava3.core.Observable"));
    public static final UnifiedType RX3_FLOWABLE = object(ClassName.fromString("io.reactivex.rxjava3.core.Flowable"));
    public static final UnifiedType RX3_PREDICATE = object(ClassName.fromString("io.reactivex.rxjava3.functions.Predicate"));
    public static final UnifiedType RX3_FUNCTION = object(ClassName.fromString("io.reactivex.rxjava3.functions.Function"));
    public static final UnifiedType GUAVA_OPTIONAL = object(ClassName.fromString("com.google.common.base.Optional"));

    /**
     * Static fields initialise in textual order, so these maps must come after INT, LONG and
     * DOUBLE; placed earlier, they would be keyed by null.
     */
    private static final Map<UnifiedType, UnifiedType> predicateSpecializations = predicates();
    private static final Map<UnifiedType, UnifiedType> streamSpecializations = streams();

    private final String symbol;

    private UnifiedType(String symbol) {
        this.symbol = symbol;
    }

    public static UnifiedType object(Class<?> type) {
        return object(ClassName.fromClass(type));
    }

    public static UnifiedType object(ClassName name) {
        // asInternalName gives slash-separated names, so a class com.x.Foo becomes "Lcom/x/Foo;".
        return new UnifiedType("L" + name.asInternalName() + ";");
    }

    /**
     * INT gives IntStream; any unmapped type, such as BOOLEAN or an object type, gives
     * java.util.stream.Stream.
     */
    public static UnifiedType specializeStream(UnifiedType specialization) {
        return streamSpecializations.getOrDefault(specialization, object(Stream.class));
    }

    public static UnifiedType specializePredicate(UnifiedType specialization) {
        return predicateSpecializations.getOrDefault(specialization, object(Predicate.class));
    }

    /**
     * Returns a new list each time, holding the three primitive keys in HashMap order, followed by
     * Object. That makes four entries, one for each stream variety.
     */
    public static List<UnifiedType> specializations() {
        List<UnifiedType> l = new ArrayList<>(streamSpecializations.keySet());
        l.add(object(Object.class));
        return l;
    }

    /**
     * Only the return type is read, so "(Ljava/lang/String;)J" gives LONG.
     */
    public static UnifiedType parseMethodDescriptor(String methodDescriptor) {
        Type type = Type.getReturnType(methodDescriptor);
        return pickType(type);
    }

    private static UnifiedType pickType(Type type) {
        switch (type.getSort()) {
        case Type.BOOLEAN:
            return BOOLEAN;
        case Type.CHAR:
            return CHAR;
        case Type.BYTE:
            return BYTE;
        case Type.SHORT:
            return SHORT;
        case Type.INT:
            return INT;
        case Type.FLOAT:
            return FLOAT;
        case Type.LONG:
            return LONG;
        case Type.DOUBLE:
            return DOUBLE;
        case Type.OBJECT:
            // getClassName returns the dotted name, such as "java.lang.String", which object turns
            // back into "Ljava/lang/String;".
            return object(ClassName.fromString(type.getClassName()));
        case Type.VOID:
            return VOID;
        // Arrays and any other sort not listed fall through to null, so callers must handle a null
        // result for a return type such as "[I".
        default:
            return null;
        }
    }

    String symbol() {
        return symbol;
    }

    @Override
    public String toString() {
        return symbol;
    }

    /**
     * Expects an object symbol and removes its leading 'L' and trailing ';', so "Ljava/util/List;"
     * gives java/util/List as a ClassName.
     */
    public ClassName asClass() {
        return ClassName.fromString(symbol.substring(1, symbol.length() - 1));
    }

    public boolean isAnObject() {
        return symbol.startsWith("L");
    }

    private static Map<UnifiedType, UnifiedType> predicates() {
        Map<UnifiedType, UnifiedType> m = new HashMap<>();
        m.put(INT, object(IntPredicate.class));
        m.put(LONG, object(LongPredicate.class));
        m.put(DOUBLE, object(DoublePredicate.class));
        return m;
    }

    private static Map<UnifiedType, UnifiedType> streams() {
        Map<UnifiedType, UnifiedType> m = new HashMap<>();
        m.put(INT, object(IntStream.class));
        m.put(LONG, object(LongStream.class));
        m.put(DOUBLE, object(DoubleStream.class));
        return m;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UnifiedType type = (UnifiedType) o;
        return symbol.equals(type.symbol);
    }

    @Override
    public int hashCode() {
        return Objects.hash(symbol);
    }
}
