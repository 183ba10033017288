/*
 * Undo record for a committed text box: undoing detaches its EditText from the container, which
 * removes it from the annotated screen.
 */
package com.wellatro.bugreporter;

import android.view.ViewGroup;
import android.widget.EditText;

class TextAddedCommand implements ShapeCommand {
	private EditText editText;
	private ViewGroup lay_content;
	
	TextAddedCommand(ViewGroup lay_content, EditText editText) {
		this.lay_content = lay_content;
		this.editText = editText;
	}

	@Override
	public void undo() {
		lay_content.removeView(editText);
	}
}
