/*
 * Reads XML assets with a SAX parser and fills the lists and hand size held by WelbeDex. Each load
 * method clears one list, binds this handler to a ParserAdapter and parses one asset file;
 * startElement then turns each element it recognises into a model object or a Nail and appends it.
 * Every element kind is handled whatever file is being parsed, so an element found in an
 * unexpected file still goes into its own list. Colors wait in the colors field until the next
 * group element, or the end of loadColors, moves them onto the last group.
 */
package com.welbedex.parsers;

import android.content.Context;

import com.welbedex.helpers.Nail;
import com.welbedex.helpers.WelbeDex;
import com.welbedex.models.Coat;
import com.welbedex.models.Group;
import com.welbedex.models.MyColor;
import com.welbedex.models.Shape;
import com.welbedex.models.Skin;

import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;

/**
 * SAX handler that fills the WelbeDex singleton lists from asset XML files; one instance can run
 * every load method.
 */
public class ShapesParser extends DefaultHandler
{

    /**
     * Text of the current element, reset at each element start and filled by characters.
     */
    StringBuffer currentValue = null;
    Context context;

    public Shape shape;
    public Skin skin;
    public Coat coat;
    /**
     * Colors parsed since the last flush. They belong to the group added most recently, and colors
     * seen before any group end up on the first group.
     */
    public ArrayList<MyColor> colors;
    /**
     * The color parsed most recently, which is also held in colors.
     */
    public MyColor color;

    public ShapesParser(Context context)
    {
        this.context = context;
        colors = new ArrayList<>();
    }

    /**
     * Dispatches on localName and matches attributes by qualified name, ignoring any attribute a
     * branch does not know. An element with any other name only resets the text buffer.
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        currentValue = new StringBuffer();
        int length = attributes.getLength();
        // The shape, skin and coat branches add an object only when a name attribute is present;
        // without one, nothing is added.
        if (localName.equals("shape")) {
            for (int i = 0; i < length; i++) {
                if (attributes.getQName(i).equals("name")) {
                    WelbeDex.getInstance().shapes.add(new Shape(attributes.getValue(i)));
                }
            }
        } else if (localName.equals("skin")) {
            for (int i = 0; i < length; i++) {
                if (attributes.getQName(i).equals("name")) {
                    WelbeDex.getInstance().skins.add(new Skin(attributes.getValue(i)));
                }
            }
        } else if (localName.equals("coat")) {
            for (int i = 0; i < length; i++) {
                if (attributes.getQName(i).equals("name")) {
                    WelbeDex.getInstance().coats.add(new Coat(attributes.getValue(i)));
                }
            }
        } else if (localName.equals("group")) {
            // a new group starts: hand the colors collected so far to the previous group
            if (WelbeDex.getInstance().groups.size() > 0) {
                // Example: for group A, color 1, color 2, group B, when B starts A receives colors
                // 1 and 2 and the buffer starts again empty.
                WelbeDex.getInstance().groups.get(WelbeDex.getInstance().groups.size() - 1).colors.addAll(colors);
                colors = new ArrayList<>();
            }
            // A missing name or hexa stays null.
            Group group = new Group();
            for (int i = 0; i < length; i++) {
                switch (attributes.getQName(i)) {
                    case "name":
                        group.name = attributes.getValue(i);
                        break;
                    case "hexa":
                        group.hexa = attributes.getValue(i);
                        break;
                }
            }
            // Added before its colors are read, so it stays the last group while they collect.
            WelbeDex.getInstance().groups.add(group);
        } else if (localName.equals("color")) {
            color = new MyColor();
            for (int i = 0; i < length; i++) {
                switch (attributes.getQName(i)) {
                    case "name":
                        color.name = attributes.getValue(i);
                        break;
                    case "hexa":
                        color.hexa = attributes.getValue(i);
                        break;
                    case "pack":
                        color.pack = attributes.getValue(i);
                        break;
                }
            }
            // Kept in the buffer and not yet on any group.
            colors.add(color);
        } else if (localName.equals("hand")) {
            for (int i = 0; i < length; i++) {
                switch (attributes.getQName(i)) {
                    case "x":
                        // Written to static fields that no load method clears. A value that is not
                        // an integer throws NumberFormatException out of the parse.
                        WelbeDex.handWidth = Integer.valueOf(attributes.getValue(i));
                        break;
                    case "y":
                        WelbeDex.handHeight = Integer.valueOf(attributes.getValue(i));
                        break;
                }
            }
        } else if (localName.equals("nail")) {
            // Attributes left out keep whatever values Nail starts with; x and y go to marginLeft
            // and marginBottom.
            Nail nail = new Nail();
            for (int i = 0; i < length; i++) {
                switch (attributes.getQName(i)) {
                    case "x":
                        nail.marginLeft = Integer.valueOf(attributes.getValue(i));
                        break;
                    case "y":
                        nail.marginBottom = Integer.valueOf(attributes.getValue(i));
                        break;
                    case "angle":
                        nail.angle = Float.valueOf(attributes.getValue(i));
                        break;
                    case "width":
                        nail.width = Integer.valueOf(attributes.getValue(i));
                        break;
                    case "position":
                        nail.position = Integer.valueOf(attributes.getValue(i));
                        break;
                }
            }
            WelbeDex.getInstance().nails.add(nail);
        }
    }

    // Characters being read
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // SAX may split one text run over several calls, so the text is appended rather than
        // assigned.
        currentValue.append(ch, start, length);
    }

    /**
     * Clears shapes first, so if the asset is missing or the parse fails the list stays empty or
     * holds only the entries read before the error, and the exception goes to the caller.
     */
    public void loadShapes() throws Exception {
        WelbeDex.getInstance().shapes.clear();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser parser = factory.newSAXParser();
        // Adapts the parser's SAX1 interface to SAX2 so that startElement receives the localName
        // it dispatches on.
        ParserAdapter parserAdapter = new ParserAdapter(parser.getParser());
        parserAdapter.setContentHandler(this);
        InputSource is = new InputSource(context.getResources().getAssets().open("shapes.xml"));
        // Decodes the asset bytes as UTF-8.
        is.setEncoding("UTF-8");
        parserAdapter.parse(is);
    }

