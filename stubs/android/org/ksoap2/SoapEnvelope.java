// Stand-in for ksoap2 (not served here): a small SOAP 1.1 client with only the members the app
// calls. The envelope writes its request and keeps the result read from the response.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
