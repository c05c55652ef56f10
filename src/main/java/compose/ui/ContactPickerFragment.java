/*
 * Contact picker for the compose screen that chooses what to do by how many phone numbers the
 * opened contact has. With none it shows a no-numbers dialog. With one, inside a
 * ComposeMessageActivity, it starts the conversation directly and removes itself. Otherwise it
 * opens the contact card activity for a result. An OK result from that card returns a contact id
 * and phone number, which are handed to the compose activity's startConversation.
 */
package compose.ui;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.account.ContactBook;
import app.contacts.ContactsFragment;
import app.contacts.NoContactsDialogFragment;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.ui.composemessage.ComposeMessageActivity;
import com.landeto.gdm.telephony.ui.composemessage.ComposeMessageContactCardActivity;

public class ContactPickerFragment extends ContactsFragment {
  private void startContactCard(ContactBook contactBook) {
    Intent intent = new Intent(getActivity(), ComposeMessageContactCardActivity.class);
    // ContactsAdapter builds the book as (id, name): getName() holds the contact's id and getId()
    // its name, as the contacts tab and the card read them.
    intent.putExtra("CONTACT_ID", contactBook.getName());
    intent.putExtra("CONTACT_NAME", contactBook.getId());
    // get(0) is safe here because openContact only calls this method when the contact has at least
    // one entry.
    intent.putExtra("THREAD_PHONE",
                    contactBook.getEntries().get(0).getPhoneNumber());
    startActivityForResult(intent, 1);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A cancelled card returns no data, so the extras are read only on RESULT_OK; the card must
    // supply CONTACT_ID and PHONE_NUMBER.
    if (resultCode == Activity.RESULT_OK) {
      String contactId = data.getStringExtra("CONTACT_ID");
      String threadPhone = data.getStringExtra("PHONE_NUMBER");
      // Only a ComposeMessageActivity host starts the conversation here.
      if (getActivity() instanceof ComposeMessageActivity) {
        ComposeMessageActivity activity = (ComposeMessageActivity) getActivity();
        activity.startConversation(contactId, threadPhone);
      }
    }
  }

  @Override
  public void openContact(ContactBook contact) {
    int phoneCount = contact.getEntries().size();

    // With no numbers there is nothing to message, so a dialog explains this instead of opening a
    // card.
    if (phoneCount == 0) {
      NoContactsDialogFragment noNumbersDialog = NoContactsDialogFragment.newInstance(contact);
      FragmentTransaction transaction = getFragmentManager().beginTransaction();
      transaction.add(noNumbersDialog, getString(R.string.DlgNumbers_content));
      // Allowing state loss lets the dialog be added even after the host has saved its state,
      // instead of throwing.
      transaction.commitAllowingStateLoss();
    }
    else if (phoneCount == 1) {
      // The shortcut applies only to a compose host; another host with a single number still goes
      // through the contact card.
      if (getActivity() instanceof ComposeMessageActivity) {
        ComposeMessageActivity activity = (ComposeMessageActivity) getActivity();
        activity.startConversation(contact.getName(), contact.getEntries().get(0).getPhoneNumber());
        FragmentManager fragmentManager = getFragmentManager();
        // The manager can be null once this fragment is detached, so the self-removal is skipped
        // in that case.
        if (fragmentManager != null) {
          fragmentManager.beginTransaction().remove(this).commit();
        }
      }
      else {
        startContactCard(contact);
      }
    }
    else {
      startContactCard(contact);
    }
  }
}
