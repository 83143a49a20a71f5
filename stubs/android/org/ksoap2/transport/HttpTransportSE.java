// Stand-in for ksoap2's HTTP transport (not served here): POSTs the envelope with its SOAPAction
// header over HttpURLConnection and reads the text of the first *Result element of the response.
package org.ksoap2.transport;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {
    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        SoapSerializationEnvelope soapEnvelope = (SoapSerializationEnvelope) envelope;
        byte[] body = soapEnvelope.toXml().getBytes("UTF-8");

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        OutputStream out = connection.getOutputStream();
        out.write(body);
        out.close();

        if (connection.getResponseCode() >= 400) {
            throw new IOException("SOAP call " + soapAction + " failed: HTTP " + connection.getResponseCode());
        }
        InputStream in = connection.getInputStream();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // ksoap2 parses the whole envelope into a SoapPrimitive or SoapObject, but this
                // stub keeps only the text of the first element whose name ends in Result, as a
                // String.
                if (event == XmlPullParser.START_TAG && parser.getName().endsWith("Result")) {
                    soapEnvelope.setResponse(parser.nextText());
                    break;
                }
            }
        } finally {
            in.close();
        }
    }
}
