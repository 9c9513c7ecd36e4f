/*
 * Describes one element with an optional flag, a word count, a type code set only by the
 * constructor, and a public Vector holding a sequence of elements.
 */
package mod.sys.backup.legato;

import java.util.Vector;

public class LogDefElement {
	/**
	 * WORD and SPS are separate Integer objects built with new Integer, so compare them with
	 * equals rather than ==.
	 */
	public static final Integer WORD = new Integer(0);
	public static final Integer SPS = new Integer(1);
	public Vector  elementsSequnence_ = new Vector();
	public boolean optional_ ;
	/**
	 * Stays 0 until setWordCnt is called.
	 */
	public int wordCnt_ ;
public static final int _LEGATO_TYPE_TIME_ = 0;
public static final int _LEGATO_TYPE_SERVER_NAME_ = 1;
public static final int _LEGATO_TYPE_USER_ID_ = 2;
public static final int _LEGATO_TYPE_LOGINFO_ = 3;
public static final int _LEGATO_TYPE_LOGMESSAGE_ = 4;
public static final int _LEGATO_TYPE_ERROR_MARK_ = 5;
public static final int _LEGATO_TYPE_DOMAIN_NAME_ = 6;


	public void setOptional(boolean b) {
		optional_ = b;
	}

	public boolean isOptional() {
		return optional_;
	}

	private int type_;
	public LogDefElement(boolean optional, int type) {
		optional_ = optional;
		type_ = type;
	}
	public void setWordCnt(int wdcnt) {
		wordCnt_ = wdcnt;
	}
	public int getWordCnt() {
		return wordCnt_;
	}
	public int getType() {
		return type_;
	}
}
