/*
 * Box REST client built on RestClient. It holds request options and per-request state, turns named
 * configuration settings into fields, builds request URLs, sends requests with either an explicit
 * authorization value or the OAuth token, uploads content in fragments, and maps JSON error bodies
 * to ApiException codes. handleConfig validates values through the setters and falls back to the
 * token manager and then the base class. Every sendRequest builds its URL from queryParams, runs
 * the request, and in a finally block restores the content type, optionally disconnects, clears
 * the response and calls finishRequest. resetState restores all defaults and runs from both the
 * constructor and reset().
 */
package MiraRio;

import java.util.Vector;

public class BoxConnection extends RestClient implements EventSink {
   /**
    * handleConfig reports its max upload size as AccountMaxFileSize; resetState resets it.
    */
   private AccountInfo accountLimits;
   private Vector sessionItems;
   /**
    * buildRequestUrl turns these key/value entries into query parameters, but only while no
    * fragment upload is under way.
    */
   private Vector requestHeaders;
   /**
    * Holds BoxResource items that the Resource* configuration getters read by index.
    */
   private Vector resourceEntries;
   /**
    * Holds the caller's explicit authorization value; while it is empty, sendRequest uses the
    * OAuth token instead.
    */
   private TextBuffer authorization;
   private int createLinkAccess;
   private boolean createLinkAllowDownloads;
   private TextBuffer createLinkExpiration;
   private TextBuffer createLinkPassword;
   private TextBuffer defaultAccountFields;
   private TextBuffer defaultResourceFields;
   private int fragmentCount;
   private boolean hashSimpleUploads;
   private int maxResults;
   private int maxSearchResults;
   private TextBuffer metadataUpdateOrder;
   /**
    * Working buffer passed to computeHash for every fragment digest.
    */
   private ByteData sha1Digest;
   private TextBuffer uploadSession;
   /**
    * Target URL for every fragment sent by uploadFragment.
    */
   private TextBuffer uploadUrl;
   private TextBuffer retryAfter;
   private TextBuffer pendingError;
   private int thumbnailFormat;
   private int thumbnailSize;
   private TextBuffer clientCreatedTime;
   private TextBuffer clientModifiedTime;
   private TextBuffer uploadExpDate;
   private TextBuffer versionId;
   private TextBuffer sharedLinkUrl;
   /**
    * Receives forwarded events; it is set only when the owner given to the constructor is an
    * EventSink, and stays null otherwise.
    */
   private EventSink listener;
   private OAuthSession oauthSession;
   private OAuthManager tokenManager;
   /**
    * When true, sendRequest sends with an empty content type and restores the previous one
    * afterwards; finishRequest clears it.
    */
   private boolean pendingHeaders;
   /**
    * uploadFragment sets this so buildRequestUrl skips requestHeaders. finishRequest clears it
    * unless the session is persistent.
    */
   private boolean multiPartStarted;
   private int lastResponseCode;
   /**
    * While true, finishRequest leaves the per-request flags and the base request state in place,
    * so they carry over to the next request.
    */
   private boolean persistentSession;
   private TextBuffer uploadTempFile;
   private boolean allowEmptyUpload;

   /**
    * Every buffer and list is created before resetState runs, because resetState clears or sets
    * each of them.
    */
   public BoxConnection(Object owner, Object context) {
      super(owner, context);
      this.accountLimits = new AccountInfo();
      this.sessionItems = new Vector();
      this.requestHeaders = new Vector();
      this.resourceEntries = new Vector();
      this.authorization = new TextBuffer();
      this.createLinkExpiration = new TextBuffer();
      this.createLinkPassword = new TextBuffer();
      this.defaultAccountFields = new TextBuffer();
      this.defaultResourceFields = new TextBuffer();
      this.metadataUpdateOrder = new TextBuffer();
      this.sha1Digest = new ByteData();
      this.uploadSession = new TextBuffer();
      this.uploadUrl = new TextBuffer();
      this.retryAfter = new TextBuffer();
      this.pendingError = new TextBuffer();
      this.clientCreatedTime = new TextBuffer();
      this.clientModifiedTime = new TextBuffer();
      this.uploadExpDate = new TextBuffer();
      this.versionId = new TextBuffer();
      this.sharedLinkUrl = new TextBuffer();
      this.listener = null;
      this.uploadTempFile = new TextBuffer();
      if (owner instanceof EventSink) {
         this.listener = (EventSink)owner;
      }

      this.oauthSession = new OAuthSession(owner, context);
      // The token manager receives this connection as its third argument. It is pointed at the Box
      // authorize and token endpoints with grant type 3.
      this.tokenManager = new OAuthManager(null, context, this);
      this.tokenManager.setEndpoints("https://app.box.com/api/oauth2/authorize", "https://api.box.com/oauth2/token", "");
      this.tokenManager.getSettings().setGrantType(3);
      this.resetState();
   }

