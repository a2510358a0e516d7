/*
 * Reads a print layout from one of three XML template files under PublicConstant.XmlFilePath and
 * turns it into a list of Print rows. readXML walks the file with a pull parser. It starts a Print
 * at each line element, fills it from the text of the child elements name, size, sign and bold,
 * and adds it to the list when the line element closes.
 */
package com.dratabex.bluetoothprinter.utils;

import android.util.Log;
import android.util.Xml;

import com.dratabex.bluetoothprinter.model.Print;
import com.dratabex.util.PublicConstant;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Xml工具类
 */

public class PullXMLUtils {
    /**
     * way 1, 2 and 3 select Print.xml, Print2.xml and Print3.xml. Any other value leaves the path
     * empty, so opening the stream fails and the exception reaches the caller.
     */
    public static List<Print> readXML(int way) throws Exception {
        String xmlPath = "";

        if (way == 1) {
            xmlPath = PublicConstant.XmlFilePath + "Print.xml";
        } else if (way == 2) {
            xmlPath = PublicConstant.XmlFilePath + "Print2.xml";
        } else if (way == 3) {
            xmlPath = PublicConstant.XmlFilePath + "Print3.xml";
        }
        File file = new File(xmlPath);
        FileInputStream xml = new FileInputStream(file);
        List<Print> printlist = null;
        Print p = null;
        boolean isprint = false;
        XmlPullParser pullParser = Xml.newPullParser();
        // The file is decoded as GB2312, whatever encoding its own declaration names.
        pullParser.setInput(xml, "GB2312");
        int event = pullParser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    // START_DOCUMENT is the first event, so the list exists before any line
                    // closes. A file with no line elements returns an empty list.
                    printlist = new ArrayList<Print>();
                    break;
                case XmlPullParser.START_TAG:
                    if ("line".equals(pullParser.getName())) {
                        isprint = true;
                        p = new Print();
                        // The id is read from the first attribute by position, not by name. A
                        // missing or non-numeric value throws out of readXML.
                        p.setId(Integer.valueOf(pullParser.getAttributeValue(0)));
                    }
                    // isprint is only true between a line's start and end tags, so name, size,
                    // sign or bold elements outside a line are ignored.
                    if (isprint) {
                        if ("name".equals(pullParser.getName())) {
                            String name = new String(pullParser.nextText().getBytes(), "UTF-8");
                            p.setName(name);
                        } else if ("size".equals(pullParser.getName())) {
                            p.setSize(pullParser.nextText());
                        } else if ("sign".equals(pullParser.getName())) {
                            p.setSign(pullParser.nextText());
                        } else if ("bold".equals(pullParser.getName())) {
                            p.setBold(pullParser.nextText());
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if ("line".equals(pullParser.getName())) {
                        // On the closing line tag the finished Print is stored and p is cleared,
                        // so the next line starts from a fresh object.
                        if (p != null) {
                            isprint = false;
                            printlist.add(p);
                            Log.e("log", p.toString());
                            p = null;
                        }
                    }
                // END_TAG falls through to default, which only breaks.
                default:
                    break;
            }
            event = pullParser.next();
        }
        return printlist;
    }
}
