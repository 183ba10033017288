/*
 * One undo action that CommandManager pops and runs to reverse one annotation.
 */
package com.wellatro.bugreporter;

interface ShapeCommand {
    void undo();
}
