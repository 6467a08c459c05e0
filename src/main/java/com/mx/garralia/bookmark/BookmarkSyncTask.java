/*
 * Runs one bookmark sync against the account's sync server and reports progress to the handler
 * through notifyStatus messages. execute reads the user id, hash key, device and the version saved
 * in per-user preferences, asks the server for its version, and either downloads and imports the
 * server's bookmark XML or writes the local bookmarks to XML, compresses them and uploads them. On
 * success both paths store a new version number in the same preferences and clear the "sync"
 * preference flag. The FavoritesSync object carries the state all three methods share
 * (credentials, versions, next row id, XML writer), so execute must fill it before importBookmarks
 * or uploadFavorites reads it.
 */
package com.mx.garralia.bookmark;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.Arrays;
import java.util.Stack;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import com.mx.melberio.AccountManager;
import com.mx.garralia.util.BackgroundHelper;
import com.mx.garralia.net.HttpClient;
import com.mx.garralia.preferences.PreferenceManager2;
import com.mx.core.HandlerTask;
import com.mx.util.DebugLog;
import com.mx.util.Md5Utils;

final class BookmarkSyncTask extends HandlerTask {
   /**
    * Holds the shared sync state; this task writes uid, key, device, prefs, the versions and
    * currentType into it.
    */
   final FavoritesSync sync;
   
   BookmarkSyncTask(FavoritesSync sync, Handler handler) {
      super(handler, 8388631);
      this.sync = sync;
   }
   
   @Override
   protected final void execute() {
      DebugLog.logStart();

      try{

         sync.uid = AccountManager.getInstance().getCurrentUser().userId;
         sync.key = AccountManager.getInstance().getHashKey();
         sync.device = AccountManager.getInstance().getCurrentUser().deviceId;
         // The preferences file name includes the uid, so each account keeps its own version; an
         // account that has never synced reads "0".
         sync.prefs = sync.context.getSharedPreferences("version"+sync.uid, Context.MODE_PRIVATE);
         sync.localVersion = sync.prefs.getString("version", "0");

         final String info = "uid:"+sync.uid
         					+" key:"+sync.key
         					+" device:"+sync.device
         					+" version:"+sync.localVersion;
         DebugLog.log();

         //get the version from server
         JSONObject config = new JSONObject();
         config.put("app","mxa");
         config.put("device",sync.device);
         
         // Posts app and device as JSON to /v1/ver/<uid> and takes the "version" string from the
         // reply; a reply without that key throws JSONException, which the catch below reports.
         sync.versionGet = new JSONObject(FavoritesSync.downloadContent(new URL(AccountManager.getInstance().getSyncUrl()+"/v1/ver/"+sync.uid),config.toString().getBytes())).getString("version");
         final String versionMsg= "versionget:"+sync.versionGet+";version = "+ sync.localVersion;
         DebugLog.log();
         
         //if server version is newer than local version , download new bookmarks and import them 
         if(Integer.parseInt(sync.versionGet) > Integer.parseInt(sync.localVersion)){
        	 // Versions are compared as ints: server "5" and local "3" land here, while a value
        	 // that is not numeric throws NumberFormatException into the catch.
        	 notifyStatus(FavoritesSync.MSG_DOWNLOAD);
            importBookmarks();

             //means that local version and server version is not synced, upload local favorites to server
         }else if(Integer.parseInt(sync.versionGet) == 0 && Integer.parseInt(sync.localVersion) ==0){
             // Reached only when both versions are 0; any pending resume state is cleared before
             // this first upload.
             SyncResumeState.getInstance(this.sync.context).reset();
             notifyStatus(FavoritesSync.MSG_UPLOAD);
             uploadFavorites();
         }else if(Integer.parseInt(sync.versionGet) == Integer.parseInt(sync.localVersion) && !PreferenceManager2.getInstance().getBoolean("sync", true)){
             // Equal versions skip the upload only when the "sync" flag is false, which both
             // success paths set; while it is still true, its default, the else branch uploads
             // even though the versions match.
             DebugLog.logEvent();
             notifyStatus(FavoritesSync.MSG_UP_TO_DATE);
         }else{
             // Also reached when the server is behind, e.g. server 2 and local 4, or when the
             // server is at 0 and the local version is not.
             notifyStatus(FavoritesSync.MSG_UPLOAD);
            uploadFavorites();
         }

      }catch(Exception e){
    	  // Every failure path sends MSG_SYNC_END followed by MSG_SYNC_FAILED; the success paths send
    	  // MSG_SYNC_END followed by MSG_SYNC_DONE.
    	  notifyStatus(FavoritesSync.MSG_SYNC_END);
    	  notifyStatus(FavoritesSync.MSG_SYNC_FAILED);
          e.printStackTrace();
      }

   }
   //request the zip file on the server by session id

