package com.brimelix.ndk;

/**
 * Used to make native methods.
 * 自动生成C的头文件的命令： javah -d jni -classpath bin com.brimelix.ndk.JNINative
 */
public class JNINative {

    static {
        // Runs on first use of the class. If the library cannot be loaded, UnsatisfiedLinkError is
        // thrown.
        System.loadLibrary("hash");
    }

    public static native String HashString(String input);
    public static native String AesString(String input);
    public static native String AesDecString(String input);
}
