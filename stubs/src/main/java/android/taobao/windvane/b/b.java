package android.taobao.windvane.b;

// Stand-in for WindVane's UC core init listener (the name is WindVane's own): a() is called once the
// UC core is ready.
public class b {
    protected void a() {
    }
}
