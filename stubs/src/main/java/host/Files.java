// Stand-in of the host platform (kd.bos): the files behind temporary and attachment download URLs.
package host;

import java.nio.file.Path;
import java.nio.file.Paths;

public class Files {
    public static Path path(String url) { return Paths.get(url.substring(url.indexOf("path=") + 5).replaceFirst("&.*", "")); }
}