    private final String requestDownloadUrl(){

       // Sends app, device and hash key to /v1/pre_dl/<uid> to open a download session, then
       // builds the /v1/dl_blk/<uid>/<session_id> URL from the returned session_id.
       JSONObject config = new JSONObject();
       try {

          config.put("app","mxa");
          config.put("device",sync.device);
          config.put("hash_key",sync.key);

          String url = AccountManager.getInstance().getSyncUrl()+"/v1/pre_dl/"+sync.uid;
          String resp = FavoritesSync.downloadContent(new URL(url),config.toString().getBytes());

          //get the session id
          JSONObject jsonObj = new JSONObject(resp);
          final String sessionId = jsonObj.getString("session_id");
          final String info = "session_id:"+sessionId;
          DebugLog.log();

          //url to download the zip file
          return AccountManager.getInstance().getSyncUrl()+"/v1/dl_blk/"+sync.uid+"/"+sessionId;

       } catch (JSONException e) {
          e.printStackTrace();

          // A null return makes importBookmarks send MSG_SYNC_END and MSG_SYNC_FAILED and stop
          // before anything is deleted.
          return null;
       } catch (MalformedURLException e) {
          e.printStackTrace();

          return null;
       }

    }

    //download the zip file and insert data
    private void importBookmarks(){

       InputStream input =null ;

       try{

          String url = requestDownloadUrl();
          if(url == null){
             notifyStatus(FavoritesSync.MSG_SYNC_END);
             notifyStatus(FavoritesSync.MSG_SYNC_FAILED);
             return;
          }

          HttpClient http = new HttpClient();
          HttpResponse resp = http.request(url,0);

          // The body is read through InflaterInputStream, so it arrives as zlib-deflated data, the
          // same format uploadFavorites produces with DeflaterOutputStream.
          input = new InflaterInputStream(resp.getEntity().getContent());

          // count is the number of rows waiting in val; it goes back to 0 after each full batch is
          // inserted.
          int count = 0;

          ContentValues[] val = new ContentValues[100];
          // Holds the ids of the folders currently open; its top is the parent of the next row,
          // and an empty stack means the root, parent 0.
          Stack<Integer> stack = new Stack<Integer>();

          boolean isFavorite = false;

          // Starts at 1 for the root and rises by one per open folder, so a bookmark inside two
          // nested folders gets level 3.
          int level = 1;
          // Depth inside skipped folders (those carrying an "r" attribute); while it is above 0,
          // no folder or bookmark is stored.
          int jammed = 0;
          String name;

          // currentType is the _id given to the next row, so a fresh import numbers rows from 1 in
          // document order.
          sync.currentType = 1;

          boolean needResume = SyncResumeState.getInstance(this.sync.context).isPending();
          //delete all existing bookmarks before importing, unless local changes wait to go up
          if(!needResume)
             this.sync.context.getContentResolver().delete(Uri.parse("content://com.mx.garralia.kochavb.browserprovider/bookmark"), null, null);

          // With a pending resume the existing rows are kept and new ids start after the largest
          // stored id, e.g. max id 40 gives 41, so imported rows do not collide with local ones.
          if(needResume){
             DebugLog.logEvent();
             SyncResumeState.getInstance(this.sync.context).reset();
             sync.currentType = (int) BookmarkStore.getMaxId() + 1;

          }

          XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
          XmlPullParser parser = factory.newPullParser();

          parser.setInput(input, "utf-8");
          int eventType = parser.getEventType();

          while (eventType != XmlPullParser.END_DOCUMENT) {
             switch (eventType) {
                // start element
                case XmlPullParser.START_TAG:
                   // Only f and e elements between <favorites> and its end tag are stored;
                   // isFavorite marks that span.
                   if ("favorites".equals(parser.getName())) {
                      isFavorite = true;
                   }
                   else if(isFavorite && "f".equals(parser.getName())){
                      // A folder element: its t, i, ct and sc attributes become title, src,
                      // last_modify and fast_group.
                      String f = parser.getAttributeValue(null,"r");

                      //skip folders marked with "r" and everything nested in them
                      if(f != null){
                         jammed++;
                         break;
                      }

                      // Inside a skipped folder, nested folders only raise jammed so that their
                      // end tags can bring it back: an r-folder holding one folder goes 1, 2, then
                      // 1 and 0 at the two end tags.
                      if(jammed > 0){
                         jammed++;
                         break;
                      }

                      val[count] = new ContentValues();
                      val[count].put("_id",sync.currentType);

                      if(stack.empty() == true){
                         //0 is the root
                         val[count].put("parent",0);

                      }else{
                         val[count].put("parent",stack.peek());
                      }

                      name = parser.getAttributeValue(null, "t");
                      // "&amp;" is replaced first, so a title containing "&amp;lt;" becomes "&lt;"
                      // rather than "<".
                      name = name.replace("&amp;", "&")
   								.replace("&gt;", ">")
   								.replace("&lt;", "<")
   								.replace("&apos;", "'")
   								.replace("&quot;", "\"");
                      val[count].put("title",name);
                      
                      val[count].put("position", 0);
                      val[count].put("level", level);

                      String index = parser.getAttributeValue(null, "i");
                      if(Md5Utils.isNotEmpty(index)){
                         val[count].put("src", Integer.parseInt(index));

                      }else{
                         val[count].put("src", 0);
                      }

                      // Folder rows get type 1 and bookmark rows type 0.
                      val[count].put("type",0x01);

                      String ct = parser.getAttributeValue(null, "ct");
                      if(Md5Utils.isNotEmpty(ct)){
                         val[count].put("last_modify", Long.parseLong(ct));

                      }else{
                         val[count].put("last_modify", 0);
                      }

                      String sortCode = parser.getAttributeValue(null, "sc");

                      if(Md5Utils.isNotEmpty(sortCode)){
                         val[count].put("fast_group", Integer.parseInt(sortCode));

                      }else{
                         val[count].put("fast_group", 0);
                      }

                      // The folder's id is pushed so its children take it as parent, and level
                      // rises for them; its f end tag undoes both.
                      stack.push(sync.currentType);
                      
                      count ++;
                      sync.currentType++;
                      level++;

                      // At 100 rows the whole array is inserted and count restarts at 0, so later
                      // rows overwrite slots from 0; whatever is left is inserted after the loop.
                      if(count == 100){
                         this.sync.context.getContentResolver().bulkInsert(Uri.parse("content://com.mx.garralia.kochavb.browserprovider/bookmark"), val);
                         count = 0;
                      }

                   }else if(isFavorite && "e".equals(parser.getName())){

                      // Bookmarks inside a skipped folder are dropped; e elements never change
                      // jammed, because only f end tags decrement it.
                      if(jammed > 0){
                         break;
                      }
                      val[count] = new ContentValues();
                      val[count].put("_id",sync.currentType);
                      if(stack.empty() == true){
                         //0 is the root
                         val[count].put("parent",0);

                      }else{
                         val[count].put("parent",stack.peek());
                      }

                      name = parser.getAttributeValue(null, "t");
                      name = name.replace("&amp;", "&")
      								.replace("&gt;", ">")
      								.replace("&lt;", "<")
      								.replace("&apos;", "'")
      								.replace("&quot;", "\"");
                      val[count].put("title",name);
                      // The u attribute holds the URL and is unescaped the same way as the title.
                      name = parser.getAttributeValue(null, "u");
                      name = name.replace("&amp;", "&")
      								.replace("&gt;", ">")
      								.replace("&lt;", "<")
      								.replace("&apos;", "'")
      								.replace("&quot;", "\"");
                      val[count].put("url", name);
                      val[count].put("position", 0);
                      val[count].put("level", level);

                      //handle visit
                      String v = parser.getAttributeValue(null, "v");

                      // A missing or empty v stores 0 visits; a v that is not a number throws and
                      // ends in the catch, which reports failure.
                      if(Md5Utils.isNotEmpty(v)){
                         val[count].put("visits", Integer.parseInt(v));

                      }else{
                         val[count].put("visits", 0);
                      }

                      String index = parser.getAttributeValue(null, "i");
                      if(Md5Utils.isNotEmpty(index)){
                         val[count].put("src", Integer.parseInt(index));

                      }else{
                         val[count].put("src", 0);
                      }

                      val[count].put("type",0x00);

                      String ct = parser.getAttributeValue(null, "ct");
                      if(Md5Utils.isNotEmpty(ct)){
                         val[count].put("last_modify", Long.parseLong(ct));

                      }else{
                         val[count].put("last_modify", 0);
                      }

                      String mostFavorite = parser.getAttributeValue(null, "m");

                      if(Md5Utils.isNotEmpty(mostFavorite)){
                         val[count].put("most_favorite", Integer.parseInt(mostFavorite));

                      }else{
                         val[count].put("most_favorite", 0);
                      }

                      count++;
                      sync.currentType++;

                      if(count == 100){
                         this.sync.context.getContentResolver().bulkInsert(Uri.parse("content://com.mx.garralia.kochavb.browserprovider/bookmark"), val);
                         count = 0;
                      }

                   }

                   break;

                case XmlPullParser.END_TAG:

                   // Each f end tag either leaves one level of a skipped folder or closes a stored
                   // one, popping its id and lowering level; this must mirror the start-tag branch
                   // exactly.
                   if(isFavorite && "f".equals(parser.getName())){

                      if(jammed > 0){
                         jammed--;
                         break;
                      }else{
                         level--;
                         stack.pop();
                      }
                   }

                   if ("favorites".equals(parser.getName())) {
                      isFavorite = false;
                   }
                   break;

                default:
                   break;
             }

             eventType = parser.next();

          }

          final String inserted = "inserted:"+count;
          DebugLog.log();

          //insert only the rows collected since the last full batch
          this.sync.context.getContentResolver().bulkInsert(Uri.parse("content://com.mx.garralia.kochavb.browserprovider/bookmark"), Arrays.copyOf(val, count));

          //update the saved version
          sync.prefs = sync.context.getSharedPreferences("version"+sync.uid, Context.MODE_PRIVATE);
          // The server version becomes the stored local version only after every row has been
          // inserted, so an import that fails earlier leaves the old version in place.
          sync.cachedVersion = sync.versionGet;
          boolean saved=  sync.prefs.edit().putString("version",sync.cachedVersion).commit();

          final String version=saved+":"+sync.versionGet;
          DebugLog.log();
          
          
          // After a resumed import the local changes go up as well; uploadFavorites rereads the
          // version just saved, e.g. "5", and stores "6" once the upload succeeds.
          if(needResume){
             //upload the pending local changes
             uploadFavorites();
          }
          notifyStatus(FavoritesSync.MSG_SYNC_END);
          notifyStatus(FavoritesSync.MSG_SYNC_DONE);
          // Clearing the flag lets a later run with equal versions report MSG_UP_TO_DATE instead
          // of uploading again.
          PreferenceManager2.getInstance().putBoolean("sync", false);
          input.close();

       }catch(Exception e){
          DebugLog.log();
          e.printStackTrace();
          notifyStatus(FavoritesSync.MSG_SYNC_END);
          notifyStatus(FavoritesSync.MSG_SYNC_FAILED);
       }

    }

