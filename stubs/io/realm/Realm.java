/*
 * Stand-in for the Realm database: in-memory store of the members this app calls. Each
 * configuration name has one process-wide store, so the data outlives close() and later
 * getInstance() calls within the process (nothing is written to disk). Writes need a transaction,
 * as in Realm; closing an instance with an open transaction rolls it back.
 */
package io.realm;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.realm.annotations.PrimaryKey;

public class Realm implements Closeable {

    private static final Map<String, Map<Class<?>, List<Object>>> stores = new HashMap<>();

    private final Map<Class<?>, List<Object>> store;
    private Map<Class<?>, List<Object>> rollback;
    private boolean closed;

    private Realm(Map<Class<?>, List<Object>> store) {
        this.store = store;
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("no configuration given");
        }
        synchronized (stores) {
            Map<Class<?>, List<Object>> store = stores.get(configuration.getRealmFileName());
            if (store == null) {
                store = new HashMap<>();
                stores.put(configuration.getRealmFileName(), store);
            }
            // Each call makes a new instance over the shared store and never checks the thread,
            // whereas Realm hands back one reference-counted instance per thread and rejects use
            // from another thread.
            return new Realm(store);
        }
    }

    public void beginTransaction() {
        checkOpen();
        if (rollback != null) {
            throw new IllegalStateException("a transaction is already open on this instance");
        }
        synchronized (store) {
            rollback = new HashMap<>();
            for (Map.Entry<Class<?>, List<Object>> entry : store.entrySet()) {
                rollback.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            }
        }
    }

    public void commitTransaction() {
        checkInTransaction();
        rollback = null;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        // The rows are copied out once here, so the query and its results are a snapshot that
        // later writes do not change, whereas Realm's results are live and follow later writes.
        synchronized (store) {
            List<Object> rows = store.get(clazz);
            List<E> copy = new ArrayList<>();
            if (rows != null) {
                for (Object row : rows) {
                    copy.add(clazz.cast(row));
                }
            }
            return new RealmQuery<>(copy);
        }
    }

    public <E extends RealmModel> List<E> copyToRealm(Iterable<E> objects) {
        checkInTransaction();
        List<E> stored = new ArrayList<>();
        synchronized (store) {
            for (E object : objects) {
                if (object == null) {
                    throw new IllegalArgumentException("cannot store a null object");
                }
                List<Object> rows = store.get(object.getClass());
                if (rows == null) {
                    rows = new ArrayList<>();
                    store.put(object.getClass(), rows);
                }
                Field key = primaryKey(object.getClass());
                if (indexOfKey(rows, key, object) >= 0) {
                    throw new IllegalArgumentException("a stored object already has the key " + keyOf(key, object));
                }
                // The copy is shallow: fields that hold other objects or lists still point at the
                // caller's instances, whereas Realm's copyToRealm copies the whole graph of
                // referenced objects into the database.
                E copy = copyOf(object);
                rows.add(copy);
                stored.add(copy);
            }
        }
        return stored;
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkInTransaction();
        synchronized (store) {
            store.remove(clazz);
        }
    }

    @Override
    public void close() {
        if (rollback != null) {
            synchronized (store) {
                store.clear();
                store.putAll(rollback);
            }
            rollback = null;
        }
        closed = true;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                field.setAccessible(true);
                return field;
            }
        }
        return null;
    }

    private static Object keyOf(Field key, Object object) {
        try {
            return key.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int indexOfKey(List<Object> rows, Field key, Object object) {
        if (key == null) {
            return -1;
        }
        Object value = keyOf(key, object);
        for (int i = 0; i < rows.size(); i++) {
            Object other = keyOf(key, rows.get(i));
            if (value == null ? other == null : value.equals(other)) {
                return i;
            }
        }
        return -1;
    }

    @SuppressWarnings("unchecked")
    private static <E> E copyOf(E object) {
        try {
            java.lang.reflect.Constructor<?> constructor = object.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            E copy = (E) constructor.newInstance();
            for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(copy, field.get(object));
                    }
                }
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot copy " + object.getClass().getName() + " into Realm", e);
        }
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("this instance is closed");
        }
    }

    private void checkInTransaction() {
        checkOpen();
        if (rollback == null) {
            throw new IllegalStateException("writes need an open transaction");
        }
    }
}
