package androidx.core.app;

/**
 * The app's JobIntentService: taking the next work item can throw a SecurityException when the
 * system has already dropped the job; that ends the job quietly instead of crashing the app. It lies in
 * JobIntentService's package to reach dequeueWork.
 */
public abstract class CommonJobIntentService extends JobIntentService {

    @Override
    GenericWorkItem dequeueWork() {
        try {
            return super.dequeueWork();
        } catch (SecurityException e) {
            return null;
        }
    }
}
