/*
 * Registry of running cancelable tasks, grouped by a string key made from their tag. Tasks are
 * held through weak references, so a registry entry alone does not keep a task alive. addTask
 * appends a task to its key's group. remove takes out one matching task. cancel(key) calls cancel
 * on each live task in the group and drops the group, and cancelAll does this for every group.
 * Every change happens while holding the same lock, so a group list and the map change together.
 */
package library.http;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HttpManager {

    private static final Object lock = new Object();
    private static final ConcurrentHashMap<String, List<WeakReference<Cancelable>>> queue = new ConcurrentHashMap<>();

    protected static String key(Object tag) {
        // Tags are compared through their string form, so, for example, Integer 1 and "1" share a
        // group. A null tag yields a null key, and every method ignores null keys.
        return tag == null ? null : String.valueOf(tag);
    }

    protected static void addTask(String key, Cancelable task) {
        if (key != null && task != null) {
            synchronized (lock) {
                WeakReference<Cancelable> reference = new WeakReference<>(task);
                // A repeated key appends to the existing group. A new key gets a new synchronized
                // list.
                if (queue.containsKey(key)) {
                    queue.get(key).add(reference);
                } else {
                    List<WeakReference<Cancelable>> list = Collections.synchronizedList(new ArrayList<WeakReference<Cancelable>>());
                    list.add(reference);
                    queue.put(key, list);
                }
            }
        }
    }

    protected static void remove(String key, Cancelable task) {
        if (key != null && task != null) {
            synchronized (lock) {
                // References whose task has been collected are dropped as the scan passes them.
                if (queue.containsKey(key)) {
                    List<WeakReference<Cancelable>> list = queue.get(key);
                    if (list != null && list.size() > 0) {
                        for (int index = 0; index < list.size(); index++) {
                            Cancelable current = list.get(index).get();

                            if (current == null) {
                                list.remove(index);
                                continue;
                            }

                            // Matching stops at the first equal task, so a task registered twice
                            // needs two removals.
                            if (task.equals(current)) {
                                list.remove(index);
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The tag is converted through key, so this cancels the same group that addTask filled.
     */
    protected static void cancel(Object tag) {
        cancel(key(tag));
    }

    protected static void cancel(String key) {
        if (key != null) {
            synchronized (lock) {
                if (queue.containsKey(key)) {
                    List<WeakReference<Cancelable>> list = queue.get(key);
                    if (list != null && list.size() > 0) {
                        // Every live task in the group is cancelled. The group is then emptied and
                        // its key removed, so a later cancel with the same tag finds nothing to
                        // do.
                        for (WeakReference<Cancelable> reference : list) {
                            Cancelable current = reference.get();
                            if (current != null) {
                                current.cancel();
                            }
                        }
                    }
                    list.clear();
                    queue.remove(key);
                }
            }
        }
    }

    protected static void cancelAll() {
        synchronized (lock) {
            // Each group is handled like cancel(key), and the whole map is cleared at the end.
            for (Map.Entry<String, List<WeakReference<Cancelable>>> entry : queue.entrySet()) {
                List<WeakReference<Cancelable>> list = entry.getValue();
                if (list != null && list.size() > 0) {
                    for (WeakReference<Cancelable> reference : list) {
                        Cancelable current = reference.get();
                        if (current != null) {
                            current.cancel();
                        }
                    }
                }
                list.clear();
            }
            queue.clear();
        }
    }

}
