/*
 * Keeps only the mutations matched by inclusion files, reusing ExclusionInterceptor with the
 * parsed predicate negated. Files with the inclusion extension are read from the source paths and
 * the report directory, and the licence package filter applies. The INCLUSION feature is off by
 * default.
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

public class InclusionsFactory extends ScanningFactory implements MutationInterceptorFactory {

    public InclusionsFactory() {
        this(FileSystems.getDefault());
    }

    public InclusionsFactory(FileSystem fs) {
        super(fs, List.of(ExclusionParser.INCLUSION_EXTENSION));
    }

    public MutationInterceptor createInterceptor(InterceptorParameters interceptorParameters) {
        // This negation and the one inside ExclusionInterceptor cancel out, so a mutation survives
        // only if some inclusion file matches it, the opposite of the exclusion factory.
        return new ExclusionInterceptor(parseFiles(interceptorParameters).negate(), makeFilter(findLicence(interceptorParameters.data())));
    }

    @Override
    public Feature provides() {
        return Feature.named("INCLUSION")
                .withOnByDefault(false)
                .withDescription(description());
    }

    @Override
    public String description() {
        return "Limit mutations from list of inclusions";
    }

}
