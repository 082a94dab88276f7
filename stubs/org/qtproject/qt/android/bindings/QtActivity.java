// Plain stand-in for Qt for Android's activity, the host that loads the kiosk's native side.
package org.qtproject.qt.android.bindings;

import android.app.Activity;

public class QtActivity extends Activity
{
}
