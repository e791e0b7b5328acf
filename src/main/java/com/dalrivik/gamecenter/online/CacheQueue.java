/*
 * A synchronized FIFO of pending requests: producers add at the tail, and a consumer blocks until
 * something can be taken from the head.
 */
package com.dalrivik.gamecenter.online;

import java.util.LinkedList;

public class CacheQueue {
    private LinkedList<Object> queue = new LinkedList<Object>();

  
    public synchronized boolean isEmpty() {
        return (queue.size() == 0);
    }

    public synchronized int countPending() {
        return queue.size();
    }

    public synchronized void clearPendingRequest() {
        queue.clear();
    }

    public synchronized void pushRequest(Object message) {
        queue.addLast(message);
        // Wakes one thread blocked in popRequest; the while loop there re-checks the size, so a
        // wake-up that finds the queue empty just waits again.
        notify();
    }

    public synchronized Object popRequest(long timeOut) throws InterruptedException {
        while (queue.size() <= 0) {
            try {
                wait();
            } catch (InterruptedException e) {
                throw e;
            }
        }
        return queue.removeFirst();
    }
    public synchronized Object peekFirstRequest(){
        if (queue.size() > 0){
            Object r = queue.getFirst();
            return r;
        } else {
            return null;
        }
    }

 
}
