// Stand-in of the host platform (kd.bos): the cache factory, giving the temporary file cache.
package kd.bos.cache;

public class CacheFactory {
    private static final CacheFactory COMMON = new CacheFactory();
    private final TempFileCache files = new TempFileCache();

    public static CacheFactory getCommonCacheFactory() { return COMMON; }
    public TempFileCache getTempFileCache() { return files; }
}
