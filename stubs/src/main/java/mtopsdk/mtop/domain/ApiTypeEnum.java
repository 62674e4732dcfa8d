package mtopsdk.mtop.domain;

// Stand-in for the API gateway SDK's ApiTypeEnum: the kind of API a request calls.
public enum ApiTypeEnum {
    ISV_OPEN_API
}
