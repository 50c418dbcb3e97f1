/*
 * Builds FTP directory-listing replies in four styles: LIST, NLST, MLSD and MLST. listDirectory
 * builds them straight from the local file system, and formatListing builds them from entry data
 * collected earlier. Further helpers map FTP paths into a root directory, normalize paths, set
 * modification times and choose unused file names. Both listing methods share the permission, fact
 * and width helpers and the same wildcard rule: a last path segment that holds *, ? or a [..] pair
 * filters entries through WildcardMatcher. Several results come back through one-element arrays
 * written at index 0, so callers pass arrays of length at least one.
 */
package MiraRio;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.Date;
import java.util.Vector;

class FtpFileListing
{
	/**
	 * Indexed by one octal digit to give its rwx flags; for example, 5 gives r-x.
	 */
	private static final String[] PERMISSION_TRIPLETS = {"---", "--x", "-w-", "-wx", "r--", "r-x", "rw-", "rwx", "---", "--x"};

	/**
	 * On success it writes listing[0]; on failure it sets replyCode[0] to 303 and fills
	 * replyString[0]. startPath is the local path and listPath the FTP-visible path for the same
	 * place. An unrecognized command that passes the directory checks writes nothing.
	 */
	public static void listDirectory(String startPath, String listPath, String command, String newline, String[] listing, FtpListingInfo fileInfo, int recentThresholdDays, int[] replyCode, String[] replyString)
	{
		File dir;
		int pos = listPath.lastIndexOf("/");
		String remainder = "";
		if (pos >= 0 && (command.equals("LIST") || command.equals("MLSD")))
		{	
			// if the path is something like "/asdf*" the parent dir should be
			// "/" and remainder should be "asdf*"
			String tmpListPath = listPath.substring(0, pos);
			// Trims from startPath as many characters as were cut from listPath. For example,
			// startPath "/srv/ftp/asdf*" and listPath "/asdf*" give tmpFileSystem "/srv/ftp".
			String tmpFileSystem = startPath.substring(0, 
					startPath.length() - (listPath.length() - tmpListPath.length()));
			String tmpRemainder = listPath.substring(pos + 1);
			if (tmpRemainder.contains("*") || tmpRemainder.contains("?")
					|| (tmpRemainder.indexOf("[") >= 0 
							&& tmpRemainder.indexOf("]") > tmpRemainder.indexOf("[")))
			{
				// The split is used only when the full local path does not exist but its parent
				// does, so an entry literally named with * is still listed directly.
				if (!(new File(startPath)).exists() 
						&& (new File(tmpFileSystem)).exists())
				{
					startPath = tmpFileSystem;
					listPath = tmpListPath;
					remainder = tmpRemainder;

					// A path emptied by the split, as when the wildcard sat right after the root
					// slash, falls back to "/".
					if (startPath.length() == 0)
						startPath = "/";

					if (listPath.length() == 0)
						listPath = "/";
				}
			}
		}

		dir = new File(startPath);

		if (!dir.exists())
		{
			replyCode[0] = 303;
			replyString[0] = "The directory \"" + startPath
					+ "\" does not exist.";
			return;
		}

		// MLST may describe a single file, so only the other commands reject a file path.
		if (dir.isFile() && !command.equals("MLST"))
		{
			replyCode[0] = 303;
			replyString[0] = "The \"" + startPath
					+ "\" is a file, not a directory.";
			return;
		}
		StringBuffer strBuf = new StringBuffer();

		// Describes the path itself rather than its children, framed by "250-" and "250" lines,
		// and sets no reply code.
		if (command.equals("MLST"))
		{
			String lastModifiedTime = (new DateValue(dir
					.lastModified())).format("yyyyMMddHHmmss");

			strBuf.append("250-Listing " + listPath + newline);
			if (dir.isDirectory())
			{
				strBuf.append(" type=dir;modify=" + lastModifiedTime
						+ "; " + listPath + newline);
			}
			else
			{
				strBuf.append(" type=file;size=" + dir.length()
						+ ";modify=" + lastModifiedTime + "; "
						+ listPath + newline);
			}
			strBuf.append("250 End");
			listing[0] = strBuf.toString();
			return;
		}
		
		// listFiles returns null when the directory cannot be read, which is reported as a 303
		// reply.
		File files[] = dir.listFiles();
		if (files == null)
		{
			replyCode[0] = 303;
			replyString[0] = "The directory \"" + startPath
					+ "\" cannot be read.";
			return;
		}
		
		// NLST prints bare names, one per line, and ignores the wildcard remainder.
		if (command.equals("NLST"))
		{
			for (int i = 0; i < files.length; i++)
			{
				strBuf.append(files[i].getName());
				strBuf.append(newline);
			}
			listing[0] = strBuf.toString();
			return;
		}
		
		// Each matching entry becomes one fact line, and size appears only for files.
		if (command.equals("MLSD"))
		{
			for (int i = 0; i < files.length; i++)
			{
				if (remainder.length() <= 0
						|| WildcardMatcher.matches(files[i].getName(),
								remainder))
				{
					strBuf.append("type=");
					if (files[i].isFile())
					{
						strBuf.append("file;");
						strBuf.append("size=" + files[i].length() + ";");
					}
					else
						strBuf.append("dir;");

					strBuf.append("modify=");
					strBuf.append((new DateValue(files[i]
							.lastModified()))
							.format("yyyyMMddHHmmss"));
					strBuf.append("; " + files[i].getName());
					strBuf.append(newline);
				}
			}
			listing[0] = strBuf.toString();
			return;
		}

		if (command.equals("LIST"))
		{
			// The default window is 30 days in milliseconds, and a negative day count keeps it.
			// The 24L forces long arithmetic so a large day count cannot overflow int. A value of
			// 0 leaves only future-dated entries counted as recent.
			long recentThreshold = 30 * 24 * 3600 * 1000L;

			if (recentThresholdDays >= 0)
			{
				recentThreshold = recentThresholdDays * 24L * 3600 * 1000L;
			}

			Vector namelist = new Vector();
			// Use strings for all fields here since we can not check field
			// length at this point
			Vector<String> modeList = new Vector<String>();
			Vector<String> ownerList = new Vector<String>();
			Vector<String> groupList = new Vector<String>();
			Vector<String> sizeList = new Vector<String>();
			Vector<String> timeList = new Vector<String>();
			
			TextBuffer tb = new TextBuffer();
			for (int i = 0; i < files.length; i++)
			{
				if (remainder.length() <= 0
						|| WildcardMatcher.matches(files[i].getName(),
								remainder))
				{
					// Mode, owner and group come from fileInfo, not from the file. Every file
					// therefore shares one permission string, every directory another, and all
					// entries share one owner and group.
					addEntryFields(files[i], fileInfo, modeList, ownerList, groupList);

					// get file size
					sizeList.add("" + (files[i].isFile() ? files[i].length() : 0l));

					// get time stamp
					String timePattern = "MMM dd  yyyy";
					// Entries modified inside the window show hour and minute in place of the
					// year.
					if (System.currentTimeMillis() - files[i].lastModified() < recentThreshold)
						timePattern = "MMM dd HH:mm";
					timeList.add((new DateValue(files[i]
						.lastModified())).format(timePattern));

					// get file name
					namelist.add(files[i].getName());
				}
			}

			// The link count column is always written as 1
			int maxOwnerLen = maxLength(ownerList);
			int maxGrpLen = maxLength(groupList);
			// Owner and group are right-aligned to the widest value and size to 20 characters. For
			// example, owners "ftp" and "admin" give %5s.
			String fmt = "%s 1 %" + maxOwnerLen + "s %" + maxGrpLen + "s %20s %s %s" + newline;

			for (int i = 0; i < modeList.size(); i++)
				tb.appendFormat(fmt, 
						modeList.get(i), ownerList.get(i), 
						groupList.get(i), sizeList.get(i), 
						timeList.get(i), (String)namelist.get(i));
			listing[0] = tb.get();
			return;
		}
	}
	
