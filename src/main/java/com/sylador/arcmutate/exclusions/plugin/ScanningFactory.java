/*
 * Shared base for the file-based factories. It gathers rule files with the given extensions into
 * one mutation predicate and turns a licence into a class-name filter. parseFiles looks in every
 * source path plus the report directory, skips missing or unreadable locations, and ORs the
 * per-location predicates together. findLicence resolves the working and report directories and
 * delegates the lookup and check. makeFilter turns the licence's package globs into a test on
 * class names.
 */
package com.sylador.arcmutate.exclusions.plugin;

import com.sylador.pitest.extended.licence.Licence;
import com.sylador.pitest.extended.licence.LicencePathFinder;
import com.sylador.arcmutate.exclusions.analysis.ExclusionParser;
import com.sylador.arcmutate.exclusions.analysis.Or;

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
import org.pitest.mutationtest.config.ReportOptions;
import org.pitest.mutationtest.engine.MutationDetails;
import org.pitest.util.Glob;

public abstract class ScanningFactory {

    private final FileSystem fs;
    /**
     * These are the file extensions handed to ExclusionParser; each subclass chooses its own.
     */
    private final List<String> extension;

    public ScanningFactory(List<String> extension) {
        this(FileSystems.getDefault(), extension);
    }

    public ScanningFactory(FileSystem fs, List<String> extension) {
        this.fs = fs;
        this.extension = extension;
    }

    public Predicate<MutationDetails> parseFiles(InterceptorParameters interceptorParameters) {
        ExclusionParser parser = new ExclusionParser(this.extension);
        ReportOptions data = interceptorParameters.data();
        // The report directory string becomes a Path on the configured file system, so a
        // substituted FileSystem affects it; the source paths are used exactly as the options
        // supply them.
        Stream<Path> locations = Stream.concat(data.getSourcePaths().stream(),
                Stream.of(fs.getPath(data.getReportDir())));

        // Each existing, readable location yields one predicate, so two source roots plus a report
        // directory give at most three.
        List<Predicate<MutationDetails>> predicates = locations
                .filter(Files::exists)
                .filter(Files::isReadable)
                .map(parser::parseDirectory)
                .collect(Collectors.toList());

        return Or.or(predicates);

    }

    protected static Predicate<ClassName> makeFilter(Licence licence) {
        Collection<Predicate<String>> globs = Glob.toGlobPredicates(licence.packages());
        // A class passes if any package glob matches its dotted Java name; if the licence lists no
        // packages, anyMatch on the empty stream is false and every class is rejected.
        return c -> globs.stream().anyMatch(g -> g.test(c.asJavaName()));
    }

    protected Licence findLicence(ReportOptions data) {
        try {
            // Both directories are resolved to real paths, which throws IOException if either does
            // not exist; the catch below reports that as IllegalStateException.
            Path workingDir = fs.getPath("").toRealPath();
            Path reportDir = fs.getPath(data.getReportDir()).toRealPath();
            LicencePathFinder licenceFinder = new LicencePathFinder(workingDir);
            return Licence.findAndCheckLicence(
                    Clock.systemUTC(), reportDir, data.getProjectBase(), licenceFinder, "EXTENSIONS");
        }
        catch (IOException e) {
            throw new IllegalStateException("IOException while looking for licence");
        }
    }

}
