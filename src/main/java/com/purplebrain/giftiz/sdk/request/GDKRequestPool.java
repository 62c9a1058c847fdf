package com.purplebrain.giftiz.sdk.request;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The GDKRequestPool singleton contains and controls the execution of queued GDKGenericRequests. The executing by GDKRequestPool ensures
 * that no more then two requests are executed at the same time.
 * <p/>
 * <p>Please be aware that any (possible and additional) callbacks of the GDKGenericRequests will be called on a separate thread and that those
 * need to take extra care of synchronization.
 */
public class GDKRequestPool {

  /**
   * Two worker threads, so at most two requests run at once; callbacks run on these threads.
   */
  private static ExecutorService executorService = Executors.newFixedThreadPool(2);

  private static Queue<GDKGenericRequest> requestPool = new ConcurrentLinkedQueue<GDKGenericRequest>();
  private static Queue<GDKGenericRequest> currentlyRunningRequestPool = new ConcurrentLinkedQueue<GDKGenericRequest>();
  private static Queue<GDKGenericRequest> waitingRequestPool = new ConcurrentLinkedQueue<GDKGenericRequest>();

  public synchronized static void addRequest(GDKGenericRequest requestToAdd) {

    boolean poolsAlreadyContainSameRequest = poolsAlreadyContainSameRequest(requestToAdd);

    // A request of the same class already running, queued or waiting blocks this one unless it
    // allows duplicates.
    if (!poolsAlreadyContainSameRequest || (poolsAlreadyContainSameRequest && requestToAdd.canHaveRequestTwiceInQueue())) {

      requestPool.add(requestToAdd);

      // Dispatch happens right away, so requestPool is drained by the end of this call.
      emptyPool();
    }
  }

  /**
   * Call this method to temporarily keep a request inside the RequestPool (until network is available). The request won't be executed. As soon as the request has been
   * executed (and removed from this pool) it can be added again by adding it to the RequestPool via addRequest().
   */
  synchronized static void addToWaitingPool(GDKGenericRequest requestToAdd) {

    waitingRequestPool.add(requestToAdd);
  }

  /**
   * Each pass moves the top-priority request into the running set and hands it to the executor,
   * then recurses until requestPool is empty. With three queued requests that is three nested
   * calls. Requests whose priority is none of the three checked levels are never taken, so the
   * recursion would not end.
   */
  private synchronized static void emptyPool() {

    GDKGenericRequest requestToRun = findHighestPriorityRequest();

    if (requestToRun != null) {

      // Recorded as running before execution so the duplicate check sees it while it runs.
      currentlyRunningRequestPool.add(requestToRun);
      executorService.execute(requestToRun);
    }

    if (!requestPool.isEmpty()) {
      emptyPool();
    }
  }

  private static GDKGenericRequest findHighestPriorityRequest() {

    GDKGenericRequest requestToReturn = findRequestOfPriority(GDKGenericRequest.RequestPriority.VERY_HIGH);

    if (requestToReturn == null)
    requestToReturn = findRequestOfPriority(GDKGenericRequest.RequestPriority.HIGH);

    if (requestToReturn == null)
    requestToReturn = findRequestOfPriority(GDKGenericRequest.RequestPriority.LOW);

    return requestToReturn;
  }

  /**
   * Removes and returns the first request of the given priority, or null if none; FIFO within one
   * priority.
   */
  private static GDKGenericRequest findRequestOfPriority(GDKGenericRequest.RequestPriority priorityToFind) {

    GDKGenericRequest foundRequest = null;

    for (GDKGenericRequest currentRequest : requestPool) {

      if (priorityToFind.equals(currentRequest.getRequestPriority())) {

        foundRequest = currentRequest;

        requestPool.remove(currentRequest);

        break;
      }
    }

    return foundRequest;
  }

  /**
   * Call this method if a network connection is available so that requests inside the waitingRequestPool get added to the requestPool again.
   */
  synchronized static void networkAvailableNotification() {

    // Waiting requests go back to the queue in their stored order and are dispatched at once.
    requestPool.addAll(waitingRequestPool);

    waitingRequestPool.clear();

    emptyPool();
  }

  /**
   * Duplicates are judged by concrete class only, not by request contents.
   */
  private static boolean poolsAlreadyContainSameRequest(GDKGenericRequest requestToAdd) {

    for (GDKGenericRequest currentlyRunningRequest : currentlyRunningRequestPool) {

      if (currentlyRunningRequest.getClass().equals(requestToAdd.getClass())) {

        return true;
      }
    }

    for (GDKGenericRequest currentlyInQueueRequest : requestPool) {

      if (currentlyInQueueRequest.getClass().equals(requestToAdd.getClass())) {

        return true;
      }
    }

    for (GDKGenericRequest currentlyInWaitingQueueRequest : waitingRequestPool) {

      if (currentlyInWaitingQueueRequest.getClass().equals(requestToAdd.getClass())) {

        return true;
      }
    }

    return false;
  }

  synchronized static boolean removeFromCurrentlyRunningRequestPool(GDKGenericRequest requestToRemove) {

    return currentlyRunningRequestPool.remove(requestToRemove);
  }

  synchronized static boolean removeFromWaitingPool(GDKGenericRequest requestToRemove) {

    return waitingRequestPool.remove(requestToRemove);
  }
}
