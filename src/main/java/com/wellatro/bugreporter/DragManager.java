/*
 * Lets committed text boxes be moved inside the container with Android drag and drop. Touching a
 * registered EditText starts a drag that carries the view itself as local state and hides the
 * original. The container's listener moves the view to the drop point, clamped inside the
 * container, and makes it visible again when the drag ends.
 */
package com.wellatro.bugreporter;

import android.content.ClipData;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

class DragManager {
	private ViewGroup lay_container;
	
	DragManager(ViewGroup lay_container) {
		this.lay_container = lay_container;
		setDragListener();
	}
	
	private void setDragListener() {
		lay_container.setOnDragListener(new View.OnDragListener() {
			@Override
			public boolean onDrag(View v, DragEvent event) {
				int action = event.getAction();
				switch (action) {
				case DragEvent.ACTION_DROP:
					// Dropped, move the View to the drop position inside the ViewGroup
					View attachedView = (View) event.getLocalState();
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) attachedView.getLayoutParams();
					// Top-left gravity makes the margins absolute offsets from the container
					// corner, replacing the CENTER gravity set when the box was created.
					params.gravity = Gravity.LEFT | Gravity.TOP;
					
					int x = (int) event.getX();
					int y = (int) event.getY();
					
					// Centers the view on the drop point and then clamps it to the container.
					// Example: a drop at (200, 50) with a 100x40 view gives left 150 and top 30;
					// in a 300-high container, any top above 260 becomes 260.
					params.topMargin = y - attachedView.getHeight() / 2;
					params.leftMargin = x - attachedView.getWidth() / 2;
					if (params.topMargin < 0) {
						params.topMargin = 0;
					} else if (params.topMargin > lay_container.getHeight() - attachedView.getHeight()) {
						params.topMargin = lay_container.getHeight() - attachedView.getHeight();
					}
					if (params.leftMargin < 0) {
						params.leftMargin = 0;
					} else if (params.leftMargin > lay_container.getWidth() - attachedView.getWidth()) {
						params.leftMargin = lay_container.getWidth() - attachedView.getWidth();
					}
					attachedView.setLayoutParams(params);	
					break;
				case DragEvent.ACTION_DRAG_ENDED:
					// Make View visible in case the drag didn't successfully end, e.g. the View was dropped outside the ViewGroup 
					attachedView = (View) event.getLocalState();
					// Covers drops outside the container, where no ACTION_DROP reaches this
					// listener.
					attachedView.setVisibility(View.VISIBLE);
					break;
				}

				// Android delivers the later drag events only to listeners that return true for
				// ACTION_DRAG_STARTED, so every event returns true.
				return true;
			}
		});
	}
	
	void addEditText(EditText editText) {
		editText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// The clip data is empty; the moved view travels as the local state instead.
					ClipData data = ClipData.newPlainText("", "");
					View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
					v.startDrag(data, shadowBuilder, v, 0);
					// Hidden while only its drag shadow follows the finger; ACTION_DRAG_ENDED
					// shows it again.
					v.setVisibility(View.INVISIBLE);
					return true;
				} else {
					return false;
				}
			}
		});
	}
}
