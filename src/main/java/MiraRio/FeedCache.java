/*
 * Keeps a feed's items in memory and, optionally, in a local cache file. A FeedSource fills the
 * in-memory list by calling addItem while this object is registered as the writer's handler.
 * processItem then acts on saveMode: it keeps the new items, loads the cached ones, or compares
 * both so that only items absent from the cache remain. It writes the chosen list with writeCache
 * when the cacheFile field is set. Each list holds a header item at index 0, followed by entries,
 * and both writing and loading rely on that layout.
 */
package MiraRio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Vector;

/**
 * FeedCache: Cache class for maintaining an ATOM or RSS feed in memory and/or local file.
 * 
 */
public class FeedCache implements FeedHandler {

  /**
   * MODE_LOAD and MODE_SAVE share the value 1, and MODE_UPDATE and MODE_NONE share 0, so a test
   * against one constant of a pair also matches the other.
   */
  public static int MODE_LOAD = 1;
  public static int MODE_SAVE = 1;
  public static int MODE_READ_ONLY = 2;
  public static int MODE_MERGE = 3;
  public static int MODE_UPDATE = 0;
  public static int MODE_NONE = 0;

  public String lastModified = null;
  public String cacheFile = null;
  /**
   * Only this field decides whether loadFromCache reads the file: it must equal 1, and the default
   * of 0 skips reading.
   */
  public int mode = MODE_NONE;
  /**
   * When true, items that lack guids may be matched by link, and links are kept in key-only cache
   * entries.
   */
  public boolean matchByLink = false;

  private Vector items = new Vector();

  public int saveMode = MODE_SAVE;
  public RsbItem metadata = null;
  private Vector previousItems = new Vector();

  private FeedSource feedSource = null;
  public int retryCount = 0;
  private String cachePath = "";

  /**
   * When true, the writer's current query is appended to the cache path, and processItem does not
   * push its own empty query.
   */
  public boolean appendQuery = false;

  public static void writeCache(FeedWriter writer, Vector items, String cacheFile) throws DataSourceException {
    // An empty list returns before the file is opened, so any existing cache file stays as it was.
    if (items == null || items.size() == 0) {
      return;
    }

    if (cacheFile == null) {
      throw new DataSourceException("rsb:cache", "A file name should be specified to use feed caching.");
    }

    RsbItem metaData = (RsbItem)items.elementAt(0);
    String now = (new Date()).toGMTString();
    OutputStream fos = null;
    CacheWriter cacheWriter = null;

    try {
      // Index 0 is the header: it is stamped with the current GMT time and written as the cache
      // header, and the entries are written from index 1.
      metaData.setValue("rsb:cached_date", now);
      fos = new FileOutputStream(cacheFile);
      cacheWriter = new CacheWriter();
      cacheWriter.header = metaData;
      cacheWriter.output = fos;

      for (int i = 1; i < items.size(); i++) {
        cacheWriter.writeItem(null, (RsbItem)items.elementAt(i));
      }
    }
    catch (IOException e) {
      throw new DataSourceException("rsb:cache", "Failed to cache the feed due to the following error. " + ConfigUtil.getMessage(e));
    }
    catch (DataSourceException ce) {
      if (cacheWriter != null) {
        cacheWriter.writeError(null, ce);
      }
    }
    finally {
      // finish and close run even after an error, so the output is completed and the stream
      // released.
      if (cacheWriter != null) {
        cacheWriter.finish(null);
      }
      if (fos != null) {
        try {
          fos.close();
        }
        catch (Exception eFos) {
        }
      }
    }
  }

  public FeedCache(String url, String cacheFile) throws DataSourceException {
    this.cachePath = cacheFile;
    feedSource = FeedUtils.createSource(url, cacheFile);
  }

  public FeedCache(FeedWriter writer, String url, String cacheFile) throws DataSourceException {
    this.cachePath = cacheFile;
    feedSource = FeedUtils.createWriterSource(writer, url, cacheFile);
  }

