package com.selladex.util.func_utils;

/**
 * Builds a dialog's text at the moment it is shown.
 */
@FunctionalInterface
public interface DialogFunction {
    /**
     * Called each time the dialog is shown, so the text can change between showings.
     */
    String buildDialogMessage();
}
