/*
 * Builds an error-reporting client from a Context and a token. Components made from the token
 * share the b_3 object and are assembled into request objects, and each request is handed to b.a.
 * Both a(Throwable) overloads wrap the error in a report and send it the same way. The static
 * helpers run requests and log their failures, and the version check posts its outcome to the main
 * thread.
 */
package im.fir.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public final class c {
    final k b_3;
    private final l store;
    final a c;
    final p e;
    private final Context appContext;

    c(Context context) {
        this(context, null);
    }

    c(Context context, String appToken) {
        this(context, appToken, true);
    }

    /**
     * Throws NullPointerException if context is null, or if no token is given and none can be read
     * from the application's meta-data.
     */
    c(Context context, String appToken, boolean detectUncaughtExceptions) {
        if (context == null) {
            throw new NullPointerException("You must set a non-null context");
        }
        // Keeping only the application context avoids holding on to a passed-in Activity.
        this.appContext = context.getApplicationContext();
        if (TextUtils.isEmpty(appToken)){
            try {
                ApplicationInfo appInfo = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
                // Any lookup failure, including absent meta-data, is printed and leaves the token
                // unchanged. An empty token stays empty and passes the null check below.
                appToken = appInfo.metaData.getString("BUG_HD_SDK_GENERAL_KEY");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (appToken == null) {
            throw new NullPointerException("You must provide a BugHD General key");
        }
        // b_3 is built from the token and shared by every component created below. store and c
        // exist before the request builders receive them.
        this.b_3 = new k(appToken);
        this.c = new a(appContext, this.b_3);
        this.store = new l(appContext);
        this.e = new p(this.b_3, appContext);
        if (detectUncaughtExceptions) {
            r.a(this);
        }
        this.e.a();

        // Both pipelines are put together the same way: a builder gets store and c, a sender wraps
        // the builder, and the sender is handed to b.a.
        aa requestBuilder = new aa(appContext, this.b_3);
        requestBuilder.a(this.store);
        requestBuilder.a(this.c);

        ab submitter = new ab(this.b_3);
        submitter.a(requestBuilder);
        b.a(new e(this, submitter));

        y builder = new y(this.b_3);
        builder.a(this.store);
        builder.a(this.c);

        z collector = new z(this.b_3);
        collector.a(builder);
        b.a(new g(this, collector));

        // The update request is queued only when e() returns true after the checker receives the
        // two b_3 fields.
        aq updateChecker = new aq(appContext);
        updateChecker.a(this.b_3.f);
        updateChecker.a(this.b_3.e);
        if (updateChecker.e()) {
            ar req = new ar(appContext, this.b_3);
            req.a(updateChecker);
            b.a(new h(this, req));
        }
    }

    /**
     * Report an error to BugHD with the given callback attached to the report.
     *
     * @param throwable The error.
     */
    public final void a(Throwable throwable, al callback) {
        // The two overloads differ only in what is attached: this one attaches the callback, the
        // other calls report.a() with no argument.
        n report = new n(this.b_3, throwable);
        report.a(callback);
        sendReport(report);
    }

    /**
     * Report an error to BugHD.
     *
     * @param throwable The error.
     */
    public final void a(Throwable throwable) {
        n report = new n(this.b_3, throwable);
        report.a();
        sendReport(report);
    }

    /**
     * Attaches store, c and a new m to the report. It then hands b.a a d that holds both the
     * poster and the report, so a failed send can still reach the report.
     */
    private void sendReport(n report) {
        report.a(this.store);
        report.a(this.c);
        report.a(new m(this.appContext));

        o poster = new o(this.b_3);
        poster.a(report);
        b.a(new d(this, poster, report));
    }

    public final void a(String appId, int versionCode, VersionCheckCallback callback) {
        // onStart runs on the calling thread before the check is queued. A null callback throws
        // here.
        callback.onStart();
        b.a(new f(this, appId, versionCode, callback));
    }

    public final t a() {
        // The listener is stored on the shared b_3, so components holding b_3 see changes made
        // through either accessor.
        return this.b_3.g;
    }

    public final void a(t listener) {
        this.b_3.g = listener;
    }

    static String b(ak request) {
        try {
            if (false) {
                throw (w) null;
            }
            if (false) {
                throw (v) null;
            }
            // Returns the request's result, or null after logging if it throws.
            return request.a();
        } catch (w e) {
            Log.w("FIR", "Could not send install info to BugHD, saving to disk to send later");
        } catch (v e) {
            Log.w("FIR", "Bad response when sending data to BugHD");
        } catch (Exception e) {
            ah.a("Problem sending error to BugHD", e);
        }
        return null;
    }

    private void notifyVersionCheckError(final Exception e, final VersionCheckCallback callback) {
        if (callback != null) {
            // Posting to the main looper delivers the error on the UI thread. A null callback
            // drops it.
            new Handler(Looper.getMainLooper()).post(new i(this, callback, e));
        }
    }

    static void access$7200(c client, ak request, n report) {
        try {
            if (false) {
                throw (w) null;
            }
            if (false) {
                throw (v) null;
            }
            request.a();
        } catch (w e) {
            Log.w("FIR", "Could not send error(s) to BugHD, saving to disk to send later");
            // Only on w is the report handed to e.a to be kept for a later send. v and other
            // exceptions are only logged.
            client.e.a(report);
        } catch (v e) {
            Log.w("FIR", "Bad response when sending data to BugHD");
        } catch (Exception e) {
            ah.a("Problem sending error to BugHD", e);
        }
    }

    static void access$7800(c client, String appId, int versionCode, VersionCheckCallback callback) {
        try {
            if (false) {
                throw (w) null;
            }
            if (false) {
                throw (v) null;
            }
            // A null result is dropped silently. A non-null result reaches the callback on the
            // main thread through j.
            String result = u_2.a(new as(client.b_3, client.c.a(), appId, versionCode).b());
            if (result != null && callback != null) {
                new Handler(Looper.getMainLooper()).post(new j(client, callback, result));
            }
        } catch (w e) {
            // Every failure type, checked or not, follows the same main-thread error path.
            client.notifyVersionCheckError(e, callback);
        } catch (v e) {
            client.notifyVersionCheckError(e, callback);
        } catch (Exception e) {
            client.notifyVersionCheckError(e, callback);
        }
    }

}
