/*
 * Sends a CardCreator to a named printer as a two-page job, front then back. The constructor picks
 * the first print service matching the name and throws IllegalArgumentException when there is
 * none. print builds a page from the card size, converting millimetres to 1/72-inch points.
 * isQueueEmpty can poll that service's queue before printing.
 */
package de.u2d.vos.server.cardprint;

import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.PrinterName;
import javax.print.attribute.standard.QueuedJobCount;

public class CardPrinterJob {

    private PrintService ps;
    private int pageOrientation;
    private double width;
    private double height;

    public CardPrinterJob(final String printerName, final int pageOrientation, final double width, final double height) {
        final PrintServiceAttributeSet printerAttributes = new HashPrintServiceAttributeSet();
        printerAttributes.add(new PrinterName(printerName, null));

        final PrintService[] printServices = PrintServiceLookup.lookupPrintServices(null, printerAttributes);

        if (printServices.length == 0) {
            throw new IllegalArgumentException("No printer named '" + printerName + "' found");
        }

        ps = printServices[0];

        this.pageOrientation = pageOrientation;
        this.width = width;
        this.height = height;
    }

	/**
	 * converts size from millimeter to points
	 * 1 point = 1/72 inches = 1/72 * 25.4 mm
	 * a size of 85mm in mm gives a result of 85 * 72 / 25,4 = 240,945
	 * @param mm
	 * @return size in points
	 */
	private double convertSize(final double mm) {
        return mm / 25.4 * 72;
    }

    /**
     * creates the page format 
     */
    private PageFormat createPage() {
        final Paper paper = new Paper();
        // Paper width takes the card height and paper height takes the card width before the
        // orientation is applied. An 85 by 54 mm card gives paper of about 153.1 by 240.9 points,
        // printable to the edges.
        paper.setSize(convertSize(height), convertSize(width));
        paper.setImageableArea(0, 0, paper.getWidth(), paper.getHeight());

        final PageFormat page = new PageFormat();
        page.setOrientation(pageOrientation);
        page.setPaper(paper);

        return page;
    }

    public boolean isQueueEmpty(final long waitPerTry, final int maxTries) {
        int tries = 1;

        // Polls the job count and sleeps waitPerTry between checks, at most maxTries times. With
        // maxTries 3, it returns true if the queue empties within two sleeps; after the third
        // sleep, the result depends on one last check. An interrupt restores the flag and returns
        // false.
        while (ps.getAttribute(QueuedJobCount.class).getValue() > 0 &&
               tries <= maxTries) {
            tries++;
            try {
                Thread.sleep(waitPerTry);
            } catch (final InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }

        // once the tries are used up, the queue counts as emptied if it is empty now
        return tries <= maxTries || ps.getAttribute(QueuedJobCount.class).getValue() == 0;
    }

    /**
     * starts printing
     * @param creator
     * @throws PrinterException
     */
    public void print(final CardCreator creator) throws PrinterException {
        final Book doc = new Book();
        // Both pages share one page format; CardCreator.print receives index 0 for the front and 1
        // for the back.
        doc.append(creator, createPage(), 2);

        final PrinterJob job = PrinterJob.getPrinterJob();
        job.setPageable(doc);
        job.setPrintService(ps);
        job.setJobName("VOS Card");
        job.print();
    }
}
