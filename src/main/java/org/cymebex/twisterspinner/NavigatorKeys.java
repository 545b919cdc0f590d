/*
 * Holds string keys for task results and the task argument.
 */
package org.cymebex.twisterspinner;

public class NavigatorKeys {
    public static final String RESULT_TASK_CREATE = "task:create";
    public static final String RESULT_TASK_UPDATE = "task:update";
    public static final String TASK = "task";
}
