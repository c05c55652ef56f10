/*
 * Presents Realm query results as a java.util.List, passing reads and iteration to the wrapped
 * RealmResults. clear and remove delete the objects from the database itself, not just from this
 * view. Methods that are not overridden, such as add and set, keep AbstractList's behavior of
 * throwing UnsupportedOperationException.
 */
package app.realm2;

import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.ListIterator;

public class ResultList<E extends RealmObject> extends AbstractList<E> {

    private final RealmResults<E> results;


    public ResultList(final RealmResults<E> realmResults) {

        results = realmResults;
    }


    @Override
    public void clear() {

        results.deleteAllFromRealm();
    }


    @Override
    public int indexOf(final Object object) {

        return results.indexOf(object);
    }


    @Override
    public Iterator<E> iterator() {

        return results.iterator();
    }


    @Override
    public ListIterator<E> listIterator() {

        return results.listIterator();
    }


    @Override
    public E get(final int i) {

        return results.get(i);
    }


    @Override
    public int size() {

        return results.size();
    }


    @Override
    public ListIterator<E> listIterator(final int i) {

        return results.listIterator(i);
    }


    @Override
    public E remove(final int index) {

        // The object is deleted before it is returned, so its fields can no longer be read
        // afterwards.
        E obj = results.get(index);

        if (obj != null) {

            obj.deleteFromRealm();
        }

        return obj;
    }
}
