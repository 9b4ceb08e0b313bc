/*
 * String helpers for a bracketed, single-quoted list text format, plus CSV and HTML output and
 * parsers that turn such lists into LogsNotesVO objects. Quoting wraps a value in single quotes
 * with quotes and backslashes doubled, and the unquote methods undo that. The list methods walk
 * the items a BarocListParser yields and apply those per-item rules, using listItemNeedsQuotes to
 * decide when a bare item must be quoted. The three note parsers read items from the same parser
 * type one at a time or in fixed-size groups, and build one LogsNotesVO per item or group. Every
 * member is static, and the class shares only constants and a logger.
 */
package com.zaldetra.truesight.api.util;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StringUtilities {
	/**
	 * Item separator for formatList and formatListWithNoBrSp; quoteList4Baroc and unquoteListBaroc
	 * join items with a bare comma instead.
	 */
	private static final String VALUE_SEPARATOR = ", ";
	private static final String SPACE = " ";
	private static final String NON_BREAKING_SPACE = "&nbsp;";	
	
	
	/* Added for formatting the notification */	
	public static final String Notification_Date_Format = "MM/dd/yyyy hh:mm:ss a";
	/**
	 * Matches the three space-separated parts of Notification_Date_Format (date, time, AM/PM
	 * marker); parseNotificationsList takes this many leading tokens of each item as its
	 * timestamp.
	 */
	public static final int Date_Token_Count = 3;
	/**
	 * Source set on every notification that parseNotificationsList builds.
	 */
	public static final String User_NA="NA";
	
	/**
	 * Quotes unconditionally, so an already quoted value gets a second layer: 'x' becomes '''x'''.
	 */
	public static String quote4Baroc(String s) {
		return quote4Baroc(s, false);
	}
	
	/**
	 * Only the three note parsers log through it.
	 */
	private static Logger logger = LoggerFactory.getLogger(StringUtilities.class.getName());
	
	// first letter is uppercase for each word...
    public static String customizeText(String text)
    {
    	// Passes false, so the text is lowercased first and only the capitalization rules below
    	// decide case.
    	return customizeText(text, false);
    }
    // first letter is uppercase for each word; with capitalLetterInWords the rest of each word keeps its case
    public static String customizeText(String text, boolean capitalLetterInWords)
    {
    	// Empty text comes back unchanged. Tokens split on space, tab and underscore, and runs of
    	// these collapse, so words are rejoined with single spaces.
    	if(text.length()>0)
    	{    		
    		StringTokenizer st = null;

    		if(capitalLetterInWords)
    		{
    			st = new StringTokenizer(text, " \t_");
    		} else {
    			st = new StringTokenizer(text.toLowerCase(), " \t_");    			
    		}    		    		
    		StringBuffer sb = new StringBuffer();
    		while(st.hasMoreTokens())
    		{
    			if(sb.length()>0){
    				sb.append(" ");
    			}
    			String word =st.nextToken();
    			// Words of up to three characters are fully uppercased, and longer ones get only
    			// their first letter raised: "hello_world foo" becomes "Hello World FOO".
    			if(word.length()<=3)
    			{
	    			sb.append(word.toUpperCase());    			    	
				}else{
					sb.append(word.substring(0,1).toUpperCase());    	    
	    			sb.append(word.substring(1));    	    
				}
    		}    		    
    		
    		// Drop the leading "MC " in front of "SMC".
    		String result = sb.toString();
        	// For example, "mc smc server" first becomes "MC SMC Server" and is returned as "SMC
        	// Server".
        	if(result.startsWith("MC SMC")){
        		return result.substring(3);
        	}else{
        		return sb.toString();
        	}    		    	
    	}
    	return text;
    }
    
    public static String quote4Baroc(String s, boolean mayBeQuotedByUser) {
    	// With mayBeQuotedByUser, a value of at least two chars already wrapped in matching single
    	// or double quotes is returned as it is; a lone quote char is too short for this and is
    	// still quoted.
    	if (mayBeQuotedByUser && s.length() >= 2 &&
    		((s.charAt(0) == '\'' && s.charAt(s.length()-1) == '\'') ||
    		  s.charAt(0) == '\"' && s.charAt(s.length()-1) == '\"')){
    		return s;
    	}
    	StringBuffer quotedSB = new StringBuffer("'");
    	
    	char[] toQuoteCA = s.toCharArray();
    	// Each single quote and each backslash is doubled inside the surrounding quotes, so it's
    	// becomes 'it''s' and a\b becomes 'a\\b'; unquoteBaroc reverses both.
    	for (int i = 0; i < toQuoteCA.length; i++) {
    		if (toQuoteCA[i] == '\''){ // \'
    			quotedSB.append('\'');
    		}
    		else if (toQuoteCA[i] == '\\'){ // \
    			quotedSB.append('\\');
    		}
    		quotedSB.append(toQuoteCA[i]);
    	}
    	quotedSB.append('\'');
    	
    	return quotedSB.toString();
    }
    
    public static String quoteList4Baroc(String s) {
    	return quoteList4Baroc(s, true);
    }
    
    public static String quoteList4Baroc(String s, boolean mayBeQuotedByUser) {
    	// Only text that starts with [ and ends with ] is treated as a list; anything else is
    	// returned untouched.
    	if (s.length() >= 2 && s.charAt(0) == '[' && s.charAt(s.length()-1) == ']'){
        	StringBuffer quotedSB = new StringBuffer("[");
        	
        	BarocListParser parser = getBarocListParser(s);
        	
        	String listItemValue = null;
        	if (parser.hasNext()) {
        		listItemValue = parser.next();
        		// Each item passes through quote4Baroc and items are joined with a bare comma; the
        		// one-argument form passes true, so items the user already quoted are not quoted
        		// twice.
        		quotedSB.append(quote4Baroc(listItemValue, mayBeQuotedByUser));
        	}
        	while(parser.hasNext()) {
        		quotedSB.append(',');
        		listItemValue = parser.next();
        		quotedSB.append(quote4Baroc(listItemValue, mayBeQuotedByUser));
        	}
        	
        	quotedSB.append(']');
        	
        	return quotedSB.toString();
    	}
    	else{
    		return s;
    	}
    }
    
    public static String quote4Csv(String unquotedS) {
    	// Doubles each inner double quote inside surrounding double quotes, so say "hi" becomes
    	// "say ""hi""". The value is always wrapped, even when it has no comma or quote.
    	StringBuffer quotedSB = new StringBuffer("\"");
    	
    	char[] unquotedCA = unquotedS.toCharArray();
    	for (int i = 0; i < unquotedCA.length; i++) {
    		if (unquotedCA[i] == '\"'){
    			quotedSB.append('\"');
    		}
    		quotedSB.append(unquotedCA[i]);
    	}
    	quotedSB.append('\"');
    	
    	return quotedSB.toString();
    }
    
    public static String unquoteBaroc(String s){
    	StringReader reader = new StringReader(s);
    	try{
    		// Find the first non-space char
    		int i = reader.read();
    		while(i != -1 && (char)i == ' ')
    			i = reader.read();
    		if (i == -1) return "";
    		
    		// Is this a single quoted string
    		boolean isQuotedString = ((char)i == '\'');
    		if (!isQuotedString) return s;
    		
    		// Loop through and build up the new string
    		boolean goOn = true;
    		StringBuffer sb = new StringBuffer();
    		while(goOn && i != -1){
    			i = reader.read();
    			// Two quotes in a row stand for one quote. A quote followed by anything else
    			// closes the string, and that char and all that follows are dropped: 'ab' cd gives
    			// ab.
    			if ((char)i == '\''){
    				i = reader.read();
    				goOn = (i == '\'');
    				if (goOn && i != -1){
    					sb.append((char)i);
    				}
    			}
    			else if ((char)i == '\\'){
    				i = reader.read();
    				if ((char)i != '\'' && (char)i != '\\'){
    					sb.append('\\');
    				}
    				sb.append((char)i);
    			}
    			else {
    				if (i != -1){
    					sb.append((char)i);
    				}
    			}
    		}
    		// Input that ends without a closing quote returns whatever was read so far.
    		return sb.toString();
    	} catch(IOException e){
    		// On IOException the caller gets null, not the input.
    		System.out.println("IOException when unquoting string");
    	}
    	return null;
    }
    
    /**
     * Unlike unquoteBaroc, this does not stop at a closing quote: each lone quote is dropped
     * wherever it occurs and reading goes on, so 'ab' cd gives ab cd, and unquoted text is
     * processed as well.
     */
    public static String unquoteBaroc2(String s){
    	// Simple special case: an empty quoted string.
    	if (s.length() == 2 && s.charAt(0) == '\'' && s.charAt(1) == '\''){
    		return "";
    	}
    	
    	StringReader reader = new StringReader(s);
    	boolean isPreviousCharAQuote = false;
    	try{
    		// Find the first non-space char
    		int i = reader.read();
    		while(i != -1 && (char)i == ' ')
    			i = reader.read();
    		if (i == -1) return "";
    		
    		// Is this a single quoted string
    		boolean isQuotedString = ((char)i == '\'');
    		// The opening quote counts as a preceding quote, so a quote right after it is kept as
    		// a literal: ''x' gives 'x.
    		isPreviousCharAQuote = isQuotedString;
    		
    		// Loop through and build up the new string
    		boolean goOn = true;
    		StringBuffer sb = new StringBuffer();
    		if (false == isQuotedString){
    			// Unquoted text keeps its first char, which the space-skipping loop has already
    			// consumed.
    			sb.append((char)i);
    		}
    		while(goOn && i != -1){
    			i = reader.read();
    			
    			// A quote not preceded by a quote is only remembered; this also
    			// covers strings that are not quoted at all.
    			if ((char)i == '\'' && i != -1 && !isPreviousCharAQuote){
    				isPreviousCharAQuote = true;
    				continue;
    			}
    			
    			if ((char)i == '\''){
    				// Doubled quote, like "J''w"
    				if (true == isPreviousCharAQuote){
    					// For unquoted J''w: J is kept, the first quote only sets the flag, the
    					// second is appended as one quote, then w follows, giving J'w.
    					sb.append((char)i);
    					isPreviousCharAQuote = false;
    					continue;
    				}
    				
    				// There was no previous quote? Hmm, maybe its at the end
    				i = reader.read();
    				goOn = (i == '\'');
    				if (goOn && i != -1){
    					sb.append((char)i);
    				}
    			}    			
    			else if ((char)i == '\\'){
    				i = reader.read();
    				if ((char)i != '\'' && (char)i != '\\'){
    					sb.append('\\');
    				}
    				sb.append((char)i);
    			}
    			else {
    				if (i != -1){
    					// Any ordinary char clears the flag, so the next single quote is again
    					// dropped.
    					isPreviousCharAQuote = false;
    					sb.append((char)i);
    				}
    			}
    		}
    		return sb.toString();
    	} catch(IOException e){
    		System.out.println("IOException when unquoting string");
    	}
    	return null;
    }
    
	/**
	 * Rebuilds the list as [a,b] with bare commas. If the parser yields 'a b' and c, the first is
	 * unquoted to a b and quoted again because the raw item was quoted, while c stays bare, giving
	 * ['a b',c].
	 */
	public static String unquoteListBaroc(String listOfValues) {		
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		BarocListParser parser = new BarocListParser(listOfValues);
		
		if (parser.hasNext()){
			String listItem = parser.next();
			String unquotedListItem = unquoteBaroc(listItem);
			// A value like "[', ']" can't just be unquoted, it must be re-quoted:
			// if the original value starts/ends with quotes, it is also added
			// as a quoted string.
			if (listItemNeedsQuotes( unquotedListItem ) ||
				(listItem.charAt(0) == '\'' && listItem.charAt(listItem.length() - 1) == '\'') ){				
				sb.append(quote4Baroc(unquotedListItem));
			}
			else{
				sb.append(unquotedListItem);
			}
		}
		// Later items follow the same rule as the first one, after a comma, so both branches must
		// be changed together.
		while(parser.hasNext()){
			sb.append(",");
			String listItem = parser.next();
			String unquotedListItem = unquoteBaroc(listItem);
			if(listItemNeedsQuotes( unquotedListItem ) ||
				(listItem.charAt(0) == '\'' && listItem.charAt(listItem.length() - 1) == '\'') ){
				sb.append( quote4Baroc( unquotedListItem ) );
			} else {
				sb.append( unquotedListItem );
			}
		}
		sb.append("]");
		return sb.toString();
	}
    /**
     * True when a value could not stand as a bare list item: a leading or trailing space, a comma
     * or a closing bracket. Null and empty give false, and quotes or [ alone do not force quoting.
     */
    public static boolean listItemNeedsQuotes(String listItem){
		if (listItem == null || listItem.length() == 0){
			return false;
		}
		else if (listItem.charAt(0) == ' '){
			return true;
		} else if (listItem.charAt(listItem.length() - 1) == ' '){
			return true;
		}
		else if (listItem.indexOf(',') != -1){
			return true;
		}
		else if (listItem.indexOf(']') != -1){
			return true;
		}
		else{
			return false;
		}
    }
    public static String unEscape(String st){
    	// Turns the escapes \b, \f, \n, \r, \t and \\ into their chars. Any other escape keeps
    	// both chars, so \q stays \q, and a trailing lone backslash is kept.
    	StringBuffer sb = new StringBuffer(st.length());
    	StringReader sr = new StringReader(st);
    	int i = 0;
    	try {
			while(i != -1){
				i = sr.read();
				if (i == -1){
					break;
				}
				char c = (char)i;
				if (c == '\\'){
					int nextCode = sr.read();
					if (nextCode == -1){
						sb.append(c);
						break;
					}
					char nextChar = (char)nextCode;
					switch(nextChar){
						case 'b':
							c = '\b';
							break;
						case 'f':
							c = '\f';
							break;
						case 'n':
							c = '\n';
							break;
						case 'r':
							c = '\r';
	 						break;
						case 't':
							c = '\t';
	 						break;
						case '\\':
							c = '\\';
	 						break;
					default:
						// Unknown escape: the backslash is appended here and the next char by the
						// shared append below.
						sb.append(c);
	 					c = nextChar;
					}
					
				}
				sb.append(c);
			}
		} catch (IOException e) {
			// On IOException the input is returned unchanged and any partial result is dropped.
			return st;
		}
    	return sb.toString();
    }
    
    
    /**
     * Makes a new parser over the text on each call; quoteList4Baroc gets its parser here.
     */
    public static BarocListParser getBarocListParser(String listOfValues){
    	return new BarocListParser(listOfValues);
    }
    
    /**
     * Drains the parser into a new ArrayList, keeping item order.
     */
    public static List parseBarocList(String listOfValues) {
    	List values = new ArrayList();
    	BarocListParser parser = new BarocListParser(listOfValues);
    	
    	while (parser.hasNext()){
    		values.add(parser.next());
    	}
    	return values;
    }
    
    /**
     * Works on a parser built by the caller. A null parser prints a message and yields null rather
     * than an empty list, and null items are skipped.
     */
    public static List parseBarocList(ExtendedListParser objListParser) 
    {
    	String strListVal;
    	
    	if (objListParser == null) {
    		System.out.println("parseBarocList(ExtendedListParser)::parser is null");
    		return null;
    	} // End of if (objListParser == null)
    	
    	List values = new ArrayList();
    	
    	while (objListParser.hasNext()){
    		strListVal =objListParser.next(); 
    		
    		if (strListVal != null)
    			values.add(strListVal);
    	} // End of while (objListParser.hasNext())
    	
    	return values;
    }
       	
    /**
     * Joins items with ", " inside brackets and quotes only those that listItemNeedsQuotes flags:
     * a and b,c give [a, 'b,c']. Every element must be a String, or the cast throws
     * ClassCastException.
     */
    public static String formatList(List values){
    	
    	StringBuffer sb = new StringBuffer("[");
    	boolean first = true;
    	
    	Iterator iter = values.iterator();
    	
    	while(iter.hasNext()){    		
    		String value = (String)iter.next();
    		if (listItemNeedsQuotes(value)){
    			value = quote4Baroc(value);
    		}    		    		
    		if (!first) {
    			sb.append(VALUE_SEPARATOR);
    		} else {
    			first = false;
    		}
    		sb.append(value);
    	}
    	sb.append(']');
    	return sb.toString();
    }
    
    /**
     * No brackets. Spaces inside a value become &nbsp;, so HTML wraps only between items: ["a b",
     * "c"] gives "a&nbsp;b, c".
     */
    public static String formatListWithNoBrSp(List values) {    	
    	StringBuffer sb = new StringBuffer();
    	Iterator i = values.iterator();
    	while (i.hasNext()) {
    		String value = (String) i.next();    		
    		// replaceAll takes a regex, but a single space has no special meaning there, so each
    		// space is replaced literally.
    		sb.append(value.replaceAll(SPACE,NON_BREAKING_SPACE));    		
    		if (i.hasNext()) {
    			sb.append(VALUE_SEPARATOR);          
	        }
    		
    	}
    	return sb.toString();
    }
    
    // returns the list sorted alphabetically, ignoring case
    public static List toAlphabaticOrder(List list)
    {
    	// Sorts in place: the list is copied to an array, sorted, cleared and refilled, so it must
    	// be modifiable and hold Strings, and the same object is returned. Arrays.sort on objects
    	// is stable, so b, A, a gives A, a, b.
    	if(list.size()>0)
        {
        	Object[] o = list.toArray();
        	Arrays.sort(o,new Comparator() {
				public int compare(Object o1, Object o2) {
					return ((String)o1).toLowerCase().compareTo(((String)o2).toLowerCase());
				}});
        	list.clear();
        	for(int i = 0 ; i< o.length ; i++)
			{
        		list.add(o[i]);
			}        
        }
    	return list;
    }
    
    /* Returns space separated string for htmlized long string */
    public static String getHTMLFormatString(String dashboardProfileRoles,
            int breakupLength) {
        // Splits on single spaces and joins with them.
        return getHTMLFormatString(dashboardProfileRoles, breakupLength, " ");
    }

    /**
     * StringTokenizer treats each char of seperator as a delimiter, but the whole seperator string
     * is what gets written back between tokens.
     */
    public static String getHTMLFormatString(String dashboardProfileRoles,
            int breakupLength, String seperator) {
        String result = "";
        String line = "";
        // Move to next line if length exceeds breakupLength
        result = line;
        if (dashboardProfileRoles != null) {
            StringTokenizer token = new StringTokenizer(dashboardProfileRoles,
                    seperator);
            if (token.countTokens() >= 1) {
                while (token.hasMoreTokens()) {
                    String part = token.nextToken();
                    // Line length is checked before a token is added, so a line can run past
                    // breakupLength. With "aa bb cc" and 5: "aa " has length 3, so bb still joins
                    // it (6), and cc starts a new line, giving <html>aa bb <br>cc</html>.
                    if (line.length() < breakupLength) {
                        result += (part + seperator);
                        line += (part + seperator);
                    } else {
                        result += "<br>" + part + seperator;
                        line = part + seperator;
                    }
                }
                // Removes the separator left after the last token.
                result = result.substring(0, result.length()
                        - seperator.length());
            }
        }
        // Null input, or input with no tokens, still yields <html></html>.
        result = "<html>" + result + "</html>";
        return result;
    }
    
    public static List getListFromBarocString(String strBarocString) {
        List slots = new LinkedList();

        // Null or empty input gives an empty list.
        if (null == strBarocString || strBarocString.length() == 0)
            return slots;
        StringBuffer strTemp = new StringBuffer(strBarocString);
        String[] str;
        // Every \r is removed first so that \r\n line ends match the ;\n split below.
        replaceAll(strTemp, "\r", "");
        if (strTemp.indexOf("[") == 0)
            strTemp = strTemp.replace(0, 1, "");
        int len = strTemp.length();
        // The END\n] trailer is removed only when its first occurrence sits at the very end.
        if (len >= 5 && strTemp.indexOf("END\n]") == len - 5)
            strTemp = strTemp.replace(len - 5, len, "");
        String strTmp;
        // [A=1;\nB=2;\nEND\n] loses the [ and the trailer, leaving A=1;\nB=2;\n, which splits into
        // A=1 and B=2; String.split drops the trailing empty piece.
        str = strTemp.toString().split(";\n");
        for (int j = 0; j < str.length; j++) {
            strTmp = str[j];
            // Only one leading newline is removed from each piece.
            if ((strTmp != null) && (strTmp.startsWith("\n"))) {
                strTmp = strTmp.substring(1);
            }
            slots.add(strTmp);
        }
        return slots;
    }

    // replaces every occurrence of string in buffer with toBeRplaced
    static void replaceAll(StringBuffer buffer, String string, String toBeRplaced) {
        int length = string.length();
        int index = buffer.indexOf(string);

        while (index != -1) {
            buffer.replace(index, index + length, toBeRplaced);
            // The search resumes after the inserted text, so a replacement that contains the
            // searched string is not matched again: replacing a with aa in abc gives aabc.
            index = index + toBeRplaced.length();
            index = buffer.indexOf(string, index);
        }
    }

   /**
    * @param s
    * Escapes "'" quotes and backslashes in the String
    * @return
    */
   public static String escapeQuote(String s) {
   	// Same doubling as quote4Baroc but without the surrounding quotes: it's becomes it''s.
   	StringBuffer quotedSB = new StringBuffer("");
   	
   	char[] toQuoteCA = s.toCharArray();
   	for (int i = 0; i < toQuoteCA.length; i++) {
   		if (toQuoteCA[i] == '\''){ // \'
   			quotedSB.append('\'');
   		}
   		else if (toQuoteCA[i] == '\\'){ // \
   			quotedSB.append('\\');
   		}
   		quotedSB.append(toQuoteCA[i]);
   	}
   	   	
   	return quotedSB.toString();
   }
    
       /*
       	Method takes comma separated list of notifications as input.
       	It internally uses Barocparser to parse the list given and splits date and log.
       	It creates a Obj of LogsNotesVO and add it to the List.
       */
       public static List parseNotificationsList( String strNotifications )
       {
           List  notificationList =new ArrayList();
           LogsNotesVO           notesVO =   null;
           
           if(null !=strNotifications)
           {
               // Kept local to the call: SimpleDateFormat is not thread-safe, so moving it into a
               // shared static field would need synchronization.
               SimpleDateFormat notificationDateFormat = new SimpleDateFormat(StringUtilities.Notification_Date_Format) ;
               String notificationTokens = null;
               Date notificationDate = null;
               StringBuffer sbfDate = null;
               StringBuffer sbfMsg  = null;
               String logDetails = null;      
               String inputFromItr = null;
               //Baroc List Parser
               if(logger.isDebugEnabled()){
            	   logger.debug("Notification Input String -> "+  strNotifications);
               }
               
               BarocListParser iter = new BarocListParser( strNotifications );
               while( iter.hasNext( ) )
               {
                   int j =0;
                   sbfDate = new StringBuffer();
                   sbfMsg  =new StringBuffer();
                   // Each list item is one notification. It is unquoted, then split on whitespace,
                   // so the leading tokens form the timestamp and the rest form the message.
                   inputFromItr = iter.next();
                   //UnQuote the values fetched
                   inputFromItr = unquoteBaroc(inputFromItr);
                   //Tokenize the string with default delimitter.
                   StringTokenizer stk = new StringTokenizer( inputFromItr);
                   while( stk.hasMoreTokens() )
                   {
                       //Separate the date part and the msg part.
                       notificationTokens = stk.nextToken();
                       // For an item with the tokens D T PM Disk full, the date text is D T PM and
                       // the message is Disk full, with one trailing space kept.
                       if(++j<= StringUtilities.Date_Token_Count)
                       {
                           sbfDate.append(notificationTokens);
                           sbfDate.append(" "); 
                       }
                       else if(j> StringUtilities.Date_Token_Count)
                       {
                           sbfMsg.append(notificationTokens);
                           sbfMsg.append(" "); 
                       }
                   }
                   try
                   {
                     //Poplate the NotesVO bean and add to the list.
                     notificationDate = notificationDateFormat.parse(sbfDate.toString().trim());
                     logDetails = sbfMsg.toString();
                     notesVO = new LogsNotesVO();
                     notesVO.setDate(notificationDate);
                     notesVO.setContent(logDetails);
                     notesVO.setSource(StringUtilities.User_NA);
                     notificationList.add(notesVO);
                     sbfDate = null;
                     sbfMsg  =null;
                     if(logger.isDebugEnabled()){
                   	  logger.debug("Notification Parsed Date -> "+ notificationDate + "Parsed Message -> " + logDetails);
                     }
                   }
                   catch (Exception e)
                   {
                	   // An item whose date does not parse is skipped: its stack trace is printed
                	   // and the loop moves on to the next item.
                	   if(logger.isDebugEnabled()){
                		   logger.debug("NoteBookDetailsImpl : notificationsPlainFormatter ");
                	   }
                       e.printStackTrace();
                   }
               }//end of outer while
           }
           return notificationList;
       }
       
       /**
        * Method takes comma separated list of notes as input.
        * It internally uses Barocparser to parse the list given and splits date, source and content
        * It creates a Obj of LogsNotesVO and add it to the List
        */
       public static List parseNotesList( String strNotes ){
    	   // Items are read in groups of three: time in epoch seconds, source, then content.
    	   // Source and content are stored without unquoting.
    	   List operNotesList = new ArrayList();
    	   LogsNotesVO  notesVO = null;
    	   if ( strNotes != null ){
    		   BarocListParser parser = new BarocListParser( strNotes );
    		   while( parser.hasNext( ) ){
    			   notesVO = new LogsNotesVO();
    			   String time = parser.next( );
    			   // Long.decode also accepts 0x hex and reads a leading 0 as octal. Seconds are
    			   // scaled to milliseconds, so 60 becomes 60000, and text that does not decode
    			   // throws NumberFormatException out of this method.
    			   long timeMS = Long.decode( time )*1000;
    			   Date dt = new Date( timeMS );
    			   notesVO.setDate( dt );
    			   notesVO.setSource( parser.next( ) );
    			   notesVO.setContent( parser.next( ) );
    			   operNotesList.add( notesVO );          
    		   }    		   
    	   }
    	   return operNotesList;
       }
       
       public static List parseOperationsList( String strOperations )
       {       
           List<Object>  operHistList =new ArrayList<Object>();
           LogsNotesVO           notesVO =   null;
           
           if ( strOperations != null )
           {
               logger.debug("getOperationsList() - Parsing " + strOperations);
               
               BarocListParser iter = new BarocListParser( strOperations );
               while( iter.hasNext( ) )
               {
                   String time = "";
                   Date date = null;
                   String author = "";
                   String policy = "";
                   String action = "";
                   String args = "";
               
                   try {
	                   time = iter.next().toString();
	                   
	                   author = iter.next();
	                   if (author != null) author = unquoteBaroc(author);
	                           
	                   policy = iter.next();
	                   if (policy != null) policy = unquoteBaroc(policy);
	                   
	                   action = iter.next();
	                   if (action != null) {               	            				
	               		action = unquoteBaroc(action);
	               		// The regex matches two literal backslashes and the replacement writes
	               		// one, so doubled backslashes left after unquoting collapse to single
	               		// ones.
	               		action = action.replaceAll("\\\\\\\\", "\\\\");
	               	   }
	                   
	                   args = iter.next();
	                   if ( args != null )
	                   {
	                	   args = unquoteBaroc(args);
	               	  	   args = args.replaceAll("\\\\\\\\", "\\\\");
	                   } 
	                   else 
	                   {
	                	   // Missing arguments become "" so that the content never holds the text
	                	   // null for them.
	                	   args = "";
	                   }
	                   
	                   // Seconds are scaled to milliseconds, as in parseNotesList.
	                   long timeMS = Long.decode(time)*1000;
	                   date = new Date(timeMS);
                   }
                   catch(Exception e) {
                	   // Any failure in a group, such as a time that does not decode, skips that
                	   // group. Items it already read stay consumed, so the next group starts
                	   // wherever the parser now stands.
                	   logger.debug("getOperationsList() - Exception occurred while parsing : " + e.getMessage());
                	   continue;
                   }              
                   
                   notesVO = new LogsNotesVO();
                   notesVO.setDate(date);
                   
                   String source = author;
                   // Author admin with policy p1 gives the source admin using Policy p1, and an
                   // empty policy leaves just the author. Content is the action, a space and the
                   // args, so empty args leave a trailing space.
                   if ( policy != null && !policy.equalsIgnoreCase( "" ) )
                   {
	                  source = author + " using Policy " + policy; 
                   }
                   notesVO.setSource(source);
                   notesVO.setContent(action +" "+args);
                   operHistList.add(notesVO);
               }
               
               logger.debug("getOperationsList() - Returning list " + operHistList);
               
           }
           
           return operHistList;
       }
   
}
