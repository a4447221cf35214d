// Stand-in for Universal Image Loader's FailReason (obfuscated as com.b.a.b.a.b_2); carries universal-image-loader 1.9.5's reason.
package com.b.a.b.a;

import com.nostra13.universalimageloader.core.assist.FailReason;

public class b_2 extends FailReason {
    public b_2(FailReason reason) {
        super(reason.getType(), reason.getCause());
    }
}
