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
 * Targets limit(long) on the four Java stream types only. InfiniteStreamFilter later drops these
 * mutants when iterate or generate comes before the call.
 */
public enum RemoveLimitMutator implements RemovalMutator {

    REMOVE_LIMIT;

    @Override
    public List<MethodLocation> targets() {
        // One descriptor with a long parameter is shared. withReturn gives each entry its own
        // owner type as the return, so DoubleStream.limit returns DoubleStream.
        final MethodDesc desc = MethodDesc.returning(Stream.class).withParam(UnifiedType.LONG);
        final String method = "limit";
        return Arrays.asList(
                MethodLocation.location(DoubleStream.class, method, desc.withReturn(DoubleStream.class)),
                MethodLocation.location(LongStream.class, method, desc.withReturn(LongStream.class)),
                MethodLocation.location(IntStream.class, method, desc.withReturn(IntStream.class)),
                MethodLocation.location(Stream.class, method, desc.withReturn(Stream.class))
        );
    }
}
