/*
 * Keeps the undo stack of annotation commands. It tells the listener when the first command is
 * added and when undo empties the stack.
 */
package com.wellatro.bugreporter;

import java.util.Stack;

class CommandManager {
	private Stack<ShapeCommand> commands = new Stack<>();
	private ShapeListChanged shapeListChanged;

	CommandManager(ShapeListChanged shapeListChanged) {
		this.shapeListChanged = shapeListChanged;
	}

	void addCommand(ShapeCommand command) {
		commands.add(command);

		if (commands.size() == 1) {
			shapeListChanged.onFirstShapeAdded();
		}
	}

	void undo() {
		if (!commands.isEmpty()) {
			commands.pop().undo();

			if (commands.isEmpty()) {
				shapeListChanged.onLastShapeRemove();
			}
		}
	}

	/**
	 * Undoes every command, newest first, but does not notify the listener; the caller must reset
	 * its own state.
	 */
	void clearCommands() {
		while (!commands.isEmpty()) {
			commands.pop().undo();
		}
	}

	interface ShapeListChanged {
		void onFirstShapeAdded();

		void onLastShapeRemove();
	}
}
