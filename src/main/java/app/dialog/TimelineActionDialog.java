/*
 * Configurable confirmation dialog driven entirely by an arguments bundle. TimelineActionBuilder
 * fills the bundle with a dialog id and an optional title, description, button text and items, and
 * build attaches it to a new instance. On view creation the dialog hides an empty title or
 * description, falls back to a default confirm label, and has TimelineItemsPresenter fill the
 * list, acting as its ItemViewFactory. The host must implement TimelineActionListener. Confirm
 * sends the id and items to the host, and the checkbox reports each change.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.ui.theme.AppFont;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.uxcore.GdmUXCoreFontTextView;
import com.landeto.gdm.uxcore.GdmUXCoreIconTextView;

import java.util.ArrayList;
import java.util.List;

import log.Logger2;
import log.Logs;

/**
 * Generic dialog fragment to display a title, description (if specified), a list of items (if specified)
 * and to require confirmation and give the option to cancel. This class can be instantiated for use with
 * the {@link TimelineActionDialog.TimelineActionBuilder} class.
 */
public class TimelineActionDialog extends BaseDialog implements TimelineItemsPresenter.ItemViewFactory {
    /**
     * Recorded by the show override before it delegates.
     */
    String tag;
    /**
     * Read from the "timeline_dialog_id" argument in onViewCreated and passed back in every
     * listener call, so one host can tell several dialogs apart.
     */
    String dialogId;
    View actionLayout;
    LinearLayout actionListLayout;
    TimelineItemsPresenter itemsPresenter;
    GdmUXCoreIconTextView crossButton;
    TextView descriptionText;
    GdmUXCoreFontTextView continueText;
    GdmUXCoreFontTextView titleText;
    /**
     * Assigned in onAttach; the click handlers still check it for null before each use.
     */
    public TimelineActionListener listener;
    final Logger2 logger = Logs.getLogger(TimelineActionDialog.class);

    public interface TimelineActionListener{
        void onActionConfirmed(String dialogId, List<String> Items);
        void onCheckboxToggled(boolean checked, String dialogId);
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        this.tag = tag;
        super.show(fragmentManager, tag);
    }

    /**
     * Fills the list only when setItems has stored a non-empty list; otherwise the list layout
     * stays empty.
     */
    void populateList() {
        if (itemsPresenter.getItems()!=null && !itemsPresenter.getItems().isEmpty()){
            itemsPresenter.fillGroup(actionListLayout);
        }
    }

    /**
     * Sets the list of items to be shown in the list view
     * @param items List of items
     */
    public void setItems(List<String> items) {
        // The presenter is created once and reused. A later call with a null or empty list keeps
        // the items already stored, because TimelineItemsPresenter.setItems ignores such lists.
        if (itemsPresenter == null){
            itemsPresenter = new TimelineItemsPresenter();
        }
        itemsPresenter.attach(this);
        itemsPresenter.setItems(items);
    }

    /**
     * Null or empty text falls back to the default confirm string, whereas an empty title or
     * description is hidden instead.
     */
    void setContinueText(String continueButtonText) {
        if (!TextUtils.isEmpty(continueButtonText)) {
            continueText.setText(continueButtonText);
        } else {
            continueText.setText(getString(R.string.timeline_action_dialog_default_confirm_text));
        }
    }

    void setDescription(String description) {
        if (!TextUtils.isEmpty(description)) {
            descriptionText.setText(description);
        } else {
            descriptionText.setVisibility(View.GONE);
        }
    }

    void configureWindow(Dialog dialog) {
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setLayout(-1, -2);
        dialog.getWindow().setGravity(49);
    }

