/*
 * Parses a compact XML tree into CatOrPlace items. parseDoc builds a pull parser and moves it to
 * the root tag. parseList then reads tags: each "i" opens a new item appended to the current list,
 * each nested "is" recurses into a child list whose items take that item as owner, and the
 * remaining tags fill fields of the open item. Top-level items get a null owner. getactb then
 * gathers the search-flagged items from the whole tree.
 */
package com.belmeno;

import com.belmeno.beans.KMLBean;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlParserActivity {

	public static List<CatOrPlace> parseDoc(InputStream in, MainActivity main)
			throws XmlPullParserException, IOException, JSONException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(false);
		XmlPullParser parser = factory.newPullParser();

		parser.setInput(in, null);
		// Moves the parser to the root start tag, so the first nextTag in parseList reaches the
		// root's first child.
		parser.nextTag();

		List<CatOrPlace> ItemList = new LinkedList<CatOrPlace>();

		parseList(parser, ItemList, main, null);

		return ItemList;
	}

	private static void parseList(XmlPullParser parser,
			List<CatOrPlace> itemList, MainActivity main, CatOrPlace owner)
			throws XmlPullParserException, IOException, JSONException {
		// Field tags fill the item most recently opened by an "i" tag, so at each level an "i"
		// must come before any of them.
		CatOrPlace item = null;
		while (true) {
			int nt = parser.nextTag();
			String name = parser.getName();

			if (nt == XmlPullParser.END_TAG) {
				// An "is" end tag closes this level and returns to the caller; other end tags,
				// such as "i", are passed over.
				if (name.equals("is"))
					return;
			} else {

				if (name.equals("i")) {
					item = new CatOrPlace();
					item.kmlBean = new KMLBean();
					item.owner = owner;
					itemList.add(item);

				} else if (name.equals("is")) {
					List<CatOrPlace> ItemList = new LinkedList<CatOrPlace>();
					item.Items = ItemList;

					parseList(parser, ItemList, main, item);

				} else if (name.equals("na")) {
					item.splitName(parser.nextText());
				} else if (name.equals("ic")) {
					item.Icon = parser.nextText();
				} else if (name.equals("ty")) {
					item.Type = parser.nextText();
				} else if (name.equals("de")) {
					item.splitDescription(parser.nextText());
				} else if (name.equals("op")) {
					item.Options = parser.nextText();
				} else if (name.equals("ba")) {
					item.Banner = parser.nextText();

					// An item with a non-empty banner is also added to main.Banners, besides
					// keeping its place in the tree.
					if (item.Banner.length() > 0)
						main.Banners.add(item);
				} else if (name.equals("la")) {
					item.kmlBean.latitude = parser.nextText();
				} else if (name.equals("lo")) {
					item.kmlBean.longitude = parser.nextText();
				} else if (name.equals("cp")) {
					item.Contact_phone = parser.nextText();
				} else if (name.equals("ce")) {
					item.Contact_email = parser.nextText();
				} else if (name.equals("mv")) {
					// Only the exact text "1" gives true; "0", "true" or " 1" all give false.
					item.appMapVisible = parser.nextText().equals("1");
				} else if (name.equals("sr")) {
					item.IsInSearch = parser.nextText().equals("1");
				} else {
					// Unknown tags are skipped by reading their text, so they may hold only text
					// and no child elements.
					parser.nextText();
				}
			}
		}

	}

	/**
	 * Walks depth first, putting each parent before its children. For [A, C] where A holds [B] and
	 * all three are flagged, actbList gets A, B, C.
	 */
	public static void getactb(List<CatOrPlace> itemList,
			List<CatOrPlace> actbList) {
		for (CatOrPlace i : itemList) {
			if (i.IsInSearch)
				actbList.add(i);

			if (i.Items != null)
				getactb(i.Items, actbList);
		}
	}
}
