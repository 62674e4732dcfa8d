package android.taobao.windvane.d;

// Stand-in for WindVane's attach-bottom listener (the name is WindVane's own): told when the page is
// scrolled to its bottom.
public interface a {
    void a();
}