  public FeedCache(FeedWriter writer, String url, Command connector) throws DataSourceException {
    // Items come from the command instead of a URL, and cachePath keeps its empty default.
    feedSource = new ConnectorFeedSource(connector);
  }

  private boolean sameItem(RsbItem newItem, RsbItem cachedItem, boolean matchByLink) throws DataSourceException {
    String newGuid = (String) newItem.getValue("rss:guid", -1);
    String cachedGuid = (String) cachedItem.getValue("rss:guid", -1);
    String newLink = (String) newItem.getValue("rss:link", -1);
    String cachedLink = (String) cachedItem.getValue("rss:link", -1);

    // Guids take priority, so links are never compared when both items have one. A link decides
    // only when matchByLink is set and either item lacks a guid. For example, guids x and null
    // with equal links and matchByLink true return true.
    if (newGuid != null && cachedGuid != null) {
      return newGuid.equals(cachedGuid);
    }
    else
      if (newLink != null && cachedLink != null && matchByLink) {
        return newLink.equals(cachedLink);
      }
    return false;
  }

  @Override
  public void addItem(FeedWriter writer, RsbItem item) throws DataSourceException {
    // The feed source calls this for each entry while the cache is the writer's handler, and the
    // item is stored through RsbItem.copy.
    item = RsbItem.copy(item, false);
    items.addElement(item);
  }

  public Vector getItems() {
    return items;
  }

  public void process(FeedWriter writer) throws DataSourceException {
    RsbItem metadata = new RsbItem();
    processItem(writer, metadata);
  }

  // loads the cache if is in saveMode READ ONLY
  // saves the cache if is in MODE_Save
  // merge with existing file if in MERGE mode
  public void processItem(FeedWriter writer, RsbItem metadata) throws DataSourceException {

    if (saveMode == MODE_UPDATE || saveMode == MODE_SAVE || saveMode == MODE_MERGE) {
      //for MODE_SAVE, we don't need to read the cache file. we just need to write to it

      RsbItem meta = new RsbItem();
      writer.setInput(meta);
      writer.setOutput(metadata);
      try {
        // The empty query is pushed only when appendQuery is false, and finally pops it under the
        // same condition, which keeps the writer's query stack balanced.
        if (!appendQuery) {
          writer.pushQuery(new RsbItem());
        }

        writer.setHandler(this);
        feedSource.read(writer, false);

        // MODE_SAVE should rewrite the whole cache
        // MODE_MERGE should load the cache first, if it is empty.
        if (saveMode == MODE_MERGE && items.size() <= 0) {
          loadFromCache(writer);
        }
        else {
          items.insertElementAt(metadata, 0);
        }
      }
      finally {
        writer.resetHandler();
        writer.resetOutput();
        writer.resetInput();
        if (!appendQuery) {
          writer.popQuery();
        }
      }
    }
    else
      if (saveMode == MODE_READ_ONLY) {
        loadFromCache(writer);
      }

    // this vector will be saved to cache file, if not null 
    Vector itemsToSave = null;

    // Worked example: the new feed is hdr,A,B and the cache is hdr,B. itemsToSave becomes
    // treatas,B. A finds no match, so it goes into items and a key entry for A is appended. B
    // matches the cached B. The result is items hdr,A and itemsToSave treatas,B,keyA.
    if (saveMode == MODE_UPDATE) {
      // save new items in previousItems.
      previousItems = items;
      items = new Vector();

      // read the cached items
      this.loadFromCache(writer);

      // process items from cache
      itemsToSave = items;
      items = new Vector();
      items.insertElementAt(previousItems.elementAt(0), 0);

      // write the new feed, to force what has been written last to be first. 
      RsbItem firstItem = new RsbItem();
      // The cached header is replaced by an item that carries an empty rss:treatas value.
      firstItem.setValue("rss:treatas", "");
      if (itemsToSave.size() > 0)
        itemsToSave.remove(0);
      itemsToSave.insertElementAt(firstItem, 0);

      for (int i = 1; i < previousItems.size(); i += 1) {
        RsbItem item = (RsbItem)previousItems.elementAt(i);
        boolean matchedAlready = false;

        // search in other new items
        // in case saving old items
        for (int o = i; o < itemsToSave.size(); o++) {
          RsbItem item2 = (RsbItem)itemsToSave.elementAt(o);
          if (sameItem(item, item2, matchByLink)) {
            matchedAlready = true;
            break;
          }
        }
        // in case updating old items
        if (!matchedAlready) {
          for (int o = i - 1; o >= 1 && o < itemsToSave.size(); o -= 1) {
            RsbItem item2 = (RsbItem)itemsToSave.elementAt(o);
            if (sameItem(item, item2, matchByLink)) {
              matchedAlready = true;
              break;
            }
          }
        }
        if (!matchedAlready) {
          // if the item from cache does not exist in new items, save it again.
          items.add(item);
          // keep a key-only entry so the item is matched on later runs
          RsbItem itemSave = new RsbItem();
          boolean used = false;
          // The key entry keeps the guid, and keeps the link only when matchByLink is set. With
          // neither, nothing is stored, and the item will look new on the next run.
          if (item.getValue("rss:guid", -1) != null) {
            itemSave.setValue("rss:guid", (String) item.getValue("rss:guid", -1));
            used = true;
          }
          if (item.getValue("rss:link", -1) != null && matchByLink) {
            itemSave.setValue("rss:link", (String) item.getValue("rss:link", -1));
            used = true;
          }
          if (used) {
            itemsToSave.add(itemSave);
          }
        }
      }
    }

    // save to cache if not null 
    if (cacheFile != null) {
      if (saveMode == MODE_SAVE || saveMode == MODE_MERGE) {
        writeCache(writer, items, cacheFile);
      }
      else
        if (saveMode == MODE_UPDATE) {
          writeCache(writer, itemsToSave, cacheFile);
        }
    }

  }

