package mtopsdk.mtop.domain;

// Stand-in for the API gateway SDK's BaseOutDo: the typed answer of a request (none here: callers read MtopResponse).
public abstract class BaseOutDo {
}
