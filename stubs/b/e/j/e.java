package b.e.j;

/** Stand-in for a part of the Google Mobile Ads SDK, which no registry here serves:  a pair of two values. */
public class e<F, S> {
    public final F a;
    public final S b;

    public e(F first, S second) {
        this.a = first;
        this.b = second;
    }

    public static <F, S> e<F, S> a(F first, S second) {
        return new e<F, S>(first, second);
    }
}