	/**
	 * listData holds flat groups of six strings per entry: name, size, modified time as
	 * yyyyMMddHHmmss, an isFile flag matched case-insensitively to "true", a decimal permission
	 * such as 755, and a ';'-separated facts string. LIST reads all six, so a trailing partial
	 * group makes it index past the end. Unknown commands return an empty string.
	 */
	public static String formatListing(String command, String path, String newline, FtpListingInfo fileInfo, Vector listData, int recentThresholdDays, LogSink logger)
	{
		final int NUM_FIELDS = 6;
		String remainder = "";
		int pos = path.lastIndexOf("/");
		// Unlike listDirectory, the remainder is kept whenever it holds wildcard characters, with
		// no file-system check; otherwise it is cleared and every entry is shown.
		if (pos >= 0 && (command.equals("LIST") || command.equals("MLSD")))
		{	
			remainder = path.substring(pos + 1);
			if (remainder.contains("*") || remainder.contains("?")
					|| (remainder.indexOf("[") >= 0 
							&& remainder.indexOf("]") > remainder.indexOf("[")))
			{
				//Nothing needs to be done here..
			}
			else
			{
				remainder = "";
			}
		}
		
		
		StringBuffer sb = new StringBuffer();
		if (command.equals("MLST"))
		{
			// MLST compares the last path segment with the entry names and answers 550 when none
			// matches; a path with no slash is compared whole.
			String dirname = path;
			if (pos >= 0)
				dirname = dirname.substring(pos+1);

			for(int i = 0; i < listData.size(); i+= NUM_FIELDS)
			{
				String displayName = (String)listData.get(i);
				String size = (String)listData.get(i+1);
				String modifiedTime = (String)listData.get(i+2);
				boolean isFile = "true".equals(((String)listData.get(i+3)).toLowerCase());
				
				if (displayName.equals(dirname))
				{
					sb.append("250-Listing " + path + newline);
					if (!isFile)
						sb.append(" type=dir;modify=" + modifiedTime + "; " + path + newline);
					else
						sb.append(" type=file;size=" + size + ";modify=" + modifiedTime + "; " + path + newline);
					sb.append("250 End");
					return sb.toString();
				}
			}
			return "550 File or directory not found.";
		}
		if (command.equals("NLST"))
		{
			for(int i = 0; i < listData.size(); i+= NUM_FIELDS)
			{
				sb.append((String)listData.get(i));
				sb.append(newline);
			}
			return sb.toString();
		}
		if (command.equals("MLSD"))
		{
			for(int i = 0; i < listData.size(); i+= NUM_FIELDS)
			{
				String displayName = (String)listData.get(i);
				String size = (String)listData.get(i+1);
				String modifiedTime = (String)listData.get(i+2);
				boolean isFile = "true".equals(((String)listData.get(i+3)).toLowerCase());
				
				if (remainder.length() <= 0 || WildcardMatcher.matches(displayName,
						remainder))
				{
					sb.append("type=");
					if (isFile)
					{
						sb.append("file;");
						sb.append("size=" + size + ";");
					}
					else
						sb.append("dir;");

					sb.append("modify=");
					sb.append(modifiedTime);
					sb.append("; " + displayName + newline);
				}
			}
			return sb.toString();
		}
		if (command.equals("LIST"))
		{
			long recentThreshold = 30 * 24 * 3600 * 1000L;

			if (recentThresholdDays >= 0)
			{
				recentThreshold = recentThresholdDays * 24L * 3600 * 1000L;
			}
			Vector<String> modeList = new Vector<String>();
			Vector<String> linkList = new Vector<String>();
			Vector<String> ownerList = new Vector<String>();
			Vector<String> groupList = new Vector<String>();
			Vector<String> sizeList = new Vector<String>();
			Vector<String> timeList = new Vector<String>();
			Vector<String> namelist = new Vector<String>();
			TextBuffer tb = new TextBuffer();
			for (int i = 0; i < listData.size(); i+= NUM_FIELDS)
			{
				String displayName = (String)listData.get(i);
				String size = (String)listData.get(i+1);
				String datestring = (String)listData.get(i+2);
				boolean isFile = "true".equals(((String)listData.get(i+3)).toLowerCase());
				// An unparsable permission becomes -1, which permissionString rejects. These
				// checks run before the wildcard filter, so even non-matching bad entries are
				// logged with code 202 and skipped.
				int perm = (int)ConfigUtil.parseLong((String)listData.get(i+4), -1L);
				String facts = (String)listData.get(i+5);
				String modeStr = permissionString(perm);
				if (modeStr == null)
				{
					logger.log(202,  "The DirEntry \"" + displayName + "\" has an invalid permission value \"" + perm + "\", ignore it.");
					continue;
				}
				DateValue modtime = parseModifiedTime(datestring);
				if (modtime == null)
				{
					logger.log(202,  "The DirEntry \"" + displayName + "\" has an invalid modified time string \"" + datestring + "\", ignore it.");
					continue;
				}
				
				if (remainder.length() <= 0 || WildcardMatcher.matches(displayName,
						remainder))
				{
					// One-element arrays let parseFacts override type, link count, owner, group
					// and link target, with fileInfo's owner and group as the starting values.
					char[] type = new char[] {isFile ? '-' : 'd'};
					int[] links = new int[] {1};
					String[] owner = new String[] {fileInfo.getOwner()};
					String[] ownergrp = new String[] {fileInfo.getGroup()};
					String[] linkname = new String[] {""};
					parseFacts(facts, type, links, owner, ownergrp, linkname);
					
					linkList.add(links[0] + "");
					ownerList.add(owner[0]);
					groupList.add(ownergrp[0]);
					sizeList.add(isFile ? size : "0");
					
					// The type character followed by nine permission letters; for example, 'd'
					// with 755 gives drwxr-xr-x.
					modeList.add(type[0]  + modeStr);
					String formatFname = displayName;
					// A link target is shown as "name -> target".
					if (linkname[0].length() > 0)
						formatFname = formatFname + " -> " + linkname[0];

					String timePattern = "MMM dd  yyyy";
					if (System.currentTimeMillis() - modtime.getMillis() < recentThreshold)
						timePattern = "MMM dd HH:mm";
					
					timeList.add(modtime.format(timePattern));
					namelist.add(formatFname);
				}
			}
			
			int maxLinksLen = maxLength(linkList);
			int maxOwnerLen = maxLength(ownerList);
			int maxGrpLen = maxLength(groupList);
			
			// Unlike listDirectory, the link column here is filled from the facts and aligned to
			// its widest value.
			String fmt = "%s %" + maxLinksLen + "s %" + maxOwnerLen + "s %" + maxGrpLen + "s %20s %s %s" + newline;

			for (int i = 0; i < modeList.size(); i++)
				tb.appendFormat(fmt, 
						modeList.get(i), linkList.get(i), ownerList.get(i), groupList.get(i),
						sizeList.get(i), timeList.get(i), namelist.get(i));
			
			return tb.get();
		}
		return "";
	}

