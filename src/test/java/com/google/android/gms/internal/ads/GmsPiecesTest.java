/*
 * Four Robolectric tests run against the application context. The first does package lookups
 * through b_2. The second fans three events out to a set of listeners. The third checks that ll's
 * callback F starts its request only once. The fourth checks that oo0's builder requires its
 * inputs.
 */
package com.google.android.gms.internal.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.ads.internal.client.zze;
import com.google.android.gms.ads.internal.client.zzq;
import com.google.android.gms.common.m.b_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The four pieces of the ads SDK, on their stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GmsPiecesTest {
    /**
     * All four tests share one Robolectric application context, and the builder test checks that
     * this exact instance ends up in the built object.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void packageLookupsAnswerForThisAppOnly() throws Exception {
        b_2 wrapper = new b_2(context);
        String self = context.getPackageName();
        assertEquals("iBubble Christmas", wrapper.d(self).toString());
        assertEquals("iBubble Christmas", wrapper.e(self).first.toString());
        assertEquals(self, wrapper.f(self, 0).packageName);
        assertEquals(self, wrapper.c(self, 0).packageName);
        assertFalse(wrapper.g());
        // An unknown package name must surface as NameNotFoundException; fail() catches any path
        // that returns normally instead.
        try {
            wrapper.d("com.example.not.there");
            fail();
        } catch (PackageManager.NameNotFoundException expected) {
        }
    }

    @Test
    public void eventsReachEveryListener() {
        final List<String> heard = new ArrayList<String>();
        // A local class lets each listener append to the shared list, so the final list records
        // how many listeners each event reached and in which order.
        class Listener implements d11 {
            public void R(ya1 cause) {
                heard.add("R");
            }

            public void d(zze params) {
                heard.add("d");
            }

            public void zzb() {
                heard.add("zzb");
            }
        }
        // The two instances are distinct, so the HashSet keeps both. Each name appears twice in a
        // row in the expected list, so both listeners must hear one event before the next is sent,
        // whatever order the set iterates in.
        l11 events = new l11(new HashSet<Object>(Arrays.asList(new Listener(), new Listener())));
        events.R(new ya1());
        events.d(new zze());
        events.zzb();
        assertEquals(Arrays.asList("R", "R", "d", "d", "zzb", "zzb"), heard);
    }

    @Test
    public void connectionStartsItsRequestOnce() throws Exception {
        final AtomicInteger asked = new AtomicInteger();
        // The anonymous subclass counts calls to a and delegates to super, so the request still
        // takes the path that dl gives it.
        nl owner = new nl(new dl() {
            @Override
            public Object a(zzawj request) {
                asked.incrementAndGet();
                return super.a(request);
            }
        });
        zzawj request = new zzawj();
        hf0 answer = new hf0();
        ll callbacks = new ll(owner, request, answer);
        // F is called twice on purpose: asked must end at 1, so the second call must not reach a
        // again.
        callbacks.F(null);
        callbacks.F(null);
        // The answer must complete with the very same request object within five seconds.
        assertSame(request, answer.get(5, TimeUnit.SECONDS));
        assertEquals(1, asked.get());

        // With no dl given, F still has to return normally, and nl.f must report true for that
        // owner afterwards.
        nl noClient = new nl(null);
        new ll(noClient, request, new hf0()).F(null);
        assertTrue(nl.f(noClient));
    }

    @Test
    public void builderNeedsContextIdentifierAndSize() {
        // This chain leaves out a(context), so zzd must throw IllegalStateException even though
        // the identifier and zzq are set.
        try {
            new oo0(new vn0(), null).zzb("unit").b(new zzq()).zzd();
            fail();
        } catch (IllegalStateException expected) {
        }
        // The full chain must build a qo0 whose field c holds the identifier and whose field b
        // holds the same context instance.
        qo0 built = (qo0) new oo0(new vn0(), null).a(context).zzb("unit").b(new zzq()).zzd();
        assertEquals("unit", built.c);
        assertSame(context, built.b);
    }
}
