/*
 * Binds one context object per thread: getOrCreate makes it on the first call, current only reads
 * it and may return null, and close unbinds it, so the context fits try-with-resources.
 */
package kd.fi.bd.interfaces.service.account.imc;

import java.util.Map;
import java.util.TreeMap;

// The current thread's computing context; in debug mode a query records each index -> id it found.
public class IMCContext implements AutoCloseable {

    /**
     * Each thread sees its own binding; without close, a pooled thread keeps the context and its
     * map for whatever work it runs next.
     */
    private static final ThreadLocal<IMCContext> CURRENT = new ThreadLocal<>();

    /**
     * The TreeMap keeps entries sorted by index; the getter hands out this live map, not a copy.
     */
    private final Map<Integer, Long> idx2ID = new TreeMap<>();
    private boolean debugMode;

    public static IMCContext getOrCreate() {
        IMCContext ctx = CURRENT.get();
        if (ctx == null) {
            CURRENT.set(ctx = new IMCContext());
        }
        return ctx;
    }

    public static IMCContext current() {
        return CURRENT.get();
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public Map<Integer, Long> getIdx2ID() {
        return idx2ID;
    }

    @Override
    public void close() {
        CURRENT.remove();
    }
}
