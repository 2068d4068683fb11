// Stand-in of the host platform (kd.bos): thread pool, dispatched tasks and the background task list.
package host;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kd.bos.form.IFormView;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.AbstractTaskClick;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

public class Tasks {
    public static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r);
        t.setDaemon(true);
        return t;
    });
    public static final Map<String, TaskInfo> INFOS = new ConcurrentHashMap<>();
    public static final Map<String, Entry> ENTRIES = new LinkedHashMap<>();
    private static Object made;

    public static final Map<String, String> PAGES = new HashMap<>();

    public record Entry(IFormView view, JobFormInfo info, String taskId) {}

    // Instantiates a task or click class, whose base class takes `with` from made().
    @SuppressWarnings("unchecked")
    public static <T> T create(String className, Object with) {
        made = with;
        try {
            return (T) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            made = null;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T made() { return (T) made; }

    public static List<String> list() {
        List<String> lines = new ArrayList<>();
        for (Entry e : ENTRIES.values()) {
            TaskInfo t = ScheduleServiceHelper.queryTask(e.taskId());
            lines.add(lines.size() + " " + e.taskId() + " " + t.getStatus() + " " + t.getProgress());
        }
        return lines;
    }

    public static void click(int i) {
        Entry e = new ArrayList<>(ENTRIES.values()).get(i);
        AbstractTaskClick c = create(e.info().getClickClassName(), e);
        ClickEventArgs args = new ClickEventArgs();
        c.click(args);
        if (args.isClearTask()) {
            ENTRIES.remove(e.taskId());
            Out.print("task", "cleared " + e.taskId());
        }
    }

    public static void reset() {
        INFOS.clear();
        ENTRIES.clear();
        PAGES.clear();
    }
}
