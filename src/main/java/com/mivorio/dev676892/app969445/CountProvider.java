/*
 * Single-method contract for objects that report a count.
 */
package com.mivorio.dev676892.app969445;

public interface CountProvider {
	int getCount();
}
