package anetwork.channel.aidl;

import java.util.List;
import java.util.Map;

// Stand-in for the network library's response holder: status, header fields and body bytes.
public class NetworkResponse {
    private int statusCode;
    private Map<String, List<String>> connHeadFields;
    private byte[] bytedata;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public Map<String, List<String>> getConnHeadFields() {
        return connHeadFields;
    }

    public void setConnHeadFields(Map<String, List<String>> connHeadFields) {
        this.connHeadFields = connHeadFields;
    }

    public byte[] getBytedata() {
        return bytedata;
    }

    public void setBytedata(byte[] bytedata) {
        this.bytedata = bytedata;
    }
}
