// Stand-in of the host platform (kd.bos): temporary files for download, written under java.io.tmpdir/host-files.
package kd.bos.cache;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;

public class TempFileCache {
    /**
     * The timeoutSeconds argument is ignored in this stub, so the file stays in the temporary
     * folder with no expiry, unlike the platform cache, which drops it after that many seconds.
     */
    public String saveAsUrl(String name, InputStream in, int timeoutSeconds) {
        try (in) {
            Path dir = Files.createDirectories(Paths.get(System.getProperty("java.io.tmpdir"), "host-files", UUID.randomUUID().toString()));
            Path file = dir.resolve(name).toAbsolutePath();
            Files.copy(in, file);
            return "tempfile/download.do?path=" + file;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
