// Plain stand-in for the fiscal driver service's binder: it answers each task with the task it got.
package ru.atol.drivers10.service;

public class FptrService extends IFptrService.Stub
{
	@Override
	public String processJson(String json)
	{
		return "{\"task\":" + json + "}";
	}
}
