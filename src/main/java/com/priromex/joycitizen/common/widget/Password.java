/*
 * Masks typed text: characters added or removed at the end update password, and the field is
 * rewritten with one '*' per character, with the cursor put at the end.
 */
package com.priromex.joycitizen.common.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

public class Password extends EditText {
	private String password = "";

	public String getPassword() {
		return password;
	}

	public Password(Context context) {
		super(context);

		this.addTextChangedListener(new EditorWatcher());
	}

	/**
	 * keeps the typed characters in the password field and shows '*' instead
	 */
	private class EditorWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			// Example: the field shows "**" (curlen 2) and c is typed, so the text is "**c",
			// password gains "c" and the field becomes "***"; a deletion truncates password to the
			// new length.
			char[] chars = getText().toString().toCharArray();
			int oldlen = curlen;
			int newlen = chars.length;
			curlen = newlen;

			if (oldlen != newlen) {
				if (newlen < oldlen) {
					password = password.substring(0, newlen);
				} else {
					password += getText().toString().substring(oldlen);
				}
				String dot_password = "";
				for (int i = 0; i < chars.length; i++) {
					dot_password += "*";
				}
				// setText fires this watcher again, but the lengths now match, so that pass only
				// moves the cursor.
				setText(dot_password);
			}

			Editable etxt = getText();
			int len = etxt.length();
			Selection.setSelection(getText(), len);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		int curlen;
	}
}
