// Interface of the fiscal driver service, another app that drives a fiscal printer.
package ru.atol.drivers10.service;

interface IFptrService
{
	String processJson(String json);
}