   /**
    * Writes all local bookmarks to favorites.xml in the sync directory, deflates that file into
    * favorites.zip, registers the upload at /v1/pre_up/<uid> with the XML's MD5 and both file
    * sizes, posts the compressed bytes to /v1/up_blk/<uid>/<session_id>, and on success stores the
    * saved version plus one.
    */
   private void uploadFavorites() {
      try {
    	  
         sync.xmlFile = new File(sync.getSyncDirectory(), "favorites.xml");	 	
         // The writer is kept on sync so that writeRootFolder can append the folder tree between
         // the <favorites> tags written here; the header must come before that call and the
         // closing tags after it.
         sync.xmlWriter = new FileWriter(sync.xmlFile);
         sync.xmlWriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
         // The v attribute carries sync.localVersion as execute read it.
         sync.xmlWriter.write(String.format("<m2fav v=\"%s\" b=\"1\" fr=\"\">\n", sync.localVersion));
         sync.xmlWriter.write("<favorites>\n");
         sync.writeRootFolder();
         sync.xmlWriter.write("</favorites>\n");
         sync.xmlWriter.write("</m2fav>\n");
         sync.xmlWriter.flush();
         sync.xmlWriter.close();
         
         notifyStatus(FavoritesSync.MSG_XML_WRITTEN);

         sync.xmlFile = new File(sync.getSyncDirectory(), "favorites.xml");
         File gzFile = new File(sync.getSyncDirectory(), "favorites.zip");
         
         // The .zip file holds a raw zlib stream rather than a zip archive, the same format
         // importBookmarks inflates.
         DeflaterOutputStream dos = 
            new DeflaterOutputStream(new FileOutputStream(gzFile));
         FileInputStream in = new FileInputStream(sync.xmlFile);
         byte[] buf = new byte[1024];
         int len;
         while ((len = in.read(buf)) != -1)
            dos.write(buf, 0, len);
         dos.close();
         in.close();
         //compute xml md5
         
         FileInputStream fi = new  FileInputStream(sync.xmlFile);
         StringBuffer strBuffer = new StringBuffer();
         int inChar ;
         
         // Each read returns a byte as 0..255, which is stored as a char and cast back below, so
         // strBytes matches the file byte for byte and the MD5 covers the exact XML.
         while((inChar = fi.read()) != -1){
             strBuffer.append((char)inChar);
         }
         
         fi.close();
         
         if(strBuffer.length()==0){
        	 DebugLog.log();
         }
         
         final byte[] strBytes = new byte[strBuffer.length()];
         
         for(int i=0;i<strBuffer.length();i++){
           strBytes[i]=(byte)strBuffer.charAt(i);
         }
         
         final String xmlMd5 = Md5Utils.md5(strBytes);
         JSONObject config = new JSONObject();
         config.put("app","mxa");
         config.put("device",sync.device);
         config.put("hash_key",sync.key);
         config.put("file_key",xmlMd5);

         sync.xmlFile = new File(sync.getSyncDirectory(), "favorites.xml");
         gzFile = new File(sync.getSyncDirectory(), "favorites.zip");
         
         // Both sizes are in bytes: the compressed file and the plain XML.
         config.put("zip_file_size",gzFile.length());
         config.put("file_size",sync.xmlFile.length());
         
         final String jo = "jo="+config.toString();
         DebugLog.logVerbose();
         HttpURLConnection connection;
         
         String url = AccountManager.getInstance().getSyncUrl()+"/v1/pre_up/"+sync.uid;
         String resp = FavoritesSync.downloadContent(new URL(url),config.toString().getBytes());
         JSONObject jsonObj = new JSONObject(resp);
         // The session id returned by pre_up names the upload URL below.
         final String sessionId = jsonObj.getString("session_id");
         final String sessionIdMsg = "session_id:"+ sessionId;
         DebugLog.log();
         
         url = AccountManager.getInstance().getSyncUrl()+"/v1/up_blk/"+sync.uid+"/"+sessionId;
         // When useWapProxy is true, the connection goes through a fixed HTTP proxy on port 80.
         if(BackgroundHelper.useWapProxy()){
            Proxy p = new Proxy(Proxy.Type.HTTP,new InetSocketAddress("10.0.0.172",80));
            URL u = new URL(url);
            connection = (HttpURLConnection)u.openConnection(p);
         }else{
         
        URL u = new URL(url);
        connection = (HttpURLConnection)u.openConnection();
            
         }

         connection.setConnectTimeout(20*1000);
         connection.setDoInput(true);
         connection.setDoOutput(true);
         connection.setUseCaches(false);
         connection.setRequestMethod("POST");
         connection.setRequestProperty("Content-Type", "text/xml");
         connection.setRequestProperty("Charset", "UTF-8");
         
         OutputStream os = connection.getOutputStream();
            DataOutputStream out = new DataOutputStream( os );
            FileInputStream fis = new FileInputStream(gzFile);
            byte[] buf_= new byte[(int)gzFile.length()];
            fis.read(buf_, 0, (int)gzFile.length());
            out.write(buf_);
            out.flush();
            out.close();
            fis.close();
         
         // For an HTTP error status getInputStream throws, which leads to the catch below;
         // otherwise the reply body is only read and logged.
         InputStream hs = connection.getInputStream();
         StringBuffer sb = new StringBuffer();
         int bufInt;
         while((bufInt = hs.read()) != -1){
            sb.append((char)bufInt);
         }
         hs.close();
         
         if(sb.length()==0){
        	 DebugLog.log();
         }
         
         byte[] eb = new byte[sb.length()];
         
         for(int i=0;i<sb.length();i++){
             eb[i]=(byte)sb.charAt(i);
         }
         
         final String sr ="received results from server : " + new String(eb);
         DebugLog.log();
         
         
         //store the local version + 1
         sync.prefs = sync.context.getSharedPreferences("version"+sync.uid, Context.MODE_PRIVATE);
         // The version is read again from preferences instead of taken from sync.localVersion, so
         // after an import in the same run it builds on the version just saved; e.g. a stored "4"
         // becomes "5".
         sync.localVersion = sync.prefs.getString("version", "0");
         int localVersion = Integer.parseInt(sync.localVersion)+1;
         
         boolean saved = sync.prefs.edit().putString("version", localVersion+"").commit();
         
         final String versionMsg=saved+":"+localVersion;
         DebugLog.log();
         
         notifyStatus(FavoritesSync.MSG_SYNC_END);
         notifyStatus(FavoritesSync.MSG_SYNC_DONE);
         
         PreferenceManager2.getInstance().putBoolean("sync", false);
         
      } catch (Exception e) {
    	 // Any failure, whether writing, compressing, the session request or the post, sends
    	 // MSG_SYNC_END then MSG_SYNC_FAILED and leaves both the stored version and the "sync"
    	 // flag unchanged.
    	 DebugLog.log();
    	 notifyStatus(FavoritesSync.MSG_SYNC_END);
         notifyStatus(FavoritesSync.MSG_SYNC_FAILED);
         e.printStackTrace();
         
      } 
   }
}
