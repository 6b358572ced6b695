/*
 * Stores typed values in a SharedPreferences file chosen per subclass and reads them back. The
 * constructor picks the file from the runtime class name. Every put method goes through one lazily
 * created Editor, and a change reaches the file only on commit() or apply(), or at once when a
 * subclass makes isAutoCommit() return true. The getters read the SharedPreferences directly, so a
 * value that was put but not yet committed or applied is not visible to them. Serializable objects
 * are turned into bytes, then into an ISO-8859-1 string, URL-encoded, and kept as a string entry.
 */
package library.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;

import library.Library;

/**
 * xml读写操作<br>文件名为"xml_"加上去掉"xml"后的小写类名
 */
@SuppressWarnings("unused")
public class XmlEditor {
    /**
     * Shared by all instances and subclasses, so commits from different editors never run at the
     * same time.
     */
    private static final Object LOCK = new Object();
    /**
     * Read once when the class is first loaded, so every instance uses this same context.
     */
    private static final Context context = Library.getContext();

    /**
     * Created on first use by getEditor and then kept, so all puts made before a commit are
     * batched in one editor.
     */
    private SharedPreferences.Editor editor;
    @NonNull
    private final SharedPreferences preferences;

    /**
     * 判断数据是否立即写入，默认false
     *
     * @return
     */
    protected boolean isAutoCommit() {
        // A subclass overrides this to return true when each put should be written with commit()
        // right away.
        return false;
    }

    private void autoCommit() {
        if (isAutoCommit()) {
            commit();
        }
    }

    private String getXmlName() {
        String name = "xml_";
        // Example: a subclass named UserXml becomes userxml, then user, giving the file xml_user.
        // Every "xml" inside the name is removed, not only a suffix.
        name += getClass().getSimpleName().toLowerCase().replace("xml", "");
        return name;
    }

    /**
     * 若文件名为空，改为与默认保存在一起
     */
    protected XmlEditor() {
        String name = getXmlName();
        if (TextUtils.isEmpty(name)) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        } else {
            preferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
        }
    }

    private SharedPreferences.Editor getEditor() {
        if (editor == null) {
            editor = preferences.edit();
        }
        return editor;
    }

    /**
     * 存储整型数据
     *
     * @param key
     * @param value
     */
    public synchronized XmlEditor putInt(String key, int value) {
        // Only stages the value in the shared editor. autoCommit writes it now only when
        // isAutoCommit() is true; otherwise commit() or apply() must follow. Returns this so calls
        // can be chained.
        getEditor().putInt(key, value);
        autoCommit();
        return this;
    }

    /**
     * 读取整型数据
     *
     * @param key          钥匙
     * @param defaultValue 默认值
     * @return
     */
    public int getInt(String key, int defaultValue) {
        // Reads the stored state, so an int put without a later commit or apply is not returned
        // here.
        return preferences.getInt(key, defaultValue);
    }

    /**
     * 存储长整型数据
     *
     * @param key
     * @param value
     */
    public synchronized XmlEditor putLong(String key, long value) {
        getEditor().putLong(key, value);
        autoCommit();
        return this;
    }

    /**
     * 读取长整型数据
     *
     * @param key          钥匙
     * @param defaultValue 默认值
     * @return
     */
    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    /**
     * 存储浮点型数据
     *
     * @param key
     * @param value
     */
    public synchronized XmlEditor putFloat(String key, float value) {
        getEditor().putFloat(key, value);
        autoCommit();
        return this;
    }

    /**
     * 读取浮点数据
     *
     * @param key          钥匙
     * @param defaultValue 默认值
     * @return
     */
    public float getFloat(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    /**
     * 存储字符串
     *
     * @param key
     * @param value
     */
    public synchronized XmlEditor putString(String key, String value) {
        getEditor().putString(key, value);
        autoCommit();
        return this;
    }

    /**
     * 读取字符串数据
     *
     * @param key          钥匙
     * @param defaultValue 默认值
     * @return
     */
    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * 存储布尔值
     *
     * @param key
     * @param value
     */
    public synchronized XmlEditor putBoolean(String key, boolean value) {
        getEditor().putBoolean(key, value);
        autoCommit();
        return this;
    }

    /**
     * 读取布尔值
     *
     * @param key          钥匙
     * @param defaultValue 默认值
     * @return
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * 存储对象
     *
     * @param key
     * @param serializable
     * @return
     */
    public synchronized XmlEditor putSerializable(String key, Serializable serializable) {
        ByteArrayOutputStream baos = null;
        ObjectOutputStream oos = null;
        try {
            // 序列化
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(serializable);
            // ISO-8859-1 maps each byte 0-255 to exactly one char, so the bytes survive the trip
            // through a String. URL-encoding then turns that string into plain ASCII for storing.
            String encoded = URLEncoder.encode(baos.toString("ISO-8859-1"), "UTF-8");
            oos.close();
            baos.close();
            // Stored as an ordinary string entry, so it follows the same commit rules as
            // putString.
            putString(key, encoded);
            autoCommit();
        } catch (Exception e) {
            // Any failure, such as an object graph that cannot be serialized, is only logged and
            // nothing is stored; the editor is still returned.
            Logger.debug(e);
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                }
            }
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                }
            }
        }
        return this;
    }

    /**
     * 读取对象
     *
     * @param key 钥匙
     * @return
     */
    public <T> T getSerializable(String key) {
        T result = null;
        // A missing key leaves result null without any decoding.
        String encoded = getString(key, null);
        if (encoded != null) {
            ByteArrayInputStream bais = null;
            ObjectInputStream ois = null;
            try {
                // Reverses putSerializable: first URL-decode, then turn the string back into the
                // original bytes, one char per byte.
                encoded = URLDecoder.decode(encoded, "UTF-8");
                // 将乱码字串编码成ISO-8859-1字串再自动还原二进制
                bais = new ByteArrayInputStream(encoded.getBytes("ISO-8859-1"));
                ois = new ObjectInputStream(bais);
                // Unchecked cast. The caller's T must match the stored class, or a
                // ClassCastException arises where the result is used, outside this try.
                result = (T) ois.readObject();
            } catch (Exception e) {
                // Decode and read failures are logged, and null is returned.
                Logger.debug(e);
            } finally {
                if (bais != null) {
                    try {
                        bais.close();
                    } catch (IOException e) {
                    }
                }
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return result;
    }

    /**
     * 删除单个键值
     *
     * @param key 钥匙
     * @return
     */
    public XmlEditor remove(String key) {
        // Only staged. Unlike the put methods it never auto-commits, so the key stays in the file
        // until commit() or apply().
        getEditor().remove(key);
        return this;
    }

    /**
     * 清除全部数据并写入
     */
    public void clean() {
        // Clears every key of this file and writes at once with commit().
        getEditor().clear();
        commit();
    }

    /**
     * 写入操作
     *
     * @return 是否成功
     */
    public boolean commit() {
        synchronized (LOCK) {
            // Blocks until the write finishes and reports whether it succeeded.
            return getEditor().commit();
        }
    }

    public void apply() {
        // Writes asynchronously, without a result and without taking LOCK.
        getEditor().apply();
    }
}
