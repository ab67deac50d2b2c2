/*
 * Static holder for a login entry point that takes no arguments.
 */
package cn.lanberen.time.controller;

public class TimeController {
    public static void doLogin() {
    }
}
