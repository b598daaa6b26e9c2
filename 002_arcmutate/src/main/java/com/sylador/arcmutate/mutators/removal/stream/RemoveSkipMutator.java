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
 * Targets skip(long) on the four Java stream types, and on the RX2, RX3 and FLUX return types.
 */
public enum RemoveSkipMutator implements RemovalMutator {

    REMOVE_SKIP;

    @Override
    public List<MethodLocation> targets() {
        // The long-parameter descriptor is shared by the Java stream entries. withReturn sets each
        // entry's return type to its owner.
        final MethodDesc desc = MethodDesc.returning(Stream.class).withParam(UnifiedType.LONG);
        final String method = "skip";
        // Unlike limit, skip gets no infinite-stream filter, because removing skip never turns a
        // bounded stream into an endless one.
        return Arrays.asList(
                MethodLocation.location(DoubleStream.class, method, desc.withReturn(DoubleStream.class)),
                MethodLocation.location(LongStream.class, method, desc.withReturn(LongStream.class)),
                MethodLocation.location(IntStream.class, method, desc.withReturn(IntStream.class)),
                MethodLocation.location(Stream.class, method, desc.withReturn(Stream.class)),
                MethodLocation.location(UnifiedType.ANY.asClass(),
                        method,
                        MethodDesc.returning(UnifiedType.RX3_FLOWABLE).withParam(UnifiedType.LONG).build()),
                MethodLocation.location(UnifiedType.ANY.asClass(),
                        method,
                        MethodDesc.returning(UnifiedType.RX3_OBSERVABLE).withParam(UnifiedType.LONG).build()),
                MethodLocation.location(UnifiedType.ANY.asClass(),
                        method,
                        MethodDesc.returning(UnifiedType.RX2_FLOWABLE).withParam(UnifiedType.LONG).build()),
                MethodLocation.location(UnifiedType.ANY.asClass(),
                        method,
                        MethodDesc.returning(UnifiedType.RX2_OBSERVABLE).withParam(UnifiedType.LONG).build()),
                MethodLocation.location(UnifiedType.ANY.asClass(),
                        method,
                        MethodDesc.returning(UnifiedType.FLUX).withParam(UnifiedType.LONG).build())
        );
    }
}
