/*
 * Holds a regular expression that matches the literal text **&&**.
 */
package com.renranor.asforum.server;

public class ConstantDef {
	public static final String CSplitTextMark = "\\*\\*&&\\*\\*";
}
