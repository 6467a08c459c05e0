/*
 * Reads an XML document whose root is "addons" and turns each "addon" element into an
 * AddonListItem added to the view. It then asks the view to load icons that the adapter does not
 * yet hold and signals that loading has finished. Documents with any other root are ignored, and
 * the finish notice is not sent for them.
 */
package com.mx.garralia.addons;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.mx.core.xml.XmlHandler;

final class AddonsListParser extends XmlHandler {
    final MxAddonsListClientView view;

    AddonsListParser(MxAddonsListClientView clientView) {
        super();
        view = clientView;
    }

    // Parses the add-on list; progress advances from 80 to 100 while items are added.
    @Override
    public final void handleDocument(Document document) {
        Element root = document.getDocumentElement();
        if ("addons".equals(root.getNodeName())) {
            view.notifyUpdateProgress(80);
            NodeList addons = root.getElementsByTagName("addon");
            int count = addons.getLength();
            // With no addon elements, no icon load is requested but the finish notice is still
            // sent.
            if (count > 0) {
                ArrayList<String> iconUrls = new ArrayList<String>();
                for (int j = 0; j < count; j++) {
                    AddonListItem item = new AddonListItem((Element) addons.item(j));
                    // Integer progress runs from 80 to 100. With 4 items, the first gives
                    // 20*1/4+80 = 85 and the last gives 100.
                    view.addItem(item, (20 * (j + 1)) / count + 80);
                    // Only the adapter's existing icons are checked, so a URL repeated within this
                    // document can be queued more than once.
                    if (item.iconUrl != null && !"".equals(item.iconUrl) && !view.adapter.icons.containsKey(item.iconUrl))
                        iconUrls.add(item.iconUrl);
                }

                view.loadIcons(iconUrls);
            }
            view.notifyLoadFinish();
        }
    }
}
