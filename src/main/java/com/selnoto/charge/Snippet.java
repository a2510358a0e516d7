/*
 * Declares an empty main method that does nothing when run.
 */
package com.selnoto.charge;

public class Snippet {

	public static void main(String[] args) {
	}
}
