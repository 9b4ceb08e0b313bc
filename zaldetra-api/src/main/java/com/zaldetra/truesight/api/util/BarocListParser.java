/*
 * Tokenizes a bracketed, comma-separated list such as ['a', 'b', c] one item per next() call, and
 * turns such lists into note objects. _i always holds the single character read ahead, or -1 at
 * the end, and hasNext and next decide what to do by peeking at it. hasNext skips an opening '['
 * and spaces, then reports false at ']' or end of input. next drops a leading '[' or ',' and reads
 * one item. parseNotesList calls hasNext once for every three next calls.
 */
package com.zaldetra.truesight.api.util;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BarocListParser implements ListParser {

	StringReader _reader;
	int _i;
	boolean _first = true;

	public BarocListParser(String listOfString) {
		_reader = new StringReader(listOfString);
		try {
			_i = _reader.read();
		} catch (IOException e) {
			System.out.println("IOException when parsing List");
		}
	}

	public boolean hasNext() {
		try {
			if (((char) _i) == '[')
				_i = _reader.read();

			skipBlanks();
		} catch (IOException e) {
			System.out.println("IOException when parsing List");
			return false;
		}

		if (_i == -1)
			return false;

		if (((char) _i) == ']') // End of list
			return false;

		return true;
	}

	public String next() {

		StringBuffer sb = new StringBuffer();
		boolean isQuotedString = false;
		boolean goOn;
		try {
			if (((char) _i) == '[')
				_i = _reader.read();
			else if (((char) _i) == ',') {
				// On the very first call, a leading comma means an empty first item. "" is
				// returned and the comma is left for the next call to consume, so "[,a]" yields ""
				// and then "a".
				if (_first) {
					_first = false;
					return "";
				}
				_i = _reader.read();
			}
			_first = false;
			skipBlanks();

			char quoteChar = '0'; // 0 is not a valid quote char!
			if (((char) _i) == '\'' || ((char) _i) == '\"') {
				isQuotedString = true;
				quoteChar = (char) _i;
				_i = _reader.read();
			}

			// Quoted items keep their inner spaces and are not trimmed, and the character after
			// the closing quote stays in _i. Example: 'it''s' gives it's, and '' gives an empty
			// string.
			if (isQuotedString) {
				goOn = true;
				// A doubled quote char stands for a literal quote; a single one ends the value
				if (((char) _i) == quoteChar) {
					_i = _reader.read();
					goOn = ((char) _i == quoteChar);
				}

				while (_i != -1 && goOn) {
					sb.append((char) _i);
					_i = _reader.read();
					if (((char) _i) == quoteChar) {
						_i = _reader.read();
						goOn = ((char) _i == quoteChar);
					}
				}
			} else {
				// Unquoted items stop before ',' or ']' without consuming it, and are trimmed
				// afterwards.
				while (_i != -1 && ((char) _i) != ',' && ((char) _i) != ']') {
					sb.append((char) _i);
					_i = _reader.read();
				}
			}
		} catch (IOException e) {
			System.out.println("IOException when parsing List");
		}

		String next = sb.toString();
		if (isQuotedString == false)
			next = next.trim(); // Trim spaces

		return next;
	}

	/**
	 * Skips only the space character.
	 */
	private void skipBlanks() throws IOException {
		while (_i != -1 && ((char) _i) == ' ') {
			_i = _reader.read();
		}
	}

	/**
	 * A null input gives an empty list. Long.decode accepts decimal or 0x-prefixed hex seconds:
	 * "0x10" is 16 s, stored as 16000 ms. A non-numeric time throws NumberFormatException out of
	 * this method. If items run out partway through a triple, the remaining next calls return ""
	 * because an unquoted read stops at once on ']'.
	 */
	public static List parseNotesList(String strNotes) {
		List operNotesList = new ArrayList();

		LogsNotesVO notesVO = null;
		if (strNotes != null) {
			BarocListParser parser = new BarocListParser(strNotes);
			String time = null;

			// Notes come as triples: time in seconds, source, content
			while (parser.hasNext()) {
				notesVO = new LogsNotesVO();
				time = parser.next();

				long timeMS = Long.decode(time) * 1000; 
				Date dt = new Date(timeMS); 
				notesVO.setDate(dt);
				notesVO.setSource(parser.next());
				notesVO.setContent(parser.next()); 
				operNotesList.add(notesVO);
			
			}
		}

		return operNotesList;
	}

	public static void main(String[] args) {

		String strnote = "['0x549ce9f0','admin','note 3 added','0x549ce9e9','admin','note 2 added','0x549b9e86','admin','note 1 added']";

		List lst = parseNotesList(strnote);
		System.out.println(lst);

	}
}
