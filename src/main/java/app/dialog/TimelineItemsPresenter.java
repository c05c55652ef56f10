/*
 * Fills a view group with one text view per item, stopping at three and adding a count of the
 * rest. Each view and the count label come from the attached ItemViewFactory, reached through the
 * inherited view field. TimelineActionDialog attaches itself as that factory, sets the items, then
 * calls fillGroup.
 */
package app.dialog;

import android.view.ViewGroup;
import android.widget.TextView;

import com.landeto.gdm.telephony.ui.BasePresenter;

import java.util.List;

public class TimelineItemsPresenter extends BasePresenter<TimelineItemsPresenter.ItemViewFactory> {
    List<String> items;

    public TimelineItemsPresenter() {
    }

    private void addItemView(ViewGroup itemsGroup, String item) {
        final TextView itemText = view.createItemView();
        itemText.setText(item);
        itemsGroup.addView(itemText);
    }

    public interface ItemViewFactory {
        TextView createItemView();
        String formatAdditionalLabel(String number);
    }

    // Adds up to three item views, then a single line counting the remaining items.
    public void fillGroup(ViewGroup itemsGroup) {
        // With five items and an empty group, indexes 0 to 2 add item views. At index 3 the child
        // count is 3, so one line labelled with "2" is added and the loop returns.
        for (int i = 0; i < items.size(); i++) {
            final String item = items.get(i);
            // The cap counts children already in the group, so views present before this call
            // count toward the three.
            if (itemsGroup.getChildCount() == 3) {
                if (items.size() == 3) {
                    addItemView(itemsGroup, item);
                    return;
                }

                final TextView itemText = view.createItemView();
                itemText.setText(view.formatAdditionalLabel(String.valueOf(items.size() - 3)));
                itemsGroup.addView(itemText);
                return;
            }
            addItemView(itemsGroup, item);
        }
    }

    public List<String> getItems() {
        return items;
    }

    /**
     * Null or empty lists are ignored and the previous items stay, which is null if no list was
     * ever set. fillGroup must not be called in that state.
     */
    public void setItems(List<String> items) {
        if (items != null && items.size() != 0) {
            this.items = items;
        }
    }
}