  private String appendQueryString(String cachePath, RsbItem metadata) {
    String cachePathWithQuery = cachePath;
    String queryString = FeedUtils.buildQueryString(metadata);
    // The "?" separator is added only when the query string is non-empty.
    if (!queryString.equals("")) {
      cachePathWithQuery = cachePathWithQuery + "?" + queryString;
    }
    return cachePathWithQuery;
  }

  public RsbItem getItem(int index) {
    // An index that is out of range is caught here, and null is returned.
    try {
      return (RsbItem)items.elementAt(index);
    }
    catch (Exception e) {
    }
    return null;
  }

  public int getItemCount() {
    return items.size();
  }

  //should call process or processItem before calling this to retrieve the data from the file.
  private void loadFromCache(FeedWriter writer) throws DataSourceException {

    if (appendQuery) {
      FeedUtils.useCachePath(appendQueryString(cachePath, writer.getQuery()));
    }
    else {
      FeedUtils.useCachePath(cachePath);
    }

    // Nothing loads unless mode equals MODE_LOAD. In that case a null cacheFile throws, while an
    // empty name or a missing file loads nothing.
    if (mode == MODE_LOAD) {
      if (cacheFile == null) {
        throw new DataSourceException("rsb:cache", "A file name should be specified to use feed caching.");
      }

      File fileObj = new File(cacheFile);
      if (cacheFile.length() > 0 && fileObj.exists()) {
        lastModified = new Date(fileObj.lastModified()).toGMTString();
        try {
          RsbItem meta = writer.getInput();
          RsbItem firstItem = new RsbItem();
          writer.setOutput(firstItem);
          writer.setInput(meta);
          writer.setHandler(this);

          String localUrl = cacheFile;
          // A path with no scheme becomes a file URL before it is handed to UrlFeedSource.
          if (localUrl.indexOf("://") == -1) {
            localUrl = "file://" + localUrl;
          }
          FeedSource source = new UrlFeedSource(localUrl);
          source.read(writer, false);

          // The header read from the file goes to index 0, ahead of the cached entries that
          // addItem appended.
          items.add(0, firstItem);
        }
        finally {
          writer.resetInput();
          writer.resetOutput();
          writer.resetHandler();
        }
      }
    }
  }
}
