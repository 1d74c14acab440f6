package com.fendavel.iriscomodulelib.homeautomation;

import java.util.concurrent.CountDownLatch;

/**
 * A latch that HAManager releases when its request ends.
 */
public class Finished {

    private final CountDownLatch latch = new CountDownLatch(1);

    public void finish() {
        latch.countDown();
    }

    /**
     * Waits until the request has ended.
     */
    public void isFinished() throws InterruptedException {
        latch.await();
    }
}
