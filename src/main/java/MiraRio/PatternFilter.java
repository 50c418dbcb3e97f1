/*
 * Parses the pattern once in the constructor into include and exclude character ranges and a
 * length bound. filter then walks a value character by character, keeping the accepted characters.
 * When '_' itself is accepted, filter writes '_' in place of each rejected character. It stops
 * once the output reaches the maximum length.
 */
package MiraRio;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses character classes such as [a-z] or [^...] and a length bound {min,max},
 * and filters strings against them.
 */
class PatternFilter
{

	/**
	 * A value of -1 means no bound was given.
	 */
	private int minCount = -1;
	private int maxCount = -1;
	
	/**
	 * Stays null until the pattern has a non-negated class. While it is null, every character that
	 * is not excluded is accepted.
	 */
	private List<CharRange> includes;
	private List<CharRange> excludes;
	
	public PatternFilter(String pat) throws Exception {
		
		for (int i = 0; i < pat.length(); i++) {
		    char ch = pat.charAt(i);
		    if ('[' == ch) {
		        // This skips the '[' itself. A '^' that follows makes every range in this class an
		        // exclusion.
		        i++;
		        ch = pat.charAt(i);
		        boolean negate = false;
		        if (ch == '^') {
		            negate = true;
		            i++;
		        }
		        boolean range = false;
		        CharRange cr = null;
		        // The inner loop leaves i on the closing ']', and the outer loop's i++ then steps
		        // past it.
		        for (; i < pat.length(); i++) {
		            
		            ch = pat.charAt(i);
		            if (ch == ']') {
		                break;
		            }
		            // A '-' turns the next character into the end of the range opened by the
		            // previous one. For example, "[a-z]" gives one range: 'a' starts it, the flag
		            // is set, and 'z' closes it.
		            if (ch == '-') {
		                range = true;
		                continue;
		            }
		            // Clearing cr after setting the end means a second dash, as in "a-c-e", sets
		            // no further end.
		            if (range) {
		                if (cr != null) {
		                    cr.endChar = ch;
		                    cr = null;
		                }
		            }
		            else {
		                cr = createRange(negate);
		                cr.startChar = ch;
		            }
		            range = false;
		        }
		        
		    }
		    else if ('{' == ch) {
		        // "{3}" sets both bounds to 3, "{2,5}" sets min 2 and max 5, and "{,5}" sets only
		        // the max. Empty or unparsable parts leave -1.
		        int endIx = pat.indexOf('}', i+1);
		        if (endIx > i) {
		            String[] parts = ConfigUtil.split(pat.substring(i+1, endIx), false, ',');
		            if (parts.length == 1) {
		                if (!ConfigUtil.isNullOrEmpty(parts[0])) {
		                    minCount= ConfigUtil.parseInt(parts[0], -1);
		                    maxCount = minCount;
		                }
		            }
		            else if (parts.length == 2) {
		                if (!ConfigUtil.isNullOrEmpty(parts[0])) {
		                    minCount = ConfigUtil.parseInt(parts[0], -1);
		                }
		                if (!ConfigUtil.isNullOrEmpty(parts[1])) {
		                    maxCount = ConfigUtil.parseInt(parts[1], -1); 
		                }
		            }
		        }
		    }
		}
	}
	
	public String filter(String value) {
	    StringBuilder sb = new StringBuilder();
	    int spaceChar = 0;
	    // If '_' is accepted, each rejected character is replaced by it instead of being dropped.
	    if (accepts('_')) {
	        spaceChar = '_';
	    }
	    int len = value.length();
	    for (int i = 0; i < len; i++) {
	        char ch = value.charAt(i);
	        if (accepts(ch)) {
	            sb.append(ch);
	        }
	        else if (spaceChar != 0) {
	            sb.append((char) spaceChar);
	        }
	        // Checked after each append, so with a max of 3 the value "abcdef" yields "abc".
	        if (maxCount > -1 && sb.length() >= maxCount) {
	            break;
	        }
	    }
	    return sb.toString();
	}
	
	/**
	 * Exclusions take priority over inclusions, and once any include class exists, a character
	 * must match one of its ranges. For example, with "[a-z][^q]" the character 'q' is rejected,
	 * 'b' is accepted and '1' is rejected.
	 */
	private boolean accepts(char ch) {
	    boolean accepted = true;
	    if (includes != null) {
	        accepted = false;
	    }
	    if (excludes!= null) {
	        for (CharRange range: excludes) {
	            if (range.matches(ch)) {
	                return false;
	            }
	        }
	    }
	    if (includes!= null) {
	        for (CharRange range: includes) {
	            if (range.matches(ch)) {
	                return true;
	            }
	        }
	    }
	    return accepted;
	}
	
	/**
	 * Creates the list it needs on first use and registers the range before returning it, so the
	 * caller fills in the bounds afterwards.
	 */
	private CharRange createRange(boolean negate) {
	    CharRange cr = new CharRange();
	    if (negate) {
	        if (excludes == null) {
	            excludes = new ArrayList<CharRange>();
	        }
	        excludes.add(cr);
	    }
	    else {
	        if (includes == null) {
	            includes = new ArrayList<CharRange>();
	        }
	        includes.add(cr);
	    }
	    return cr;
	}
	class CharRange
	{
		public char startChar = 0;
		public char endChar = 0;
		
		public CharRange() {
		    
		}
		
		public boolean matches(char ch) {
		    // An endChar of 0 marks a single-character range with no end.
		    if (endChar == 0) {
		        return ch == startChar;
		    }
		    return ch >= startChar && ch <= endChar;
		}
	};
}
