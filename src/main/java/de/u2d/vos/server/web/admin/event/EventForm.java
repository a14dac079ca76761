/*
 * Form object for the event admin pages: it holds the Event being edited plus a user name and
 * password. EventPage hands those two to the event reader's initAuth before a read.
 */
package de.u2d.vos.server.web.admin.event;

import de.u2d.vos.server.business.event.Event;

public class EventForm {  
    private Event event; 
    
    private String ventariUser;
    
    private String ventariPassword;
    
    public Event getEvent() {
        return event;
    }
    
    public void setEvent(Event event) {
        this.event = event;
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
}
