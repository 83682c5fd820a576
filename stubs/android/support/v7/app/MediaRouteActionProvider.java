// Stand-in for mediarouter-v7's MediaRouteActionProvider (not served on Maven Central): the cast
// menu item's provider. It keeps the selector; it shows no route chooser (there is no discovery:
// see MediaRouter.connectDevice).
package android.support.v7.app;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.support.v7.media.MediaRouteSelector;
import android.view.View;

public class MediaRouteActionProvider extends ActionProvider {
    private MediaRouteSelector selector;

    public MediaRouteActionProvider(Context context) {
        super(context);
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        this.selector = selector;
    }

    @Override
    public View onCreateActionView() {
        // No cast button here; the real provider returns a MediaRouteButton.
        return null;
    }
}
