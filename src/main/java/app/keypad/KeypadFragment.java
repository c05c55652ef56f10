/*
 * Runs an on-screen dial pad: digit buttons and a backspace edit a digit-only buffer, dialedText,
 * which is reformatted into the dialText field after every change. The cursor is mapped between
 * display positions and buffer positions by counting formatting characters before it, or the
 * digits that lie after it. A TextWatcher on dialText rebuilds the buffer from any text that lands
 * in the field, including argument numbers, and uses suppressTextChange so its own reformatting is
 * not processed a second time. Each resume requests account details, and the response decides what
 * the dial button does. The keypad is shown only when a device phone number is stored.
 */
package app.keypad;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import app.dialog.CallErrorDialog;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.core.AccountNavigationHelper;
import com.landeto.gdm.telephony.core.AppPreferences;
import com.landeto.gdm.telephony.core.CallManager;
import com.landeto.gdm.telephony.core.ClientRegistry;
import com.landeto.gdm.telephony.core.SelectedAccountManager;
import com.landeto.gdm.telephony.entity.AccountDetailsApiEntity;
import com.landeto.gdm.telephony.ui.BaseMessageFragment;
import com.landeto.gdm.telephony.ui.ContentActivity;
import com.landeto.gdm.uxcore.GdmUXCoreFontTextView;
import com.landeto.gdm.uxcore.GdmUXCoreIconTextView;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import app.contacts2.PhoneUtils;
import app.request.AccountDetailsRequest;
import app.telephony.TokenHeartbeatQueue;
import app.ui.theme.AppFont;
import app.ui.theme.KeyboardUtils;

import log.Logs;
import log.Logger2;

import networking.request.HttpResponse;
import networking.request.ResponseListener;

@Instrumented
public class KeypadFragment extends BaseMessageFragment implements ResponseListener {
    /**
     * Formatted display of the number; the listeners move its cursor and selection, but its text
     * is always rewritten from dialedText.
     */
    public EditText dialText;
    /**
     * Digits only, without formatting; this buffer is what gets validated, dialed and saved as the
     * last dialed number.
     */
    private StringBuilder dialedText = new StringBuilder();
    private GdmUXCoreIconTextView dialButton;
    private LinearLayout disabledLayout, keysArea, dummyLayout;
    private FrameLayout phoneArea;
    Logger2 logger = Logs.getLogger(KeypadFragment.class);
    /**
     * Set just before the watcher's own refreshDisplay so the nested afterTextChanged that setText
     * triggers only clears the flag instead of reformatting again.
     */
    private boolean suppressTextChange;
    private View keypadView;

    /**
     * Fragments are recreated through a public no-argument constructor, so data must travel in the
     * arguments Bundle from newInstance.
     */
    public KeypadFragment() {
        // empty constructor
    }

