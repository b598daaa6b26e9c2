/*
 * Fetches a licence file over HTTP(S) from a fixed domain and places it at a target path.
 */
package com.sylador.arcmutate;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

public class NetworkClient {

    private final String licenceDomain;

    public NetworkClient(String licenceDomain) {
        this.licenceDomain = licenceDomain;
    }

    public void download(String licenceId, Path target, String filename) throws IOException {
        // Builds the address as domain/licenceId/filename.
        URI uri = URI.create(licenceDomain + "/" + licenceId + "/" + filename);

        // download into a uniquely named working file, then move it over the target
        String working = UUID.randomUUID().toString();
        // The working file sits beside the target, so a failed transfer leaves any existing target
        // unchanged.
        Path workingPath = target.getParent().resolve(licenceId + "." + working);
        // Creates the shared parent directory before the working file is written into it.
        Files.createDirectories(target.getParent());
        try (InputStream in = uri.toURL().openStream()) {
            Files.copy(in, workingPath, StandardCopyOption.REPLACE_EXISTING);
        }
        Files.move(workingPath, target, StandardCopyOption.REPLACE_EXISTING);
    }

}
