/*
 * Runnable that fills the given parser with the search engine list. It prefers a file whose path
 * comes from the resource manager. If there is no path, or reading that file throws any exception,
 * it parses the raw resource bundled with the app instead. A missing resource, an I/O failure or
 * bad XML on that bundled path is logged, not thrown out of run.
 */
package com.mx.garralia.baseui;

import android.content.res.Resources;

import com.mx.garralia.R;
import com.mx.garralia.ResourceManager;
import com.mx.core.parser.SearchEngineParser;
import com.mx.util.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

final class SearchEngineLoader
    implements Runnable
{
	final SearchEngineParser parser;
	final AddressPanel panel;
	SearchEngineLoader(AddressPanel addresspanel, SearchEngineParser parser)
	{
		super();
		panel = addresspanel;
		this.parser = parser;
	}

	/**
	 * Streams the bundled raw resource through the parser. The finally block closes the stream
	 * even when parsing throws, and the error still reaches the caller.
	 */
	private void parseBundledList() throws IOException, XmlPullParserException
	{
		Resources resources = panel.context.getApplicationContext().getResources();
		InputStream raw = resources.openRawResource(R.raw.search_engine_identifier);
		try {
			parser.parse(raw);
		} finally {
			raw.close();
		}
	}

	public final void run()
	{
	   try
	   {
	       String resFileName = ResourceManager.getInstance().getResourcePath("search_engine_identifier");
	       // A null path skips the file and goes straight to the bundled list.
	       if(resFileName != null)
	       {
	           try
	           {
	            File file = new File(resFileName);
            FileInputStream fileInputStream = new FileInputStream(file);
            // The file stream is closed whether parsing succeeds or throws, before the catch below
            // decides on the fallback.
            try {
                parser.parse(fileInputStream);
            } finally {
                fileInputStream.close();
            }
	           }
	           catch(Exception exception)
	           {
                   String s1 = (new StringBuilder()).append(exception.getMessage()).toString();
                   DebugLog.error();
                   // Fall back to the bundled engine list.
                   parseBundledList();
	           }
	       }
	       else
	       {
               parseBundledList();
	           
	       }
	   }
	   catch(Resources.NotFoundException notfoundexception)
	   {
	       String s = (new StringBuilder()).append(notfoundexception.getMessage()).toString();
	       DebugLog.error();
	   }
	   catch(IOException ioexception)
	   {
           String s = (new StringBuilder()).append(ioexception.getMessage()).toString();
           DebugLog.error();
       }
	   catch(XmlPullParserException xmlpullparserexception)
	   {
           String s = (new StringBuilder()).append(xmlpullparserexception.getMessage()).toString();
           DebugLog.error();
       }
	}
}
