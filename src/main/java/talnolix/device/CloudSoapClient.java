/*
 * Sends SOAP calls over HTTPS and reads their XML replies as DOM elements. A caller gets a
 * SoapRequest from buildRequest and adds parameters with withParameter, then passes it to
 * executeRequest. executeRequest builds the envelope string, posts it through postRequestLogged
 * and postRequest, and parses the reply with parseDocument. It then narrows the reply to the
 * single element named by the request. toDeviceList, getItemCount, getSettingString and
 * extractStringList read values from that returned element. Each SoapRequest reads
 * CloudService.session.connectionId when it is created, so a session must already exist before
 * buildRequest is called.
 */
package talnolix.device;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * <h2 class="h2">SOAP WebService Access</h2>
 * <p>Implementation of web service using SOAP. Note that whilst the underlying data is sent using
 * the SOAP protocol, in the API these classes and methods are mostly hidden.<p/>
 * <p>Network operations are done synchronously, and so must be run in a background thread.</p>
 */
class CloudSoapClient extends CloudService {


    String templateName = "CloudSoapTemplate";

    /**
     * Serializes an xml element into a String.
     *
     * @param element the xml object to serialize.
     * @return the xml document as a String.
     */
    private String serializeElement(Element element) throws TransformerException {
        // A new transformer is made on each call, so nothing is shared between calls; the whole
        // element, including its descendants, is written into the StringWriter.
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        DOMSource domSource = new DOMSource(element);
        StreamResult result = new StreamResult(new StringWriter());
        transformer.transform(domSource, result);
        return result.getWriter().toString();
    }

