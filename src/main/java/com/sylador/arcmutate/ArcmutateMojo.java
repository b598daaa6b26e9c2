/*
 * Maven goal that keeps a licence file cached in the local Maven repository and copies it into the
 * build output under the report directory. execute builds both paths and asks shouldUpdate whether
 * the cached copy is forced stale, missing or older than refreshAgeDays. When it is, NetworkClient
 * downloads a new copy, and an existing cached copy is used if the download fails. The
 * package-private constructor takes the network client, file system and clock so they can be
 * substituted.
 */
package com.sylador.arcmutate;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Clock;
import java.time.Period;

import org.apache.maven.execution.MavenSession;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.plugins.annotations.ResolutionScope;

/**
 * Runs by default in generate-test-resources, so the licence file is in place before the test
 * phase.
 */
@Mojo(
        name = "refresh-licence",
        defaultPhase = LifecyclePhase.GENERATE_TEST_RESOURCES,
        threadSafe = true,
        requiresDependencyResolution = ResolutionScope.NONE
)
public class ArcmutateMojo extends AbstractMojo {

    private final NetworkClient network;
    private final FileSystem     fs;
    private final Clock          clock;

    @Parameter(property = "arcmutate.licenceId", required = true)
    private       String         licenceId;

    @Parameter(property = "arcmutate.forceLicenceUpdate")
    private       boolean        forceLicenceUpdate;

    @Parameter(
            property = "arcmutate.licence.outputDirectory",
            defaultValue = "${project.build.directory}",
            required = true)
    private       String         outputDirectory;

    @Parameter(
            property = "arcmutate.refreshAgeDays",
            defaultValue = "7",
            required = true)
    private       int            refreshAgeDays;

    @Parameter(
            property = "pit.report.outputdir",
            defaultValue = "pit-reports",
            required = true)
    private       String         pitReportDir;

    @Parameter(
            property = "session",
            readonly = true)
    private       MavenSession   session;

    public ArcmutateMojo() {
        this(
                new NetworkClient("https://licence-server.example"),
                FileSystems.getDefault(),
                Clock.systemDefaultZone()
        );
    }

    ArcmutateMojo(final NetworkClient network,
                  final FileSystem fs,
                  final Clock clock) {
        this.network = network;
        this.fs = fs;
        this.clock = clock;
    }

    public void execute() throws MojoExecutionException, MojoFailureException {
        try {
            // The cache is kept per licence id under the local repository base directory, so
            // deleting the build directory does not remove it.
            Path cachedLicencePath = fs.getPath(
                    session().getLocalRepository().getBasedir(),
                    "com", "sylador", "arcmutate", "licences",
                    licenceId()
            );

            // With outputDirectory "target" and the default report directory, this resolves to
            // target/pit-reports/arcmutate-licences/arcmutate-licence.txt.
            Path destination = fs.getPath(
                    outputDirectory(),
                    reportDirName(),
                    "arcmutate-licences",
                    "arcmutate-licence.txt"
            );

            if(shouldUpdate(cachedLicencePath)) {
                getLog().info("Retrieving latest arcmutate licence");
                try {
                    // An IOException here is only logged, so a copy cached by an earlier run can
                    // still be used.
                    network.download(
                            licenceId(),
                            cachedLicencePath,
                            "cdg-pitest-licence.txt"
                    );
                }
                catch(IOException ex) {
                    getLog().warn("Could not retrieving licence " + licenceId() +
                            " will use cached copy if available.");
                    getLog().warn("If problem persists check licence id and network connection.");
                }

                // The build fails only when there is neither a cached copy nor a destination file
                // from an earlier build.
                if(Files.exists(cachedLicencePath)) {
                    copyCachedLicenceToTarget(cachedLicencePath, destination);
                }
                else if(Files.notExists(destination)) {
                    throw new MojoFailureException("Could not retrieve licence " + licenceId() +
                            " and no cached licence available.");
                }
            }
            else {
                getLog().info("Using cached arcmutate licence");
            }
            // On the cached path, this restores the destination when it is missing, for example
            // after the build directory was cleaned.
            if(Files.notExists(destination)) {
                copyCachedLicenceToTarget(cachedLicencePath, destination);
            }
        }
        catch(IOException ex) {
            // I/O errors from path handling, directory creation or copying become execution
            // errors, separate from the missing-licence failure above.
            throw new MojoExecutionException(ex);
        }
    }

    private void copyCachedLicenceToTarget(Path cachedLicencePath, Path destination) throws IOException {
        // Parent directories are created first because Files.copy does not create them.
        Files.createDirectories(destination.getParent());
        Files.copy(cachedLicencePath, destination, StandardCopyOption.REPLACE_EXISTING);
    }

    String outputDirectory() {
        return outputDirectory;
    }

    String reportDirName() {
        return pitReportDir;
    }

    MavenSession session() {
        return session;
    }

    String licenceId() {
        return licenceId;
    }

    int refreshAgeDays() {
        return refreshAgeDays;
    }

    private boolean shouldUpdate(Path licencePath) throws IOException {
        // The existence check short-circuits before getLastModifiedTime, which would throw for a
        // missing file. For example, with refreshAgeDays 7, a copy modified 8 days before
        // clock.instant() counts as stale.
        return forceLicenceUpdate          ||
               Files.notExists(licencePath) ||
               Files.getLastModifiedTime(licencePath).toInstant()
                       .isBefore(
                               clock.instant().minus(Period.ofDays(refreshAgeDays()))
                       );
    }
}
