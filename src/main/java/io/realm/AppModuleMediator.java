package io.realm;

import android.util.JsonReader;

import io.realm.annotations.RealmModule;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A RealmProxyMediator contains information about all Realm model classes in this module. It also knows how to create
 * {@link RealmObject}s with a valid schema see {@link #newInstance(Class, Object, Row, ColumnInfo, boolean,
 * List)} or manage the persistence of a class {@link #createColumnInfo(Class,
 * OsSchemaInfo)}.
 */
@RealmModule
class AppModuleMediator extends RealmProxyMediator {

    private static final Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        // Each of these five model classes must also appear in every dispatch chain below and in
        // the schema map. A class missing from any of them ends in getMissingProxyClassException.
        Set<Class<? extends RealmModel>> modelClasses = new HashSet<Class<? extends RealmModel>>(5);
        modelClasses.add(com.calvirix.rfid.entity.Store.class);
        modelClasses.add(com.calvirix.rfid.entity.ConfigRfidStore.class);
        modelClasses.add(com.calvirix.rfid.entity.Move.class);
        modelClasses.add(com.calvirix.rfid.entity.Product.class);
        modelClasses.add(com.calvirix.rfid.entity.Category.class);
        // The set is wrapped unmodifiable, so getModelClasses can hand out the same instance to
        // every caller.
        MODEL_CLASSES = Collections.unmodifiableSet(modelClasses);
    }

    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        // A new map is built on each call, with one expected schema per model class. Keys must
        // match MODEL_CLASSES exactly.
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> infoMap = new HashMap<Class<? extends RealmModel>, OsObjectSchemaInfo>(5);
        infoMap.put(com.calvirix.rfid.entity.Store.class, com_calvirix_rfid_entity_StoreRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.calvirix.rfid.entity.ConfigRfidStore.class, com_calvirix_rfid_entity_ConfigRfidStoreRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.calvirix.rfid.entity.Move.class, com_calvirix_rfid_entity_MoveRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.calvirix.rfid.entity.Product.class, com_calvirix_rfid_entity_ProductRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.calvirix.rfid.entity.Category.class, com_calvirix_rfid_entity_CategoryRealmProxy.getExpectedObjectSchemaInfo());
        return infoMap;
    }

    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo) {
        // checkClass runs first, so a class outside this module is rejected before the equals
        // chain.
        checkClass(clazz);

        // Matching uses exact class equality. A subclass of a model class does not match and falls
        // to the exception.
        if (clazz.equals(com.calvirix.rfid.entity.Store.class)) {
            return com_calvirix_rfid_entity_StoreRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.calvirix.rfid.entity.ConfigRfidStore.class)) {
            return com_calvirix_rfid_entity_ConfigRfidStoreRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.calvirix.rfid.entity.Move.class)) {
            return com_calvirix_rfid_entity_MoveRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.calvirix.rfid.entity.Product.class)) {
            return com_calvirix_rfid_entity_ProductRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.calvirix.rfid.entity.Category.class)) {
            return com_calvirix_rfid_entity_CategoryRealmProxy.createColumnInfo(schemaInfo);
        } else {
            // Reached only for a class that passed checkClass but has no branch here, i.e. when
            // the set and this chain are out of step.
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        // Returns plain simple names, not fully qualified ones. Renaming a model class without
        // updating its string here breaks the match.
        if (clazz.equals(com.calvirix.rfid.entity.Store.class)) {
            return "Store";
        } else if (clazz.equals(com.calvirix.rfid.entity.ConfigRfidStore.class)) {
            return "ConfigRfidStore";
        } else if (clazz.equals(com.calvirix.rfid.entity.Move.class)) {
            return "Move";
        } else if (clazz.equals(com.calvirix.rfid.entity.Product.class)) {
            return "Product";
        } else if (clazz.equals(com.calvirix.rfid.entity.Category.class)) {
            return "Category";
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @SuppressWarnings("cast")
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue , List<String> excludeFields) {
        // The context is filled before the proxy is constructed, so it is in place during
        // construction.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        try {
            // The context is set before checkClass. This way, the finally block clears it even
            // when the class is rejected.
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            checkClass(clazz);
    
            if (clazz.equals(com.calvirix.rfid.entity.Store.class)) {
                return clazz.cast(new com_calvirix_rfid_entity_StoreRealmProxy());
            } else if (clazz.equals(com.calvirix.rfid.entity.ConfigRfidStore.class)) {
                return clazz.cast(new com_calvirix_rfid_entity_ConfigRfidStoreRealmProxy());
            } else if (clazz.equals(com.calvirix.rfid.entity.Move.class)) {
                return clazz.cast(new com_calvirix_rfid_entity_MoveRealmProxy());
            } else if (clazz.equals(com.calvirix.rfid.entity.Product.class)) {
                return clazz.cast(new com_calvirix_rfid_entity_ProductRealmProxy());
            } else if (clazz.equals(com.calvirix.rfid.entity.Category.class)) {
                return clazz.cast(new com_calvirix_rfid_entity_CategoryRealmProxy());
            } else {
                throw getMissingProxyClassException(clazz);
            }
        } finally {
            // Cleared on every path, including the exception paths, so no stale realm, row or
            // column info is left set for the next instance.
            objectContext.clear();
        }
    }

    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // Proxies extend the model class, so routing uses their superclass
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        if (clazz.equals(com.calvirix.rfid.entity.Store.class)) {
            return clazz.cast(com_calvirix_rfid_entity_StoreRealmProxy.copyOrUpdate(realm, (com.calvirix.rfid.entity.Store) obj, update, cache));
        } else if (clazz.equals(com.calvirix.rfid.entity.ConfigRfidStore.class)) {
            return clazz.cast(com_calvirix_rfid_entity_ConfigRfidStoreRealmProxy.copyOrUpdate(realm, (com.calvirix.rfid.entity.ConfigRfidStore) obj, update, cache));
        } else if (clazz.equals(com.calvirix.rfid.entity.Move.class)) {
            return clazz.cast(com_calvirix_rfid_entity_MoveRealmProxy.copyOrUpdate(realm, (com.calvirix.rfid.entity.Move) obj, update, cache));
        } else if (clazz.equals(com.calvirix.rfid.entity.Product.class)) {
            return clazz.cast(com_calvirix_rfid_entity_ProductRealmProxy.copyOrUpdate(realm, (com.calvirix.rfid.entity.Product) obj, update, cache));
        } else if (clazz.equals(com.calvirix.rfid.entity.Category.class)) {
            return clazz.cast(com_calvirix_rfid_entity_CategoryRealmProxy.copyOrUpdate(realm, (com.calvirix.rfid.entity.Category) obj, update, cache));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public void insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        // A managed proxy is mapped to its model superclass, and a plain model instance is used as
        // is.
        @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

        if (clazz.equals(com.calvirix.rfid.entity.Store.class)) {
            com_calvirix_rfid_entity_StoreRealmProxy.insert(realm, (com.calvirix.rfid.entity.Store) object, cache);
        } else if (clazz.equals(com.calvirix.rfid.entity.ConfigRfidStore.class)) {
            com_calvirix_rfid_entity_ConfigRfidStoreRealmProxy.insert(realm, (com.calvirix.rfid.entity.ConfigRfidStore) object, cache);
        } else if (clazz.equals(com.calvirix.rfid.entity.Move.class)) {
            com_calvirix_rfid_entity_MoveRealmProxy.insert(realm, (com.calvirix.rfid.entity.Move) object, cache);
        } else if (clazz.equals(com.calvirix.rfid.entity.Product.class)) {
            com_calvirix_rfid_entity_ProductRealmProxy.insert(realm, (com.calvirix.rfid.entity.Product) object, cache);
        } else if (clazz.equals(com.calvirix.rfid.entity.Category.class)) {
            com_calvirix_rfid_entity_CategoryRealmProxy.insert(realm, (com.calvirix.rfid.entity.Category) object, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public void insert(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // One id cache is shared by all elements and sized to the collection, so objects reached
        // more than once are written once.
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        // An empty collection does nothing and raises no error.
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            // Routing is decided by the first element only. The remaining elements are assumed to
            // be of the same model class.
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

            if (clazz.equals(com.calvirix.rfid.entity.Store.class)) {
                com_calvirix_rfid_entity_StoreRealmProxy.insert(realm, (com.calvirix.rfid.entity.Store) object, cache);
            } else if (clazz.equals(com.calvirix.rfid.entity.ConfigRfidStore.class)) {
                com_calvirix_rfid_entity_ConfigRfidStoreRealmProxy.insert(realm, (com.calvirix.rfid.entity.ConfigRfidStore) object, cache);
            } else if (clazz.equals(com.calvirix.rfid.entity.Move.class)) {
                com_calvirix_rfid_entity_MoveRealmProxy.insert(realm, (com.calvirix.rfid.entity.Move) object, cache);
            } else if (clazz.equals(com.calvirix.rfid.entity.Product.class)) {
                com_calvirix_rfid_entity_ProductRealmProxy.insert(realm, (com.calvirix.rfid.entity.Product) object, cache);
            } else if (clazz.equals(com.calvirix.rfid.entity.Category.class)) {
                com_calvirix_rfid_entity_CategoryRealmProxy.insert(realm, (com.calvirix.rfid.entity.Category) object, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            // The first element was written above. The rest go to the same proxy through the
            // partly consumed iterator, so the first is not written twice.
            if (iterator.hasNext()) {
                if (clazz.equals(com.calvirix.rfid.entity.Store.class)) {
                    com_calvirix_rfid_entity_StoreRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.calvirix.rfid.entity.ConfigRfidStore.class)) {
                    com_calvirix_rfid_entity_ConfigRfidStoreRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.calvirix.rfid.entity.Move.class)) {
                    com_calvirix_rfid_entity_MoveRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.calvirix.rfid.entity.Product.class)) {
                    com_calvirix_rfid_entity_ProductRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.calvirix.rfid.entity.Category.class)) {
                    com_calvirix_rfid_entity_CategoryRealmProxy.insert(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    @Override
    public void insertOrUpdate(Realm realm, RealmModel obj, Map<RealmModel, Long> cache) {
        // Same routing as insert, but each proxy's insertOrUpdate is called instead.
        @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        if (clazz.equals(com.calvirix.rfid.entity.Store.class)) {
            com_calvirix_rfid_entity_StoreRealmProxy.insertOrUpdate(realm, (com.calvirix.rfid.entity.Store) obj, cache);
        } else if (clazz.equals(com.calvirix.rfid.entity.ConfigRfidStore.class)) {
            com_calvirix_rfid_entity_ConfigRfidStoreRealmProxy.insertOrUpdate(realm, (com.calvirix.rfid.entity.ConfigRfidStore) obj, cache);
        } else if (clazz.equals(com.calvirix.rfid.entity.Move.class)) {
            com_calvirix_rfid_entity_MoveRealmProxy.insertOrUpdate(realm, (com.calvirix.rfid.entity.Move) obj, cache);
        } else if (clazz.equals(com.calvirix.rfid.entity.Product.class)) {
            com_calvirix_rfid_entity_ProductRealmProxy.insertOrUpdate(realm, (com.calvirix.rfid.entity.Product) obj, cache);
        } else if (clazz.equals(com.calvirix.rfid.entity.Category.class)) {
            com_calvirix_rfid_entity_CategoryRealmProxy.insertOrUpdate(realm, (com.calvirix.rfid.entity.Category) obj, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public void insertOrUpdate(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // The shared cache and empty-collection rule are the same as in insert(Realm, Collection).
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            // Only the first element's class selects the proxy used for the whole collection.
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

            if (clazz.equals(com.calvirix.rfid.entity.Store.class)) {
                com_calvirix_rfid_entity_StoreRealmProxy.insertOrUpdate(realm, (com.calvirix.rfid.entity.Store) object, cache);
            } else if (clazz.equals(com.calvirix.rfid.entity.ConfigRfidStore.class)) {
                com_calvirix_rfid_entity_ConfigRfidStoreRealmProxy.insertOrUpdate(realm, (com.calvirix.rfid.entity.ConfigRfidStore) object, cache);
            } else if (clazz.equals(com.calvirix.rfid.entity.Move.class)) {
                com_calvirix_rfid_entity_MoveRealmProxy.insertOrUpdate(realm, (com.calvirix.rfid.entity.Move) object, cache);
            } else if (clazz.equals(com.calvirix.rfid.entity.Product.class)) {
                com_calvirix_rfid_entity_ProductRealmProxy.insertOrUpdate(realm, (com.calvirix.rfid.entity.Product) object, cache);
            } else if (clazz.equals(com.calvirix.rfid.entity.Category.class)) {
                com_calvirix_rfid_entity_CategoryRealmProxy.insertOrUpdate(realm, (com.calvirix.rfid.entity.Category) object, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            // The iterator has already passed the first element, so the proxy continues from the
            // second.
            if (iterator.hasNext()) {
                if (clazz.equals(com.calvirix.rfid.entity.Store.class)) {
                    com_calvirix_rfid_entity_StoreRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.calvirix.rfid.entity.ConfigRfidStore.class)) {
                    com_calvirix_rfid_entity_ConfigRfidStoreRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.calvirix.rfid.entity.Move.class)) {
                    com_calvirix_rfid_entity_MoveRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.calvirix.rfid.entity.Product.class)) {
                    com_calvirix_rfid_entity_ProductRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.calvirix.rfid.entity.Category.class)) {
                    com_calvirix_rfid_entity_CategoryRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    @SuppressWarnings("cast")
    @Override
    public <E extends RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // The caller states the target class, so unlike insert this is checked against the module
        // up front.
        checkClass(clazz);

        if (clazz.equals(com.calvirix.rfid.entity.Store.class)) {
            return clazz.cast(com_calvirix_rfid_entity_StoreRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.calvirix.rfid.entity.ConfigRfidStore.class)) {
            return clazz.cast(com_calvirix_rfid_entity_ConfigRfidStoreRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.calvirix.rfid.entity.Move.class)) {
            return clazz.cast(com_calvirix_rfid_entity_MoveRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.calvirix.rfid.entity.Product.class)) {
            return clazz.cast(com_calvirix_rfid_entity_ProductRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.calvirix.rfid.entity.Category.class)) {
            return clazz.cast(com_calvirix_rfid_entity_CategoryRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @SuppressWarnings("cast")
    @Override
    public <E extends RealmModel> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader)
        throws IOException {
        // Each proxy reads from the reader, and the returned object is cast back to the requested
        // class.
        checkClass(clazz);

        if (clazz.equals(com.calvirix.rfid.entity.Store.class)) {
            return clazz.cast(com_calvirix_rfid_entity_StoreRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.calvirix.rfid.entity.ConfigRfidStore.class)) {
            return clazz.cast(com_calvirix_rfid_entity_ConfigRfidStoreRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.calvirix.rfid.entity.Move.class)) {
            return clazz.cast(com_calvirix_rfid_entity_MoveRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.calvirix.rfid.entity.Product.class)) {
            return clazz.cast(com_calvirix_rfid_entity_ProductRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.calvirix.rfid.entity.Category.class)) {
            return clazz.cast(com_calvirix_rfid_entity_CategoryRealmProxy.createUsingJsonStream(realm, reader));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // This cast is correct because obj is either generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        // This always takes the superclass, so the input must be a proxy instance. A plain model
        // instance resolves to its own parent and ends in the exception. The depth count starts at
        // 0 and stops at maxDepth.
        if (clazz.equals(com.calvirix.rfid.entity.Store.class)) {
            return clazz.cast(com_calvirix_rfid_entity_StoreRealmProxy.createDetachedCopy((com.calvirix.rfid.entity.Store) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.calvirix.rfid.entity.ConfigRfidStore.class)) {
            return clazz.cast(com_calvirix_rfid_entity_ConfigRfidStoreRealmProxy.createDetachedCopy((com.calvirix.rfid.entity.ConfigRfidStore) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.calvirix.rfid.entity.Move.class)) {
            return clazz.cast(com_calvirix_rfid_entity_MoveRealmProxy.createDetachedCopy((com.calvirix.rfid.entity.Move) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.calvirix.rfid.entity.Product.class)) {
            return clazz.cast(com_calvirix_rfid_entity_ProductRealmProxy.createDetachedCopy((com.calvirix.rfid.entity.Product) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.calvirix.rfid.entity.Category.class)) {
            return clazz.cast(com_calvirix_rfid_entity_CategoryRealmProxy.createDetachedCopy((com.calvirix.rfid.entity.Category) realmObject, 0, maxDepth, cache));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public boolean transformerApplied() {
        return true;
    }

}
