/*
 * Holds the scheduled sync settings and status that the scheduled sync page shows and submits: the
 * target event, login credentials, the interval in minutes, whether a schedule is running and when
 * it last ran.
 */
package de.u2d.vos.server.web.admin.scheduledsync;

import java.util.Date;

public class ScheduledSyncForm {

    private Integer eventId;
    private String ventariUser;
    private String ventariPassword;
    /**
     * The default of 5 gives a fresh form a five-minute interval; start rejects values below 1.
     */
    private Integer minutes = 5;
    private boolean running = false;
    /**
     * The page fills this only from a running schedule; start does not check it.
     */
    private Date lastRun;

    public Integer getEventId() {
        return eventId;
    }

    public void setEventId(Integer eventId) {
        this.eventId = eventId;
    }

    public String getVentariUser() {
        return ventariUser;
    }

    public void setVentariUser(String ventariUser) {
        this.ventariUser = ventariUser;
    }

    public String getVentariPassword() {
        return ventariPassword;
    }

    public void setVentariPassword(String ventariPassword) {
        this.ventariPassword = ventariPassword;
    }

    public Integer getMinutes() {
        return minutes;
    }

    public void setMinutes(Integer minutes) {
        this.minutes = minutes;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public Date getLastRun() {
        return lastRun;
    }

    public void setLastRun(Date lastRun) {
        this.lastRun = lastRun;
    }
}
