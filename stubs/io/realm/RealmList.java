/*
 * Stand-in for Realm's RealmList: an unmanaged list of model objects (a plain ArrayList here).
 */
package io.realm;

import java.util.ArrayList;

public class RealmList<E extends RealmModel> extends ArrayList<E> {

    public RealmList() {
    }
}
