/*
 * Wraps a RealmQuery so callers can chain filters and then fetch results. Each filter method swaps
 * in the query Realm returns and hands back this builder, findAll wraps the results in ResultList,
 * and findFirst returns the first match directly.
 */
package app.realm2;

import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.Sort;

public class QueryBuilder<E extends RealmObject> {

    private RealmQuery<E> query;


    public QueryBuilder<E> endsWith(final String fieldName, final String value) {

        query = query.endsWith(fieldName, value);

        return this;
    }


    public QueryBuilder<E> equalTo(final String fieldName, final Boolean value) {

        query = query.equalTo(fieldName, value);

        return this;
    }


    public QueryBuilder<E> equalTo(final String fieldName, final String value) {

        query = query.equalTo(fieldName, value);

        return this;
    }


    /**
     * Returns the raw QueryBuilder type, so a chain that continues after it loses the element
     * type.
     */
    public QueryBuilder sortBy(final String fieldName, final Sort sort) {

        query = query.sort(fieldName, sort);

        return this;
    }


    /**
     * Matches rows whose field equals any of the given strings, through Realm's in().
     */
    public QueryBuilder<E> anyOf(final String fieldName, final String[] strings) {

        query = query.in(fieldName, strings);

        return this;
    }


    public QueryBuilder<E> contains(final String fieldName, final String value) {

        query = query.contains(fieldName, value);

        return this;
    }


    public ResultList<E> findAll() {

        return new ResultList<>(query.findAll());
    }


    public QueryBuilder<E> distinct(final String mobileType) {

        query = query.distinct(mobileType);

        return this;
    }


    public QueryBuilder(RealmQuery<E> query) {

        this.query = query;
    }


    /**
     * Realm returns null when nothing matches.
     */
    public E findFirst() {

        return query.findFirst();
    }


    public RealmQuery<E> getQuery() {

        return query;
    }
}
