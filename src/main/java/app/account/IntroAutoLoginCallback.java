package app.account;

import com.ralbenia.elcloud.IntroActivity;

public final class IntroAutoLoginCallback implements f.c.a.d.a.h.b {
    public final IntroActivity activity;

    public IntroAutoLoginCallback(IntroActivity instance) {
        this.activity = instance;
    }

    @Override
    public final void b(Object p) {
        IntroActivity instance = this.activity;
        f.c.a.d.a.a.a session = (f.c.a.d.a.a.a) p;
        if (session.o() == 2 &&
                (session.j(f.c.a.d.a.a.c_2.c(1)) != null)) {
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
