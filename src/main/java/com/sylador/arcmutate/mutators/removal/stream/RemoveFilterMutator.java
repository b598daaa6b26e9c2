/*
 * Supplies the RemovalMutator contract with the filter(...) calls to remove, as a fixed list of
 * method locations. Each target pairs a return type with the predicate type its filter accepts.
 * The JDK types use their declaring class as owner. The reactive types use UnifiedType.ANY instead
 * of an owner class and are identified by method name and descriptor.
 */
package com.sylador.arcmutate.mutators.removal.stream;

import com.sylador.arcmutate.mutators.MethodDesc;
import com.sylador.arcmutate.mutators.MethodLocation;
import com.sylador.arcmutate.mutators.UnifiedType;
import com.sylador.arcmutate.mutators.removal.RemovalMutator;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.IntPredicate;
import java.util.function.LongPredicate;
import java.util.function.Predicate;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

/**
 * Removes calls to filter, e.g. stream.filter(predicate) => stream.
 */
public enum RemoveFilterMutator implements RemovalMutator {

    REMOVE_FILTER;

    @Override
    public List<MethodLocation> targets() {
        final String method = "filter";
        // Twelve entries. Optional and Stream take the generic Predicate; IntStream and LongStream
        // take IntPredicate and LongPredicate, and no DoubleStream entry appears. The RxJava 2 and
        // 3 Observable, Flowable and Maybe entries take their own library's predicate type
        // (RX2_PREDICATE or RX3_PREDICATE). Mono and Flux take java.util.function.Predicate. A
        // call is described by its descriptor, so changing a parameter type here changes which
        // overloads are targeted.
        return Arrays.asList(
                MethodLocation.location(Optional.class, method, MethodDesc.returning(Optional.class).withParam(Predicate.class)),
                MethodLocation.location(IntStream.class, method, MethodDesc.returning(IntStream.class).withParam(IntPredicate.class)),
                MethodLocation.location(LongStream.class, method, MethodDesc.returning(LongStream.class).withParam(LongPredicate.class)),
                MethodLocation.location(Stream.class, method,
                        MethodDesc.returning(Stream.class).withParam(Predicate.class)),
                MethodLocation.location(UnifiedType.ANY.asClass(), method,
                        MethodDesc.returning(UnifiedType.RX2_OBSERVABLE).withParam(UnifiedType.RX2_PREDICATE).build()),
                MethodLocation.location(UnifiedType.ANY.asClass(), method,
                        MethodDesc.returning(UnifiedType.RX2_FLOWABLE).withParam(UnifiedType.RX2_PREDICATE).build()),
                MethodLocation.location(UnifiedType.ANY.asClass(), method,
                        MethodDesc.returning(UnifiedType.RX2_MAYBE).withParam(UnifiedType.RX2_PREDICATE).build()),
                MethodLocation.location(UnifiedType.ANY.asClass(), method,
                        MethodDesc.returning(UnifiedType.RX3_OBSERVABLE).withParam(UnifiedType.RX3_PREDICATE).build()),
                MethodLocation.location(UnifiedType.ANY.asClass(), method,
                        MethodDesc.returning(UnifiedType.RX3_FLOWABLE).withParam(UnifiedType.RX3_PREDICATE).build()),
                MethodLocation.location(UnifiedType.ANY.asClass(), method,
                        MethodDesc.returning(UnifiedType.RX3_MAYBE).withParam(UnifiedType.RX3_PREDICATE).build()),
                MethodLocation.location(UnifiedType.ANY.asClass(), method,
                        MethodDesc.returning(UnifiedType.MONO).withParam(Predicate.class).build()),
                MethodLocation.location(UnifiedType.ANY.asClass(), method,
                        MethodDesc.returning(UnifiedType.FLUX).withParam(Predicate.class).build())
        );
    }

    @Override
    public String url() {
        return "https://docs.arcmutate.com/docs/extended-operators.html#remove_filter";
    }
}
