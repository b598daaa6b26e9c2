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
 * Targets sorting with and without a Comparator. The primitive streams are listed only in the
 * no-argument form, since they offer no Comparator overload.
 */
public enum RemoveSortedMutator implements RemovalMutator {

    REMOVE_SORTED;
    @Override
    public List<MethodLocation> targets() {
        // Each reactive return type appears twice, once with no parameter and once with a
        // Comparator parameter. The FLUX entries use the method name "sort" rather than "sorted".
        // Changing that name would stop them from matching the call.
        return Arrays.asList(
                MethodLocation.location(DoubleStream.class, "sorted", MethodDesc.returning(DoubleStream.class)),
                MethodLocation.location(LongStream.class, "sorted", MethodDesc.returning(LongStream.class)),
                MethodLocation.location(IntStream.class, "sorted", MethodDesc.returning(IntStream.class)),
                MethodLocation.location(Stream.class, "sorted", MethodDesc.returning(Stream.class)),
                MethodLocation.location(Stream.class, "sorted", MethodDesc.returning(Stream.class).withParam(Comparator.class)),
                MethodLocation.location(UnifiedType.ANY.asClass(), "sorted", MethodDesc.returning(UnifiedType.RX2_FLOWABLE).build()),
                MethodLocation.location(UnifiedType.ANY.asClass(), "sorted", MethodDesc.returning(UnifiedType.RX2_FLOWABLE).withParam(Comparator.class).build()),
                MethodLocation.location(UnifiedType.ANY.asClass(), "sorted", MethodDesc.returning(UnifiedType.RX2_OBSERVABLE).build()),
                MethodLocation.location(UnifiedType.ANY.asClass(), "sorted", MethodDesc.returning(UnifiedType.RX2_OBSERVABLE).withParam(Comparator.class).build()),
                MethodLocation.location(UnifiedType.ANY.asClass(), "sorted", MethodDesc.returning(UnifiedType.RX3_FLOWABLE).build()),
                MethodLocation.location(UnifiedType.ANY.asClass(), "sorted", MethodDesc.returning(UnifiedType.RX3_FLOWABLE).withParam(Comparator.class).build()),
                MethodLocation.location(UnifiedType.ANY.asClass(), "sorted", MethodDesc.returning(UnifiedType.RX3_OBSERVABLE).build()),
                MethodLocation.location(UnifiedType.ANY.asClass(), "sorted", MethodDesc.returning(UnifiedType.RX3_OBSERVABLE).withParam(Comparator.class).build()),
                MethodLocation.location(UnifiedType.ANY.asClass(), "sort", MethodDesc.returning(UnifiedType.FLUX).build()),
                MethodLocation.location(UnifiedType.ANY.asClass(), "sort", MethodDesc.returning(UnifiedType.FLUX).withParam(Comparator.class).build())
        );
    }
}
