/*
 * Stand-in for the game engine's native side: every native call that reaches a shadow below is
 * printed and kept, so the host runner and the tests can see what the engine would receive.
 */
package com.evrivel.host;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class Natives {
    public static final List<String> calls = new ArrayList<>();
    /** TryLaunchSubTasksQueue runs every 20 ms, so it is counted, not printed. */
    public static final AtomicInteger tryLaunchCount = new AtomicInteger();

    public static void print(String name, Object... args) {
        StringBuilder line = new StringBuilder("native ").append(name).append('(');
        for (int i = 0; i < args.length; i++) {
            line.append(i == 0 ? "" : ", ").append(format(args[i]));
        }
        line.append(')');
        synchronized (calls) {
            calls.add(line.toString());
        }
        System.out.println("  " + line);
    }

    public static String format(Object value) {
        if (value instanceof String) {
            return "\"" + value + "\"";
        }
        if (value instanceof Object[]) {
            StringBuilder out = new StringBuilder("[");
            for (Object item : (Object[]) value) {
                out.append(out.length() == 1 ? "" : ", ").append(format(item));
            }
            return out.append(']').toString();
        }
        return String.valueOf(value);
    }

    public static List<String> snapshot() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    public static void clear() {
        synchronized (calls) {
            calls.clear();
        }
        tryLaunchCount.set(0);
    }

}
