/*
 * Registers an enabled EmbedViewFactory as the EmbedViewProvider service in the shared
 * ServiceRegistry.
 */
package android.taobao.windvane.embed;

import android.taobao.windvane.base.ServiceRegistry;
import android.taobao.windvane.extra.service.EmbedViewProvider;

public class EmbedViewRegistry {

    public static void registerDefaults() {
        ServiceRegistry.getInstance().register(EmbedViewProvider.class, new EmbedViewFactory(true));
    }
}
