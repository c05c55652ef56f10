/*
 * Search callbacks that SearchActionListener forwards from the toolbar search to ContactsFragment.
 */
package app.contacts;

public interface ContactsSearchListener {

    void onSearchTextChanged(String filter);

    void onSearchExpanded();

    void onSearchCollapsed();

    void filterContacts(String filter);
}