    /**
     * Returns the parsed document, or null if building the parser or parsing fails; the exception
     * is printed, not rethrown.
     */
    private Document parseDocument(InputStream inputStream) {
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        try {
            // reject DOCTYPE declarations so that no external entities are resolved
            builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // the parser does not support this feature
        }
        // If the parser rejects the DOCTYPE feature, parsing still goes ahead with the factory
        // defaults.
        try {
            final DocumentBuilder documentBuilder = builderFactory.newDocumentBuilder();
            final InputSource inputSource = new InputSource(inputStream);
            return documentBuilder.parse(inputSource);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }



    /**
     * Wraps the xml post request made by the similarly named methods, catching exceptions and
     * building an CloudException from them so that they have some consistent structure as
     * web service failures.
     *
     * @param soapString the SOAP Envelope to post to the webservice.
     */
    private Document postRequest(String soapString, boolean logThis) throws CloudException {
        // httpResponse stays -1 unless a connection exists and its status can still be read after
        // a failure.
        URL url = null;
        int httpResponse = -1;
        HttpsURLConnection conn = null;
        try {
            url = new URL("https://soap-service.example/externalapp.asmx");
            conn = (HttpsURLConnection)url.openConnection();
            // The Content-Length header is the UTF-8 byte count, not the character count, so a
            // non-ASCII payload is sized correctly.
            byte[] bytes = soapString.getBytes("UTF-8");
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            conn.setRequestProperty("Content-Length", String.valueOf(bytes.length));

            OutputStream outputStream = conn.getOutputStream();
            outputStream.write(bytes);
            outputStream.flush();

            conn.connect();
            // reads the response status before the body is fetched
            conn.getResponseCode();
            InputStream inputStream = conn.getInputStream();
            // At LogLevel.ALL the whole body is read into memory in 4096-byte chunks and then
            // parsed from a byte-array stream rather than from the network stream.
            if(CloudService.loggingLevel == CloudService.LogLevel.ALL) {
                ByteArrayOutputStream result = new ByteArrayOutputStream(4096);
                byte[] buffer = new byte[4096];
                int length;
                while ((length = inputStream.read(buffer)) != -1) {
                    result.write(buffer, 0, length);

                }
                result.flush();
                byte[] logAllBytes = result.toByteArray();
                inputStream = new ByteArrayInputStream(logAllBytes);
            }
            // May return null when parsing fails, since parseDocument swallows its exceptions;
            // executeRequest turns that into a CloudException.
            return parseDocument(inputStream);
        } catch (UnknownHostException mue) {
            // A host that cannot be resolved is reported with code -1, since no HTTP exchange took
            // place.
            throw new CloudException(-1, mue);
        } catch (Exception e){
            // For any other failure, an HTTP status is read if one is available; for example, a
            // server error where getInputStream throws would give a CloudException carrying 500.
            if (conn != null) {
                try {
                    httpResponse = conn.getResponseCode();
                }
                catch (IOException ioe) {}
            }
            e.printStackTrace();
            throw new CloudException(httpResponse,e);
        }
    }

    /**
     * Posts the request with the logging flag set.
     * @param soapString
     * @throws CloudException
     */
   private Document postRequestLogged(String soapString) throws CloudException {
       return postRequest(soapString,true);
   }

    @Override
    Object executeRequest(ServiceRequest request) throws CloudException {
        String soapString = (String)request.build();
        final Document response = postRequestLogged(soapString);
        if (response == null) {
            throw new CloudException(0,"Empty response from service");

        }
        Element element = response.getDocumentElement();
        if (request.getResponseName() != null) {
            NodeList nodes = element.getElementsByTagName(request.getResponseName());
            if (nodes.getLength() != 1) throw new CloudException(0,
                    String.format("%s: %d(<>1) answers in service message"
                            ,request.getOperationName()
                            , nodes.getLength()));
            Node node = nodes.item(0);
            if (node instanceof Element) {
                return node;
            }
        }
        return element;
    }

    @Override
    List<DeviceEntry> toDeviceList(final Object body) {
        // A null body gives an empty list rather than an exception.
        List<DeviceEntry> dl = new ArrayList<>();
          if (body != null) {
            Element element = (Element)body;
            NodeList nodes = element.getElementsByTagName("ConnectionsAvailableEx2");

                if (nodes.getLength() != 0) {
                    for (int i = 0; i < nodes.getLength(); i++) {
                        // Each ConnectionsAvailableEx2 element anywhere under the body gives one
                        // entry, in document order.
                        Element deviceElement = (Element) nodes.item(i);
                        try {
                            serializeElement(deviceElement);
                        } catch (TransformerException e) {
                            e.printStackTrace();
                        }
                        // The first SerialNumber descendant is taken; if there is none, item(0) is
                        // null and a NullPointerException follows.
                        String serial = deviceElement.getElementsByTagName("SerialNumber").item(0).getTextContent();
                        String name = "";
                        // A missing FriendlyName, or the literal text "anyType{}", falls back to
                        // the serial plus the first word of ProductName; for example, serial
                        // "12345" with product "Probe Reader X" gives "12345 Probe".
                        if (deviceElement.getElementsByTagName("FriendlyName").getLength() != 0
                                && !deviceElement.getElementsByTagName("FriendlyName")
                                .item(0)
                                .getTextContent()
                                .equals("anyType{}"))
                            name = deviceElement.getElementsByTagName("FriendlyName").item(0).getTextContent();
                        else {
                            name = serial + " " + deviceElement.getElementsByTagName("ProductName").item(0).getTextContent().split(" ")[0];
                        }
                        dl.add(new DeviceEntry(serial, name));
                    }
                }
          }
        return dl;
    }

    @Override
    int getItemCount(Object doc) {
        // Counts every direct child node, text and whitespace nodes included, not only child
        // elements.
        return ((Element)doc).getChildNodes().getLength();
    }




    @Override
    public String getSettingString(final Object obj, final String tagName) throws IllegalArgumentException {
        // A null object yields an empty string; otherwise the tag must occur exactly once among
        // all descendants, at any depth, or IllegalArgumentException is thrown.
        String text = "";
        if (obj != null) {
            Element element = ((Element)obj);
            NodeList nodes = element.getElementsByTagName(tagName);
            if (nodes.getLength() == 1) {
                text = nodes.item(0).getTextContent();
            } else {
                throw new IllegalArgumentException(String.format("Tag '%s' is not found or is not unique",tagName));

            }
        }
        return text;
    }

    @Override
    ServiceRequest buildRequest(String methodName, String resultTag) {
        return new SoapRequest(methodName,resultTag);
    }

    @Override
    List<String> extractStringList(final Object obj, final String tagName) {
        // Collects the text of every matching descendant in document order; a null object or no
        // match gives an empty list.
        List<String> list = new ArrayList<>();
        if (obj != null) {
            Element element = ((Element)obj);
            NodeList nodes = element.getElementsByTagName(tagName);
            if (nodes.getLength() > 0) {
                for (int i = 0; i < nodes.getLength(); i++) {
                    list.add(nodes.item(i).getTextContent());
                }
            }
        }
        return list;
    }



    /**
     * Builds the envelope by string formatting; names are inserted as they are, values XML-escaped.
     */
    class SoapRequest extends ServiceRequest{

        /**
         * The single %s is replaced by the namespaced operation element built in build().
         */
        final private String template = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
                "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>%s</soap:Body></soap:Envelope>";

        private StringBuilder body;

        SoapRequest(String methodName,String resultTag) {
            super(methodName,resultTag);
            // connectionID is always the first child of the operation element, and parameters
            // follow in the order they were added.
            body = new StringBuilder(element("connectionID",CloudService.session.connectionId.toString()));
        }

        @Override
        Object build() {
            // For example, operation "GetX" with parameter count=5 becomes <GetX xmlns="...">,
            // then the connectionID element, then <count>5</count>, then </GetX>, inside
            // soap:Body.
            return String.format(template, namespacedElement(getOperationName(), body.toString()));
        }

        @Override
        ServiceRequest withParameter(String name, Object val) {
            // String.valueOf turns a null value into the text "null"; the method returns this so
            // that calls can be chained.
            body.append(element(name,String.valueOf(val)));
            return this;
        }

        private String element(String name, String value) {
            // htmlEncode escapes characters such as < and & in the value, so any text is sent as
            // element content.
            return String.format("<%s>%s</%s>",name,TextUtils.htmlEncode(value),name);
        }

        private String namespacedElement(String name, String value) {
            // The body is inserted without escaping, because it already holds encoded child
            // elements.
            return  String.format("<%s xmlns=\"http://www.vendor.example/Protocols/ProtocolTestSupport/V1\">%s</%s>",name,value,name);
        }
    }

}