    /**
     * Same steps as loadShapes, for skins.xml and the skins list.
     */
    public void loadSkins() throws Exception {
        WelbeDex.getInstance().skins.clear();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser parser = factory.newSAXParser();
        ParserAdapter parserAdapter = new ParserAdapter(parser.getParser());
        parserAdapter.setContentHandler(this);
        InputSource is = new InputSource(context.getResources().getAssets().open("skins.xml"));
        is.setEncoding("UTF-8");
        parserAdapter.parse(is);
    }

    /**
     * Same steps as loadShapes, for topcoats.xml and the coats list.
     */
    public void loadTopCoats() throws Exception {
        WelbeDex.getInstance().coats.clear();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser parser = factory.newSAXParser();
        ParserAdapter parserAdapter = new ParserAdapter(parser.getParser());
        parserAdapter.setContentHandler(this);
        InputSource is = new InputSource(context.getResources().getAssets().open("topcoats.xml"));
        is.setEncoding("UTF-8");
        parserAdapter.parse(is);
    }

    /**
     * Clears groups only; the colors buffer is reset by the final flush below when at least one
     * group was parsed.
     */
    public void loadColors() throws Exception {
        WelbeDex.getInstance().groups.clear();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser parser = factory.newSAXParser();
        ParserAdapter parserAdapter = new ParserAdapter(parser.getParser());
        parserAdapter.setContentHandler(this);
        InputSource is = new InputSource(context.getResources().getAssets().open("polishcolors.xml"));
        is.setEncoding("UTF-8");
        parserAdapter.parse(is);
        // the colors of the last group are still pending after parsing
        if (WelbeDex.getInstance().groups.size() > 0) {
            // Example: if the file ends with group B followed by color 3, B receives color 3 here.
            // With no group in the file, the colors stay in the buffer.
            WelbeDex.getInstance().groups.get(WelbeDex.getInstance().groups.size() - 1).colors.addAll(colors);
            colors = new ArrayList<>();
        }
    }

    /**
     * Clears only nails; the hand size changes only when a hand element supplies x or y.
     */
    public void loadNails() throws Exception {
        WelbeDex.getInstance().nails.clear();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser parser = factory.newSAXParser();
        ParserAdapter parserAdapter = new ParserAdapter(parser.getParser());
        parserAdapter.setContentHandler(this);
        InputSource is = new InputSource(context.getResources().getAssets().open("nails.xml"));
        is.setEncoding("UTF-8");
        parserAdapter.parse(is);
    }
}
