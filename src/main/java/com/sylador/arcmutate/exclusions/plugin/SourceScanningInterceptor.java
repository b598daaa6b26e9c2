/*
 * Fills in the source interceptor's parse step by giving each file to a new SourceParser and
 * streaming the text exclusions it returns.
 */
package com.sylador.arcmutate.exclusions.plugin;

import com.sylador.arcmutate.exclusions.analysis.Locator;
import com.sylador.arcmutate.exclusions.analysis.TextExclusion;

import java.nio.file.Path;
import java.util.stream.Stream;

public class SourceScanningInterceptor extends SourceInterceptor {

    public SourceScanningInterceptor(Locator locator) {
        super(locator);
    }

    @Override
    protected Stream<TextExclusion> parse(Path path) {
        return new SourceParser().parse(path).stream();
    }


}