   /**
    * Restores every option to its default: -1 for MaxResults and MaxSearchResults, downloads
    * allowed for created links, no thumbnail choice, and the default Box field lists for accounts
    * and resources.
    */
   private void resetState() {
      this.createLinkAccess = 0;
      this.createLinkAllowDownloads = true;
      this.fragmentCount = 0;
      this.fragmentSize = -1;
      this.hashSimpleUploads = false;
      this.pendingHeaders = false;
      this.multiPartStarted = false;
      this.lastResponseCode = -1;
      this.maxResults = -1;
      this.maxSearchResults = -1;
      this.persistentSession = false;
      this.allowEmptyUpload = false;
      this.thumbnailFormat = 0;
      this.thumbnailSize = 0;
      // Requests default to JSON bodies; uploadFragment switches the content type to octet-stream
      // for fragments.
      this.setContentType("application/json");
      this.setResponseFormat(1);
      this.accountLimits.reset();
      this.createLinkExpiration.clear();
      this.createLinkPassword.clear();
      this.defaultAccountFields.set("address,created_at,enterprise,id,login,max_upload_size,modified_at,my_tags,name,phone,role,space_amount,space_used,status,type");
      this.defaultResourceFields.set("content_created_at,content_modified_at,created_at,created_by,description,etag,expires_at,file_version,id,item_status,modified_at,modified_by,name,owned_by,parent,purged_at,sha1,shared_link,size,sync_state,tags,trashed_at,type");
      this.sessionItems.clear();
      this.metadataUpdateOrder.clear();
      this.oauthSession.reset();
      this.requestHeaders.clear();
      this.resourceEntries.clear();
      this.sha1Digest.clear();
      this.uploadSession.clear();
      this.uploadUrl.clear();
      this.retryAfter.clear();
      this.pendingError.clear();
      this.uploadTempFile.clear();
      this.clientCreatedTime.clear();
      this.clientModifiedTime.clear();
      this.uploadExpDate.clear();
      this.versionId.clear();
      this.sharedLinkUrl.clear();
      this.authorization.clear();
      // The constructor already sets the token endpoints. Here they are re-applied only once the
      // base reports initialized, so a reset after use restores them.
      if (this.initialized) {
         this.tokenManager.setEndpoints("https://app.box.com/api/oauth2/authorize", "https://api.box.com/oauth2/token", "");
         this.tokenManager.getSettings().setGrantType(3);
      }

   }

   /**
    * The value is kept locally as well as passed to the base, because sendRequest checks the local
    * copy to choose between it and the OAuth token.
    */
   @Override
   public void setAuthorization(String value) {
      this.authorization.set(value);
      super.setAuthorization(value);
   }

   /**
    * Returns the local copy, which stays empty when requests use the OAuth token, because
    * sendRequest hands the token to the base setter directly.
    */
   @Override
   public String getAuthorization() {
      return this.authorization.get();
   }

   public int getCreateLinkAccess() {
      return this.createLinkAccess;
   }

   /**
    * Only 0, 1 and 2 are accepted; anything else throws error 202 and keeps the old value.
    */
   public void setCreateLinkAccess(int value) {
      if (value >= 0 && value <= 2) {
         this.createLinkAccess = value;
      } else {
         throw new ApiException(202, "CreateLinkAccess must be set to 0, 1, or 2.");
      }
   }

