/*
 * Declares an empty package-private class that has no members or behavior.
 */
package cn.lanberen.leancloud;

class Test {}
