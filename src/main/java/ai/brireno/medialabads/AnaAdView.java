/*
 * Holds an ad's WebView as its first child and forwards the host's resume, pause and destroy calls
 * to it. Each method checks child 0 and does nothing when there is no child or it is not a
 * WebView.
 */
package ai.brireno.medialabads;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

class AnaAdView extends RelativeLayout
{
    private static final String TAG = "AnaAdView";

    AnaAdView(Context context)
    {
        super(context);
    }

    void resume() {
        Logger.verbose(TAG, "resume");
        View view = getChildAt(0);
        if (view != null && view instanceof WebView) {
            ((WebView) view).onResume();
        }
    }

    void pause() {
        Logger.verbose(TAG, "pause");
        View view = getChildAt(0);
        if (view != null && view instanceof WebView) {
            ((WebView)view).onPause();
        }
    }

    void destroy() {
        Logger.verbose(TAG, "destroy");
        View view = getChildAt(0);
        if (view != null && view instanceof WebView) {
            ((WebView)view).destroy();
        }
    }


}
