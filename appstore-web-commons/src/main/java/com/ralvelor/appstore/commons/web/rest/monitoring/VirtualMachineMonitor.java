/*
 * Collects one reading of the running virtual machine from Runtime, Thread and the runtime MXBean
 * into an immutable Info. That Info is read only through its toString.
 */
package com.ralvelor.appstore.commons.web.rest.monitoring;

import java.lang.management.ManagementFactory;

/**
 * Reads the state of the running Java virtual machine.
 */
public class VirtualMachineMonitor {

    private static final long MEGABYTE = 1024L * 1024L;

    public Info getInfo() {
        final Runtime runtime = Runtime.getRuntime();
        // Used heap is the heap the machine holds minus the part of it still free. Integer
        // division truncates, so 1.9 MB reads as 1 MB, and uptime in milliseconds becomes whole
        // seconds.
        return new Info((runtime.totalMemory() - runtime.freeMemory()) / MEGABYTE, runtime.maxMemory() / MEGABYTE,
                Thread.activeCount(), runtime.availableProcessors(),
                ManagementFactory.getRuntimeMXBean().getUptime() / 1000);
    }

    /**
     * A snapshot: heap in use and maximum heap in megabytes, live threads, processors and uptime in
     * seconds.
     */
    public static class Info {

        private final long usedHeapInMegabytes;
        private final long maxHeapInMegabytes;
        private final int threads;
        private final int processors;
        private final long uptimeInSeconds;

        Info(long usedHeapInMegabytes, long maxHeapInMegabytes, int threads, int processors, long uptimeInSeconds) {
            this.usedHeapInMegabytes = usedHeapInMegabytes;
            this.maxHeapInMegabytes = maxHeapInMegabytes;
            this.threads = threads;
            this.processors = processors;
            this.uptimeInSeconds = uptimeInSeconds;
        }

        @Override
        public String toString() {
            // Gives, for example, "heap 120/2048 MB, threads 15, processors 4, uptime 3600 s".
            return "heap " + usedHeapInMegabytes + "/" + maxHeapInMegabytes + " MB, threads " + threads
                    + ", processors " + processors + ", uptime " + uptimeInSeconds + " s";
        }
    }
}
