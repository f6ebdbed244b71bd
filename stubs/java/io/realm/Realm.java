// Stand-in for Realm's database (io.realm:realm-android-library), whose native code cannot load
// outside an Android device: an in-memory store with only the members the app calls.
package io.realm;

import android.content.Context;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Each named realm keeps, per model class, copies of the objects written to it. Fields marked
 * {@link Ignore} are never stored; objects with the same {@link PrimaryKey} replace each other.
 * Reads hand out fresh copies, so their ignored fields start at their defaults.
 */
public class Realm {

    private static final Map<String, Map<Class<?>, List<RealmObject>>> REALMS = new HashMap<>();

    private final Map<Class<?>, List<RealmObject>> mTables;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(Map<Class<?>, List<RealmObject>> tables) {
        mTables = tables;
    }

    /** A new process starts with empty realms: nothing is kept on disk. */
    public static void init(Context context) {
        synchronized (REALMS) {
            REALMS.clear();
        }
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        synchronized (REALMS) {
            return new Realm(REALMS.computeIfAbsent(configuration.getName(), name -> new HashMap<>()));
        }
    }

    public void executeTransaction(Transaction transaction) {
        synchronized (REALMS) {
            transaction.execute(this);
        }
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        RealmObject stored = copy((RealmObject) object);
        List<RealmObject> table = table(stored.getClass());
        Object key = primaryKey(stored);
        if (key != null) {
            table.removeIf(other -> key.equals(primaryKey(other)));
        }
        table.add(stored);
        return (E) read(stored);
    }

    public void deleteAll() {
        mTables.clear();
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        synchronized (REALMS) {
            return new RealmQuery<>(this, new ArrayList<>(table(clazz)));
        }
    }

    List<RealmObject> table(Class<?> clazz) {
        return mTables.computeIfAbsent(clazz, c -> new ArrayList<>());
    }

    void remove(RealmObject stored) {
        synchronized (REALMS) {
            table(stored.getClass()).remove(stored);
        }
    }

    /** A copy of a stored object that knows where it came from, as a managed object does. */
    RealmObject read(RealmObject stored) {
        RealmObject copy = copy(stored);
        copy.mRealm = this;
        copy.mStored = stored;
        return copy;
    }

    static Object fieldValue(Object object, String name) {
        for (Field field : fields(object.getClass())) {
            if (field.getName().equals(name)) {
                try {
                    return field.get(object);
                } catch (IllegalAccessException ex) {
                    throw new IllegalStateException(ex);
                }
            }
        }
        throw new IllegalArgumentException("Field not found: " + name);
    }

    private static Object primaryKey(RealmObject object) {
        for (Field field : fields(object.getClass())) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return fieldValue(object, field.getName());
            }
        }
        return null;
    }

    /** The stored fields: those of the model classes, less static, transient and ignored ones. */
    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                        && !field.isAnnotationPresent(Ignore.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    @SuppressWarnings("unchecked")
    private static <T> T copyValue(T value) {
        if (value instanceof RealmObject) {
            return (T) copy((RealmObject) value);
        }
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            for (Object item : (RealmList<Object>) value) {
                list.add(copyValue(item));
            }
            return (T) list;
        }
        return value;
    }

    private static RealmObject copy(RealmObject object) {
        try {
            RealmObject copy = object.getClass().getDeclaredConstructor().newInstance();
            for (Field field : fields(object.getClass())) {
                field.set(copy, copyValue(field.get(object)));
            }
            return copy;
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    static boolean matches(Object object, String name, Object value) {
        return Objects.equals(fieldValue(object, name), value);
    }
}
