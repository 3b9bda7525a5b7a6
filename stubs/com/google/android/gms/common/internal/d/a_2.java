package com.google.android.gms.common.internal.d;

import android.os.Bundle;

/** Stand-in for a part of the Google Mobile Ads SDK, which no registry here serves: the connection callbacks of a client. */
public interface a_2 {
    void F(Bundle connectionHint);

    void w(int cause);
}
