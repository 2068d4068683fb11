/*
 * Runs a fixed-duration load test against the account ID query and reports the outcome as text.
 * concurrencyTest starts THREAD_COUNT TimedMethodCaller workers on the platform thread pool,
 * sleeps for the configured duration and then raises the shared volatile testFinished flag. Each
 * worker calls queryId in a loop until it sees the flag, recording each call in the shared atomic
 * success or failure counter. A CountDownLatch lets the caller wait for every worker to stop
 * before it divides the total calls by the elapsed seconds to get TPS.
 */
package kd.fi.bd.formplugin.account;

import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.algo.Algo;
import kd.bos.algo.AlgoContext;
import kd.bos.orm.query.QFilter;
import kd.bos.threads.ThreadPools;
import kd.fi.bd.business.BDGLServiceFactory;
import kd.fi.bd.interfaces.service.account.IAccountQueryFacadeService;

/**
 * Method concurrency test - calls the account query repeatedly for a fixed duration and reports TPS
 */
public class IMCConcurrencyTest {

    // Thread count configuration
    private final int THREAD_COUNT ;

    // Test duration configuration (milliseconds)
    private final int TEST_DURATION_MS;

    /**
     * Supplies the required "org" and "at" values read in concurrencyTest, plus the optional
     * "THREAD_COUNT" and "TEST_DURATION" read by the constructor.
     */
    private final Map<String, String> params;

    // Statistics counters
    private final AtomicInteger successCount = new AtomicInteger(0);
    /**
     * Both counters are written concurrently by all workers, so atomic increments keep the totals
     * exact; the constructor is the only place they are set to zero.
     */
    private final AtomicInteger failureCount = new AtomicInteger(0);

    // Control variable: notify threads when time is up
    private volatile boolean testFinished = false;

    /**
     * TEST_DURATION is given in seconds and stored in milliseconds, so "TEST_DURATION=5" gives
     * 5000. Both values default to 2, and a non-numeric value throws NumberFormatException.
     */
    public IMCConcurrencyTest(Map<String, String> params) {
        this.params = params;
        this.THREAD_COUNT = Integer.parseInt(params.getOrDefault("THREAD_COUNT", "2"));
        this.TEST_DURATION_MS = Integer.parseInt(params.getOrDefault("TEST_DURATION", "2")) * 1000;
    }

    public String concurrencyTest() {

        try {
            // Cleared at the start of each run because the previous run leaves it true, which
            // would stop new workers at once.
            testFinished = false;

            // "org" and "at" have no defaults, so a missing key reaches parseLong as null and
            // throws NumberFormatException.
            long org = Long.parseLong(params.get("org"));
            long acctTableId = Long.parseLong(params.get("at"));
            // A single Date is taken here and shared, so every call in the run queries the same
            // date.
            Date currDate = new Date();

            StringBuilder resultBuilder = new StringBuilder();
            resultBuilder.append("Starting method concurrency test...\n");
            resultBuilder.append("Number of threads: ").append(THREAD_COUNT).append("\n");
            resultBuilder.append("Test duration: ").append(TEST_DURATION_MS / 1000).append(" seconds\n");

            // The count equals the number of workers, and each worker counts down exactly once in
            // its finally block.
            CountDownLatch countDownLatch = new CountDownLatch(THREAD_COUNT);
            long startTime = System.currentTimeMillis();

            // Start all threads with timed execution
            for (int i = 0; i < THREAD_COUNT; i++) {
                ThreadPools.executeOnce("MethodCaller-" + i,
                        new TimedMethodCaller(countDownLatch, org, acctTableId, currDate));
            }

            // Wait for test duration
            Thread.sleep(TEST_DURATION_MS);
            // Workers read the flag only between calls, so calls already running finish first. The
            // measured duration is therefore usually a little longer than the configured one.
            testFinished = true;

            // Wait for all threads to complete
            countDownLatch.await();

            long endTime = System.currentTimeMillis();
            long totalTimeMillis = endTime - startTime;
            double totalTimeSeconds = totalTimeMillis / 1000.0;

            // Calculate TPS
            int totalRequests = successCount.get() + failureCount.get();
            // For example, 400 calls over 2050 ms give 400 / 2.05 = 195.12 TPS.
            double tps = totalRequests / totalTimeSeconds;

            resultBuilder.append("\nTest completed!\n");
            resultBuilder.append("Actual test duration: ").append(totalTimeMillis).append(" ms (")
                    .append(String.format("%.2f", totalTimeSeconds)).append(" seconds)\n");
            resultBuilder.append("Successful requests: ").append(successCount.get()).append("\n");
            resultBuilder.append("Failed requests: ").append(failureCount.get()).append("\n");
            resultBuilder.append("Total requests: ").append(totalRequests).append("\n");
            resultBuilder.append("TPS (Transactions Per Second): ")
                    .append(String.format("%.2f", tps)).append("\n");

            return resultBuilder.toString();

        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Timed method caller thread
     */
    class TimedMethodCaller implements Runnable {

        private final CountDownLatch countDownLatch;

        // queryId parameters
        private final long org;
        private final long acctTable;
        private final Date currDate;

        private final IAccountQueryFacadeService accQuerySvc = BDGLServiceFactory.getService(IAccountQueryFacadeService.class);

        public TimedMethodCaller(CountDownLatch countDownLatch, long org, long acctTable, Date currDate) {
            this.countDownLatch = countDownLatch;
            this.org = org;
            this.acctTable = acctTable;
            this.currDate = currDate;
        }

        @Override
        public void run() {
            try {
                // Keep calling queryId until test is finished
                while (!testFinished) {
                    try {
                        // Each call gets its own AlgoContext, which try-with-resources closes
                        // after the call.
                        try (AlgoContext ctx = Algo.newContext()) {
                            accQuerySvc.queryId(
                                    Collections.singletonList(org),
                                    acctTable,
                                    currDate,
                                    Collections.singletonList(new QFilter("isleaf", "=", true))
                            );
                            // Counted only when queryId returns without throwing.
                            successCount.incrementAndGet();
                        }
                    } catch (Exception e) {
                        // Any Exception counts as a failure and the loop continues. An Error is
                        // not caught here and ends this worker.
                        failureCount.incrementAndGet();
                    }
                }
            } finally {
                // Counting down in finally means an early exit still releases the await in
                // concurrencyTest instead of blocking it.
                countDownLatch.countDown();
            }
        }

    }
}