    void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        } else {
            titleText.setVisibility(View.GONE);
        }
    }

    @Override
    public TextView createItemView() {
        final GdmUXCoreFontTextView
                itemText = (GdmUXCoreFontTextView) LayoutInflater.from(getActivity()).inflate(R.layout.dlg_block_number_textview, actionListLayout, false);
        itemText.setFont(AppFont.BOING_BOLD);

        return itemText;
    }

    @Override
    public String formatAdditionalLabel(String additionalItems) {
        return  getString(R.string.block_number_additional_numbers, additionalItems);
    }

    /**
     * Throws when the host does not implement TimelineActionListener, so confirmation results
     * always have a receiver once attached.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TimelineActionListener) {
            this.listener = (TimelineActionListener) context;
            return;
        }
        throw new ClassCastException("Hosting context must implement " + TimelineActionListener.class.getName() + "!");
    }

    /**
     * Only inflates the layout; all view lookups and wiring happen in onViewCreated, which runs
     * after this returns.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dlg_timeline_action, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.actionListLayout = (LinearLayout) view.findViewById(R.id.timeline_action_list_layout);
        this.descriptionText = (TextView) view.findViewById(R.id.timeline_action_description_text);
        final LinearLayout continueButton = (LinearLayout) view.findViewById(R.id.timeline_action_continue);
        final TextView cancelButton = (TextView) view.findViewById(R.id.timeline_action_cancel);
        this.titleText = (GdmUXCoreFontTextView) view.findViewById(R.id.timeline_action_title_text);
        this.crossButton = (GdmUXCoreIconTextView) view.findViewById(R.id.cross_button);
        this.continueText = (GdmUXCoreFontTextView) view.findViewById(R.id.timeline_action_continue_text);
        final CheckBox checkbox = (CheckBox) view.findViewById(R.id.timeline_action_checkbox);
        this.actionLayout = view.findViewById(R.id.timeline_action_layout);

        // getArguments is used without a null check, so the dialog must be given arguments, as
        // TimelineActionBuilder.build does.
        final String title = getArguments().getString("title_text");
        final String description = getArguments().getString("description_text");
        final String continueButtonText = getArguments().getString("continue_button_text");
        // A missing key yields null, which setItems then ignores.
        final ArrayList<String> itemsToAdd = getArguments().getStringArrayList("list_items");
        dialogId = getArguments().getString("timeline_dialog_id");

        // setItems must run before populateList, because it creates the presenter that
        // populateList reads.
        this.setItems(itemsToAdd);
        this.crossButton.setText(getString(R.string.uxcore_x));
        this.titleText.setFont(AppFont.BOING_BOLD);
        this.continueText.setFont(AppFont.BOING_BLACK);
        this.setTitle(title);
        this.setDescription(description);
        this.setContinueText(continueButtonText);
        this.populateList();

        crossButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                TimelineActionDialog.this.dismiss();
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (listener != null) {
                    // Passes null as the item list when the dialog was built without items.
                    listener.onActionConfirmed(dialogId, itemsPresenter.getItems());
                }
                TimelineActionDialog.this.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                TimelineActionDialog.this.dismiss();
            }
        });

        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isOptInChecked) {
                // Fires on every change, independently of confirmation, and carries the dialog id.
                if (listener != null){
                    listener.onCheckboxToggled(isOptInChecked, dialogId);
                }
            }
        });
    }

    /**
     * An empty layout serves as the initial content; configureWindow then applies the shared
     * window size and placement.
     */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        RelativeLayout view = new RelativeLayout(getActivity());

        view.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));

        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(view);

        configureWindow(dialog);
        return dialog;
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof TimelineActionListener) {
            this.listener = (TimelineActionListener) activity;
            return;
        }
        throw new ClassCastException("Hosting activity must implement " + TimelineActionListener.class.getName() + "!");
    }

    /**
     * Collects everything in one bundle. Each setter overwrites its key and returns the builder
     * for chaining. A setter that is never called leaves its key absent, so the dialog applies its
     * fallback for that value.
     */
    public static class TimelineActionBuilder {
        Bundle arguments;

        public TimelineActionBuilder(String dialogId) {
            this.arguments = new Bundle();
            this.arguments.putString("timeline_dialog_id", dialogId);
        }

        public TimelineActionDialog build() {
            final TimelineActionDialog dialog = new TimelineActionDialog();
            dialog.setArguments(this.arguments);
            return dialog;
        }

        public TimelineActionBuilder setContinueText(String text) {
            this.arguments.putString("continue_button_text", text);
            return this;
        }

        public TimelineActionBuilder setDescription(String description) {
            this.arguments.putString("description_text", description);
            return this;
        }

        public TimelineActionBuilder setItems(ArrayList<String> items) {
            this.arguments.putStringArrayList("list_items", items);
            return this;
        }

        public TimelineActionBuilder setTitle(String title) {
            this.arguments.putString("title_text", title);
            return this;
        }
    }
}
