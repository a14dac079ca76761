package de.u2d.vos.server.bcr.cardscan;

import de.u2d.vos.server.bcr.RecognitionError;
import de.u2d.vos.server.bcr.RecognitionException;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Wraps the CardScan engine: starts it lazily, runs image scans on one worker thread and shuts it
 * down after a period of no use.
 */
@Component
public class CardScanComponent {

    private static final Logger LOG = LoggerFactory.getLogger(CardScanComponent.class);

    @Value("${bcr.cardscan.temporary-image-path}")
    private String tempImagePath;

    private CardScanScanner scanner;
    private ExecutorService executor;

    private volatile boolean initialized;
    private long lastRun;
    private long timeout;
    private Timer timer;

    /**
     * Overridable factory for the scanner used by this component.
     */
    protected CardScanScanner createScanner() {
        return new CardScanScanner().pathTemporaryImage(tempImagePath);
    }

    /**
     * init scanner
     */
    @PostConstruct
    protected void initComponent() {
        initialized = false;
        executor = Executors.newSingleThreadExecutor();
        scanner = createScanner();
        // The idle limit is read once here; override timeout() to change it.
        timeout = timeout();
    }

    protected boolean isInactive(long minutes) {
        return System.currentTimeMillis() - lastRun > timeout;
    }

    protected void initScanner() throws RecognitionException {
        scanner.init();
        initialized = true;
        LOG.info("init cardscan");
    }

    /**
     * Timer tick: retries init until it succeeds, then checks on each tick whether the scanner has
     * gone idle.
     */
    private void runRepeatly() {
        if (!initialized) {
            try {
                initScanner();
            } catch (RecognitionException e) {
                LOG.info("error on init cardscan", e);
            }
        } else {
            shutdownScannerIfIdle();
        }
    }

    /**
     * this method should invoked before using the scanner
     */
    protected synchronized void startScanner() {
        // check if scanner is already initialized or a timer is already trying to init it
        if (initialized || timer != null) {
            return;
        }

        // A new timer is made only when none runs; the idle shutdown cancels it.
        timer = new Timer();
        // First run is immediate, then every 10000 ms (10 s).
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                runRepeatly();
            }
        }, 0, 10000);

        // The 1 s pause gives the first tick time to init the engine; scanImage fails if init has
        // not finished by then.
        try {
            // give the timer time to init the scanner
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            // ignore
        }
    }

    /**
     * shutdown scanner after inactivity period
     */
    private synchronized void shutdownScannerIfIdle() {

        // Idle means no scan started within timeout() ms, by default 30 min = 1 800 000 ms.
        if (!isInactive(30)) {
            return;
        }

        LOG.info("shutdown cardscan");

        // Clearing the flag makes the next scanImage start a new timer and init the engine again.
        initialized = false;
        lastRun = 0;
        timer.cancel();
        timer = null;
        scanner.shutdown();
    }

    /**
     * scan a business card image
     *
     * @param imageBytes
     */
    public CardScanScanner scanImage(byte[] imageBytes) throws RecognitionException {
        startScanner();
        if (!initialized) {
            throw new RecognitionException(RecognitionError.INIT_FAILED);
        }
        // Stamped before the scan, so the scan's own duration counts as activity.
        lastRun = System.currentTimeMillis();
        LOG.info("scan image with size of " + imageBytes.length);
        // Scan errors are logged and thrown, so the caller never reads the fields of an earlier
        // scan.
        Callable<CardScanScanner> task = () -> {
            try {
                scanner.scanImage(imageBytes);
            } catch (RecognitionException e) {
                LOG.info("error on scan image", e);
                throw e;
            }
            return scanner;
        };

        try {

            // The single-thread executor runs scans on the shared scanner one at a time.
            Future<CardScanScanner> future = executor.submit(task);
            // Polls every 500 ms until the task ends, with no upper time limit.
            while (!future.isDone()) {
                TimeUnit.MILLISECONDS.sleep(500);
            }

            return future.get();
        } catch (Exception e) {
            // An interruption or task failure is thrown as a failed read.
            throw new RecognitionException(RecognitionError.READ_FIELD_VALUE_FAILED, e);
        }
    }

    public CardScanScanner getScanner() {
        return scanner;
    }

    public boolean isInitialized() {
        return initialized;
    }

    @PreDestroy
    protected void shutdownComponent() {
        // Terminates the engine only if it was started; the timer and the executor are always
        // stopped.
        if (scanner != null && initialized) {
            scanner.shutdown();
        }
        if (timer != null) {
            timer.cancel();
        }
        executor.shutdownNow();
    }

    protected long timeout() {
        return TimeUnit.MINUTES.toMillis(30);
    }

    /**
     * Initializes directly, without starting the timer, so no idle shutdown follows this path.
     */
    public void scanCard() throws RecognitionException {
        if (!isInitialized()) {
            initScanner();
        }

        getScanner().scanCard();
    }

}
