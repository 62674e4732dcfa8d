package mtopsdk.mtop.domain;

// Stand-in for the API gateway SDK's JsonTypeEnum: the form of the answer's JSON.
public enum JsonTypeEnum {
    JSON, ORIGINALJSON
}