   public int getMaxResults() {
      return this.maxResults;
   }

   /**
    * The test groups as (value != -1 && value < 1) || value > 1000. So -1 and 1 to 1000 pass,
    * while 0, -5 and 1001 throw error 202.
    */
   public void setMaxResults(int value) {
      if (value != -1 && value < 1 || value > 1000) {
         throw new ApiException(202, "Valid values for MaxResults are -1 or 1-1000 (inclusive).");
      } else {
         this.maxResults = value;
      }
   }

   public int getMaxSearchResults() {
      return this.maxSearchResults;
   }

   /**
    * This uses the same grouping as MaxResults with an upper bound of 200: -1 and 1 to 200 pass,
    * while 0 and 201 throw.
    */
   public void setMaxSearchResults(int value) {
      if (value != -1 && value < 1 || value > 200) {
         throw new ApiException(202, "Valid values for MaxSearchResults are -1 or 1-200 (inclusive).");
      } else {
         this.maxSearchResults = value;
      }
   }

   public int getThumbnailFormat() {
      return this.thumbnailFormat;
   }

   public void setThumbnailFormat(int value) {
      if (value >= 0 && value <= 1) {
         this.thumbnailFormat = value;
      } else {
         throw new ApiException(202, "ThumbnailFormat must be set to 0 or 1");
      }
   }

   public int getThumbnailSize() {
      return this.thumbnailSize;
   }

   /**
    * Only 0 to 6 are accepted; anything else throws error 202.
    */
   public void setThumbnailSize(int value) {
      if (value >= 0 && value <= 6) {
         this.thumbnailSize = value;
      } else {
         throw new ApiException(202, "ThumbnailSize must be set to a value in the range 0-6 (inclusive).");
      }
   }

   @Override
   public void reset() {
      // Base state is reset first, then this class's own defaults.
      super.reset();
      this.resetState();
   }

