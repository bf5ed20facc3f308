package app.account;

import com.ralbenia.elcloud.IntroActivity;

public final class IntroSessionCallback implements f.c.a.d.a.h.b {
    public final IntroActivity activity;

    public IntroSessionCallback(IntroActivity instance) {
        this.activity = instance;
    }

    @Override
    public final void b(Object p) {
        IntroActivity instance = this.activity;
        f.c.a.d.a.a.a session = (f.c.a.d.a.a.a) p;
        if (session.o() == 3) {
            try {
                instance.accountComponent.b(
                        session,
                        1,
                        instance,
                        instance.updateRequestCode
                );
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
    }
}
