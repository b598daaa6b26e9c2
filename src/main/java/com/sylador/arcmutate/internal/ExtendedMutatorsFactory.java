/*
 * Builds one interceptor per run, with a class predicate derived from a licence located through
 * the working directory, report directory and project base. The licence's package globs decide
 * which classes the licensed mutators may touch. The FileSystem is injectable so that path
 * resolution can run against a different file system. The feature is named EXTENDED, is on by
 * default and is internal.
 */
package com.sylador.arcmutate.internal;

import com.sylador.pitest.extended.licence.Licence;
import com.sylador.pitest.extended.licence.LicencePathFinder;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.time.Clock;
import java.util.Collection;
import java.util.function.Predicate;

import org.pitest.classinfo.ClassName;
import org.pitest.mutationtest.build.InterceptorParameters;
import org.pitest.mutationtest.build.MutationInterceptor;
import org.pitest.mutationtest.build.MutationInterceptorFactory;
import org.pitest.mutationtest.config.ReportOptions;
import org.pitest.plugin.Feature;
import org.pitest.util.Glob;

/**
 * Interceptor for the mutators we include in the base plugin but require a
 * licence to run.
 */
public class ExtendedMutatorsFactory implements MutationInterceptorFactory {

	private final FileSystem fs;

	public ExtendedMutatorsFactory() {
		this(FileSystems.getDefault());
	}

	public ExtendedMutatorsFactory(FileSystem fs) {
		this.fs = fs;
	}

	@Override
	public MutationInterceptor createInterceptor(InterceptorParameters interceptorParameters) {
		return new ExtendedMutatorInterceptor(checkLicence(interceptorParameters.data()));
	}

	@Override
	public Feature provides() {
		return Feature.named("EXTENDED").withOnByDefault(true).asInternalFeature().withDescription(description());
	}

	@Override
	public String description() {
		return "Extended mutators";
	}

	private Predicate<ClassName> checkLicence(ReportOptions data) {
		Licence licence = findLicence(data);
		return makeFilter(licence);
	}

	private Licence findLicence(ReportOptions data) {
		try {
			// Both paths go through toRealPath, so a missing working or report directory raises an
			// IOException, which becomes an IllegalStateException. The licence is then checked
			// against the UTC system clock under the EXTENSIONS name.
			Path workingDir = fs.getPath("").toRealPath();
			Path reportDir = fs.getPath(data.getReportDir()).toRealPath();
			LicencePathFinder licenceFinder = new LicencePathFinder(workingDir);
			return Licence.findAndCheckLicence(Clock.systemUTC(), reportDir, data.getProjectBase(), licenceFinder, "EXTENSIONS");
		} catch (IOException e) {
			throw new IllegalStateException("IOException while looking for licence");
		}
	}

	private static Predicate<ClassName> makeFilter(Licence licence) {
		// A class passes when its dotted Java name matches any licensed package glob. If the
		// licence lists no packages, anyMatch over the empty collection is false, so every class
		// fails.
		Collection<Predicate<String>> globs = Glob.toGlobPredicates(licence.packages());
		return c -> {
			return globs.stream().anyMatch(g -> g.test(c.asJavaName()));
		};
	}
	
}
