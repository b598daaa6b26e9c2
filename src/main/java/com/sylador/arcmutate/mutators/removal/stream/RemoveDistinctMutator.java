/*
 * Supplies the RemovalMutator contract with a fixed list of distinct() calls to remove. The JDK
 * stream interfaces are named as owners with a no-argument descriptor returning the same
 * interface. The RxJava 2, RxJava 3 and Flux entries use UnifiedType.ANY in place of an owner
 * class, so they are described by method name and return type.
 */
package com.sylador.arcmutate.mutators.removal.stream;

import com.sylador.arcmutate.mutators.MethodDesc;
import com.sylador.arcmutate.mutators.MethodLocation;
import com.sylador.arcmutate.mutators.UnifiedType;
import com.sylador.arcmutate.mutators.removal.RemovalMutator;

import java.util.Arrays;
import java.util.List;
import java.util.stream.DoubleStream;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

/**
 * Removes calls to distinct, e.g. stream.distinct() => stream.
 */
public enum RemoveDistinctMutator implements RemovalMutator {

    REMOVE_DISTINCT;

    @Override
    public List<MethodLocation> targets() {
        final String method = "distinct";

        // Nine entries in total. The first four are the JDK streams; the other five are reactive
        // types whose descriptors are built through MethodDesc builders ending in build(). None of
        // the entries takes a parameter.
        return Arrays.asList(
                MethodLocation.location(IntStream.class, method, MethodDesc.returning(IntStream.class)),
                MethodLocation.location(LongStream.class, method, MethodDesc.returning(LongStream.class)),
                MethodLocation.location(DoubleStream.class, method, MethodDesc.returning(DoubleStream.class)),
                MethodLocation.location(Stream.class, method, MethodDesc.returning(Stream.class)),
                MethodLocation.location(UnifiedType.ANY.asClass(), method, MethodDesc.returning(UnifiedType.RX2_OBSERVABLE).build()),
                MethodLocation.location(UnifiedType.ANY.asClass(), method, MethodDesc.returning(UnifiedType.RX2_FLOWABLE).build()),
                MethodLocation.location(UnifiedType.ANY.asClass(), method, MethodDesc.returning(UnifiedType.RX3_OBSERVABLE).build()),
                MethodLocation.location(UnifiedType.ANY.asClass(), method, MethodDesc.returning(UnifiedType.RX3_FLOWABLE).build()),
                MethodLocation.location(UnifiedType.ANY.asClass(), method, MethodDesc.returning(UnifiedType.FLUX).build())
        );
    }

    @Override
    public String url() {
        return "https://docs.arcmutate.com/docs/extended-operators.html#remove_distinct";
    }
}
