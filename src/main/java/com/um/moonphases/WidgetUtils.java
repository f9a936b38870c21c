/*
 * Holds one package-private static constant, an intent action string, for other classes in this
 * package.
 */
package com.um.moonphases;

public class WidgetUtils {
	static final String WIDGET_UPDATE_ACTION = "com.javatechig.intent.action.UPDATE_WIDGET";
}
