/*
 * A single shared queue, holding up to 100 payment query tasks, and the futures of tasks already
 * handed to TaskExecutor. enqueueTask adds tasks, submitPending drains all of them into the
 * executor and keeps their futures, and cancelFutures interrupts any that are still running. All
 * three methods lock the queue instance, so adding, draining and cancelling never overlap. The
 * queue is created lazily by whichever method runs first.
 */
package com.dornemex.youshang.android.sale.business.pay;

import com.dornemex.youshang.task.TaskExecutor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * 支付任务队列
 */
public class PayTaskQueue {

    /**单例**/
    private  static volatile PayTaskQueue  instance ;

    /**待处理的**/
    private ArrayBlockingQueue<PayResultHandler.PaymentTask>  pendingQueue;

    private PayTaskQueue(){}

    /**双检锁单例**/
    public static PayTaskQueue getInstance(){
        if(instance==null){
            synchronized (PayTaskQueue.class){
                if(instance==null){
                    instance = new PayTaskQueue();
                }
            }
        }
        return instance ;
    }

    /**已提交任务的Future**/
    private List<Future> futures = new ArrayList<Future>();

    /**
     * 任务队列的单数限制为100
     */
    public synchronized void submitPending(){
        if(pendingQueue==null){
            // Created here as well as in enqueueTask, so a drain with nothing enqueued yet still
            // works and just finds an empty queue.
            pendingQueue = new ArrayBlockingQueue<PayResultHandler.PaymentTask>(100);
        }
        // Futures that are done or null are removed first, so the list holds only tasks that may
        // still be running.
        for (Iterator<Future> it = futures.iterator(); it.hasNext(); ) {
            Future old = it.next();
            if (old == null || old.isDone()) {
                it.remove();
            }
        }
        // Drains until the queue is empty; the null check on poll guards the peek-then-poll pair.
        while (pendingQueue.peek()!=null){
            PayResultHandler.PaymentTask  task = pendingQueue.poll();
            if(task!=null){
                Future f = TaskExecutor.submit(task);
                futures.add(f);
            }
        }
    }

    public synchronized void cancelFutures(){
        if(futures!=null){
            for(Future f : futures){
                if(f!=null&&!f.isDone()){
                    // cancel(true) interrupts a running task. Cancelled futures stay in the list
                    // until the next submitPending prunes them.
                    f.cancel(true);
                }
            }
        }
    }

    /** 添加至待处理队列 */
    public synchronized boolean enqueueTask(PayResultHandler.PaymentTask task){
        boolean success = false ;
        if(task!=null){
            try {
                if(pendingQueue==null){
                    pendingQueue = new ArrayBlockingQueue<PayResultHandler.PaymentTask>(100);
                }
                // Returns false if the queue is still full after 100 ms; an interrupt is printed
                // and also gives false.
                success = pendingQueue.offer(task,100, TimeUnit.MILLISECONDS) ;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return success ;
    }

}
