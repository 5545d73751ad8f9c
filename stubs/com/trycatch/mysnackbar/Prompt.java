/* Stand-in for the unserved com.trycatch mysnackbar library: the kinds of prompt a TSnackbar shows,
 * each with its own background colour. */
package com.trycatch.mysnackbar;

public enum Prompt {
    SUCCESS(0xFF4CAF50),
    ERROR(0xFFE53935),
    WARNING(0xFFFB8C00);

    private final int backgroundColor;

    Prompt(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }
}
