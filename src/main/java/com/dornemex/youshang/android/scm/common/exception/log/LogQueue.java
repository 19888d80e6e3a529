/*
 * Bounded producer-consumer buffer of log records guarded by one lock. enqueue waits on notFull
 * while 5000 records are held, and drainAll waits on notEmpty until at least one exists. Each side
 * signals the other after changing the list.
 */
package com.dornemex.youshang.android.scm.common.exception.log;

import java.util.LinkedList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LogQueue {
    private LinkedList<String> items = new LinkedList<String>();

    private Lock lock = new ReentrantLock();

    private Condition notFull = lock.newCondition();

    private Condition notEmpty = lock.newCondition();

    public void enqueue(String message) {
        lock.lock();
        try {
            // An interrupt during this wait ends the call with the message dropped.
            while (items.size() >= 5000) {
                System.out.println("warning: data queue is full!");
                notFull.await();
            }

            // Newest entries go to the back, so each drained batch is in arrival order.
            items.addLast(message);
            notEmpty.signal();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

    public LinkedList<String> drainAll() {
        LinkedList<String> copys = new LinkedList<String>();
        lock.lock();
        try {
            while (items.size() == 0) {
                System.out.println("warning: data queue is empty!");
                notEmpty.await();
            }

            // Copies the whole list and clears it under the lock, so no record is lost or repeated
            // between batches. signalAll wakes every blocked producer because all slots were
            // freed.
            copys.addAll(items);
            items.clear();
            notFull.signalAll();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
        return copys;
    }
}
