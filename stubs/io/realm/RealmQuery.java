/*
 * Stand-in for Realm's RealmQuery: the rows of one class taken from the in-memory store of the
 * Realm stand-in; only findAll is offered, the one query the app runs.
 */
package io.realm;

import java.util.List;

public class RealmQuery<E extends RealmModel> {

    private final List<E> rows;

    RealmQuery(List<E> rows) {
        this.rows = rows;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(rows);
    }
}