    /**
     * A null number leaves the fragment without arguments, and onCreateView then skips prefilling.
     */
    public static KeypadFragment newInstance(String argNumber) {
        KeypadFragment fragment = new KeypadFragment();
        if (argNumber != null) {
            Bundle args = new Bundle();
            args.putString("ARG_NUMBER", argNumber);
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * Styles the first child of the button when it is the font text view, then installs a click
     * handler that inserts the digit at the cursor. A selection is overwritten instead.
     */
    private void setupDigitButton(final View view, int viewId, final String digit) {
        View buttonView = view.findViewById(viewId);
        if (buttonView instanceof ViewGroup) {
            View digitView = ((ViewGroup) buttonView).getChildAt(0);
            if (digitView instanceof GdmUXCoreFontTextView) {
                ((GdmUXCoreFontTextView) digitView).setFont(AppFont.BOING_BLACK);
            }
        }

        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A highlighted range is replaced by the digit, and the cursor is rebuilt from the
                // digits after the range.
                if (dialText.hasSelection()) {
                    replaceSelection(digit);
                } else {
                    int currentCursorPosition = dialText.getSelectionStart();
                    if (currentCursorPosition != -1) {
                        // Converts the display index to a buffer index. Example: display "555-12",
                        // cursor 4, one formatting char before it, so the digit goes in at buffer
                        // index 3, giving "555912".
                        int formattingCharCount = countFormattingCharsBefore(currentCursorPosition);
                        dialedText.insert(currentCursorPosition - formattingCharCount, digit);
                        refreshDisplay();

                        if (dialedText.length() != 0) {
                            try {
                                // Digits after the inserted one ("12" in the example); the cursor
                                // is then placed with that many digits to its right, so it sits
                                // just after the new digit. An index error is logged and leaves
                                // the cursor where setText put it.
                                CharSequence subsequenceFormatted = dialedText.subSequence(currentCursorPosition - formattingCharCount + 1, dialedText.length());
                                int position = subsequenceFormatted.length();
                                setCursorFromUnformattedLength(position);
                            } catch (StringIndexOutOfBoundsException ex) {
                                 logger.error("String index out of bounds: "+ ex);
                            }
                        }
                    } else {
                        // A cursor of -1 has no position to map, so the digit is appended and the
                        // cursor sent to the end.
                        dialedText.append(digit);
                        refreshDisplay();
                        setCursorPosition(dialText.length());
                    }
                }
            }
        });
    }

    /**
     * Clamps to the range 0 to the display length, so out-of-range indexes from the mapping math
     * cannot reach setSelection.
     */
    private void setCursorPosition(int position) {
        if (position > 0) {
            if (position <= dialText.length()) {
                dialText.setSelection(position);
            } else {
                dialText.setSelection(dialText.length());
            }
        } else {
            dialText.setSelection(0);
        }
    }

    /**
     * The only path from buffer to display. setText also fires the TextWatcher, which reads the
     * display back into dialedText.
     */
    private void refreshDisplay() {
        String number = dialedText.toString();
        String formattedNumber = PhoneUtils.formatUsNumberWithOptions(number, true);
        dialText.setText(formattedNumber);
    }

    /**
     * Used after a call is placed and on long-press of backspace.
     */
    private void clearDialedText() {
        dialedText.delete(0, dialedText.length());
        refreshDisplay();
        setCursorPosition(dialText.length());
    }

    private void hideKeyboard() {
        if (KeyboardUtils.isKeyboardOpen(keypadView)) {
            KeyboardUtils.hideSoftInputFromView(keypadView);
        }
    }

    /**
     * Sends the request for the selected account; the reply arrives in onSuccess or onFailure on
     * this fragment.
     */
    private void fetchAccountDetails() {
        AccountDetailsRequest accountDetailsRequest = new AccountDetailsRequest(SelectedAccountManager.getInstance().getSelectedAccount().getAccountId());
        TokenHeartbeatQueue.getInstance().execute(requireContext(), "ACCOUNT_DETAILS", accountDetailsRequest, this);
    }

    /**
     * Returns how many non-dialable characters precede the display index, found as the prefix
     * length minus its dialable-digit length. Example: prefix "(555) " gives 6 - 3 = 3. Returns 0
     * for -1.
     */
    private int countFormattingCharsBefore(int position) {
        int formattingCharsBefore = 0;
        if (position != -1) {
            CharSequence subsequenceBeforeCursor = dialText.getText().subSequence(0, position);
            int subsequenceBeforeCursorLength = subsequenceBeforeCursor.length();
            String unformatted = PhoneUtils.toDialableDigits(subsequenceBeforeCursor.toString());
            int unformattedLength = unformatted.length();
            formattingCharsBefore = subsequenceBeforeCursorLength - unformattedLength;
        }
        return formattingCharsBefore;
    }

    /**
     * Scans display indexes from the left and stops at the first index i where the text from i to
     * the end holds exactly the requested number of digits. Example: display "555-12" and a count
     * of 2: i=4 leaves "12", so the cursor goes to 4. A count of 0 means the end, and no match
     * leaves the cursor unchanged.
     */
    private void setCursorFromUnformattedLength(int dialedTextUnformattedLength) {
        if (dialedTextUnformattedLength != 0) {
            for (int i = 0; i < dialText.length(); i++) {
                CharSequence tempUnformattedSequence = dialText.getText().subSequence(i, dialText.length());
                String tempUnformatted = PhoneUtils.toDialableDigits(tempUnformattedSequence.toString());
                int tempUnformattedLength = tempUnformatted.length();
                if (tempUnformattedLength == dialedTextUnformattedLength) {
                    setCursorPosition(i);
                    break;
                }
            }
        } else {
            setCursorPosition(dialText.length());
        }
    }

    /**
     * In this class it is installed from onSuccess. When the flag is set or the action is "DONE",
     * the dialog is shown and nothing is dialed.
     */
    public void setDialButtonAction(String action, boolean callEnabled) {
        dialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentActivity activity = getActivity();
                if (callEnabled || action.equals("DONE")) {
                    AccountNavigationHelper.INSTANCE.showReadOnlyCallsDialog(getActivity());
                    return;
                }
                // With digits present, a number CallManager accepts is dialed through
                // ContentActivity, saved as the last dialed number, and the pad is cleared.
                // Otherwise an error dialog opens.
                if (dialedText.length() != 0) {
                    if (CallManager.getInstance().isValidPhoneNumber(dialedText.toString())) {
                        if (activity instanceof ContentActivity) {
                            ((ContentActivity) activity).placeCall(dialedText.toString(), 0);
                            AppPreferences.getInstance().setLastDialedNumber(dialedText.toString());
                            clearDialedText();
                        }
                    } else {
                        String error = getString(R.string.FragmentKeypad_client_error_message);
                        if (activity instanceof FragmentActivity) {
                            CallErrorDialog.show(activity, error);
                        }
                    }
                } else {
                    // With an empty pad the button recalls the last dialed number into the display
                    // without calling it.
                    String lastDialedNumber = AppPreferences.getInstance().getLastDialedNumber();
                    if (lastDialedNumber != null) {
                        dialedText = new StringBuilder(lastDialedNumber);
                        refreshDisplay();
                    }
                }
            }
        });
    }

    /**
     * Only acts on a non-empty selection: the display text with the range swapped for the given
     * string is reduced to digits, reformatted, and the cursor placed with as many digits to its
     * right as followed the selection end. An empty string deletes the range.
     */
    protected void replaceSelection(String string) {
        int selectionStart = dialText.getSelectionStart();
        int selectionEnd = dialText.getSelectionEnd();
        // Measured before the text changes, because setText in refreshDisplay replaces the
        // selection.
        String remainingSubString = dialText.getText().subSequence(selectionEnd, dialText.length()).toString();

        String remainingSubStringUnformatted = PhoneUtils.toDialableDigits(remainingSubString);

        if (selectionStart != selectionEnd && selectionStart != -1 && selectionEnd != -1) {
            dialedText = new StringBuilder(dialText.getText());
            dialedText.replace(Math.min(selectionStart, selectionEnd), Math.max(selectionStart, selectionEnd), string);
            String tempDialedText = PhoneUtils.toDialableDigits(dialedText.toString());
            dialedText = new StringBuilder(tempDialedText);
            refreshDisplay();

            // With an empty result there is nothing to place the cursor within.
            if (!dialedText.toString().equals("")) {
                setCursorFromUnformattedLength(remainingSubStringUnformatted.length());
            }
        }
    }

    /**
     * Shows either the disabled notice or the number, keys and dial button, never both.
     */
    public void updateViewVisibility() {
        if (!hasAccountNumber()) {
            disabledLayout.setVisibility(View.VISIBLE);
            phoneArea.setVisibility(View.GONE);
            keysArea.setVisibility(View.GONE);
            dialButton.setVisibility(View.GONE);
        } else {
            disabledLayout.setVisibility(View.GONE);
            phoneArea.setVisibility(View.VISIBLE);
            keysArea.setVisibility(View.VISIBLE);
            dialButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Setting the display text runs it through the TextWatcher, which rebuilds dialedText and
     * formats it.
     */
    @Override
    public void logArgument(String key, Object value) {
        super.logArgument(key, value);

        if ("ARG_NUMBER".equals(key) && (value instanceof String)) {
            logger.debug("Changing " + key + " from " + dialText.getText().toString() + " to " + value.toString());
            dialText.setText((String) value);
        }
    }

    /**
     * Inflates the layout and wires the keys, backspace and watcher. It then blocks the soft
     * keyboard and prefills any argument number.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        suppressTextChange = false;
        keypadView = inflater.inflate(R.layout.fragment_keyboard, container, false);
        dialText = (EditText) keypadView.findViewById(R.id.keypadFragment_dialText);
        View backspaceView = keypadView.findViewById(R.id.keypadFragment_backspace);
        disabledLayout = (LinearLayout) keypadView.findViewById(R.id.keyboard_disabled_layout);
        keysArea = (LinearLayout) keypadView.findViewById(R.id.keypadFragment_keysArea);
        dummyLayout = (LinearLayout) keypadView.findViewById(R.id.dummy_layout_dialer);
        dialButton = (GdmUXCoreIconTextView) keypadView.findViewById(R.id.keypadFragment_buttonDial);

        dialButton.setText(getString(R.string.uxcore_phone));

        phoneArea = (FrameLayout) keypadView.findViewById(R.id.keypadFragment_phoneArea);

        GdmUXCoreFontTextView disabledText = (GdmUXCoreFontTextView) keypadView.findViewById(R.id.keyboard_disabled_text);
        disabledText.setFont(AppFont.BOING_BLACK);

        setupDigitButton(keypadView, R.id.keypadFragment_buttonOne, "1");
        setupDigitButton(keypadView, R.id.keypadFragment_buttonTwo, "2");
        setupDigitButton(keypadView, R.id.keypadFragment_buttonThree, "3");
        setupDigitButton(keypadView, R.id.keypadFragment_buttonFour, "4");
        setupDigitButton(keypadView, R.id.keypadFragment_buttonFive, "5");
        setupDigitButton(keypadView, R.id.keypadFragment_buttonSix, "6");
        setupDigitButton(keypadView, R.id.keypadFragment_buttonSeven, "7");
        setupDigitButton(keypadView, R.id.keypadFragment_buttonEight, "8");
        setupDigitButton(keypadView, R.id.keypadFragment_buttonNine, "9");
        setupDigitButton(keypadView, R.id.keypadFragment_buttonZero, "0");

        backspaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a selection, backspace deletes the whole range.
                if (dialText.hasSelection()) {
                    replaceSelection("");
                } else {
                    int dialedLength = dialedText.length();
                    int start = dialText.getSelectionStart();
                    int formattingCharCount = countFormattingCharsBefore(start);

                    // A cursor at 0 is treated as the end, where formatting count is 0, so start
                    // becomes the buffer length and the last digit is deleted.
                    if (start == 0) {
                        start = dialedLength + formattingCharCount;
                    }

                    // Deletes the digit just before the mapped cursor. Example: display "555-12",
                    // cursor 4, one formatting char, so buffer index 2 is removed, leaving "5512".
                    if (dialedLength > 0 && start != 0) {
                        if (start - formattingCharCount > 0) {
                            dialedText.deleteCharAt(start - formattingCharCount - 1);
                        }
                    }

                    refreshDisplay();

                    // In that example index 2 leaves "12", two digits, so the cursor returns to
                    // just before them. Deleting the last digit leaves zero, which means the end.
                    int lastDigitIndex = start - formattingCharCount - 1;
                    if (lastDigitIndex >= 0) {
                        CharSequence subsequenceFormatted =
                                dialedText.subSequence(lastDigitIndex, dialedText.length());
                        int dialedTextUnformattedLength = subsequenceFormatted.length();
                        setCursorFromUnformattedLength(dialedTextUnformattedLength);
                    }
                }
            }
        });

        backspaceView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                clearDialedText();
                return true;
            }
        });

        // Every edit of the field, typed, pasted or from setText, passes through these three
        // callbacks.
        dialText.addTextChangedListener(new TextWatcher() {
            String unformattedTextSub;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // Hides any open soft keyboard, and records the digits after the selection end so
                // afterTextChanged can restore the cursor relative to them.
                hideKeyboard();
                CharSequence subsequenceFormatted =
                        dialText.getText().subSequence(dialText.getSelectionEnd(), dialText.length());

                unformattedTextSub = PhoneUtils.toDialableDigits(subsequenceFormatted.toString());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int dispNumberLength = s.toString().length();
                // For displays of two or more characters, the inserted characters go through
                // replaceSelection, which does nothing unless a range is still selected.
                if(dispNumberLength >= 2) {
                    replaceSelection(s.subSequence(start, start + count).toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rebuilds the buffer from the digits now in the field. Unless that is empty, it
                // reformats once under the suppress flag, then places the cursor using the digit
                // count last recorded by beforeTextChanged.
                if (!suppressTextChange) {
                    String unformattedText = dialText.getText().toString();
                    String strippedText = PhoneUtils.toDialableDigits(unformattedText);
                    dialedText = new StringBuilder(strippedText);
                    if (!strippedText.equals("")) {
                        suppressTextChange = true;
                        refreshDisplay();
                    }

                    if (unformattedTextSub != null) {
                        setCursorFromUnformattedLength(unformattedTextSub.length());
                    }
                } else {
                    suppressTextChange = false;
                }
            }
        });

        // TYPE_NULL stops the soft keyboard from opening for the field, while the raw type keeps
        // it a text field that can hold a cursor.
        dialText.setInputType(InputType.TYPE_NULL);
        dialText.setRawInputType(InputType.TYPE_CLASS_TEXT);

        // Passes the touch to the EditText so taps still move the cursor or select, then hides any
        // soft keyboard that opened. Returning true consumes the event.
        dialText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dialText.setInputType(InputType.TYPE_CLASS_TEXT);
                dialText.onTouchEvent(event);
                v.performClick();
                InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return true;
            }
        });
        updateViewVisibility();

        // Goes through setText so the watcher formats the prefilled number and loads it into
        // dialedText.
        if (getArguments() != null) {
            String argNumber = getArguments().getString("ARG_NUMBER");
            if (argNumber != null) {
                dialText.setText(argNumber);
            }
        }
        return keypadView;
    }

    @Override
    public void onFailure(HttpResponse response) {
        // Logged only; the dial button keeps whatever action it already had.
        logger.info("onFailure response: "+ response.getBody());
    }

    /**
     * Redraws from the buffer, puts the cursor at the end, moves focus to dummyLayout instead of
     * the field, and refreshes account details each time.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshDisplay();
        updateViewVisibility();
        setCursorPosition(dialText.length());
        dummyLayout.requestFocus();
        fetchAccountDetails();
    }

    /**
     * Registered here and unregistered in onStop, so the pairing follows the visible lifecycle.
     */
    @Override
    public void onStart() {
        super.onStart();
        ClientRegistry.getNetwork().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ClientRegistry.getNetwork().unregister(this);
    }

    /**
     * Applies the parsed read-only and onboarding data to the selected account, then installs the
     * dial action with a null status passed as "". Any exception, including a parse failure, is
     * logged and leaves the button as it was.
     */
    @Override
    public void onSuccess(HttpResponse response) {
        try {
            logger.info("AccountDetailsRequestCallbacks on Success response: "+ response.getBody());
            AccountDetailsApiEntity accountDetailsApiEntity = GsonInstrumentation.fromJson(PhoneUtils.gson,
                    response.getBody(), AccountDetailsApiEntity.class);
            if (accountDetailsApiEntity != null) {
                SelectedAccountManager.getInstance().applyReadonly(accountDetailsApiEntity);
                SelectedAccountManager.getInstance().applyOnBoardingStatus(accountDetailsApiEntity);
            }
            setDialButtonAction(SelectedAccountManager.getInstance().getSelectedAccount().getOnboardingStatus() != null ?
                    SelectedAccountManager.getInstance().getSelectedAccount().getOnboardingStatus() : "",
                    SelectedAccountManager.getInstance().getSelectedAccount().isReadOnly());
        } catch (Exception e) {
            logger.error("AccountDetailsRequestCallbacks on Success response: "+ e);
        }
    }

    /**
     * True only for a stored device number that is neither null nor empty; this gates the keypad
     * in updateViewVisibility.
     */
    public boolean hasAccountNumber() {
        String phoneNumber = AppPreferences.getInstance().getDevicePhoneNumber();
        if (phoneNumber != null && !phoneNumber.equals("")) {
            return true;
        } else {
            return false;
        }
    }
}
