/*
 * Builds an interceptor that removes the mutations listed in exclusion files and applies the
 * licence package filter. It reads files with both the legacy and the current exclusion extension.
 * The EXCLUSION feature stays off until it is enabled.
 */
package com.sylador.arcmutate.exclusions.plugin;

import com.sylador.arcmutate.exclusions.analysis.ExclusionParser;

import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.util.List;

import org.pitest.mutationtest.build.InterceptorParameters;
import org.pitest.mutationtest.build.MutationInterceptor;
import org.pitest.mutationtest.build.MutationInterceptorFactory;
import org.pitest.plugin.Feature;

public class ExclusionsFactory extends ScanningFactory implements MutationInterceptorFactory {

    public ExclusionsFactory() {
        // Uses the platform file system; the other constructor accepts a different FileSystem,
        // such as one built for tests.
        this(FileSystems.getDefault());
    }

    public ExclusionsFactory(FileSystem fs) {
        super(fs, List.of(ExclusionParser.LEGACY_EXCLUSION_EXTENSION, ExclusionParser.EXCLUSION_EXTENSION));
    }

    public MutationInterceptor createInterceptor(InterceptorParameters interceptorParameters) {
        // The parsed predicate matches the listed mutations, and ExclusionInterceptor drops them;
        // findLicence runs here, so an IO failure during the licence lookup surfaces when the
        // interceptor is created.
        return new ExclusionInterceptor(parseFiles(interceptorParameters), makeFilter(findLicence(interceptorParameters.data())));
    }

    @Override
    public Feature provides() {
        return Feature.named("EXCLUSION")
                .withOnByDefault(false)
                .withDescription(description());
    }

    @Override
    public String description() {
        return "Filter mutations from list of exclusions";
    }

}
