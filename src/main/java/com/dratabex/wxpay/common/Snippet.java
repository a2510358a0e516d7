/*
 * Holds an empty program entry point whose main method does nothing.
 */
package com.dratabex.wxpay.common;

public class Snippet {

    public static void main(String[] args) {
    }

}
