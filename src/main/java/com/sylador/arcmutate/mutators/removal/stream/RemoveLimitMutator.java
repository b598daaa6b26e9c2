/*
 * Supplies the RemovalMutator contract with the limit(...) calls of the four JDK stream interfaces
 * as removal targets. One shared descriptor template is reused, with its return type changed for
 * each owner.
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
 * Removes calls to Stream#limit, e.g. stream.limit(10) => stream.
 */
public enum RemoveLimitMutator implements RemovalMutator {

    REMOVE_LIMIT;

    @Override
    public List<MethodLocation> targets() {

        // The template takes a single UnifiedType.LONG parameter. Its Stream return is only a
        // placeholder, because every entry below replaces it through withReturn.
        final MethodDesc desc = MethodDesc.returning(Stream.class).withParam(UnifiedType.LONG);
        final String method = "limit";
        // Each target's owner and return type are the same interface; for example, the first
        // becomes DoubleStream.limit taking a long and returning DoubleStream.
        return Arrays.asList(
                MethodLocation.location(DoubleStream.class, method, desc.withReturn(DoubleStream.class)),
                MethodLocation.location(LongStream.class, method, desc.withReturn(LongStream.class)),
                MethodLocation.location(IntStream.class, method, desc.withReturn(IntStream.class)),
                MethodLocation.location(Stream.class, method, desc.withReturn(Stream.class))
        );
    }

    @Override
    public String url() {
        return "https://docs.arcmutate.com/docs/extended-operators.html#remove_limit";
    }
}
