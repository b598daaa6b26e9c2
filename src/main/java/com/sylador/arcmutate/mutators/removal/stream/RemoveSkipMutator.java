/*
 * Supplies the RemovalMutator contract with the skip(...) calls to remove. It targets the four JDK
 * stream interfaces plus RxJava 2 and 3 Flowable and Observable and Flux. Every target takes a
 * single UnifiedType.LONG parameter.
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
 * Removes calls to skip, e.g. stream.skip(10) => stream.
 */
public enum RemoveSkipMutator implements RemovalMutator {

    REMOVE_SKIP;

    @Override
    public List<MethodLocation> targets() {

        // The shared template's Stream return is a placeholder; each JDK entry overrides it with
        // withReturn, so that the owner and return type agree.
        final MethodDesc desc = MethodDesc.returning(Stream.class).withParam(UnifiedType.LONG);

        final String method = "skip";

        // Nine entries. The first four derive from the template and name their stream interface as
        // owner. The last five build fresh descriptors with UnifiedType.ANY in place of an owner
        // class. For those, only the method name, the long parameter and the reactive return type
        // identify the call.
        return Arrays.asList(
                MethodLocation.location(DoubleStream.class, method, desc.withReturn(DoubleStream.class)),
                MethodLocation.location(LongStream.class, method, desc.withReturn(LongStream.class)),
                MethodLocation.location(IntStream.class, method, desc.withReturn(IntStream.class)),
                MethodLocation.location(Stream.class, method, desc.withReturn(Stream.class)),
                MethodLocation.location(UnifiedType.ANY.asClass(), method, MethodDesc.returning(UnifiedType.RX3_FLOWABLE).withParam(UnifiedType.LONG).build()),
                MethodLocation.location(UnifiedType.ANY.asClass(), method, MethodDesc.returning(UnifiedType.RX3_OBSERVABLE).withParam(UnifiedType.LONG).build()),
                MethodLocation.location(UnifiedType.ANY.asClass(), method, MethodDesc.returning(UnifiedType.RX2_FLOWABLE).withParam(UnifiedType.LONG).build()),
                MethodLocation.location(UnifiedType.ANY.asClass(), method, MethodDesc.returning(UnifiedType.RX2_OBSERVABLE).withParam(UnifiedType.LONG).build()),
                MethodLocation.location(UnifiedType.ANY.asClass(), method, MethodDesc.returning(UnifiedType.FLUX).withParam(UnifiedType.LONG).build())
        );
    }

    @Override
    public String url() {
        return "https://docs.arcmutate.com/docs/extended-operators.html#remove_skip";
    }
}
