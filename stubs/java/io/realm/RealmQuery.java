// Stand-in for io.realm.RealmQuery (see Realm.java): filters and sorts the stored objects of a class.
package io.realm;

import java.util.Comparator;
import java.util.List;

public class RealmQuery<E extends RealmModel> {

    private final Realm mRealm;
    private final List<RealmObject> mRecords;

    RealmQuery(Realm realm, List<RealmObject> records) {
        mRealm = realm;
        mRecords = records;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        mRecords.removeIf(record -> !Realm.matches(record, fieldName, value));
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        Comparator<RealmObject> order = Comparator.comparing(record -> (Comparable) Realm.fieldValue(record, fieldName));
        mRecords.sort(sortOrder == Sort.ASCENDING ? order : order.reversed());
        return this;
    }

    @SuppressWarnings("unchecked")
    public E findFirst() {
        return mRecords.isEmpty() ? null : (E) mRealm.read(mRecords.get(0));
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>();
        for (RealmObject record : mRecords) {
            results.add((E) mRealm.read(record));
        }
        return results;
    }
}
