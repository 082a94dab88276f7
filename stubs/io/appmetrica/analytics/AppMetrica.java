// Plain stand-in for the AppMetrica analytics service: activating it does nothing.
package io.appmetrica.analytics;

import android.content.Context;

public class AppMetrica
{
	public static void activate(Context context, AppMetricaConfig config)
	{
	}
}
