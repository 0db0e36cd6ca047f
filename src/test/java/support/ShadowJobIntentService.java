package support;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.Deque;

/** The host's part of JobIntentService: enqueueWork queues the work, run() hands it to the service as Android would. */
@Implements(JobIntentService.class)
public class ShadowJobIntentService {

    static final Deque<Object[]> queue = new ConcurrentLinkedDeque<>();

    @Implementation
    protected static void enqueueWork(Context context, ComponentName component, int jobId, Intent work) {
        // As JobScheduler does, a job id that another service's queued work holds is taken over with that work dropped.
        queue.removeIf(job -> (int) job[2] == jobId && !job[0].equals(component.getClassName()));
        queue.add(new Object[]{component.getClassName(), work, jobId});
    }

    /** Runs every queued work item, and what those enqueue in turn, in order; work that queues more without end fails. */
    public static void run() throws Exception {
        for (int count = 0; !queue.isEmpty(); count++) {
            if (count == 1000) throw new AssertionError("the queued work never settles");
            Object[] job = queue.poll();
            Class<?> type = Class.forName((String) job[0]);
            Object service = Robolectric.buildService(type.asSubclass(android.app.Service.class), (Intent) job[1]).create().get();
            Method handle = type.getDeclaredMethod("onHandleWork", Intent.class);
            handle.setAccessible(true);
            try {
                handle.invoke(service, job[1]);
            } catch (java.lang.reflect.InvocationTargetException e) {
                throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
            }
        }
    }

    /** True when no work is queued. */
    public static boolean isIdle() {
        return queue.isEmpty();
    }

    public static void clear() {
        queue.clear();
    }
}
