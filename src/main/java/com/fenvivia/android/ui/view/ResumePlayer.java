/*
 * Declares an empty class with no fields or methods.
 */
package com.fenvivia.android.ui.view;

public class ResumePlayer {
}
