/*
 * A Kotlin function object whose type picks one of two mappings: type 0 turns a Byte into two
 * uppercase hex digits, and any other type ignores its non-null argument and returns a random int.
 */
package app.device;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.random.Random;

public final class ValueMapper implements Function1 {
    public final int type;

    public ValueMapper(int type) {
        this.type = type;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object value) {
        switch (this.type) {
            case 0: {
                Byte b = (Byte) value;
                // Negative bytes are shown as their unsigned value, so -1 gives "FF" and 10 gives
                // "0A".
                return String.format("%02X", b.byteValue());
            }
            default: {
                Intrinsics.checkNotNullParameter(value, "it");
                // nextInt returns 0 to 2147418111, so adding 65536 gives a result from 65536 up to
                // 2147483647 without overflow.
                return Random.Default.nextInt(2147418112) + 65536;
            }
        }
    }
}
