// Plain stand-in for the AppMetrica analytics service's configuration and its builder.
package io.appmetrica.analytics;

public class AppMetricaConfig
{
	public static AppMetricaConfig newConfigBuilder(String apiKey)
	{
		// The key is ignored here.
		return new AppMetricaConfig();
	}

	public AppMetricaConfig build()
	{
		return this;
	}
}
