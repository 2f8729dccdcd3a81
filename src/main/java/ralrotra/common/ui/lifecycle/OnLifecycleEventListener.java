package ralrotra.common.ui.lifecycle;

/**
 * Callback pair for the app moving to the foreground or to the background.
 */
public abstract class OnLifecycleEventListener {

    public abstract void onForeground();
    public abstract void onBackground();

}
