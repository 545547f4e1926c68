/*
 * Holds a shared UTF-8 Charset for the network code.
 */
package ru.taltavia.faktura.network;

import java.nio.charset.Charset;

public class Constants {
	public static final Charset UTF_8 = Charset.forName("UTF-8");
}
