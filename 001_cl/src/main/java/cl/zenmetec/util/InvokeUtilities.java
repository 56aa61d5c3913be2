package cl.zenmetec.util;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 
 * Provides methods to execute code in new threads.
 * 
 */
public class InvokeUtilities {

    /**
     * Unbounded cached pool; its threads are non-daemon and idle threads time out.
     */
    static final ExecutorService executorService = Executors.newCachedThreadPool();

    /** Spawns a thread and calls the {@link Runnable#run()} 
     * method. 
     * */
    public static void invokeLater(Runnable runnable) {
        executorService.execute(runnable);
    }

    /**
     * Start invocation and blocks until complete.
     * 
     * @param runnable
     * @throws ExecutionException 
     * @throws InterruptedException 
     */
    public static void invokeAndWait(Runnable runnable) throws InterruptedException, ExecutionException {
        
        // not going to need the Future object
        executorService.submit(runnable).get();
        
    }
    
    /** 
    * Blocks until the specified call is complete, or until the specified timeout
    * has elapsed.
    * @param timeout
    * @param unit
    * @return true if the operation is done; otherwise it is cancelled and false is returned.
    * @throws ExecutionException 
    * @throws InterruptedException 
    * @throws TimeoutException
    */
    public static boolean invokeAndWait(Runnable runnable, final long timeout, final TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
                
        Future<?> future = executorService.submit(runnable);
        // On expiry the task is cancelled before TimeoutException is thrown on, so the cancel
        // branch below is reached only if get returns while not done.
        try {
            future.get(timeout, unit);
        }
        catch (TimeoutException e) {
            future.cancel(true);
            throw e;
        }
        
        boolean result = false;
        if (!future.isDone()) {
            future.cancel(true);
            result = false;
        }
        else {
            result = true;
        }
        return result;
    }

    /**
     * Hidden constructor.
     * This class shall be used in a static way.
     */
    private InvokeUtilities() {}
    
}
