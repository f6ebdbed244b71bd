// Stand-in for io.realm.RealmList (see Realm.java): a to-many field of a model class.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
