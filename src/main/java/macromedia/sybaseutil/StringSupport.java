package macromedia.sybaseutil;

import java.lang.reflect.Field;

/**
* Various useful String operations.
 */
public 
class StringSupport {

    private static String footprint = "$Revision$";
	public static Field stringValueField = null;
	public static Field stringOffsetField = null;

	static{
		// Both fields stay null when reflection fails or on later Java versions, so users must
		// check for null before using them.
		try{
			// reflective access to String internals only on Java 1.6 and earlier
			if (JavaVersion.getVersion() <= 1.6)
			{
				stringValueField = String.class.getDeclaredField("value");
				stringValueField.setAccessible(true);
				stringOffsetField = String.class.getDeclaredField("offset");
				stringOffsetField.setAccessible(true);
			}
		}
		catch (Exception e)
		{
			stringValueField = null;
			stringOffsetField = null;
		}
	}
	
    public static int indexOfIgnoreCase(final String str, final String what) {
        final int m = what.length();
        // An empty search string returns -1, unlike String.indexOf, which returns 0.
        if (m == 0) {
            return -1;
        }  
        final int n = str.length();
        // regionMatches returns false when the match would run past the end, so no explicit bound
        // for m is needed.
        for (int i=0; i<n; i++) {
            if (str.regionMatches(true, i, what, 0, m)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the count of whitespace characters from start, not an index; start at or past the
     * end gives 0.
     */
    public static int countLeadingWhitespace(String msg, int start) {
        int len = msg.length();
        int indent = 0;
        while (start<len && Character.isWhitespace(msg.charAt(start))) {
            start++;
            indent++;
        }
        return indent;
    }

    /**
     * ASCII letters and digits only; accented and other Unicode letters count as punctuation.
     */
    public static boolean isAlphanumeric(char ch) {
        if (ch >= 'a' && ch <= 'z' ||
            ch >= 'A' && ch <= 'Z' ||
            ch >= '0' && ch <= '9') {
            return true;
        }
        return false;
    }

    public static int compareIgnoreCase(String s1, String s2) {
        int l1 = s1.length();
        int l2 = s2.length();
        for (int i=0; i < l1 && i<l2; i++) {
            char c1 = s1.charAt(i);
            char c2 = s2.charAt(i);
            if (c1 != c2) {
                // Characters are compared after upper-casing, so "abc" and "ABC" compare equal,
                // and a shorter prefix sorts first.
                c1 = Character.toUpperCase(c1);
                c2 = Character.toUpperCase(c2);
                if (c1 != c2) {
                    if ((c1-c2) > 0) {
                        return 1;
                    } else {
                        return -1;
                    }
                }
            }
        }
        if (l1 == l2) {
            return 0;
        } else if (l1 < l2) {
            return -1;
        } else {
            return 1;
        }
    }


	public static int compareSortKey (String s1, String s2) {
		int l1 = s1.length();
		int l2 = s2.length();

		for (int i=0; i < l1 && i<l2; i++) {
			char c1 = s1.charAt(i);
			char c2 = s2.charAt(i);
			if (c1 != c2) {
				c1 = Character.toUpperCase(c1);
				c2 = Character.toUpperCase(c2);
				if (c1 != c2) {
					// compare punctuation to punctuation and alphanumeric to alphanumeric
					// but punctuation goes first.
					boolean c1AlphaNumeric = isAlphanumeric(s1.charAt(i));
					boolean c2AlphaNumeric = isAlphanumeric(s2.charAt(i));
					if (!c1AlphaNumeric && c2AlphaNumeric) {
						return -1;
					}else if (c1AlphaNumeric && !c2AlphaNumeric) {
						return 1;
					} else  if ((c1-c2) > 0) {
						return 1;
					} else {
						return -1;
					}

				}
			}
		}

		if (l1 == l2) {
				return 0;
		} else if (l1 < l2) {
				return -1;
		} else {
				return 1;
		}
	}


	
	/**
	 * Get the trimmed string, given the untrimmed string and the
	 * trim mode (0 trims both ends, 1 the start, 2 the end).
	 */
	public static String trimByMode(String str, int mode) {
		String trimmedValue = null;
		int startIndex = 0; 
		int endIndex = 0;
		
		int noCharactersLeft = 0;
		
		if (str != null) {
			// Mode 0 uses String.trim, which strips all characters up to space; modes 1 and 2 use
			// countTrimChars, whose rules differ. Any other mode returns the string unchanged.
			if (mode == 0) {
				
				trimmedValue = str.trim();
			}
			else {
				int length = str.length();
				
				//trim start (1) or trim end (2)
				if (mode == 1){
					
					startIndex = countTrimChars(str,0,1);
				}
				else if (mode == 2){
					
					endIndex = length -
						countTrimChars(str,0,2);			
				}

				// Trim-end mode always cuts at endIndex, so a string trimmed entirely at the
				// end gives an empty string.
				if (mode == 2){
					
					trimmedValue = str.substring(startIndex,endIndex);
				}
				else {

					trimmedValue = str.substring(startIndex);
				}
			}
		}		
		return trimmedValue;
	}
	
	
	
	
	/**
	 * Computes the number of characters to trim.
	 */
	public static 
	int countTrimChars(String msg, int start, int mode) {

		int indent = 0;
		int len = msg.length();
		
		if (mode == 2){
			
			int len2 = len - 1;
			// For mode 2 a start of zero or less means scanning from the last character backward.
			if (start <= 0 && len>0) {
				start = len2;
			}

			while(start >=0 && start <= len2) {

				char ch = msg.charAt(start);

				// Control characters below 32 are also trimmed at the end, while leading trimming
				// counts whitespace only.
				if (Character.isWhitespace(ch) || ch < 32) {
										
					indent++;
					start--;   
				}
				else {

					break;
				}
			}
		}
		else{

            // count the leading whitespace
            indent = countLeadingWhitespace(msg,start);
		}
		return indent;
	}
	
    /**
     * Write two digits into the buffer at the given offset, no error check.
     *
     * @param buf a char buffer
     * @param n the offset to write at
     * @param value an value from 0 to 99
     * @return the new end of buf
     */
    public static int writeTwoDigits(char[] buf, int n, int value) {
        int tmp;
        // Values must be 0 to 99; larger values index past DIGITS.
        if (value >= 10) {
            tmp = value / 10;
            value = value % 10;
        } else {
            tmp = 0;
        }
        buf[n++] = DIGITS[tmp];
        buf[n++] = DIGITS[value];
        return n;
    }
    

    /**
     * Write the value as the given number of zero-padded digits
     * into the buffer at the given offset.
     */
    public static int writeDigits(char[] buf, int n, int value, int digits) {
        int tmp;
        // Writes the highest power first; for example 42 with 4 digits writes "0042". Digits must
        // be 1 to 10, and a value at or above 10^digits gives a first char past '9'.
        for (int i = digits; i > 0; --i) {
            int currentPow = POWERS_OF_TEN[i-1];
            if (value >= currentPow) {
                tmp = value / currentPow;
                value = value % currentPow;
            } else {
                tmp = 0;
            }
            buf[n++] = (char) (
                tmp + '0' //convert to ASCII
                );
        }
        return n;
    }
    
    /**
     * a constant holding the digits from '0' to '9'
     * 
     */
    public static final char[] DIGITS = { '0', '1', '2', '3', '4', '5', 
                                           '6', '7', '8', '9' };
    
    /**
     * a constant holding the powers of 10 from 10^0 to 10^9
     * 
     */
    public static final int[] POWERS_OF_TEN = {
        1,
        10,
        100,
        1000,
        10000,
        100000,
        1000000,
        10000000,
        100000000,
        1000000000
        };
    
    /**
     * Evaluates whether the sequence of characters represents a
     * valid true value ie "T", "Y", "1", or, ignoring case, "True",
     * "Yes" or "On".
     */
    public static final boolean isTrueValue(CharSequence chars) {
        boolean answer = false;
        
        // Null or empty is false; single letters are case-insensitive but "1" is the only digit
        // accepted.
        if (chars == null || chars.length() == 0) {
            answer = false;
        } else if (chars.length() == 1) {
            char c = chars.charAt(0);
            answer = (c == 't') ||
                (c == 'y') ||
                (c == '1') ||
                (c == 'T') ||
                (c == 'Y');
        } else {
            String s = chars.toString();
            s = s.toLowerCase();
            answer = s.equals("true") ||
                s.equals("yes") ||
                s.equals("on");
        }
        return answer;
    }


}
