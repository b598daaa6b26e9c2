/*
 * Tests the licence-fetching Maven goal against a local HTTP server that answers every request
 * with 403 and counts the requests. Each test either seeds a cached licence file under a temporary
 * local repository or leaves it absent, runs the goal built by mojo(), and then checks the request
 * count and the file copied below the report directory. The anonymous subclass in mojo() fixes the
 * goal's parameters: session, licence id, output directory, report directory name and a seven-day
 * refresh age. Its network client points at the refusing server. JUnit makes a new instance for
 * each test, so the counter and server are never shared between tests.
 */
package com.sylador.arcmutate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.maven.artifact.repository.MavenArtifactRepository;
import org.apache.maven.artifact.repository.layout.DefaultRepositoryLayout;
import org.apache.maven.execution.DefaultMavenExecutionRequest;
import org.apache.maven.execution.MavenSession;
import org.apache.maven.plugin.MojoFailureException;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The goal against a licence server on 127.0.0.1 that refuses every request.
 */
class ArcmutateMojoTest {

    @TempDir
    Path dir;

    private HttpServer refusing;
    private final AtomicInteger requests = new AtomicInteger();

    @BeforeEach
    void startRefusingServer() throws Exception {
        // Port 0 lets the system pick a free port, and mojo() reads the bound port back through
        // getAddress, so runs never clash over a fixed port.
        refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", exchange -> {
            requests.incrementAndGet();
            // A length of -1 sends headers with no body. The request is counted before the
            // refusal, so a test can tell whether a download was tried at all.
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
        });
        refusing.start();
    }

    @AfterEach
    void stopServer() {
        refusing.stop(0);
    }

    @Test
    void aFreshCacheIsCopiedBesideTheReportsWithoutADownload() throws Exception {
        // The file written here has the current modification time, which is well inside the seven
        // days returned by refreshAgeDays.
        Files.createDirectories(cache().getParent());
        Files.writeString(cache(), "cached");

        mojo().execute();

        // Zero requests shows that a fresh cache stops the goal from going to the network.
        assertEquals(0, requests.get());
        assertEquals("cached", Files.readString(destination()));
    }

    @Test
    void aRefusedDownloadFallsBackToAStaleCache() throws Exception {
        Files.createDirectories(cache().getParent());
        Files.writeString(cache(), "stale");
        // Thirty days is older than the seven-day refresh age, so the goal tries a download first,
        // counts one request, and then falls back to this stale copy.
        Files.setLastModifiedTime(cache(), FileTime.from(Instant.now().minus(Duration.ofDays(30))));

        mojo().execute();

        assertEquals(1, requests.get());
        assertEquals("stale", Files.readString(destination()));
    }

    @Test
    void aRefusedDownloadWithNoCacheFailsTheBuild() {
        // With no cache and a refused download there is nothing to copy, so the goal fails instead
        // of writing a destination file.
        assertThrows(MojoFailureException.class, () -> mojo().execute());
        assertEquals(1, requests.get());
        assertTrue(Files.notExists(destination()));
    }

    private Path cache() {
        // Lies in the temporary local repository set up in mojo(), in a file named by the "ID"
        // that licenceId() returns.
        return dir.resolve("repo/com/sylador/arcmutate/licences/ID");
    }

    private Path destination() {
        // Built from outputDirectory ("target"), reportDirName ("pit-reports") and a fixed file
        // name, so it must change together with those overrides.
        return dir.resolve("target/pit-reports/arcmutate-licences/arcmutate-licence.txt");
    }

    private ArcmutateMojo mojo() {
        DefaultMavenExecutionRequest request = new DefaultMavenExecutionRequest();
        // Pointing the local repository into the temporary directory keeps the tests off the
        // user's real repository.
        request.setLocalRepository(new MavenArtifactRepository("local", dir.resolve("repo").toUri().toString(),
                new DefaultRepositoryLayout(), null, null));
        // The session carries only the request, whose local repository is the temporary one.
        MavenSession session = new MavenSession(null, null, request, null);
        NetworkClient client = new NetworkClient("http://127.0.0.1:" + refusing.getAddress().getPort());
        // Uses the default file system and the real UTC clock, so cache age is measured against
        // the same time that Instant.now uses in the stale-cache test.
        return new ArcmutateMojo(client, FileSystems.getDefault(), Clock.systemUTC()) {
            @Override
            MavenSession session() {
                return session;
            }

            @Override
            String licenceId() {
                return "ID";
            }

            @Override
            String outputDirectory() {
                return dir.resolve("target").toString();
            }

            @Override
            String reportDirName() {
                return "pit-reports";
            }

            @Override
            int refreshAgeDays() {
                return 7;
            }
        };
    }
}
