/*
 * Builds JVM method descriptor strings such as "(II)Z" from UnifiedType symbols. Every builder
 * call returns a new instance and leaves the receiver unchanged, so one partly built description
 * can be shared and extended in different ways.
 */
package com.sylador.arcmutate.mutators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Builds method descriptors in a fluent style.
 */
public final class MethodDesc {
    /**
     * Each builder copies this list before appending to it, so a list is never changed once an
     * instance holds it.
     */
    private final List<UnifiedType> params;
    private final UnifiedType returnType;

    private MethodDesc(UnifiedType returnType, List<UnifiedType> params) {
        this.returnType = returnType;
        this.params = params;
    }

    /**
     * Starts with no parameters, and each withParam call appends one after those already present.
     */
    public static MethodDesc returning(UnifiedType t) {
        return new MethodDesc(t, Collections.emptyList());
    }

    public static MethodDesc returning(Class<?> t) {
        return new MethodDesc(UnifiedType.object(t), Collections.emptyList());
    }

    public MethodDesc withParam(Class<?> t) {
        return withParam(UnifiedType.object(t));
    }

    /**
     * Appends the same type number times, for example withParams(INT, 3) adds "III"; with zero it
     * adds nothing.
     */
    public MethodDesc withParams(UnifiedType t, int number) {
        List<UnifiedType> params = new ArrayList<>(this.params);
        for (int i = 0; i != number; i++) {
            params.add(t);
        }
        return new MethodDesc(returnType, params);
    }

    public MethodDesc withParam(UnifiedType t) {
        List<UnifiedType> params = new ArrayList<>(this.params);
        params.add(t);
        return new MethodDesc(returnType, params);
    }

    /**
     * Shares the current parameter list instead of copying it, which is fine because no method
     * ever changes that list.
     */
    public MethodDesc withReturn(Class<?> t) {
        return new MethodDesc(UnifiedType.object(t), this.params);
    }

    /**
     * For example, returning(UnifiedType.INT).withParam(String.class).build() gives
     * "(Ljava/lang/String;)I".
     */
    public String build() {
        return "(" + params() + ")" + returnType;
    }

    @Override
    public String toString() {
        return build();
    }

    private String params() {
        return params.stream().map(UnifiedType::symbol).collect(Collectors.joining());
    }
}
