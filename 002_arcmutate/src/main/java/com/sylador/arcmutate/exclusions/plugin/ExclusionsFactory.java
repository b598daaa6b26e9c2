package com.sylador.arcmutate.exclusions.plugin;

import com.sylador.arcmutate.exclusions.analysis.ExclusionParser;
import com.sylador.arcmutate.exclusions.analysis.Or;
import com.sylador.pitest.extended.licence.Licence;
import com.sylador.pitest.extended.licence.LicencePathFinder;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Clock;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.pitest.classinfo.ClassName;
import org.pitest.mutationtest.build.InterceptorParameters;
import org.pitest.mutationtest.build.MutationInterceptor;
import org.pitest.mutationtest.build.MutationInterceptorFactory;
import org.pitest.mutationtest.config.ReportOptions;
import org.pitest.mutationtest.engine.MutationDetails;
import org.pitest.plugin.Feature;
import org.pitest.util.Glob;

public class ExclusionsFactory implements MutationInterceptorFactory {

	private final FileSystem fs;

	public ExclusionsFactory() {
		this(FileSystems.getDefault());
	}

	public ExclusionsFactory(FileSystem fs) {
		this.fs = fs;
	}

	@Override
	public MutationInterceptor createInterceptor(InterceptorParameters interceptorParameters) {

		ExclusionParser parser = new ExclusionParser();
		ReportOptions data = interceptorParameters.data();

		// Each source root and the report directory is parsed for exclusions; paths that are
		// missing or unreadable are skipped rather than failing.
		List<Predicate<MutationDetails>> predicates = Stream.concat(data.getSourcePaths().stream(), Stream.of(fs.getPath(data.getReportDir())))
				.filter(Files::exists)
				.filter(p -> Files.isReadable(p))
				.map(p -> parser.parseDirectory(p))
				.collect(Collectors.toList());

		// The licence lookup runs once here, when the interceptor is built, not for each class.
		return new ExclusionInterceptor(Or.or(predicates), makeFilter(findLicence(interceptorParameters.data())));
	}

	@Override
	public Feature provides() {
		// Off by default, so it only applies when the EXCLUSION feature is enabled by name.
		return Feature.named("EXCLUSION").withOnByDefault(false).withDescription(description());
	}

	@Override
	public String description() {
		return "Filter mutations from list of exclusions";
	}

	/**
	 * A class passes when its dotted Java name matches any package glob in the licence; an empty
	 * package list rejects every class.
	 */
	private static Predicate<ClassName> makeFilter(Licence licence) {
		Collection<Predicate<String>> globs = Glob.toGlobPredicates(licence.packages());
		return c -> {
			return globs.stream().anyMatch(g -> g.test(c.asJavaName()));
		};
	}
	
	private Licence findLicence(ReportOptions data) {
		try {
			// toRealPath needs both directories to exist; the IOException is rethrown without its
			// cause, so the underlying error is lost.
			Path workingDir = fs.getPath("").toRealPath();
			Path reportDir = fs.getPath(data.getReportDir()).toRealPath();
			LicencePathFinder licenceFinder = new LicencePathFinder(workingDir);
			return Licence.findAndCheckLicence(Clock.systemUTC(), reportDir, data.getProjectBase(), licenceFinder, "EXTENSIONS");
		} catch (IOException e) {
			throw new IllegalStateException("IOException while looking for licence");
		}
	}

}
