/*
 * Declares the class ThrottleTask, which has no members.
 */
package cn.quariza.task.utils;

public class ThrottleTask {
}
