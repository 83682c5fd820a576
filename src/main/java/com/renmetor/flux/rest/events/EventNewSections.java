/*
 * Event carrying one section uid, which the constructor sets.
 */
package com.renmetor.flux.rest.events;

public class EventNewSections extends EventsManager.Event {
    public long uid;

    public EventNewSections(final long uid) {
        super();
        this.uid = uid;
    }

}
