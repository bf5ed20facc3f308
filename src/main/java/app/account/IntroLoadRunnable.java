/*
 * Task that subscribes the intro activity to the view model's connection list, passing the
 * activity as lifecycle owner so ServerListObserver's updates are tied to its lifecycle.
 */
package app.account;

import com.ralbenia.elcloud.IntroActivity;

public final class IntroLoadRunnable implements Runnable {
    public final IntroActivity activity;

    public IntroLoadRunnable(IntroActivity instance) {
        this.activity = instance;
    }

    @Override
    public final void run() {
        IntroActivity instance = this.activity;

        instance.viewModel.getConnections().observe(
                instance,
                new ServerListObserver(instance)
        );
    }
}
