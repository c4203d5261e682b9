package extras;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Extra values keyed by object, handed to a factory along with the type it creates.
 */
public abstract class BaseExtras {
    public final Map<Object, Object> map = new LinkedHashMap<>();
}
