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
 * Targets the no-argument distinct on the four Java stream types and on the RX2, RX3 and FLUX
 * return types.
 */
public enum RemoveDistinctMutator implements RemovalMutator {
    
    REMOVE_DISTINCT;

    @Override
    public List<MethodLocation> targets() {
        final String method = "distinct";
        // Java entries fix the owner. Reactive entries use UnifiedType.ANY as the owner and differ
        // only by their return type.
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
}
