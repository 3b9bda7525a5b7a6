/*
 * Callback object holding an nl owner, a request and an hf0; under the lock from nl.b it proceeds
 * only while nl.f reports false, calls nl.d with true, then starts an il task and registers a jl
 * with the hf0.
 */
package com.google.android.gms.internal.ads;

import android.os.Bundle;

final class ll implements com.google.android.gms.common.internal.d.a_2 {
   final nl c;
   final zzawj a;
   final hf0 b;

   ll(nl owner, zzawj request, hf0 callback) {
      this.c = owner;
      this.a = request;
      this.b = callback;
   }

   @Override
   public final void F(Bundle bundle) {
      synchronized(nl.b(this.c)) {
         nl owner = this.c;
         // nl.d is called before the null check, so a null client still returns after that call
         // has been made.
         if (!nl.f(owner)) {
            nl.d(owner, true);
            dl client = nl.a(this.c);
            if (client == null) {
               return;
            }

            pa3 task = cf0.a.b(new il(this, client, this.a, this.b));
            hf0 callback = this.b;
            callback.a(new jl(callback, task), cf0.f);
         }
      }
   }

   @Override
   public final void w(int cause) {
   }
}
