/*
 * Declares an empty controller class with no fields or methods.
 */
package cn.lanberen.smartcommunity.controller;

public class PingPlusPlusController {
}
