package com.mx.garralia.addons;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.mx.core.xml.XmlHandler;

final class AddonsListParser extends XmlHandler {
    final MxAddonsListClientView view;

    AddonsListParser(MxAddonsListClientView mxaddonslistclientview) {
        super();
        view = mxaddonslistclientview;
    }

    // Parses the add-on list; progress advances from 80 to 100 while items are added.
    @Override
    public final void handleDocument(Document document) {
        Element root = document.getDocumentElement();
        if ("addons".equals(root.getNodeName())) {
            view.notifyUpdateProgress(80);
            NodeList addons = root.getElementsByTagName("addon");
            int i = addons.getLength();
            if (i > 0) {
                ArrayList<String> iconUrls = new ArrayList<String>();
                for (int j = 0; j < i; j++) {
                    AddonListItem addonlistitem = new AddonListItem((Element) addons.item(j));
                    view.addItem(addonlistitem, (20 * (j + 1)) / i + 80);
                    if (addonlistitem.iconUrl != null && !"".equals(addonlistitem.iconUrl) && !view.adapter.icons.containsKey(addonlistitem.iconUrl))
                        iconUrls.add(addonlistitem.iconUrl);
                }

                view.loadIcons(iconUrls);
            }
            view.notifyLoadFinish();
        }
    }
}
