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

    private boolean initialized;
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
    protected void startScanner() {
        // check if scanner is already initialized
        if (initialized) {
            return;
        }

        // A new timer is made on each start; the idle shutdown cancels the previous one.
        timer = new Timer();
        // First run is immediate, then every 10000 ms (10 s).
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                runRepeatly();
            }
        }, 0, 10000);

        // The 1 s pause gives the first tick time to init the engine; nothing waits for init to
        // actually finish.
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
    private void shutdownScannerIfIdle() {

        // Idle means no scan started within timeout() ms, by default 30 min = 1 800 000 ms.
        if (!isInactive(30)) {
            return;
        }

        LOG.info("shutdown cardscan");

        // Clearing the flag makes the next scanImage start a new timer and init the engine again.
        initialized = false;
        lastRun = 0;
        timer.cancel();
        scanner.shutdown();
    }

    /**
     * scan a business card image
     *
     * @param imageBytes
     */
    public CardScanScanner scanImage(byte[] imageBytes) {
        startScanner();
        // Stamped before the scan, so the scan's own duration counts as activity.
        lastRun = System.currentTimeMillis();
        LOG.info("scan image with size of " + imageBytes.length);
        // Scan errors are only logged; the caller still gets the scanner and reads whatever fields
        // it holds.
        Callable<CardScanScanner> task = () -> {
            try {
                scanner.scanImage(imageBytes);
            } catch (RecognitionException e) {
                LOG.info("error on scan image", e);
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
            // An interruption or task failure is logged, not thrown, and the shared scanner is
            // returned instead.
            LOG.info("error on scan image", new RecognitionException(RecognitionError.READ_FIELD_VALUE_FAILED, e));
        }

        return scanner;
    }

    public CardScanScanner getScanner() {
        return scanner;
    }

    public boolean isInitialized() {
        return initialized;
    }

    @PreDestroy
    protected void shutdownComponent() {
        // Terminates the engine only if it was started; the executor is always stopped.
        if (scanner != null && initialized) {
            scanner.shutdown();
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
