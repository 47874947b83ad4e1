// Stand-in for Minecraft's MinecraftServer (net.minecraft.server): here only the server's task queue, run by runAllTasks().
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.Queue;

public class MinecraftServer {
    private final Queue<Runnable> pendingTasks = new ArrayDeque<>();

    /** Queues a task for the server's next round of task running (as the game does during its tick). */
    public void execute(Runnable task) {
        // Always queues; Minecraft runs server-thread calls immediately.
        pendingTasks.add(task);
    }

    /** Runs the queued tasks, including any they queue. */
    public void runAllTasks() {
        Runnable task;
        while ((task = pendingTasks.poll()) != null) {
            task.run();
        }
    }
}
