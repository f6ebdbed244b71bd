// Stand-in for io.realm.RealmModel (see Realm.java).
package io.realm;

public interface RealmModel {
}
