/*
 * Presents a persisted ConcurrentHashMap as a Map. Reads go to the object returned by get(), and
 * put, remove, putAll and clear call save() right after each change. Changes made through the
 * keySet, values or entrySet views reach the backing map without a save call.
 */
package zalvoza.rest.adapter.job.v1.DAO;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A type object map persistent
 *
 * @param <K>
 * @param <V>
 */
public class PersistentMap<K, V> extends PersistentObject<ConcurrentHashMap<K, V>> implements Map<K, V>, Serializable{

    public PersistentMap(String path) {
        // The double cast through Class<?> turns the raw ConcurrentHashMap class literal into the
        // generic Class type that the superclass constructor expects.
        super(path, (Class<ConcurrentHashMap<K, V>>)(Class<?>) ConcurrentHashMap.class);
    }

    @Override
    public int size() {
        return get().size();
    }

    @Override
    public boolean isEmpty() {
       return get().isEmpty();
    }

    @Override
    public boolean containsKey(Object key) {
        return get().containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return get().containsValue(value);
    }

    @Override
    public V get(Object key) {
        return get().get(key);
    }

    @Override
    public V put(K key, V value) {
        // Holds the value previously mapped to the key, as Map.put returns it, not the value just
        // stored.
        V newValue =  get().put(key, value);
        save();
        return newValue;
    }

    @Override
    public V remove(Object key) {
        V oldValue =  get().remove(key);
        save();
        return oldValue;
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> m) {
        get().putAll(m);
        save();
    }

    @Override
    public void clear() {
        get().clear();
        save();
    }

    @Override
    public Set<K> keySet() {
       return get().keySet();
    }

    @Override
    public Collection<V> values() {
        return get().values();
    }

    @Override
    public Set<java.util.Map.Entry<K, V>> entrySet() {
       return get().entrySet();
    }

}
