/*
 * Supplies the RemovalMutator contract with the sorting calls to remove, as a fixed list of
 * fifteen method locations. The JDK streams and the RxJava 2 and 3 Flowable and Observable types
 * are targeted through sorted. Flux is targeted through sort.
 */
package com.sylador.arcmutate.mutators.removal.stream;

import com.sylador.arcmutate.mutators.MethodDesc;
import com.sylador.arcmutate.mutators.MethodLocation;
import com.sylador.arcmutate.mutators.UnifiedType;
import com.sylador.arcmutate.mutators.removal.RemovalMutator;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.DoubleStream;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

/**
 * Removes sorting calls, e.g. stream.sorted() => stream.
 */
public enum RemoveSortedMutator implements RemovalMutator {

    REMOVE_SORTED;

    @Override
    public List<MethodLocation> targets() {
        // The primitive streams get only the no-argument form; Stream gets both the no-argument
        // and the Comparator form. The reactive entries use UnifiedType.ANY instead of an owner
        // class, each with a no-argument and a Comparator-taking variant. The last two use the
        // name sort, not sorted, so renaming them would leave Flux calls untargeted.
        return Arrays.asList(
                MethodLocation.location(DoubleStream.class, "sorted", MethodDesc.returning(DoubleStream.class)),
                MethodLocation.location(LongStream.class, "sorted", MethodDesc.returning(LongStream.class)),
                MethodLocation.location(IntStream.class, "sorted", MethodDesc.returning(IntStream.class)),
                MethodLocation.location(Stream.class, "sorted", MethodDesc.returning(Stream.class)),
                MethodLocation.location(Stream.class, "sorted", MethodDesc.returning(Stream.class)
                        .withParam(Comparator.class)),
                MethodLocation.location(UnifiedType.ANY.asClass(), "sorted", MethodDesc.returning(UnifiedType.RX2_FLOWABLE).build()),
                MethodLocation.location(UnifiedType.ANY.asClass(), "sorted", MethodDesc.returning(UnifiedType.RX2_FLOWABLE)
                        .withParam(Comparator.class).build()),
                MethodLocation.location(UnifiedType.ANY.asClass(), "sorted", MethodDesc.returning(UnifiedType.RX2_OBSERVABLE).build()),
                MethodLocation.location(UnifiedType.ANY.asClass(), "sorted", MethodDesc.returning(UnifiedType.RX2_OBSERVABLE)
                        .withParam(Comparator.class).build()),
                MethodLocation.location(UnifiedType.ANY.asClass(), "sorted", MethodDesc.returning(UnifiedType.RX3_FLOWABLE).build()),
                MethodLocation.location(UnifiedType.ANY.asClass(), "sorted", MethodDesc.returning(UnifiedType.RX3_FLOWABLE)
                        .withParam(Comparator.class).build()),
                MethodLocation.location(UnifiedType.ANY.asClass(), "sorted", MethodDesc.returning(UnifiedType.RX3_OBSERVABLE).build()),
                MethodLocation.location(UnifiedType.ANY.asClass(), "sorted", MethodDesc.returning(UnifiedType.RX3_OBSERVABLE)
                        .withParam(Comparator.class).build()),
                MethodLocation.location(UnifiedType.ANY.asClass(), "sort", MethodDesc.returning(UnifiedType.FLUX).build()),
                MethodLocation.location(UnifiedType.ANY.asClass(), "sort", MethodDesc.returning(UnifiedType.FLUX)
                        .withParam(Comparator.class).build())
        );
    }

    @Override
    public String url() {
        return "https://docs.arcmutate.com/docs/extended-operators.html#remove_sorted";
    }
}
