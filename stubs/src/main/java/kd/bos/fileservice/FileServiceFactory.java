// Stand-in of the host platform (kd.bos): the attachment file server, kept under java.io.tmpdir/host-files/attachments;
// an upload answers with the stored file's path, which the attachment download takes as its path parameter.
package kd.bos.fileservice;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class FileServiceFactory {
    private static final FileService ATTACHMENTS = item -> {
        try (InputStream in = item.getInputStream()) {
            Path file = Paths.get(System.getProperty("java.io.tmpdir"), "host-files", "attachments", item.getPath()).toAbsolutePath();
            Files.createDirectories(file.getParent());
            Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
            return file.toString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    };

    public static FileService getAttachmentFileService() { return ATTACHMENTS; }
}
