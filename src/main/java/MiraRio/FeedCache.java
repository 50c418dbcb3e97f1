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

  public static int MODE_LOAD = 1;
  public static int MODE_SAVE = 1;
  public static int MODE_READ_ONLY = 2;
  public static int MODE_MERGE = 3;
  public static int MODE_UPDATE = 0;
  public static int MODE_NONE = 0;

  public String lastModified = null;
  public String cacheFile = null;
  public int mode = MODE_NONE;
  public boolean matchByLink = false;

  private Vector items = new Vector();

  public int saveMode = MODE_SAVE;
  public FeedItem metadata = null;
  private Vector previousItems = new Vector();

  private FeedSource feedSource = null;
  public int retryCount = 0;
  private String cachePath = "";

  public boolean appendQuery = false;

  public static void writeCache(FeedWriter writer, Vector items, String cacheFile) throws DataSourceException {
    if (items == null || items.size() == 0) {
      return;
    }

    if (cacheFile == null) {
      throw new DataSourceException("rsb:cache", "A file name should be specified to use feed caching.");
    }

    FeedItem metaData = (FeedItem)items.elementAt(0);
    String now = (new Date()).toGMTString();
    OutputStream fos = null;
    CacheWriter cacheWriter = null;

    try {
      metaData.setValue("rsb:cached_date", "" + now);
      fos = new FileOutputStream(cacheFile);
      cacheWriter = new CacheWriter();
      ((CacheWriter)cacheWriter).header = metaData;
      ((CacheWriter)cacheWriter).output = fos;

      for (int i = 1; i < items.size(); i++) {
        ((CacheWriter)cacheWriter).writeItem(null, (FeedItem)items.elementAt(i));
      }
    }
    catch (IOException e) {
      throw new DataSourceException("rsb:cache", "Failed to cache the feed due to the following error. " + RemotingException.messageOf(e));
    }
    catch (DataSourceException ce) {
      if (cacheWriter != null) {
        cacheWriter.writeError(null, ce);
      }
    }
    finally {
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
    feedSource = new ConnectorFeedSource(connector);
  }

  private boolean sameItem(FeedItem newItem, FeedItem cachedItem, boolean matchByLink) {
    String newGuid = newItem.getValue("rss:guid", false);
    String cachedGuid = cachedItem.getValue("rss:guid", false);
    String newLink = newItem.getValue("rss:link", false);
    String cachedLink = cachedItem.getValue("rss:link", false);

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
  public void addItem(FeedWriter writer, FeedItem item) throws DataSourceException {
    item = FeedItem.copy(item, false);
    items.addElement(item);
  }

  public Vector getItems() {
    return items;
  }

  public void process(FeedWriter writer) throws DataSourceException {
    FeedItem metadata = new FeedItem();
    processItem(writer, metadata);
  }

  // loads the cache if is in saveMode READ ONLY
  // saves the cache if is in MODE_Save
  // merge with existing file if in MERGE mode
  public void processItem(FeedWriter writer, FeedItem metadata) throws DataSourceException {

    if (saveMode == MODE_UPDATE || saveMode == MODE_SAVE || saveMode == MODE_MERGE) {
      //for MODE_SAVE, we don't need to read the cache file. we just need to write to it

      FeedItem meta = new FeedItem();
      writer.setInput(meta);
      writer.setOutput(metadata);
      try {
        if (!appendQuery) {
          writer.pushQuery(new FeedItem());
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
      FeedItem firstItem = new FeedItem();
      firstItem.setValue("rss:treatas", "");
      if (itemsToSave.size() > 0)
        itemsToSave.remove(0);
      itemsToSave.insertElementAt(firstItem, 0);

      for (int i = 1; i < previousItems.size(); i += 1) {
        FeedItem item = (FeedItem)previousItems.elementAt(i);
        boolean matchedAlready = false;

        // search in other new items
        // in case saving old items
        for (int o = i; o < itemsToSave.size(); o++) {
          FeedItem item2 = (FeedItem)itemsToSave.elementAt(o);
          if (sameItem(item, item2, matchByLink)) {
            matchedAlready = true;
            break;
          }
        }
        // in case updating old items
        if (!matchedAlready) {
          for (int o = i - 1; o >= 1 && o < itemsToSave.size(); o -= 1) {
            FeedItem item2 = (FeedItem)itemsToSave.elementAt(o);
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
          FeedItem itemSave = new FeedItem();
          boolean used = false;
          if (item.getAttribute("rss:guid") != null) {
            itemSave.setAttribute("rss:guid", item.getAttribute("rss:guid"));
            used = true;
          }
          if (item.getAttribute("rss:link") != null && matchByLink) {
            itemSave.setAttribute("rss:link", item.getAttribute("rss:link"));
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

  private String appendQueryString(String cachePath, FeedItem metadata) {
    String cachePathWithQuery = cachePath;
    String queryString = FeedUtils.buildQueryString(metadata);
    if (!queryString.equals("")) {
      cachePathWithQuery = cachePathWithQuery + "?" + queryString;
    }
    return cachePathWithQuery;
  }

  public FeedItem getItem(int index) {
    try {
      return (FeedItem)items.elementAt(index);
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

    if (mode == MODE_LOAD) {
      if (cacheFile == null) {
        throw new DataSourceException("rsb:cache", "A file name should be specified to use feed caching.");
      }

      File fileObj = new File(cacheFile);
      if (cacheFile.length() > 0 && fileObj.exists()) {
        lastModified = new Date(fileObj.lastModified()).toGMTString();
        try {
          FeedItem meta = writer.getInput();
          FeedItem firstItem = new FeedItem();
          writer.setOutput(firstItem);
          writer.setInput(meta);
          writer.setHandler(this);

          String localUrl = cacheFile;
          if (localUrl.indexOf("://") != -1) {
            localUrl = "file://" + localUrl;
          }
          FeedSource source = new UrlFeedSource(localUrl);
          source.read(writer, false);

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
