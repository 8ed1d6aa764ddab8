package com.lorvavo.kdt.util;

import android.content.ContentValues;
import android.content.Intent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;

/**
 * Readers for the server's replies: &lt;KDT&gt;&lt;STATE&gt;..&lt;/STATE&gt;&lt;PHRASE&gt;..&lt;/PHRASE&gt;payload&lt;/KDT&gt;.
 */
public class XMLParserUtil {

	/**
	 * The root element of the document; whitespace text nodes are kept as they are. Closes in.
	 */
	public static Element domParseXML(InputStream in) throws Exception {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		} finally {
			in.close();
		}
	}

	/**
	 * Intent with the int extra "state" (absent when the reply has no STATE) and the String
	 * extra "phrase".
	 */
	public static Intent parseStateAndPhrase(XmlPullParser p) throws Exception {
		Intent i = new Intent();
		for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
			if (e == XmlPullParser.START_TAG && "STATE".equals(p.getName())) {
				i.putExtra("state", Integer.parseInt(p.nextText().trim()));
			} else if (e == XmlPullParser.START_TAG && "PHRASE".equals(p.getName())) {
				i.putExtra("phrase", p.nextText());
			}
		}
		return i;
	}

	/**
	 * Maps the name of every element that has no child element to its text.
	 */
	public static Map<String, String> parseXmlToMap(XmlPullParser p) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		String text = null;
		for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
			if (e == XmlPullParser.START_TAG) {
				text = "";
			} else if (e == XmlPullParser.TEXT && text != null) {
				text += p.getText();
			} else if (e == XmlPullParser.END_TAG) {
				if (text != null) {
					map.put(p.getName(), text);
				}
				text = null;
			}
		}
		return map;
	}

	/**
	 * One ContentValues per ITEM, holding the text of each child named in tagToKey under the
	 * mapped key; other children are skipped.
	 */
	public static List<ContentValues> parseListXml(XmlPullParser p, Map<String, String> tagToKey) throws Exception {
		List<ContentValues> list = new ArrayList<ContentValues>();
		ContentValues item = null;
		for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
			if (e == XmlPullParser.START_TAG && "ITEM".equals(p.getName())) {
				item = new ContentValues();
				list.add(item);
			} else if (e == XmlPullParser.START_TAG && item != null && tagToKey.containsKey(p.getName())) {
				item.put(tagToKey.get(p.getName()), p.nextText());
			} else if (e == XmlPullParser.END_TAG && "ITEM".equals(p.getName())) {
				item = null;
			}
		}
		return list;
	}
}
