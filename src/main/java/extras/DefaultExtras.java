/*
 * A mutable extras map that starts out holding the entries of another extras object.
 */
package extras;

import kotlin.jvm.internal.Intrinsics;

public final class DefaultExtras extends BaseExtras {
    /**
     * The int argument is ignored; this always starts from EmptyExtras.INSTANCE.
     */
    public DefaultExtras(int i) {
        this(EmptyExtras.INSTANCE);
    }

    public DefaultExtras(BaseExtras initialExtras) {
        super();
        Intrinsics.checkNotNullParameter(initialExtras, "initialExtras");
        this.map.putAll(initialExtras.map);
    }
}