   @Override
   protected String handleConfig(ConfigSetting entry) throws ApiException {
      int index;
      if (entry.isNamed("AccountMaxFileSize") && entry.isGet()) {
         return "" + this.accountLimits.getMaxUploadSize();
      } else if (entry.isNamed("AllowEmptyUpload")) {
         if (entry.isGet()) {
            return this.allowEmptyUpload ? "True" : "False";
         } else {
            this.allowEmptyUpload = entry.getBoolean();
            return "";
         }
      } else if (entry.isNamed("ClientCreatedTime")) {
         if (entry.isGet()) {
            return this.clientCreatedTime.get();
         } else {
            this.clientCreatedTime.set(entry.getString());
            return "";
         }
      } else if (entry.isNamed("ClientModifiedTime")) {
         if (entry.isGet()) {
            return this.clientModifiedTime.get();
         } else {
            this.clientModifiedTime.set(entry.getString());
            return "";
         }
      } else if (entry.isNamed("CreateLinkAccess")) {
         if (entry.isGet()) {
            return "" + this.getCreateLinkAccess();
         } else {
            this.setCreateLinkAccess(entry.getInt());
            return "";
         }
      } else if (entry.isNamed("CreateLinkAllowDownloads")) {
         if (entry.isGet()) {
            return this.createLinkAllowDownloads ? "True" : "False";
         } else {
            this.createLinkAllowDownloads = entry.getBoolean();
            return "";
         }
      } else if (entry.isNamed("CreateLinkExpiration")) {
         if (entry.isGet()) {
            return this.createLinkExpiration.get();
         } else {
            this.createLinkExpiration.set(entry.getString());
            return "";
         }
      } else if (entry.isNamed("CreateLinkPassword")) {
         if (entry.isGet()) {
            return this.createLinkPassword.get();
         } else {
            this.createLinkPassword.set(entry.getString());
            return "";
         }
      } else if (entry.isNamed("DefaultAccountFields")) {
         if (entry.isGet()) {
            return this.defaultAccountFields.get();
         } else {
            this.defaultAccountFields.set(entry.getString());
            return "";
         }
      } else if (entry.isNamed("DefaultResourceFields")) {
         if (entry.isGet()) {
            return this.defaultResourceFields.get();
         } else {
            this.defaultResourceFields.set(entry.getString());
            return "";
         }
      } else if (entry.isNamed("HashSimpleUploads")) {
         if (entry.isGet()) {
            return this.hashSimpleUploads ? "True" : "False";
         } else {
            this.hashSimpleUploads = entry.getBoolean();
            return "";
         }
      } else if (entry.isNamed("MaxResults")) {
         if (entry.isGet()) {
            return "" + this.getMaxResults();
         } else {
            this.setMaxResults(entry.getInt());
            return "";
         }
      } else if (entry.isNamed("MaxSearchResults")) {
         if (entry.isGet()) {
            return "" + this.getMaxSearchResults();
         } else {
            this.setMaxSearchResults(entry.getInt());
            return "";
         }
      } else if (entry.isNamed("MetadataUpdateOrder")) {
         if (entry.isGet()) {
            return this.metadataUpdateOrder.get();
         } else {
            this.metadataUpdateOrder.set(entry.getString());
            return "";
         }
      } else {
         // Each Resource* getter reads the item at entry.getIndex() from resourceEntries. An index
         // below 0, or at or past the list size, throws error 605.
         if (entry.isNamed("ResourceClientCreatedTime") && entry.isGet()) {
            index = entry.getIndex();
            if (index >= 0 && index < this.resourceEntries.size()) {
               return ((BoxResource)this.resourceEntries.get(index)).getClientCreatedTime();
            }

            throw new ApiException(605, "Invalid index.");
         }

         if (entry.isNamed("ResourceClientModifiedTime") && entry.isGet()) {
            index = entry.getIndex();
            if (index >= 0 && index < this.resourceEntries.size()) {
               return ((BoxResource)this.resourceEntries.get(index)).getClientModifiedTime();
            }

            throw new ApiException(605, "Invalid index.");
         }

         if (entry.isNamed("ResourceExpirationTime") && entry.isGet()) {
            index = entry.getIndex();
            if (index >= 0 && index < this.resourceEntries.size()) {
               return ((BoxResource)this.resourceEntries.get(index)).getExpirationTime();
            }

            throw new ApiException(605, "Invalid index.");
         }

         if (entry.isNamed("ResourcePurgeTime") && entry.isGet()) {
            index = entry.getIndex();
            if (index >= 0 && index < this.resourceEntries.size()) {
               return ((BoxResource)this.resourceEntries.get(index)).getPurgeTime();
            }

            throw new ApiException(605, "Invalid index.");
         }

         if (entry.isNamed("ResourceSharedLinkCanDownload") && entry.isGet()) {
            index = entry.getIndex();
            if (index >= 0 && index < this.resourceEntries.size()) {
               return ((BoxResource)this.resourceEntries.get(index)).getSharedLinkCanDownload() ? "True" : "False";
            }

            throw new ApiException(605, "Invalid index.");
         }

         if (entry.isNamed("ResourceSharedLinkDownloadURL") && entry.isGet()) {
            index = entry.getIndex();
            if (index >= 0 && index < this.resourceEntries.size()) {
               return ((BoxResource)this.resourceEntries.get(index)).getSharedLinkDownloadUrl();
            }

            throw new ApiException(605, "Invalid index.");
         }

         if (entry.isNamed("ResourceSharedLinkExpiration") && entry.isGet()) {
            index = entry.getIndex();
            if (index >= 0 && index < this.resourceEntries.size()) {
               return ((BoxResource)this.resourceEntries.get(index)).getSharedLinkExpiration();
            }

            throw new ApiException(605, "Invalid index.");
         }

         if (entry.isNamed("RetryAfter")) {
            if (entry.isGet()) {
               return this.retryAfter.get();
            } else {
               this.retryAfter.set(entry.getString());
               return "";
            }
         } else if (entry.isNamed("ThumbnailFormat")) {
            if (entry.isGet()) {
               return "" + this.getThumbnailFormat();
            } else {
               this.setThumbnailFormat(entry.getInt());
               return "";
            }
         } else if (entry.isNamed("ThumbnailSize")) {
            if (entry.isGet()) {
               return "" + this.getThumbnailSize();
            } else {
               this.setThumbnailSize(entry.getInt());
               return "";
            }
         } else if (entry.isNamed("UploadExpDate") && entry.isGet()) {
            return this.uploadExpDate.get();
         } else if (!entry.isNamed("UploadFragmentSize") && !entry.isNamed("FragmentSize")) {
            if (entry.isNamed("UploadTempFile")) {
               if (entry.isGet()) {
                  return this.uploadTempFile.get();
               } else {
                  this.uploadTempFile.set(entry.getString());
                  return "";
               }
            } else if (entry.isNamed("VersionId")) {
               if (entry.isGet()) {
                  return this.versionId.get();
               } else {
                  this.versionId.set(entry.getString());
                  return "";
               }
            } else if (this.tokenManager != null && this.tokenManager.hasConfig(entry)) {
               return this.tokenManager.config(entry);
            } else if (entry.isNamed("LogLevel")) {
               if (entry.isGet()) {
                  return super.handleConfig(entry);
               } else {
                  // Setting LogLevel passes the value to the token manager first, then to the base
                  // class.
                  this.tokenManager.config(entry);
                  return super.handleConfig(entry);
               }
            } else {
               return super.handleConfig(entry);
            }
         } else if (entry.isGet()) {
            return "" + this.fragmentSize;
         } else {
            return "";
         }
      }
   }

