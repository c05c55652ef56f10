/*
 * Vertical compound view inflated from editable_text_layout: a font-styled text input with
 * separate error, status and description labels. configure or configureWithTextSize set every part
 * in one call and install a watcher that clears the error as soon as the text changes, so a shown
 * error lasts until the next edit. The remaining methods forward to the inner edit text or to the
 * labels.
 */
package com.landeto.gdm.telephony.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.uxcore.GdmUXCoreFontTextInputLayout;
import com.google.android.material.textfield.TextInputEditText;

import app.ui.theme.AppFont;
import app.ui.theme.FontManager;
import app.util2.StringUtils;

public class EditableTextLayout extends LinearLayout {
	private GdmUXCoreFontTextInputLayout inputLayout;
	private TextInputEditText editText;
	private TextView errorText;
	private TextView statusText;
	private TextView descriptionText;
	private TextWatcher clearErrorWatcher;

	public EditableTextLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {

		setOrientation(VERTICAL);

		LayoutInflater.from(getContext()).inflate(R.layout.editable_text_layout, this, true);

		inputLayout = (GdmUXCoreFontTextInputLayout) findViewById(R.id.text_input_layout);
		editText = (TextInputEditText) findViewById(R.id.edit_text);
		errorText = (TextView) findViewById(R.id.error);
		statusText = (TextView) findViewById(R.id.status);
		descriptionText = (TextView) findViewById(R.id.description);

		// LinkMovementMethod makes links inside an error message tappable, and the transparent
		// highlight hides the tap highlight.
		errorText.setMovementMethod(LinkMovementMethod.getInstance());
		errorText.setHighlightColor(Color.TRANSPARENT);

		inputLayout.setFont(AppFont.BOING_BLACK);
		// The inner edit text gets the same app typeface as the layout.
		inputLayout.getEditText().setTypeface(FontManager.getAppTypeface(AppFont.BOING_BLACK));
	}

	public void addTextWatcher(TextWatcher watcher) {
		editText.addTextChangedListener(watcher);
	}

	public void clearError() {
		errorText.setVisibility(View.GONE);
		errorText.setText(null);
	}

	public void clearEditorFocus() {
		editText.clearFocus();
	}

	public void removeTextWatcher(TextWatcher watcher) {
		editText.removeTextChangedListener(watcher);
	}

	public void requestEditorFocus() {
		editText.requestFocus();
	}

	public void configureWithTextSize(String hint, String text, int textSize, String status, String description,
	                                  int inputType, int imeOptions) {

		configure(hint, text, status, description, inputType, imeOptions);

		// textSize is a dimension resource id; getDimension already returns pixels, so
		// COMPLEX_UNIT_PX applies them without scaling them again.
		editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(textSize));
	}

	public String getError() {
		// Returns null rather than an empty string when no error is set.
		return errorText.getText() != null && errorText.getText().length() > 0 ? errorText.getText().toString() : null;
	}

	public String getHint() {
		return inputLayout.getHint() != null ? inputLayout.getHint().toString() : null;
	}

	public String getStatus() {
		return statusText.getText() != null ? statusText.getText().toString() : null;
	}

	public String getText() {
		return editText.getText().toString();
	}

	public void configure(String hint, String text, String status, String description, int inputType, int imeOptions) {
		// Clears any previous error first, so reconfiguring starts without one.
		clearError();
		inputLayout.setHint(hint);
		editText.setText(text);
		setStatus(status);
		setDescription(description);
		setInputType(inputType);
		editText.setImeOptions(imeOptions);
		// Puts the cursor after the configured text.
		editText.setSelection(editText.getText().length());

		if (clearErrorWatcher != null) {
			removeTextWatcher(clearErrorWatcher);
		}
		clearErrorWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence sequence, int start, int before, int count) {
				clearError();
			}

			@Override
			public void beforeTextChanged(CharSequence sequence, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		};

		// The watcher is added after setText, so the initial text does not trigger it. Each
		// configure call replaces the watcher added by the previous call.
		addTextWatcher(clearErrorWatcher);

	}

	public void setDescription(String text) {
		descriptionText.setText(text);
	}

	public void setError(CharSequence error) {
		// Only a non-empty message makes the label visible; null or empty sets the text but keeps
		// the current visibility, so clearError is what hides the label.
		if (error != null && error.length() > 0) {
			errorText.setVisibility(View.VISIBLE);
		}
		errorText.setText(error);
	}

	public void setHintAnimationEnabled(Boolean enabled) {
		inputLayout.setHintAnimationEnabled(enabled);
	}

	public void setInputType(int type) {
		editText.setInputType(type);
	}

	public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
		editText.setOnEditorActionListener(listener);
	}

	public void setSelection(int index) {
		editText.setSelection(index);
	}

	public void setStatus(String text) {
		statusText.setText(text);
		// Hidden for null or empty text, so an empty status takes no space.
		statusText.setVisibility(StringUtils.isNullOrEmpty(text) ? View.GONE : View.VISIBLE);
	}

	public void setText(String text) {
		editText.setText(text);
	}

}
