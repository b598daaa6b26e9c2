package com.sylador.arcmutate.exclusions.plugin;

import com.sylador.arcmutate.exclusions.analysis.CompoundLocator;
import com.sylador.arcmutate.exclusions.analysis.Locator;

import java.nio.file.FileSystem;
import java.nio.file.FileSystems;

import org.pitest.mutationtest.build.InterceptorParameters;
import org.pitest.mutationtest.build.MutationInterceptor;
import org.pitest.mutationtest.build.MutationInterceptorFactory;
import org.pitest.plugin.Feature;

/**
 * Builds an interceptor that removes mutations on source lines marked with NO PITEST comments,
 * with sources found through the configured source paths.
 */
public class ScanningExclusionsFactory implements MutationInterceptorFactory {

	private final FileSystem fs;

	public ScanningExclusionsFactory() {
		this(FileSystems.getDefault());
	}

	public ScanningExclusionsFactory(FileSystem fs) {
		this.fs = fs;
	}

	@Override
	public MutationInterceptor createInterceptor(InterceptorParameters interceptorParameters) {
		
		Locator locators = new CompoundLocator(interceptorParameters.data().getSourcePaths());
		
		return new SourceScanningInterceptor(locators);
	}

	@Override
	public Feature provides() {
		// Off by default; it only runs when EXCLUSIONSCAN is enabled.
		return Feature.named("EXCLUSIONSCAN").withOnByDefault(false).withDescription(description());
	}

	@Override
	public String description() {
		return "Filter mutations with code comments";
	}

}