	/**
	 * Return a file name (under the rootPath) for the request path, or an
	 * empty string if the request path is not under ftpPathRoot.
	 */
	public static String resolvePathUnderRoot(String rootPath, String ftpPathRoot, String ftpPath)
	{
		// Strips the FTP root prefix and one leading separator, resolves the rest against the
		// absolute rootPath, then rejects any result that normalizes outside it. With ftpPathRoot
		// "/pub", the path "/pub/../etc" leaves "../etc", which lands outside rootPath and yields
		// "".
		if (isUnderFtpRoot(ftpPathRoot, ftpPath))
		{
			String relativePath = ftpPath.substring(ftpPathRoot.length())
					.trim();
			// Only one leading slash or backslash is dropped, and a lone separator becomes an
			// empty relative path, meaning the root itself.
			if (relativePath.startsWith("/") || relativePath.startsWith("\\"))
				if (relativePath.length() == 1)
					relativePath = "";
				else
					relativePath = relativePath.substring(1);
			
			File root = new File(rootPath);
			String absoluteRootPath = root.getAbsolutePath();

			String combinedPath = PathUtil.combine(absoluteRootPath, relativePath);
			if (!isWithinRoot(absoluteRootPath, combinedPath))
				return "";
			return combinedPath;
		}
		return "";
	}

