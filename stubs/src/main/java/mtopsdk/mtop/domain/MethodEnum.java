package mtopsdk.mtop.domain;

// Stand-in for the API gateway SDK's MethodEnum: the HTTP method of a request.
public enum MethodEnum {
    GET("GET"), POST("POST");

    private final String method;

    MethodEnum(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }
}
