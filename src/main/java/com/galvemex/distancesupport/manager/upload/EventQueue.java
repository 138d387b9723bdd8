package com.galvemex.distancesupport.manager.upload;

import java.util.LinkedList;

/**
 * FIFO of the event reports waiting for upload. The head stays until deleteEvent(), so a report
 * whose upload failed is sent again on the next attempt.
 */
public class EventQueue {

  private final LinkedList<InternalEvent> events = new LinkedList<>();

  public synchronized void addEvent(InternalEvent event) {
    events.addLast(event);
  }

  /**
   * Returns the head without removing it, or null when the queue is empty.
   */
  public synchronized InternalEvent getNextEvent() {
    return events.peekFirst();
  }

  public synchronized void deleteEvent() {
    events.pollFirst();
  }

  public synchronized void clear() {
    events.clear();
  }

  public synchronized boolean isQueueEmpty() {
    return events.isEmpty();
  }
}
