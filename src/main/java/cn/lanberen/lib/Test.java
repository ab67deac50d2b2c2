/*
 * Declares an empty package-private class with no members or behavior.
 */
package cn.lanberen.lib;

class Test {
}