   /**
    * Hashes with SHA-1 through the base computeHash and reuses the sha1Digest field as its buffer
    * on every call.
    */
   private void computeSha1Digest(ByteData data, String key, boolean useHex, boolean useBase64, TextBuffer result) {
      this.computeHash("sha1", key, data, this.sha1Digest, useHex, useBase64, result);
   }

   @Override
   protected void uploadFragment(ByteData fragment, long totalSize) {
      // This is set before sending so that buildRequestUrl leaves requestHeaders out of the
      // fragment request.
      this.multiPartStarted = true;
      TextBuffer digest = new TextBuffer();
      TextBuffer headers = new TextBuffer();
      this.computeSha1Digest(fragment, "", false, true, digest);
      headers.format("Content-Range: bytes %d-%d/%d\r\nDigest: sha=%s\r\n", this.uploadOffset, this.uploadOffset + fragment.length() - 1L, totalSize, digest.get());
      this.setOtherHeaders(headers.get());
      // The octet-stream content type stays set after this call returns.
      this.setContentType("application/octet-stream");
      this.sendRequest(this.uploadUrl.get(), 5, fragment.getBytes(), fragment.length(), true);
      // The offset advances only after sendRequest returns, so a failed fragment leaves it at that
      // fragment's start.
      this.uploadOffset += fragment.length();
   }

   // Moves any query string of the URL into the query parameters, then appends them all encoded.
   private void buildRequestUrl(String url, TextBuffer result) {
      int position = 0;
      result.set(url);
      result.trim();
      // requestHeaders entries become query parameters only outside a fragment upload, and they
      // are added before the URL's own pairs.
      if (!this.multiPartStarted) {
         for(position = 0; position < this.requestHeaders.size(); ++position) {
            KeyValue header = (KeyValue)this.requestHeaders.get(position);
            this.addQueryParam(header.getKey(), header.getValue());
         }
      }

      position = result.indexOf('?');
      if (position > -1) {
         StringList pairs = new StringList();
         this.split(result.substring(position + 1), "&", pairs);
         result.keepRange(0, position);
         TextBuffer name = new TextBuffer();
         TextBuffer value = new TextBuffer();

         for(int i = 0; i < pairs.size(); ++i) {
            name.set(pairs.get(i));
            position = name.indexOf('=');
            // A pair without '=' or ending in '=' gets an empty value, and its name keeps only the
            // text before any '=', so 'a=' and 'a' both give a=''.
            if (position < 0 || position >= name.length() - 1) {
               value.clear();
               if (position > 0) name.keepRange(0, position);
            } else {
               // A pair that starts with '=' and has a value, such as '=x', has no name and is
               // dropped.
               if (position <= 0) {
                  continue;
               }

               value.set(name.substring(position + 1));
               name.keepRange(0, position);
            }

            this.addQueryParam(name.get(), value.get());
         }
      }

      for(position = 0; position < this.queryParams.size(); ++position) {
         KeyValue param = (KeyValue)this.queryParams.get(position);
         // The first parameter is prefixed with '?' and the rest with '&'; keys and values are
         // URL-encoded.
         result.append((position > 0 ? '&' : '?'));
         result.appendUrlEncoded(param.getKey());
         result.append('=');
         result.appendUrlEncoded(param.getValue());
      }

   }

