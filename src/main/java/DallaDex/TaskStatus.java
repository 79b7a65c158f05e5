/*
 * Integer codes sent as the status field of taskStatusCallback events; OssService emits enqueued,
 * running, complete, failed and canceled.
 */
package DallaDex;

public class TaskStatus {
    public static final int undefined = 0;
    public static final int enqueued = 1;
    public static final int running = 2;
    public static final int complete = 3;
    public static final int failed = 4;
    public static final int canceled = 5;
    public static final int paused = 6;
}
