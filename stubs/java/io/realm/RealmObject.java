// Stand-in for io.realm.RealmObject (see Realm.java): the base of the model classes.
package io.realm;

public abstract class RealmObject implements RealmModel {

    /** Set on objects read from a realm: the realm and the stored record they copy. */
    transient Realm mRealm;
    transient RealmObject mStored;

    public void deleteFromRealm() {
        if (mRealm == null) {
            throw new IllegalStateException("Only objects read from a Realm can be deleted from it.");
        }
        mRealm.remove(mStored);
    }
}
