// Stand-in of the host platform (kd.bos): the console, one command a line.
package host;
import java.io.*;
import java.lang.reflect.*;
import java.nio.charset.*;
import java.util.*;
import com.fasterxml.jackson.databind.*;
public class Console {
	private static final ObjectMapper M = new ObjectMapper().enable(DeserializationFeature.USE_LONG_FOR_INTS);
	public static void main(String[] args) throws Exception {
		for (String a : args) run("load " + a);
		BufferedReader r = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String l; (l = r.readLine()) != null; ) run(l);
		System.exit(0);
	}
	static Object value(String s) {
		try {
			return M.readValue(s, Object.class);
		} catch (Exception e) {
			return s;
		}
	}
	static List<String> words(String line) {
		List<String> w = new ArrayList<>();
		int d = 0, s = 0;
		boolean q = false;
		for (int i = 0; i <= line.length(); i++) {
			char c = i < line.length() ? line.charAt(i) : ' ';
			if (c == '"') q = !q;
			if (!q) d += c == '{' || c == '[' ? 1 : c == '}' || c == ']' ? -1 : 0;
			if (c <= ' ' && !q && d == 0) {
				if (i > s) w.add(line.substring(s, i));
				s = i + 1;
			}
		}
		return w;
	}
	private static Map<String, Object> params(List<String> w, int from) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (String s : w.subList(Math.min(from, w.size()), w.size())) {
			int i = s.indexOf('=');
			m.put(s.substring(0, i), value(s.substring(i + 1)));
		}
		return m;
	}
	private static Object[] values(List<String> w) {
		return w.subList(1, w.size()).stream().map(Console::value).toArray();
	}
	public static void run(String line) {
		List<String> w = words(line.trim());
		if (w.isEmpty() || w.get(0).startsWith("#")) return;
		String c = w.get(0), a = w.size() > 1 ? w.get(1) : null;
		boolean pk = w.size() > 2 && !w.get(2).contains("=");
		try {
			switch (c) {
				case "load": Host.load(a); break;
				case "user": Session.setUser(Long.parseLong(a)); break;
				case "org": Session.setOrg(Long.parseLong(a)); break;
				case "tenant": Session.setTenant(a); break;
				case "open":
				case "child": Host.open(a, pk ? value(w.get(2)) : null, params(w, pk ? 3 : 2), "child".equals(c)); break;
				case "list":
				case "childlist": Host.openList(a, params(w, 2), "childlist".equals(c)); break;
				case "set": Host.set(a, value(w.get(2)), w.size() > 3 ? Integer.parseInt(w.get(3)) : -1); break;
				case "addrow": Host.addRow(a); break;
				case "click": Host.click(a); break;
				case "item": Host.item(a, w.get(2)); break;
				case "op": Host.op(a); break;
				case "select": Host.select(values(w)); break;
				case "filter": Host.filter(a, value(w.get(2))); break;
				case "answer": Host.answer(a); break;
				case "f7": Host.f7(a, w.size() > 2 ? Integer.parseInt(w.get(2)) : -1); break;
				case "pick": Host.pick(values(w)); break;
				case "cache": Host.cache(a, w.size() > 2 ? w.get(2) : null); break;
				case "tick": for (int i = a == null ? 1 : Integer.parseInt(a); i > 0; i--) Host.tick(); break;
				case "tasks": Host.tasks().forEach(t -> Out.print("task", t)); break;
				case "task": Host.clickTask(Integer.parseInt(a)); break;
				case "views": Host.views.values().forEach(v -> System.out.println((v == Host.current ? "* " : "  ") + v.formId + " " + v.pageId)); break;
				case "switch": Host.switchTo(a); break;
				case "close": Host.close(); break;
				case "show": System.out.print(Host.show()); break;
				case "records": System.out.println(Host.records(a)); break;
				case "sleep": Thread.sleep(Long.parseLong(a)); break;
				default: throw new IllegalArgumentException("unknown command " + c);
			}
		} catch (Throwable e) {
			Throwable t = e;
			while (t.getCause() != null && (t instanceof InvocationTargetException || t.getMessage() == null || t instanceof IllegalStateException && t.getCause() instanceof ReflectiveOperationException)) t = t.getCause();
			Out.print("error", t.getMessage() != null ? t.getMessage() : t.toString());
		}
	}
}
