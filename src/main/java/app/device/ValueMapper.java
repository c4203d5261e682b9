package app.device;

import com.lumaxtv.lumax_tv.MainActivity;

import java.util.Arrays;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import rng.RandomProvider;
import rng.Randoms;

public final class ValueMapper implements Function1 {
    public final int type;

    public ValueMapper(int i) {
        this.type = i;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object value) {
        switch (this.type) {
            case 0: {
                Object[] args = new Object[1];
                Byte b = (Byte) value;
                args[0] = b;
                b.byteValue();
                int requestCode = MainActivity.REQUEST_CODE;
                // Two uppercase hex digits. A negative byte wraps to unsigned, so -1 gives "FF"
                // and 10 gives "0A".
                return String.format("%02X", Arrays.copyOf(args, 1));
            }
            default: {
                Intrinsics.checkNotNullParameter(value, "it");
                RandomProvider provider = Randoms.DEFAULT;
                // nextInt(2147418112) yields 0 to 2147418111, and adding 65536 gives 65536 to
                // 2147483647. The sum never overflows.
                return Randoms.DEFAULT.getRandom().nextInt(2147418112) + 65536;
            }
        }
    }
}
