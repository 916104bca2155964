/*
 * Wraps the JVM's default SAX parser factory with namespace awareness switched on in the
 * constructor, and forwards parser creation and feature calls to it. Other settings made on this
 * wrapper stay on it and never reach real, so a caller's setNamespaceAware(false) still leaves the
 * parsers namespace-aware.
 */
package devTools;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Test host: the phone's SAX parsers report element names by namespace, the JVM's only when asked, and
 * androidsvg (the theme's SVG icons) reads them so. Named by surefire's argLine as the JVM's SAXParserFactory.
 */
public class NamespaceSaxParserFactory extends SAXParserFactory {
    /**
     * newDefaultInstance builds the built-in factory without consulting the system property, so
     * this class is not chosen again for its own delegate.
     */
    private final SAXParserFactory real = SAXParserFactory.newDefaultInstance();

    public NamespaceSaxParserFactory() {
        real.setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        return real.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        real.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return real.getFeature(name);
    }
}
