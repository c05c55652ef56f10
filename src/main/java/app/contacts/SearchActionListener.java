/*
 * Adapts SearchView text events and menu item expand and collapse to a ContactsSearchListener. It
 * also swaps the toolbar's scroll flags so the toolbar scrolls differently while search is open.
 */
package app.contacts;

import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.google.android.material.appbar.AppBarLayout;

public class SearchActionListener implements SearchView.OnQueryTextListener, MenuItemCompat.OnActionExpandListener {

    private ContactsSearchListener callback;

    private Toolbar toolbar;

    public SearchActionListener(final ContactsSearchListener callback, Toolbar toolbar) {
        this.callback = callback;
        this.toolbar = toolbar;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        callback.onSearchTextChanged(newText);
        // Returning false lets the SearchView also apply its default handling.
        return false;
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        callback.filterContacts(query);
        return false;
    }


    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {

        AppBarLayout.LayoutParams lp = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        // Restores the scroll flags used while search is closed. The cast requires the toolbar to
        // sit inside an AppBarLayout.
        lp.setScrollFlags(5);
        callback.onSearchCollapsed();
        // Returning true lets the item collapse.
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {

        AppBarLayout.LayoutParams lp = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        lp.setScrollFlags(2);
        callback.onSearchExpanded();
        return true;
    }
}
