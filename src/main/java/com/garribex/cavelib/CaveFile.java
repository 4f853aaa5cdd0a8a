package com.garribex.cavelib;

import com.garribex.cavelib.component.SurveyData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A cave file: the project's header and its survey rows, read from and written to plain XML with
 * one element per field.
 */
public final class CaveFile {

    private final Path path;
    private String caveName;
    private String unit;
    private boolean useMagneticAzimuth;
    private String geoCoding;
    private final List<SurveyData> surveyData = new ArrayList<>();

    /** Opens the cave file at path; save writes it back there. */
    public CaveFile(Path path) throws IOException {
        this.path = path;
        // The file is read while opening, so a missing or malformed file fails the constructor
        // with an IOException.
        try (InputStream in = Files.newInputStream(path)) {
            read(in);
        }
    }

    public void save() throws IOException {
        // newOutputStream truncates the existing file, which is then rewritten from the fields in
        // memory.
        try (OutputStream out = Files.newOutputStream(path)) {
            write(out);
        }
    }

    /** Replaces the whole content of this cave file with the one read from in. */
    public void read(InputStream in) throws IOException {
        try {
            // The whole document is parsed before any field is assigned, so a document that does
            // not parse leaves this file unchanged.
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            caveName = readField(root, "CaveName");
            unit = readField(root, "Unit");
            // parseBoolean is true only for "true", ignoring case; a missing element reads as ""
            // and so as false.
            useMagneticAzimuth = Boolean.parseBoolean(readField(root, "UseMagneticAzimuth"));
            geoCoding = readField(root, "GeoCoding");
            // Old rows are cleared first, so reading replaces them rather than appending.
            surveyData.clear();
            // getElementsByTagName returns descendants in document order, so rows keep the order
            // they have in the file.
            NodeList rows = root.getElementsByTagName("SurveyData");
            for (int i = 0; i < rows.getLength(); i++) {
                surveyData.add(SurveyData.read((Element) rows.item(i)));
            }
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException("Not a readable cave file: " + e.getMessage(), e);
        }
    }

    public void write(OutputStream out) throws IOException {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = document.createElement("CaveFile");
            document.appendChild(root);
            writeField(root, "CaveName", caveName);
            writeField(root, "Unit", unit);
            // The boolean is written as "true" or "false", which read parses back.
            writeField(root, "UseMagneticAzimuth", useMagneticAzimuth);
            writeField(root, "GeoCoding", geoCoding);
            for (SurveyData data : surveyData) {
                // Each row gets an empty SurveyData element and fills it with its own fields.
                data.write(writeField(root, "SurveyData", ""));
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // Indenting only adds whitespace between elements; every value read back is the text
            // of a leaf element.
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(document), new StreamResult(out));
        } catch (ParserConfigurationException | TransformerException e) {
            throw new IOException("Cannot write the cave file: " + e.getMessage(), e);
        }
    }

    /** The text of the first element named tag below parent, or "" when there is none. */
    public static String readField(Element parent, String tag) {
        NodeList elements = parent.getElementsByTagName(tag);
        // Searches all descendants, not only children, and takes the first in document order; a
        // missing tag gives "", which the numeric parsers reject.
        return elements.getLength() == 0 ? "" : elements.item(0).getTextContent();
    }

    /** Adds an element named tag holding value to parent, and returns it. */
    public static Element writeField(Element parent, String tag, Object value) {
        Element element = parent.getOwnerDocument().createElement(tag);
        // String.valueOf writes a null value as the text "null".
        element.setTextContent(String.valueOf(value));
        parent.appendChild(element);
        return element;
    }

    /**
     * A shot whose depth change is greater than its length cannot be; its length becomes that
     * depth change. Other rows are left alone.
     */
    public void correctDataInconsistency() {
        surveyData.forEach(data -> {
            // Example: depths 3.0 and 9.5 give a change of 6.5, so a length of 6.0 becomes 6.5
            // while 7.0 is kept. Locked rows are corrected too.
            double depthChange = Math.abs(data.getDepth() - data.getDepthIn());
            if (depthChange > data.getLength()) {
                data.setLength(depthChange);
            }
        });
    }

    public List<SurveyData> getSurveyData() {
        // The live list: changes through it change this file and are written by save.
        return surveyData;
    }

    public String getCaveName() {
        return caveName;
    }

    public void setCaveName(String caveName) {
        this.caveName = caveName;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public boolean getUseMagneticAzimuth() {
        return useMagneticAzimuth;
    }

    public void setUseMagneticAzimuth(boolean useMagneticAzimuth) {
        this.useMagneticAzimuth = useMagneticAzimuth;
    }

    public String getGeoCoding() {
        return geoCoding;
    }

    public void setGeoCoding(String geoCoding) {
        this.geoCoding = geoCoding;
    }
}