	/**
	 * Return whether the request path maps to a directory under the rootPath.
	 */
	public static boolean isDirectoryInRoot(String rootPath, String ftpPathRoot,
			String ftpPath)
	{
		if (!isUnderFtpRoot(ftpPathRoot, ftpPath))
			return false;

		// An empty rootPath counts as a directory for any path under the FTP root, without
		// touching the file system.
		if (ConfigUtil.isNullOrEmpty(rootPath))
			return true;

		String fileName = resolvePathUnderRoot(rootPath,
				ftpPathRoot, ftpPath);
		
		File file = new File(fileName);
		return file.isDirectory();
	}

	/**
	 * An absolute relPath is returned as given. Otherwise relPath is joined to parentPath, and "."
	 * and ".." segments are removed, each ".." cancelling the nearest earlier live segment; in
	 * a/b/../c the ".." cancels b.
	 */
	public static String normalizePath(String parentPath, String relPath)
	{
		if (relPath.startsWith("/"))
			return relPath;

		String dirName = parentPath;
		String pathName;
		
		if (parentPath.endsWith("/"))
			pathName = parentPath + relPath;
		else
			pathName = parentPath + "/" + relPath;

		// normalize ../ and ./ segments
		String[] tokens = ConfigUtil.split(pathName, "/", true, false);
		boolean processed = false;

		for (int i = 0; i < tokens.length; i++)
		{
			if (tokens[i].equals("."))
			{
				tokens[i] = null;
				processed = true;
			}
			else if (tokens[i].equals(".."))
			{
				// Scans backward past already cancelled (null) slots and stray ".." tokens; if
				// nothing earlier can be cancelled, the ".." stays in place.
				for (int j = i - 1; j >= 0; j--)
				{
					if (tokens[j] != null && !tokens[j].equals(".."))
					{
						tokens[j] = null;
						tokens[i] = null;
						processed = true;
						break;
					}
				}
			}
		}

		// A path that needed no change comes back exactly as joined, including any trailing slash.
		if (!processed)
			return pathName;

		StringBuffer sb = new StringBuffer();
		if (pathName.startsWith("/"))
			sb.append("/");

		for (int i = 0; i < tokens.length; i++)
		{
			if (tokens[i] != null)
			{
				sb.append(tokens[i]);
				sb.append("/");
			}
		}

		dirName = sb.toString();

		// The rebuilt string always ends with a slash, which is trimmed unless the joined path
		// ended with one or only the root remains.
		if (!pathName.endsWith("/") && !dirName.equals("/"))
		{
			dirName = dirName.substring(0, dirName.length() - 1);
		}

		return dirName;
	}
	
