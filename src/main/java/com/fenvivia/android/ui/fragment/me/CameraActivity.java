/*
 * Empty Activity subclass with no behavior of its own.
 */
package com.fenvivia.android.ui.fragment.me;

import android.app.Activity;

public class CameraActivity extends Activity{
}
