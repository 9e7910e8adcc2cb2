/*
 * Stand-in for the private com.zhl.library util package, which no registry serves:
 * random numeric verification codes.
 */
package com.zhl.library.util;

import java.security.SecureRandom;

public class CodeGenerator {

	private static final CodeGenerator INSTANCE = new CodeGenerator();

	private final SecureRandom random = new SecureRandom();

	public static CodeGenerator getInstance() {
		return INSTANCE;
	}

	/** A code of that many random decimal digits. */
	public String createCode(int length) {
		StringBuilder code = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			code.append(random.nextInt(10));
		}
		return code.toString();
	}
}
