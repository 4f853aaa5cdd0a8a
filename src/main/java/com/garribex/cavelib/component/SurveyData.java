/*
 * Holds one survey row and moves it to and from XML. read fills a new row from the child elements
 * of a SurveyData element through CaveFile.readField, and write adds the same children through
 * CaveFile.writeField for read to find again. The explorer and section strings each pack two
 * parts, which the helpers below take apart. Rows are changed in place through the setters.
 */
package com.garribex.cavelib.component;

import com.garribex.cavelib.CaveFile;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * One survey row: the shot to a station, its walls, its passage shape and who surveyed it. A
 * section carries its tags after '#', and the explorer field holds both the explorer and the
 * surveyor as XML.
 */
public final class SurveyData {

    private int ID;
    private String name;
    /**
     * Text before the first '#' is the section's name; the rest, '#' included, is its tags.
     */
    private String section;
    /**
     * Holds both names in the form getExplorerSurveyorXML builds.
     */
    private String explorer;
    private String comment;
    private String date;
    private String color;
    private double length;
    private double depth;
    /**
     * CaveFile.correctDataInconsistency takes the shot's depth change as the absolute difference
     * of depth and depthIn.
     */
    private double depthIn;
    private double left;
    private double right;
    private double up;
    private double down;
    private boolean locked;
    private final Shape shape = new Shape();

    /** Reads a row from its SurveyData element, one child element per field. */
    public static SurveyData read(Element element) {
        SurveyData data = new SurveyData();
        // readField gives "" for a missing field, and parsing "" as a number throws
        // NumberFormatException, which CaveFile.read does not catch, so it propagates out of the
        // read.
        data.ID = Integer.parseInt(CaveFile.readField(element, "ID"));
        data.name = CaveFile.readField(element, "Name");
        data.section = CaveFile.readField(element, "Section");
        data.explorer = CaveFile.readField(element, "Explorer");
        data.comment = CaveFile.readField(element, "Comment");
        data.date = CaveFile.readField(element, "Date");
        data.color = CaveFile.readField(element, "Color");
        data.length = Double.parseDouble(CaveFile.readField(element, "Length"));
        data.depth = Double.parseDouble(CaveFile.readField(element, "Depth"));
        data.depthIn = Double.parseDouble(CaveFile.readField(element, "DepthIn"));
        data.left = Double.parseDouble(CaveFile.readField(element, "Left"));
        data.right = Double.parseDouble(CaveFile.readField(element, "Right"));
        data.up = Double.parseDouble(CaveFile.readField(element, "Up"));
        data.down = Double.parseDouble(CaveFile.readField(element, "Down"));
        // parseBoolean is true only for "true", ignoring case, so a missing field reads as false.
        data.locked = Boolean.parseBoolean(CaveFile.readField(element, "Locked"));
        // getElementsByTagName searches all descendants, so this finds the RadiusVector elements
        // inside Shape in document order, the order write put them in.
        NodeList radii = element.getElementsByTagName("RadiusVector");
        for (int i = 0; i < radii.getLength(); i++) {
            data.shape.getRadiusCollection().add(new RadiusVector(Double.parseDouble(radii.item(i).getTextContent())));
        }
        return data;
    }

    /** Writes the row's fields as children of its SurveyData element, in the order read takes. */
    public void write(Element element) {
        CaveFile.writeField(element, "ID", ID);
        CaveFile.writeField(element, "Name", name);
        CaveFile.writeField(element, "Section", section);
        CaveFile.writeField(element, "Explorer", explorer);
        CaveFile.writeField(element, "Comment", comment);
        CaveFile.writeField(element, "Date", date);
        CaveFile.writeField(element, "Color", color);
        CaveFile.writeField(element, "Length", length);
        CaveFile.writeField(element, "Depth", depth);
        CaveFile.writeField(element, "DepthIn", depthIn);
        CaveFile.writeField(element, "Left", left);
        CaveFile.writeField(element, "Right", right);
        CaveFile.writeField(element, "Up", up);
        CaveFile.writeField(element, "Down", down);
        CaveFile.writeField(element, "Locked", locked);
        // Shape is written even with no radii; read skips the element itself and collects its
        // RadiusVector children.
        Element shapeElement = CaveFile.writeField(element, "Shape", "");
        shape.getRadiusCollection().forEach(radius -> CaveFile.writeField(shapeElement, "RadiusVector", radius.getLength()));
    }

    /**
     * Example: ("Ana", "Ben") gives "<Explorer>Ana</Explorer><Surveyor>Ben</Surveyor>".
     */
    public static String getExplorerSurveyorXML(String explorer, String surveyor) {
        return "<Explorer>" + explorer + "</Explorer><Surveyor>" + surveyor + "</Surveyor>";
    }

    public String getXMLExplorer() {
        return getXMLPart("Explorer");
    }

    public String getXMLSurveyor() {
        return getXMLPart("Surveyor");
    }

    /** The text between the tag's opening and closing, or "" where either is missing. */
    private String getXMLPart(String tag) {
        int start = explorer.indexOf("<" + tag + ">");
        int end = explorer.indexOf("</" + tag + ">");
        // The +2 covers the brackets around the tag: for Explorer in "<Explorer>Ana</Explorer>",
        // start is 0, the text begins at 0 + 8 + 2 = 10 and end is 13, giving "Ana"; an empty
        // part, as from ("Eve", ""), gives "".
        return start < 0 || end < start ? "" : explorer.substring(start + tag.length() + 2, end);
    }

    public String getSectionNoTags() {
        int tagStart = section.indexOf('#');
        // Only the first '#' counts: "Main#dive1" gives "Main", and a section without '#' comes
        // back whole.
        return tagStart < 0 ? section : section.substring(0, tagStart);
    }

    public String getSectionTags() {
        // The tail after the name: "#dive1" for "Main#dive1", and "" when there is no '#'.
        return section.substring(getSectionNoTags().length());
    }

    public int getID() {
        return ID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getExplorer() {
        return explorer;
    }

    public void setExplorer(String explorer) {
        this.explorer = explorer;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public double getLength() {
        return length;
    }

    public void setLength(double length) {
        this.length = length;
    }

    public double getDepth() {
        return depth;
    }

    public void setDepth(double depth) {
        this.depth = depth;
    }

    public double getDepthIn() {
        return depthIn;
    }

    public void setDepthIn(double depthIn) {
        this.depthIn = depthIn;
    }

    public double getLeft() {
        return left;
    }

    public void setLeft(double left) {
        this.left = left;
    }

    public double getRight() {
        return right;
    }

    public void setRight(double right) {
        this.right = right;
    }

    public double getUp() {
        return up;
    }

    public void setUp(double up) {
        this.up = up;
    }

    public double getDown() {
        return down;
    }

    public void setDown(double down) {
        this.down = down;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public Shape getShape() {
        return shape;
    }
}
