/*
 * Undo record for a drawn shape: undoing removes it from the DrawController's list, and the caller
 * redraws.
 */
package com.wellatro.bugreporter;

import com.wellatro.bugreporter.shape.Shape;

class ShapeAddedCommand implements ShapeCommand {
	private DrawController drawController;
	private Shape shape;
	
	ShapeAddedCommand(DrawController drawController, Shape shape) {
		this.drawController = drawController;
		this.shape = shape;
	}
	
	@Override
	public void undo() {
		drawController.removeShape(shape);
	}
}
