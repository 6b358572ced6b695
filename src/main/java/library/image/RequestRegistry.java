/*
 * Tracks running load tasks by tag so they can be cancelled together: start() registers, deliver()
 * unregisters, and unregisterAll cancels each live task and forgets the tag. One lock serialises
 * every operation that reads or changes the lists.
 */
package library.image;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 图片请求注册表
 */
class RequestRegistry {

    /**
     * References are weak so the registry does not keep a finished or abandoned task alive.
     */
    private static final ConcurrentHashMap<String, List<WeakReference<Object>>> registry = new ConcurrentHashMap<>();

    private static final Object lock = new Object();

    /**
     * 注册
     */
    public static void register(String tag, Object object) {
        if (tag != null && object != null) {
            synchronized (lock) {
                List<WeakReference<Object>> list;
                WeakReference<Object> reference = new WeakReference<Object>(object);
                if (registry.containsKey(tag)) {
                    list = registry.get(tag);
                } else {
                    list = Collections.synchronizedList(new ArrayList<WeakReference<Object>>());
                    registry.put(tag, list);
                }
                list.add(reference);
            }
        }
    }

    /**
     * 取消注册
     */
    public static void unregister(String tag, Object object) {
        if (tag != null && object != null) {
            synchronized (lock) {
                if (registry.containsKey(tag)) {
                    List<WeakReference<Object>> list = registry.get(tag);
                    if (list != null && list.size() > 0) {
                        // Cleared references are removed during the scan, with i stepped back so
                        // none is skipped. For example, removing B from [cleared, A, B] drops
                        // index 0, rechecks A at 0, then removes B at 1.
                        for (int i = 0; i < list.size(); i++) {
                            Object o = list.get(i).get();
                            if (o == null) {
                                // 移除已被回收的引用
                                list.remove(i--);
                            } else if (object.equals(o)) {
                                // Only the first match is removed.
                                list.remove(i);
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 取消所有注册
     */
    public static void unregisterAll(String tag) {
        if (tag != null) {
            synchronized (lock) {
                if (registry.containsKey(tag)) {
                    List<WeakReference<Object>> list = registry.get(tag);
                    if (list != null && list.size() > 0) {
                        // Each live task is cancelled but stays in the list until it is cleared
                        // below; its later unregister finds no tag and does nothing.
                        for (WeakReference<Object> reference : list) {
                            Object object = reference.get();
                            if (object instanceof BitmapRequest) {
                                ((BitmapRequest) object).cancel();
                            } else if (object instanceof BitmapLoadTask) {
                                ((BitmapLoadTask) object).cancel();
                            }
                        }
                    }
                    // Dropping the tag means tasks started afterwards with the same tag begin a
                    // new list.
                    list.clear();
                    registry.remove(tag);
                }
            }
        }
    }
}