	/**
	 * Works only on an existing regular file. The stamp must be 14 or 18 characters,
	 * yyyyMMddHHmmss with an optional .SSS. Each failure fills errmsg[0] and returns false.
	 */
	public static boolean setModifiedTime(String filepath, String timestr, String[] errmsg)
	{
		File file = new File(filepath);
		
		if (!file.isFile())
		{
			errmsg[0] = "The file \"" + filepath + "\" does not exist.";
			return false;
		}
		
		if (timestr.length() != 14 && timestr.length() != 18)
		{
			errmsg[0] = "Invalid time value \"" + timestr + "\"; it should be in the format of 'yyyyMMddHHmmss' or '"
					+ "yyyyMMddHHmmss.SSS" + "'.";
			return false;
		}

		try
		{
			Date time = DateValue.parse(timestr, new String[] {
					"yyyyMMddHHmmss", "yyyyMMddHHmmss.SSS" }, false);
			file.setLastModified(dateToEpochMillis(time));
		}
		catch (Exception ex)
		{
			errmsg[0] = ConfigUtil.getMessage(ex);
			return false;
		}

		return true;
	}
	
	/**
	 * The extension is split off only when the last dot comes after the first character of the
	 * final name segment, so ".bashrc" and "dir.d/file" keep none. Numbers from 0 upward are then
	 * inserted before the extension until an unused name is found, so a free report.txt still
	 * becomes report0.txt.
	 */
	public static File uniqueFile(String inputPath, String[] outExt, String[] outCount)
	{
		String baseName, ext;
		int pos = inputPath.lastIndexOf(".");
		
		if (pos > Math.max(inputPath.lastIndexOf('/'), inputPath.lastIndexOf('\\')) + 1)
		{
			baseName = inputPath.substring(0,  pos);
			ext = inputPath.substring(pos);
		}
		else
		{
			baseName = inputPath;
			ext = "";
		}
		
		int count = 0;
		while(true)
		{
			if (!(new File(baseName + count + ext)).exists())
				break;
			count++;
		}
		
		outExt[0] = ext;
		outCount[0] = count + "";
		return new File(baseName + count + ext);
	}
	
	/**
	 * Equal to date.getTime(), since new Date(0L).getTime() is 0.
	 */
	public static long dateToEpochMillis(final Date date)
	{
	    Date epoch = new Date(0L);
	    return date.getTime() - epoch.getTime();
	}
	
	/**
	 * Reads perm as three decimal digits for owner, group and other; for example, 644 gives
	 * rw-r--r--. Negatives, values of 1000 or more and any digit 8 or 9 return null.
	 */
	public static String permissionString(int perm)
	{
		if (perm < 0)
			return null;
		
		int otherDigit = perm % 10; perm /= 10;
		int groupDigit = perm % 10; perm /= 10;
		int ownerDigit = perm % 10; perm /= 10;
		
		if (perm != 0 || otherDigit < 0 || groupDigit < 0 || ownerDigit < 0 || otherDigit > 7 || groupDigit > 7 || ownerDigit > 7)
			return null;
		
		return PERMISSION_TRIPLETS[ownerDigit]
				+ PERMISSION_TRIPLETS[groupDigit]
				+ PERMISSION_TRIPLETS[otherDigit];   
	}

