/*
 * Builder that collects a Context, a String identifier and a zzq, then builds a qo0 from them.
 * Each setter rejects null with NullPointerException through Objects.requireNonNull and returns
 * this for chaining. zzd passes each stored field with its class to x04.c and then builds qo0 with
 * the parent vn0 and a null last argument, so all three setters are meant to run before zzd.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;

import com.google.android.gms.ads.internal.client.zzq;

import java.util.Objects;

final class oo0 implements lj2 {
   private Context b;
   private String c;
   private zzq d;
   private final vn0 a;

   oo0(vn0 parent, no0 marker) {
      this.a = parent;
   }

   @Override
   public final lj2 a(Context context) {
      Objects.requireNonNull(context);
      this.b = context;
      return this;
   }

   @Override
   public final lj2 b(zzq params) {
      Objects.requireNonNull(params);
      this.d = params;
      return this;
   }

   @Override
   public final lj2 zzb(String identifier) {
      Objects.requireNonNull(identifier);
      this.c = identifier;
      return this;
   }

   @Override
   public final mj2 zzd() {
      x04.c(this.b, Context.class);
      x04.c(this.c, String.class);
      x04.c(this.d, zzq.class);
      return new qo0(this.a, this.b, this.c, this.d, null);
   }
}
