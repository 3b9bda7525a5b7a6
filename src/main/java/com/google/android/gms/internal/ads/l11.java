/*
 * Forwards three listener callbacks to the listener set held by p61, each wrapping its argument in
 * a small object (or using j11.a) passed to A0.
 */
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.internal.client.zze;

import java.util.Set;

public final class l11 extends p61 implements d11 {
   public l11(Set listeners) {
      super(listeners);
   }

   @Override
   public final void R(ya1 cause) {
      this.A0(new k11(cause));
   }

   @Override
   public final void d(zze adRequestParams) {
      this.A0(new i11(adRequestParams));
   }

   @Override
   public final void zzb() {
      this.A0(j11.a);
   }
}