   @Override
   protected void sendRequest(String url, int method, byte[] body, int length, boolean checkStatus) {
      // A negative length means the whole body is sent.
      if (length < 0) {
         length = body.length;
      }

      // Without an explicit authorization value the OAuth token is used.
      if (this.tokenManager.isEnabled() && this.authorization.length() == 0) {
         if (this.tokenManager.isRefreshPending()) {
            this.tokenManager.setRefreshPending(false);
         }

         // The token goes straight to the base setter, leaving the local authorization empty, so
         // the token is fetched again on every request.
         super.setAuthorization(this.tokenManager.getAuthorization());
      }

      TextBuffer requestUrl = new TextBuffer();
      TextBuffer savedContentType = new TextBuffer();

      try {
         // When pendingHeaders is set, this request goes out with a blank content type, and the
         // saved value is put back in finally.
         if (this.pendingHeaders) {
            savedContentType.set(this.getContentType());
            this.setContentType("");
         }

         this.buildRequestUrl(url, requestUrl);
         this.setUrl(requestUrl.get());
         this.setRequestBody(body, 0, length);
         this.execute(method, checkStatus);
      } finally {
         // Only a non-empty saved type is restored, so without pendingHeaders the content type is
         // left as it is.
         if (savedContentType.length() > 0) {
            this.setContentType(savedContentType.get());
         }

         // These steps run even when execute throws: disconnect unless keep-alive is set, drop the
         // response, and let finishRequest reset the per-request flags.
         if (!this.keepAlive) {
            this.disconnect();
         }

         this.clearResponse();
         this.finishRequest();
      }

   }

   @Override
   protected void finishRequest() {
      // With persistentSession set, neither this class's flags nor the base request state are
      // reset.
      if (!this.persistentSession) {
         this.pendingHeaders = false;
         this.multiPartStarted = false;
         super.finishRequest();
      }
   }

   @Override
   protected void handleErrorResponse(TextBuffer response) {
      TextBuffer message = new TextBuffer();
      // The shared JSON parser is reset before each error parse.
      this.resetJsonParser();

      try {
         this.jsonParser.setInput(response.get());
         this.jsonParser.parse();
         this.jsonParser.setXPath("/json/code");
         message.format("Server Error [%s]", this.getXPathText());
         if (this.hasXPath("/json/message")) {
            message.appendFormat(": %s", this.getXPathText());
         }
      } catch (Exception e) {
         // This fixed text matches none of the checks below, so a parse failure always ends as
         // error 600.
         message.set("Unable to parse the response error from the received data.");
      }

      // The checks run in order over the whole text, server message included. A message mentioning
      // 'unauthorized' therefore gives 603 even when the code is '[trashed]'.
      if (message.contains("unauthorized")) {
         throw new ApiException(603, message.get());
      } else if (message.contains("invalid_grant")) {
         throw new ApiException(603, message.get());
      } else if (message.contains("access_denied_insufficient_permissions")) {
         throw new ApiException(603, message.get());
      } else if (message.contains("[trashed]")) {
         throw new ApiException(702, message.get());
      } else {
         throw new ApiException(600, message.get());
      }
   }

   @Override
   public void fireEvent(int code, int value, boolean[] flags) {
      // Events are dropped when the owner was not an EventSink.
      if (this.listener != null) {
         this.listener.fireEvent(code, value, flags);
      }

   }
}