	/**
	 * Requires exactly 14 ASCII digits before parsing as yyyyMMddHHmmss; any other input, or a
	 * parse failure, gives null instead of an exception.
	 */
	public static DateValue parseModifiedTime(String timestr)
	{
		if (timestr.length() != 14)
			return null;
		
		for (int i = 0; i < timestr.length(); i++)
		{
			if (timestr.charAt(i) < '0' || timestr.charAt(i) > '9')
				return null;
		}
		
		try
		{
			return new DateValue(timestr, "yyyyMMddHHmmss");
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Path.startsWith compares whole name elements, so /srv/ftp2 is not inside /srv/ftp. A path
	 * the platform cannot represent counts as outside.
	 */
	private static boolean isWithinRoot(String absoluteRootPath, String candidatePath)
	{
		try
		{
			Path rootDir = new File(absoluteRootPath).toPath().toAbsolutePath().normalize();
			Path target = new File(candidatePath).toPath().toAbsolutePath().normalize();
			return target.startsWith(rootDir);
		}
		catch (InvalidPathException e)
		{
			return false;
		}
	}

	/**
	 * Starts at 1, so an empty list or all-empty values still give a usable %1s width.
	 */
	private static int maxLength(Vector vect)
	{
		int maxLen = 1;
		for (int i = 0; i < vect.size(); i++)
		{
			if (vect.get(i).toString().length() > maxLen)
				maxLen = vect.get(i).toString().length();
		}
		
		return maxLen;
	}
	
	private static void addEntryFields(File file, FtpListingInfo fileInfo,
			Vector<String> modeList, Vector ownerList, Vector groupList)
	{
		modeList.add(file.isFile() ? fileInfo.getFilePermissions() : fileInfo.getDirectoryPermissions());
		ownerList.add(fileInfo.getOwner());
		groupList.add(fileInfo.getGroup());
	}
	
	/**
	 * Keys compare case-insensitively. Pairs that do not split into exactly two parts, or that
	 * have an empty value, are skipped, and an unparsable nlink keeps the default. A filetype
	 * longer than one character is ignored but still counts as present, which blocks the link rule
	 * below.
	 */
	private static void parseFacts(String facts, char[] type, int[] links, String[] owner, String[] group, String[] linkname)
	{
		String[] fs = ConfigUtil.split(facts, ";", true, false);
		
		boolean hasLinkName = false, hasFType = false;
		
		for (int i = 0; i < fs.length; i++)
		{
			String[] pair = ConfigUtil.split(fs[i], "=", true, false);
			if (pair.length != 2 || pair[1].length() <= 0)
				continue;
			
			String key = pair[0].toLowerCase();
			if (key.equals("filetype"))
			{
				if (pair[1].length() == 1)
					type[0] = pair[1].charAt(0);
				hasFType = true;
			}
			else if (key.equals("nlink"))
			{
				try
				{
					links[0] = (int)ConfigUtil.parseLong(pair[1]);
				}
				catch(Exception e)
				{
					
				}
			}
			else if (key.equals("owner"))
				owner[0] = pair[1];
			else if (key.equals("ownergroup"))
				group[0] = pair[1];
			else if (key.equals("linkname"))
			{
				linkname[0] = pair[1];
				hasLinkName = true;
			}
		}
		
		if (hasLinkName && !hasFType)
			type[0] = 'l';
		
	}

	/**
	 * A prefix match that also needs a boundary: the path equals the root, the next character is a
	 * slash or backslash, or the root ends in one. Root "/pub" accepts "/pub/x" but not "/public".
	 * An empty root accepts every path, and the length test keeps charAt from reading index -1.
	 */
	private static boolean isUnderFtpRoot(String ftpPathRoot, String ftpPath)
	{
		int rootLength = ftpPathRoot.length();
		return ftpPath.startsWith(ftpPathRoot) && (rootLength == 0 || ftpPath.length() == rootLength
				|| "/\\".indexOf(ftpPath.charAt(rootLength)) >= 0 || "/\\".indexOf(ftpPathRoot.charAt(rootLength - 1)) >= 0);
	}
}
