package android.taobao.windvane.base;

// Stand-in for WindVane's bridge delegate service: the host's hook on WindVane's JS bridge navigation.
public interface IBridgeDelegateService {
}
