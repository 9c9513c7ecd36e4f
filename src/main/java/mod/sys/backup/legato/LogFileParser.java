package mod.sys.backup.legato;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

/**
 * Every field this parser recognises is written into the LegatoMessage singleton rather than
 * returned, so all parsers read and change that one message record.
 */
public class LogFileParser
{
    /**
     * The logger for parser messages.
     */
    private Logger m_logger = Logger.getLogger(LogFileParser.class.getName());

    /**
     * Static, so it is shared by every parser in the JVM: only the very first parseMsg call
     * anywhere skips the continuation and trap check.
     */
    private static boolean m_firstTime = true; // Set until the first line has
                                               // been parsed

    public String msgStr_;

    public String header_;

    /**
     * The log that readFile opens; set once by the constructor.
     */
    public File logFile_;

    /**
     * Ordered line layout built by prepareParsing; parseMsg walks it front to back, and each
     * element consumes whitespace tokens from the current line.
     */
    public Vector elements_;

    /**
     * Whitespace-split tokens of the line being parsed; the same vector is cleared and refilled
     * for every line.
     */
    public Vector currentLineTokens_;

    /**
     * When true, readFile only reads through to the end of the file to record the end offset,
     * without backing up to a line start and without parsing any line.
     */
    private boolean firstTimeMessParsing = false;

    /**
     * Passed to LegatoMessage for every line and used by getEndLineNumber; in this class it is
     * only ever set to zero, in the constructor.
     */
    public int lineNumber_;

    /**
     * Byte offset where readFile starts; zero means no saved position and is replaced by the start
     * of the last 100 bytes when the file is longer than that.
     */
    private long startLineInBytes;

    /**
     * File pointer after the last line read, exposed through getMsgEndLineNumber so a later parser
     * can start from there.
     */
    private long endLineInBytes;

    /**
     * Keyword to start-state map filled by initStartKeyWordSets; lookups are exact and
     * case-sensitive.
     */
    private Hashtable sks_;

    /**
     * Start state that contentParsing chose for the current message body.
     */
    private int parsingStat_;

    /**
     * Cursor shared by skipSpace, nextToken, parseMsgBody and contentParsing; parseInputLine and
     * parseMsg set it back to zero before each new walk.
     */
    private int curTokenPosi_;

    /**
     * Tokens of the message body, split on blanks and colons with those delimiters kept as tokens
     * of their own, so concatenating them gives the body text back unchanged.
     */
    private Vector tokens_;

    public static final String _LINE_NO_FILE_ = "lineno.dat";

    // Message Content States
    public static final int _ST_LOOKUP_ = 0;

    /**
     * Start states returned by getStartState. The switch in contentParsing only needs the values
     * to be distinct, and _ST_LOOKUP_ (zero, no key maps to it) is the fallback for a first word
     * that has no entry.
     */
    public static final int _ST_ACCESS_ = 2;

    public static final int _ST_ADD_ = 3;

    public static final int _ST_ARGUMENT_ = 4;

    public static final int _ST_ATTEMPT_ = 5; // Attempting

    public static final int _ST_CAN_ = 7; // Can, can't, cannot

    public static final int _ST_CNT_ = 10; // Cannot

    public static final int _ST_COULD_ = 15; // Could

    public static final int _ST_CONNECTION_ = 20; // Connection

    public static final int _ST_CLONING_ = 30; // Cloning

    public static final int _ST_JUKEBOX_ = 50; // Jukebox

    public static final int _ST_CHUNK_ = 70; // Chunk

    public static final int _ST_BAD_ = 90; // BAD

    public static final int _ST_BROKEN_ = 110; // Broken

    public static final int _ST_DUPLICATE_ = 115;

    public static final int _ST_DETECTED_ = 118; // Detected

    public static final int _ST_DO_ = 119; // Do not allow

    public static final int _ST_ENCOUNTERED_ = 120; // Encountered

    public static final int _ST_ENABLER_ = 125; // Enabler

    public static final int _ST_EXPECTED_ = 130; // Expected

    public static final int _ST_FAILED_ = 150; // Failed

    public static final int _ST_FILE_ = 151; // File index

    public static final int _ST_FILESYSTEM_ = 155; // file system

    public static final int _ST_GROUP_ = 170; // Group

    public static final int _ST_HOSTNAME_ = 180;

    public static final int _ST_INACTIVE_ = 190; // In active ssid

    public static final int _ST_INDEX_ = 200; // Index

    public static final int _ST_INSTALL_ = 203; // INSTALL

    public static final int _ST_INVALID_ = 205; // invalid

    public static final int _ST_ILLEGAL_ = 230; // Illegal

    public static final int _ST_DESTINATION_ = 250; // Destination

    public static final int _ST_DEVICE_ = 255; // device

    public static final int _ST_ERROR_ = 270; // Error
    
    public static final int _ST_ERROR_COLUMN_ = 275; // Error:

    public static final int _ST_KILLING_ = 282; // Killing

    public static final int _ST_LICENSE_ = 285; // License

    public static final int _ST_LOGIN_ = 290; // Login

    public static final int _ST_LOST_ = 300; // Lost

    public static final int _ST_NEED_ = 305; // Need

    public static final int _ST_CAP_NO_ = 310; // No

    public static final int _ST_NONEXISTANT_ = 330; // Nonexistant

    public static final int _ST_NSR_ = 350; // nsr

    public static final int _ST_NSRD_ = 360; // nsrd

    public static final int _ST_NSRMON_ = 380; // nsrmon

    public static final int _ST_OPERATION_ = 400; // Operation

    public static final int _ST_RANGE_ = 420; // range

    public static final int _ST_RAP_ = 430; // rap

    public static final int _ST_READ_ = 440; // Read

    public static final int _ST_READING_ = 445; // reading

    public static final int _ST_RECEIVED_ = 450; // Received

    public static final int _ST_RECOVER_ = 460; // Recover

    public static final int _ST_REGISTRATION_ = 470; // Registration

    public static final int _ST_RESOURCE_ = 480; // Resource

    public static final int _ST_REQUEST_ = 490; // request

    public static final int _ST_RPC_ = 500; // RPC

    public static final int _ST_PERMISSION_ = 510; // Permission

    public static final int _ST_PORT_ = 520; // Port

    public static final int _ST_PLEASE_ = 540; // Please

    public static final int _ST_PROBE_ = 550; // probe

    public static final int _ST_SAVE_ = 560; // save

    public static final int _ST_SAVEFS_ = 562; // savefs

    public static final int _ST_SAVING_ = 565; // Saving

    public static final int _ST_SAVEGROUP_ = 570; // not used

    public static final int _ST_SERVER_ = 580; // server

    public static final int _ST_SLOT_ = 600; // Slot

    public static final int _ST_SOCKET_ = 610;

    public static final int _ST_SOME_ = 615; // some

    public static final int _ST_SSID_ = 620; // Ssid

    public static final int _ST_STORAGE_ = 630; // Storage

    public static final int _ST_SYSTEM_ = 640; // system,

    public static final int _ST_TAPE_ = 650; // Tape

    public static final int _ST_THE_ = 660; // The

    public static final int _ST_THERE_ = 680; // There

    public static final int _ST_UNKNOWN_ = 720; // Unknown

    public static final int _ST_LOWCASEUNKNOWN_ = 730; // unknown

    public static final int _ST_UNABLE_ = 740; // Unable to

    public static final int _ST_UNIT_ = 750; // Unit

    public static final int _ST_UNSUPPORTED_ = 755;

    public static final int _ST_USER_ = 760; // User

    public static final int _ST_VERIFICATION_ = 770; // Verification

    public static final int _ST_VOLUME_ = 775; // VOLUME

    public static final int _ST_VOLUMES_ = 780; // Volumes

    public static final int _ST_WAITING_ = 782; // waiting

    public static final int _ST_CAP_WARNING_ = 785; // WARNING

    public static final int _ST_LOW_WARNING_ = 790; // Warning

    public static final int _ST_WISS_ = 800; // WISS

    public static final int _ST_O_INFO_C_ = 3000; // (info)

    public static final int _ST_O_WARNING_C_ = 3020; // (warning)

    // Date/time parsing states
    public static final int _PS_0 = 0;

    /**
     * States of the findTimeField machine: 1 to 19 read the MM/DD/YY(YY) HH:MM:SS form, 30 to 51
     * read a month name and a day, _PS_100 fails and _PS_FINAL succeeds. A state with no case
     * label, such as _PS_20, falls into the default branch and also fails.
     */
    public static final int _PS_1 = 1;

    public static final int _PS_2 = 2;

    public static final int _PS_3 = 3;

    public static final int _PS_4 = 4;

    public static final int _PS_5 = 5;

    public static final int _PS_6 = 6;

    public static final int _PS_7 = 7;

    public static final int _PS_8 = 8;

    public static final int _PS_9 = 9;

    public static final int _PS_10 = 10;

    public static final int _PS_11 = 11;

    public static final int _PS_12 = 12;

    public static final int _PS_13 = 13;

    public static final int _PS_14 = 14;

    public static final int _PS_15 = 15;

    public static final int _PS_16 = 16;

    public static final int _PS_17 = 17;

    public static final int _PS_18 = 18;

    public static final int _PS_19 = 19;

    public static final int _PS_20 = 20;

    public static final int _PS_30 = 30;

    public static final int _PS_31 = 31;

    public static final int _PS_32 = 32;

    public static final int _PS_33 = 33;

    public static final int _PS_34 = 34;

    public static final int _PS_35 = 35;

    public static final int _PS_36 = 36;

    public static final int _PS_37 = 37;

    public static final int _PS_38 = 38;

    public static final int _PS_39 = 39;

    public static final int _PS_40 = 40;

    public static final int _PS_41 = 41;

    public static final int _PS_42 = 42;

    public static final int _PS_43 = 43;

    public static final int _PS_44 = 44;

    public static final int _PS_45 = 45;

    public static final int _PS_46 = 46;

    public static final int _PS_47 = 47;

    public static final int _PS_48 = 48;

    public static final int _PS_49 = 49;

    public static final int _PS_50 = 50;

    public static final int _PS_60 = 60;

    public static final int _PS_61 = 61;

    public static final int _PS_51 = 51;

    public static final int _PS_52 = 52;

    public static final int _PS_100 = 100;

    public static final int _PS_FINAL = 1000;

    /**
     * Current state of findTimeField; every call resets it first.
     */
    private int parsingState_ = _PS_0;

    /**
     * Creates a parser instance
     * 
     * @param logFile
     *            the log file object
     * @param startLine
     *            offset of the file
     * @param firstTimeMessParsing
     *            if true, lines are read without being parsed
     */
    public LogFileParser(File logFile, long startLine, boolean firstTimeMessParsing)
    {
        logFile_ = logFile;
        startLineInBytes = startLine;
        m_logger.debug("LogFileParser.constr() startLine: " + startLineInBytes);
        // The layout must exist before any line is parsed, since parseMsg walks elements_
        // directly.
        prepareParsing();
        currentLineTokens_ = new Vector();
        // sks_ is created before initStartKeyWordSets fills it; with the two lines swapped, the
        // first put would throw a NullPointerException.
        sks_ = new Hashtable();
        lineNumber_ = 0;
        initStartKeyWordSets();
        this.firstTimeMessParsing = firstTimeMessParsing;
    }

    /**
     * Splits one raw line on whitespace, so runs of blanks collapse and no empty token is
     * produced, then hands the tokens to parseMsg. A null line is ignored and leaves all state as
     * it was.
     */
    public void parseInputLine(String line)
    {
        if (line != null)
        {
            int curPosi = 0;
            int prevPosi = 0;
            currentLineTokens_.removeAllElements();
            StringTokenizer tokenizer = new StringTokenizer(line);
            while (tokenizer.hasMoreTokens())
            {
                String nextToken = tokenizer.nextToken();
                currentLineTokens_.addElement(nextToken);
            }
            // Resets the body cursor before parseMsg runs; parseMsg resets it again before moving
            // on to parseMsgBody.
            curTokenPosi_ = 0;
            parseMsg(line, currentLineTokens_);
        }
    }

    /**
     * Moves curTokenPosi_ past tokens that are exactly a blank or a colon (the delimiter tokens
     * that parseMsgBody's tokenizer keeps) and returns the index of the first other token, or the
     * vector size when none is left. The post-increment followed by the pre-decrement leaves the
     * cursor on that token instead of past it.
     */
    private int skipSpace(Vector tokens)
    {
        String nextToken = null;
        while (curTokenPosi_ < tokens.size())
        {
            nextToken = (String) tokens.elementAt(curTokenPosi_++);
            if (!" ".equals(nextToken) && !":".equals(nextToken))
            {
                return --curTokenPosi_;
            }
        }
        return tokens.size();
    }

    // Returns the next token that is not a separator, or null at the end
    private String nextToken()
    {
        curTokenPosi_ = skipSpace(tokens_);
        if (curTokenPosi_ < tokens_.size())
        {
            // The cursor ends up past the returned token, so a caller that only wanted to peek
            // gives it back with curTokenPosi_--.
            String token = (String) (String) tokens_.elementAt(curTokenPosi_++);
            return token;
        }
        return null;
    }

    /*
     * This method checks wehterther the line passed in is a part of the multi
     * line log message coming from NetWorker. Returns true if the passed in
     * string is a part of the multi line log message coming from NetWorker,
     * false otherwise.
     * 
     * @return boolean Returns true if the passed in string is a part of the
     * multi line log message coming from NetWorker, false otherwise.
     */
    private boolean continuedLogMessage(String line)
    {

        // Three tests must all pass: the message kept so far starts with the literal NetWorker
        // after trimming, the line has a ']' followed by non-blank text, and no colon appears from
        // that ']' onward. For example, a line ending in '] more detail' continues such a message,
        // while '] nsrd: text' does not.
        String str = null;

        if (line != null && (str = LegatoMessage.getInstance().getLogMessage()) != null
                && str.trim().startsWith("NetWorker"))
        {
            int posOfEndBracket = -1;
            posOfEndBracket = line.indexOf("]");
            if (posOfEndBracket != -1 && line.length() > posOfEndBracket + 1
                    && line.substring(posOfEndBracket + 1) != null
                    && !line.substring(posOfEndBracket + 1).trim().equals(""))
            {
                // indexOf starts searching at the bracket itself, so a colon earlier in the line,
                // such as those in the timestamp, does not stop the line from counting as a
                // continuation.
                if (line.indexOf(":", posOfEndBracket) == -1)
                    return true;
            }
        }
        return false;
    }

    /*
     * This method appends the string passed into it to the exisitng log
     * message.
     */
    private void appendToMessage(String line)
    {
        // In parseMsg this runs only after continuedLogMessage has found a ']', so the cut falls
        // just after that first bracket and the appended text keeps its leading blank.
        int posOfEndBracket = -1;
        posOfEndBracket = line.indexOf("]");
        LegatoMessage.getInstance().appendToLogMessage(line.substring(posOfEndBracket + 1));
    }

    /**
     * Handles one whitespace-tokenized line. It first decides whether the line continues the
     * previous message or ends it, then fills the message fields from the elements_ layout, and
     * finally parses the message body.
     */
    public void parseMsg(String line, Vector vector)
    {
        // A continuation line is appended and nothing else on it is parsed. Any other line ends
        // the previous message, so a trap set for that message is sent only now, and the shared
        // state is then reset for the new line.
        if (!m_firstTime)
        {
            if (false != continuedLogMessage(line))
            {
                appendToMessage(line);
                LegatoMessage.getInstance().dumpLogMessage();
                return;
            } else
            {
                // A trap number above zero is what contentParsing leaves behind after it
                // recognised the previous message.
                if (LegatoMessage.getInstance().getTrapNumber() > 0)
                {
                    sendTrap();
                }
                LegatoMessage.getInstance().resetState();
            }
        } else
        {
            // The first line seen by any parser has no previous message to finish, so it only
            // resets the shared state.
            m_firstTime = false;
            LegatoMessage.getInstance().resetState();
        }

        LegatoMessage.getInstance().setLineNumber(lineNumber_);

        // Go through the description and install recognized elements...
        int tokenCnt_ = 0;

        // tokenCnt_ counts the whitespace tokens consumed so far; each layout element reads from
        // that index and advances it only by the tokens it actually takes.
        Enumeration enumeration = elements_.elements();
        while (enumeration.hasMoreElements())
        {
            LogDefElement nextToken = (LogDefElement) enumeration.nextElement();

            if (nextToken.isOptional())
            { // optional
                switch (nextToken.getType())
                {
                // readAhead returns null when the token ends in a colon, which marks a user id. In
                // that case no server name is set and the token is left for the user id element. A
                // returned name carries a trailing blank, because readAhead appends one after
                // every token.
                case 1: // server name
                    String str = readAhead(vector, nextToken, tokenCnt_);
                    if (str != null)
                    { // do install
                        tokenCnt_ += nextToken.getWordCnt();
                        LegatoMessage.getInstance().setServerName(str);
                    }
                    break;
                // Takes a single '[...]' token, or joins tokens with single blanks from one
                // starting with '[' up to the first one ending with ']', so '[a', 'b', 'c]' become
                // '[a b c]'. A token that does not start with '[' consumes nothing and sets an
                // empty log info.
                case 3: // log info
                    try
                    {
                        int oldTokenCnt_ = tokenCnt_;
                        StringBuffer bf = new StringBuffer();
                        String nextEle = (String) vector.elementAt(tokenCnt_);
                        if (nextEle.startsWith("[") && nextEle.endsWith("]"))
                        {
                            bf.append(nextEle);
                            tokenCnt_++;
                        } else if (nextEle.startsWith("["))
                        {
                            bf.append(nextEle).append(' ');
                            try
                            {
                                // With no closing bracket, the loop calls elementAt one past the
                                // last token. The exception is logged, tokenCnt_ is left equal to
                                // the token count, and the layout loop then stops, so no
                                // message-text element is read from this line.
                                while (tokenCnt_++ < vector.size())
                                {
                                    nextEle = (String) vector.elementAt(tokenCnt_);
                                    bf.append(nextEle);
                                    if (nextEle.endsWith("]"))
                                    {
                                        tokenCnt_++;
                                        break;
                                    }
                                    bf.append(' ');
                                }
                            } catch (Exception e)
                            {
                                m_logger.info("LogFileParser.parseMsg(): Exception caught(2)-->" + e.toString());
                            }
                        }
                        LegatoMessage.getInstance().setLogInfo(bf.toString());
                    } catch (Exception e)
                    {
                        m_logger.info("LogFileParser.parseMsg(): Exception caught(1)-->" + e.toString());
                        BackupUtil
                                .sendBackupModuleDeviceStatusTrap("LogFileParser.parseMsg() Exception caught(1)");
                    }
                    break;
                // Only a token that is exactly '*' is consumed; anything else is left for the
                // message text.
                case 5: // error mark
                    try
                    {
                        String nextEle = (String) vector.elementAt(tokenCnt_);
                        if ("*".equals(nextEle))
                        {
                            tokenCnt_++;
                            LegatoMessage.getInstance().setErrorMark(true);
                        }
                    } catch (Exception e)
                    {
                        m_logger.info("LogFileParser.parseMsg(): Exception caught(3)-->" + e.toString());
                        BackupUtil
                                .sendBackupModuleDeviceStatusTrap("LogFileParser.parseMsg() Exception caught(3)");
                    }
                    break;
                }
            } else
            { // Not optional
                switch (nextToken.getType())
                {
                // Joins the next three tokens with single blanks. If the line has fewer tokens,
                // the exception is logged, a status trap goes out, and the partial text is still
                // stored.
                case 0: // time stamp
                    StringBuffer sb = new StringBuffer();
                    try
                    {
                        for (int i = 0; i < nextToken.getWordCnt(); i++)
                        {
                            sb.append((String) (String) vector.elementAt(tokenCnt_++));
                            if (i < nextToken.getWordCnt() - 1)
                                sb.append(' ');
                        }
                    } catch (Exception e)
                    {
                        m_logger.info("LogFileParser.parseMsg(): Exception caught(4)-->" + e.toString());
                        BackupUtil
                                .sendBackupModuleDeviceStatusTrap("LogFileParser.parseMsg() Exception caught(4)");
                    }
                    LegatoMessage.getInstance().setTimeStampStr(sb.toString());
                    break;
                // A token ending in ':' becomes the user id without the colon, so 'abc:' gives
                // 'abc'. Any other token is given back by decrementing tokenCnt_, and the user id
                // is set to empty.
                case 2: // user id
                    sb = new StringBuffer();
                    try
                    {
                        for (int i = 0; i < nextToken.getWordCnt(); i++)
                        {
                            String userId = (String) vector.elementAt(tokenCnt_++);
                            if (userId.endsWith(":"))
                            {
                                userId = userId.substring(0, userId.length() - 1);
                            } else
                            {
                                tokenCnt_--;
                                userId = "";
                            }
                            sb.append(userId);
                            if (i < nextToken.getWordCnt() - 1)
                                sb.append(' ');
                        }
                    } catch (Exception e)
                    {
                        m_logger.info("LogFileParser.parseMsg(): Exception caught(5)-->" + e.toString());
                        BackupUtil
                                .sendBackupModuleDeviceStatusTrap("LogFileParser.parseMsg() Exception caught(5)");
                    }
                    LegatoMessage.getInstance().setUserId(sb.toString());
                    break;
                // Takes every remaining token joined by single blanks, so the stored text has no
                // leading or trailing blank and never two blanks in a row.
                case 4: // log message

                    sb = new StringBuffer();
                    try
                    {
                        while (tokenCnt_ < vector.size())
                        {
                            sb.append((String) vector.elementAt(tokenCnt_));
                            if (tokenCnt_ < vector.size() - 1)
                                sb.append(' ');
                            tokenCnt_++;
                        }
                    } catch (Exception e)
                    {
                        m_logger.info("LogFileParser.parseMsg(): Exception caught(6)-->" + e.toString());
                        BackupUtil
                                .sendBackupModuleDeviceStatusTrap("LogFileParser.parseMsg() Exception caught(6)");
                    }
                    LegatoMessage.getInstance().setLogMessage(sb.toString());

                    break;
                }
            }
            // Stops the walk once all tokens are used. This also means each later element finds at
            // least one token at tokenCnt_, which readAhead depends on because it does no bounds
            // check of its own.
            if (!(tokenCnt_ < vector.size()))
                break;
        }

        // parseMsgBody works on its own token vector, so the cursor is reset before switching to
        // it.
        curTokenPosi_ = 0;
        parseMsgBody();
    }

    /**
     * Maps the first word of a message body to a start state. Keys are exact, case-sensitive
     * strings, so 'Unknown' and 'unknown' lead to different states, and a word not listed here
     * makes getStartState return -1.
     */
    private void initStartKeyWordSets()
    {
        sks_.put("Access", new Integer(_ST_ACCESS_));
        sks_.put("Attempting", new Integer(_ST_ATTEMPT_));
        sks_.put("Add", new Integer(_ST_ADD_));
        sks_.put("Argument", new Integer(_ST_ARGUMENT_));
        sks_.put("Can", new Integer(_ST_CAN_));
        sks_.put("Cannot", new Integer(_ST_CNT_));
        sks_.put("Connection", new Integer(_ST_CONNECTION_));
        sks_.put("Could", new Integer(_ST_COULD_));
        sks_.put("Cloning", new Integer(_ST_CLONING_));
        sks_.put("Jukebox", new Integer(_ST_JUKEBOX_));
        sks_.put("Chunk", new Integer(_ST_CHUNK_));
        sks_.put("Bad", new Integer(_ST_BAD_));
        sks_.put("Broken", new Integer(_ST_BROKEN_));
        sks_.put("Duplicate", new Integer(_ST_DUPLICATE_));
        sks_.put("Detected", new Integer(_ST_DETECTED_));
        sks_.put("do", new Integer(_ST_DO_));
        sks_.put("Encountered", new Integer(_ST_ENCOUNTERED_));
        sks_.put("Enabler", new Integer(_ST_ENABLER_));
        sks_.put("Expected", new Integer(_ST_EXPECTED_));
        sks_.put("Failed", new Integer(_ST_FAILED_));
        sks_.put("Filesystem", new Integer(_ST_FILESYSTEM_));
        sks_.put("Group", new Integer(_ST_GROUP_));
        sks_.put("hostname", new Integer(_ST_HOSTNAME_));
        sks_.put("Inactive", new Integer(_ST_INACTIVE_));
        sks_.put("File", new Integer(_ST_FILE_));
        sks_.put("Illegal", new Integer(_ST_ILLEGAL_));
        sks_.put("Index", new Integer(_ST_INDEX_));
        sks_.put("Install", new Integer(_ST_INSTALL_));
        sks_.put("Invalid", new Integer(_ST_INVALID_));
        sks_.put("Destination", new Integer(_ST_DESTINATION_));
        sks_.put("Device", new Integer(_ST_DEVICE_));
        sks_.put("Error", new Integer(_ST_ERROR_));
        sks_.put("Error:", new Integer(_ST_ERROR_COLUMN_));
        sks_.put("Killing", new Integer(_ST_KILLING_));
        sks_.put("License", new Integer(_ST_LICENSE_));
        sks_.put("Login", new Integer(_ST_LOGIN_));
        sks_.put("Lost", new Integer(_ST_LOST_));
        sks_.put("Need", new Integer(_ST_NEED_));
        sks_.put("No", new Integer(_ST_CAP_NO_));
        sks_.put("Nonexistant", new Integer(_ST_NONEXISTANT_));
        sks_.put("NSR", new Integer(_ST_NSR_));
        sks_.put("nsrd", new Integer(_ST_NSRD_));
        sks_.put("nsrmon", new Integer(_ST_NSRMON_));
        sks_.put("Operation", new Integer(_ST_OPERATION_));
        sks_.put("Range", new Integer(_ST_RANGE_));
        sks_.put("RAP", new Integer(_ST_RAP_));
        sks_.put("Read", new Integer(_ST_READ_));
        sks_.put("Received", new Integer(_ST_RECEIVED_));
        sks_.put("Recover", new Integer(_ST_RECOVER_));
        sks_.put("reading", new Integer(_ST_READING_));
        sks_.put("Registration", new Integer(_ST_REGISTRATION_));
        sks_.put("Resource", new Integer(_ST_RESOURCE_));
        sks_.put("request", new Integer(_ST_REQUEST_));
        sks_.put("RPC", new Integer(_ST_RPC_));
        sks_.put("Permission", new Integer(_ST_PERMISSION_));
        sks_.put("Port", new Integer(_ST_PORT_));
        sks_.put("probe", new Integer(_ST_PROBE_));
        sks_.put("Save", new Integer(_ST_SAVE_));
        sks_.put("savefs", new Integer(_ST_SAVEFS_));
        sks_.put("Saving", new Integer(_ST_SAVING_));
        sks_.put("Server", new Integer(_ST_SERVER_));
        sks_.put("Slot", new Integer(_ST_SLOT_));
        sks_.put("socket", new Integer(_ST_SOCKET_));
        sks_.put("Some", new Integer(_ST_SOME_));
        sks_.put("Ssid", new Integer(_ST_SSID_));
        sks_.put("Storage", new Integer(_ST_STORAGE_));
        sks_.put("System", new Integer(_ST_SYSTEM_));
        sks_.put("Tape", new Integer(_ST_TAPE_));
        sks_.put("There", new Integer(_ST_THERE_));
        sks_.put("The", new Integer(_ST_THE_));
        sks_.put("Unknown", new Integer(_ST_UNKNOWN_));
        sks_.put("unknown", new Integer(_ST_LOWCASEUNKNOWN_));
        sks_.put("Unable", new Integer(_ST_UNABLE_));
        sks_.put("Unit", new Integer(_ST_UNIT_));
        sks_.put("Unsupported", new Integer(_ST_UNSUPPORTED_));
        sks_.put("User", new Integer(_ST_USER_));
        sks_.put("Verification", new Integer(_ST_VERIFICATION_));
        sks_.put("Volume", new Integer(_ST_VOLUME_));
        sks_.put("Volumes", new Integer(_ST_VOLUMES_));
        sks_.put("Waiting", new Integer(_ST_WAITING_));
        sks_.put("WARNING", new Integer(_ST_CAP_WARNING_));
        sks_.put("Warning", new Integer(_ST_LOW_WARNING_));
        sks_.put("WISS", new Integer(_ST_WISS_));
        sks_.put("(info)", new Integer(_ST_O_INFO_C_));
        sks_.put("(warning)", new Integer(_ST_O_WARNING_C_));
    }

    /**
     * Returns -1 for a null or unlisted word; contentParsing turns -1 into _ST_LOOKUP_.
     */
    public int getStartState(String keyWord)
    {
        if (keyWord == null)
            return -1;
        Integer valueObj = (Integer) sks_.get(keyWord);
        if (valueObj == null)
            return -1;
        return valueObj.intValue();
    }

    /**
     * Re-splits the stored message text on blanks and colons, keeping those as tokens. It then
     * reads the leading prefix into host and path, or save group and message type, or leaves it
     * alone for nsrd lines, and finally hands over to contentParsing with the cursor on the first
     * content word.
     */
    public void parseMsgBody()
    {
        LegatoMessage msg = LegatoMessage.getInstance();
        if (msg.getLogMessage() != null)
        {
            // Delimiters are returned as tokens, so 'a b:c' becomes 'a', ' ', 'b', ':', 'c'.
            // skipSpace and nextToken step over these delimiter tokens, and msgStr concatenates
            // them back into the exact text.
            StringTokenizer tokenizer = new StringTokenizer(msg.getLogMessage(), " :", true);
            tokens_ = new Vector();
            while (tokenizer.hasMoreTokens())
            {
                tokens_.addElement(tokenizer.nextToken());
            }

            curTokenPosi_ = 0;
            // An empty message is only printed to standard output; no field or trap is set from
            // it.
            if (tokens_.size() <= 0)
            {
                System.out.println(msg.getLogMessage());
                return;
            }

            String firstToken = (String) tokens_.elementAt(curTokenPosi_++);

            // A first token containing a dot is stored as the host name, and the next
            // non-separator token as the path name. A message with nothing after the host returns
            // here without content parsing.
            if (firstToken.indexOf('.') != -1)
            { // it is a path name
                msg.setHostName(firstToken);
                String nextToken = null;

                while (curTokenPosi_ < tokens_.size())
                {
                    nextToken = (String) tokens_.elementAt(curTokenPosi_++);
                    if (!" ".equals(nextToken) && !":".equals(nextToken))
                    {
                        curTokenPosi_--;
                        break;
                    }
                }
                if (curTokenPosi_ >= tokens_.size())
                    return;

                msg.setPathName((String) tokens_.elementAt(curTokenPosi_++));

            } else if (!firstToken.startsWith("nsrd"))
            {// Take it as Group save
                StringBuffer bf = new StringBuffer();
                // Collects tokens, blanks included, up to the first colon token, so 'alpha', ' ',
                // 'beta', ':' give the save group 'alpha beta'. A message with no colon token
                // returns without further parsing.
                while (!":".equals(firstToken))
                {
                    if (curTokenPosi_ >= tokens_.size())
                        return;
                    bf.append(firstToken);
                    firstToken = (String) tokens_.elementAt(curTokenPosi_++);
                }
                String str = bf.toString();
                // A prefix starting with Start time or End time ends parsing of this line before
                // any save group is stored.
                if (str.startsWith("Start time") || str.startsWith("End time"))
                    return;
                msg.setSaveGroup(str);

                if (curTokenPosi_ >= tokens_.size())
                    return;

                String nextToken = null;

                while (curTokenPosi_ < tokens_.size())
                {
                    nextToken = (String) tokens_.elementAt(curTokenPosi_++);
                    if (!" ".equals(nextToken) && !":".equals(nextToken))
                    {
                        curTokenPosi_--;
                        break;
                    }
                }
                if (curTokenPosi_ >= tokens_.size())
                    return;

                // The first non-separator token after the colon is stored as the message type and
                // consumed, so content parsing starts after it.
                msg.setLogMsgType((String) tokens_.elementAt(curTokenPosi_++));
            } else
            {// It is a nsrd logmsg
                // For an nsrd message the first token is given back so that contentParsing reads
                // it; nsrd has its own start state in sks_.
                curTokenPosi_--;
            }

            // Check message mark
            String nextToken = nextToken();
            // A 'save' marker in front of the content is consumed; any other token is given back
            // so that contentParsing reads it as the start keyword.
            if (!"save".equals(nextToken))
            {
                curTokenPosi_--;
            }
            msg.dumpLogMessage();
            contentParsing(msg);
        }
    }

    /**
     * Picks a start state from the first content word and then checks a few fixed following words.
     * On a match it stores the whole body text as the log message and sets a trap number, which
     * parseMsg sends when the next message begins; without a match no trap number is set here.
     */
    public void contentParsing(LegatoMessage msg)
    {

        parsingStat_ = _ST_LOOKUP_;
        String nextToken = nextToken();

        // An empty remainder leaves the message unclassified.
        if (nextToken == null)
            return;

        nextToken = nextToken.trim();
        parsingStat_ = getStartState(nextToken);
        
        if (parsingStat_ == -1)
            parsingStat_ = _ST_LOOKUP_;

        switch (parsingStat_)
        {
        // A first word with no start state is classified by substring search over the whole body
        // text. The phrases are checked in this order and the first one found wins; both
        // command-execution phrases give trap number 181.
        case _ST_LOOKUP_:
            String msgStr = msgStr();
            if (msgStr.indexOf("reading: Input/output error") != -1)
            {
                msg.setLogMessage(msgStr);
                msg.setTrapNumber(150);
            } else if (msgStr.indexOf("Tape positioning by record is disabled") != -1)
            {
                msg.setLogMessage(msgStr);
                msg.setTrapNumber(157);
            } else if (msgStr.indexOf("is automatically disabled") != -1)
            {
                msg.setLogMessage(msgStr);
                msg.setTrapNumber(178);
            } else if (msgStr.indexOf("No such file or directory") != -1)
            {
                msg.setLogMessage(msgStr);
                msg.setTrapNumber(179);
            } else if (msgStr.indexOf("cannot request command execution") != -1
                    && msgStr.indexOf("Host") != -1)
            {
                msg.setLogMessage(msgStr);
                msg.setTrapNumber(181);
            } else if (msgStr.indexOf("Your host cannot request command execution") != -1)
            {
                msg.setLogMessage(msgStr);
                msg.setTrapNumber(181);
            }
            break;
        // Can not read gives trap 123. The words must be separate tokens here, because a single
        // 'Cannot' token has its own start state.
        case _ST_CAN_:
            // Can, can't, cannot
            nextToken = nextToken();
            if ("not".equals(nextToken))
            {// can not
                nextToken = nextToken();
                if ("read".equals(nextToken))
                {
                    msgStr = msgStr();
                    msg.setLogMessage(msgStr);
                    msg.setTrapNumber(123);
                }
            }
            break;
        // Cannot connect to gives 181 and stops. Otherwise the token read last is tested for
        // 'query', so 'Cannot query the' gives 104; after 'Cannot connect' followed by some other
        // word, that other word is the one tested.
        case _ST_CNT_:
            // Cannot
            nextToken = nextToken();
            if ("connect".equals(nextToken))
            {// cannot connect
                nextToken = nextToken();
                if ("to".equals(nextToken))
                {
                    msgStr = msgStr();
                    msg.setLogMessage(msgStr);
                    msg.setTrapNumber(181);
                    break;
                }
            }
            if ("query".equals(nextToken))
            {// cannot query the pool manager
                nextToken = nextToken();
                if ("the".equals(nextToken))
                {
                    msgStr = msgStr();
                    msg.setLogMessage(msgStr);
                    msg.setTrapNumber(104);
                }
            }

            break;

        // Could not position gives 123, the same number as Can not read and Inactive ssid.
        case _ST_COULD_:
            nextToken = nextToken();
            if ("not".equals(nextToken))
            {// Could not
                nextToken = nextToken();
                if ("position".equals(nextToken))
                {
                    msgStr = msgStr();
                    msg.setLogMessage(msgStr);
                    msg.setTrapNumber(123);
                }
            }
            break;
        // The word after Jukebox is skipped without a check. If the word after that is failed, the
        // rest of the body is scanned for Drive or device, and the first one found gives trap 178.
        case _ST_JUKEBOX_:
            nextToken = nextToken();
            nextToken = nextToken();
            if ("failed".equals(nextToken))
            {
                while (true)
                {
                    nextToken = nextToken();
                    if (nextToken == null)
                        break;
                    if ("Drive".equals(nextToken))
                    {
                        msgStr = msgStr();
                        msg.setLogMessage(msgStr);
                        msg.setTrapNumber(178);
                        break;
                    }
                    if ("device".equals(nextToken))
                    {
                        msgStr = msgStr();
                        msg.setLogMessage(msgStr);
                        msg.setTrapNumber(178);
                        break;
                    }
                }
            }
            msgStr = msgStr();
            break;

        // Duplicate name gives 126, with or without a semicolon attached; a semicolon is not a
        // delimiter, so 'name;' stays one token.
        case _ST_DUPLICATE_:
            // Duplicate

            nextToken = nextToken();
            if ("name;".equals(nextToken) || "name".equals(nextToken))
            {// duplicate name
                msgStr = msgStr();
                msg.setLogMessage(msgStr);
                msg.setTrapNumber(126);
            }
            break;

        // Chunk to nsrmmd gives 105.
        case _ST_CHUNK_:
            // Chunk
            nextToken = nextToken();
            if ("to".equals(nextToken))
            {// Chunk to nsrmmd
                nextToken = nextToken();
                if ("nsrmmd".equals(nextToken))
                {
                    msgStr = msgStr();
                    msg.setLogMessage(msgStr);
                    msg.setTrapNumber(105);
                }
            }
            break;
            
        // File index is gives 142.
        case _ST_FILE_:
            // File
            nextToken = nextToken();
            if ("index".equals(nextToken))
            {
                nextToken = nextToken();
                if ("is".equals(nextToken))
                {
                    msgStr = msgStr();
                    msg.setLogMessage(msgStr);
                    msg.setTrapNumber(142);
                }
            }
            break;       
            
        // Illegal Request Sense gives 128.
        case _ST_ILLEGAL_:
            // Illegal
            nextToken = nextToken();
            if ("Request".equals(nextToken))
            {
                nextToken = nextToken();
                if ("Sense".equals(nextToken))
                {
                    msgStr = msgStr();
                    msg.setLogMessage(msgStr);
                    msg.setTrapNumber(128);

                }
            }
            break;
        // do not allow gives 181; the key is the lower-case word do.
        case _ST_DO_:
            // not allow to save
            nextToken = nextToken();
            if ("not".equals(nextToken))
            {// do not
                nextToken = nextToken();
                if ("allow".equals(nextToken))
                {
                    msgStr = msgStr();
                    msg.setLogMessage(msgStr);
                    msg.setTrapNumber(181);
                }
            }
            break;

        // These states are recognised but set no trap.
        case _ST_OPERATION_:
        case _ST_INSTALL_:
        case _ST_STORAGE_:
            break;
        // A quoted name may contain blanks or colons and so span several tokens, for example "'a
        // b'" arrives as "'a" and "b'". The loop skips to the token that closes the quote, and
        // then is busy gives 125. A word without an opening quote ends the check here.
        case _ST_DEVICE_:
            // 29 | 1295625975 | server | nsrmmd1 | 'device:8mm_103_Drive 1' is
            // busy
            nextToken = nextToken();
            if (nextToken == null || !nextToken.startsWith("'"))
                break;
            if (!nextToken.endsWith("'"))
            {
                for (; nextToken != null && !nextToken.endsWith("'"); nextToken = nextToken())
                {
                }
            }
            nextToken = nextToken();
            if ("is".equals(nextToken))
            {
                nextToken = nextToken();
                if ("busy".equals(nextToken))
                {
                    msgStr = msgStr();
                    msg.setLogMessage(msgStr);
                    msg.setTrapNumber(125);
                }
            }
            break;
        // Inactive ssid gives 123.
        case _ST_INACTIVE_:
            // Inactive
            nextToken = nextToken();
            if ("ssid".equals(nextToken))
            {// In active ssid
                msgStr = msgStr();
                msg.setLogMessage(msgStr);
                msg.setTrapNumber(123);
            }
            break;
        // The three checks run one after another on the latest token read: matching devices (with
        // or without a semicolon) gives 130, more gives 131 whatever follows, and such device
        // gives 130.
        case _ST_CAP_NO_:
            // No
            nextToken = nextToken();

            if (nextToken == null)
                break;// No

            // No matching devices, more than 1 such device currently online,
            // no such device type.
            if ("matching".equals(nextToken))
            {
                nextToken = nextToken();
                if ("devices".equals(nextToken) || "devices;".equals(nextToken))
                {
                    msgStr = msgStr();
                    msg.setLogMessage(msgStr);
                    msg.setTrapNumber(130);
                }
            }
            if ("more".equals(nextToken))
            {// Need more slots
                nextToken = nextToken();
                msgStr = msgStr();
                msg.setLogMessage(msgStr);
                msg.setTrapNumber(131);
            }
            if ("such".equals(nextToken))
            {// no such device type
                nextToken = nextToken();
                if ("device".equals(nextToken))
                {
                    msgStr = msgStr();
                    msg.setLogMessage(msgStr);
                    msg.setTrapNumber(130);

                }
            }
            msgStr = msgStr();

            break;

        // Volumes in jukebox gives 139.
        case _ST_VOLUMES_:
            nextToken = nextToken();

            if ("in".equals(nextToken))
            {
                nextToken = nextToken();
                if ("jukebox".equals(nextToken))
                {
                    msgStr = msgStr();
                    msg.setLogMessage(msgStr);
                    msg.setTrapNumber(139);
                }
            }
            break;
        // Received a network error. <host> is not properly enabled
        case _ST_RECEIVED_:
            // Received
            nextToken = nextToken();
            // Received a network error gives 112, but only when the whole body also contains is
            // not properly enabled.
            if ("a".equals(nextToken))
            {
                nextToken = nextToken();
                if ("network".equals(nextToken))
                {
                    nextToken = nextToken();
                    if ("error".equals(nextToken))
                    {
                        msgStr = msgStr();
                        if (msgStr.indexOf("is not properly enabled") != -1)
                        {
                            msg.setLogMessage(msgStr);
                            msg.setTrapNumber(112);
                        }
                    }
                }
            }

            break;
        // Unknown version for gives 113; the lower-case unknown has its own state and sets
        // nothing.
        case _ST_UNKNOWN_:
            // Unknown
            nextToken = nextToken();
            if ("version".equals(nextToken))
            { // Unknown version for..
                nextToken = nextToken();
                if ("for".equals(nextToken))
                {
                    msgStr = msgStr();
                    msg.setLogMessage(msgStr);
                    msg.setTrapNumber(113);
                }
            }
            break;
        // Resource temporarily unavailable gives 134.
        case _ST_RESOURCE_:
            nextToken = nextToken();
            if ("temporarily".equals(nextToken))
            {
                nextToken = nextToken();
                if ("unavailable".equals(nextToken))
                {
                    msgStr = msgStr();
                    msg.setLogMessage(msgStr);
                    msg.setTrapNumber(134);
                }
            }
            break;
        // Permission denied gives 181.
        case _ST_PERMISSION_:
            nextToken = nextToken();
            if ("denied".equals(nextToken))
            {
                msgStr = msgStr();
                msg.setLogMessage(msgStr);
                msg.setTrapNumber(181);
            }
            break;
        // Unable to retrieve followed by save or by the gives 144.
        case _ST_UNABLE_:// Unable to
            nextToken = nextToken();
            if ("to".equals(nextToken))
            {
                nextToken = nextToken();
                if ("retrieve".equals(nextToken))
                {
                    nextToken = nextToken();
                    if ("save".equals(nextToken))
                    {// unable to retrieve save set.
                        msgStr = msgStr();
                        msg.setLogMessage(msgStr);
                        msg.setTrapNumber(144);
                    } else if ("the".equals(nextToken))
                    {// unable to retrieve the index for savefs
                        msgStr = msgStr();
                        msg.setLogMessage(msgStr);
                        msg.setTrapNumber(144);
                    }
                }
            }
            break;
        // The slash is not a delimiter, so Input/output stays one token. Tape label read
        // Input/output error gives 150, the same number as the reading: Input/output error phrase
        // in the lookup case.
        case _ST_TAPE_:
            // Tape label read: i/o error
            nextToken = nextToken();
            if ("label".equals(nextToken))
            {
                nextToken = nextToken();
                if ("read".equals(nextToken) || "read:".equals(nextToken))
                { // Tape label read:
                    nextToken = nextToken();
                    if ("Input/output".equals(nextToken))
                    {// i/o error
                        nextToken = nextToken();
                        if ("error".equals(nextToken))
                        {
                            msgStr = msgStr();
                            msg.setLogMessage(msgStr);
                            msg.setTrapNumber(150);
                        }
                    }
                }
            }
            break;
        // All of these states, like any value with no case of its own, leave the message without a
        // trap.
        case _ST_CONNECTION_:
        case _ST_SOCKET_:
        case _ST_THE_:
        case _ST_THERE_:
        case _ST_DETECTED_:
        case _ST_PORT_:
        case _ST_SERVER_:
        case _ST_PROBE_:
        case _ST_EXPECTED_:
        case _ST_NSRD_:
        case _ST_ENABLER_:
        case _ST_NSRMON_:
        case _ST_NONEXISTANT_:
        case _ST_WAITING_:
        case _ST_VERIFICATION_:
        case _ST_LOGIN_:
        case _ST_VOLUME_:
        case _ST_SLOT_:
        case _ST_BAD_:
        case _ST_CAP_WARNING_:
        case _ST_SSID_:
        case _ST_LOW_WARNING_:
        case _ST_SOME_:
        case _ST_ENCOUNTERED_:
        case _ST_RAP_:
        case _ST_ATTEMPT_:
        case _ST_ARGUMENT_:
        case _ST_ACCESS_:
        case _ST_DESTINATION_:
        case _ST_ERROR_:
        case _ST_ERROR_COLUMN_:
        case _ST_LOWCASEUNKNOWN_:
        case _ST_FILESYSTEM_:
        case _ST_INDEX_:
        case _ST_INVALID_:
        case _ST_KILLING_:
        case _ST_LOST_:
        case _ST_RANGE_:
        case _ST_READING_:
        case _ST_RECOVER_:
        case _ST_REGISTRATION_:
        case _ST_REQUEST_:
        case _ST_RPC_:
        case _ST_ADD_:
        case _ST_CLONING_:
        case _ST_UNSUPPORTED_:
        case _ST_SAVEFS_:
        case _ST_SAVING_:
        case _ST_SYSTEM_:
        case _ST_UNIT_:
        case _ST_WISS_:

        default:
            break;
        }

    }

    /**
     * Concatenates every body token from the first one, ignoring the cursor. The result is the
     * full stored message text, prefix included, and not only the part after the keyword.
     */
    public String msgStr()
    {
        StringBuffer bf = new StringBuffer();
        Enumeration enumeration = tokens_.elements();
        while (enumeration.hasMoreElements())
        {
            bf.append((String) enumeration.nextElement());
        }
        return bf.toString();
    }

    /**
     * Builds the line layout in the order parseMsg expects: three-word timestamp, optional
     * one-word server name, one-word user id, optional bracketed info, optional one-word '*' mark,
     * then the rest as message text. The flag and the number given to each element match the
     * optional and type cases in parseMsg.
     */
    public void prepareParsing()
    {
        elements_ = new Vector();

        // Normal
        LogDefElement timeStrEle = new LogDefElement(false, 0);
        timeStrEle.setWordCnt(3);
        elements_.addElement(timeStrEle);
        LogDefElement serverNameEle = new LogDefElement(true, 1);
        serverNameEle.setWordCnt(1);
        elements_.addElement(serverNameEle);
        LogDefElement userIdEle = new LogDefElement(false, 2);
        userIdEle.setWordCnt(1);
        elements_.addElement(userIdEle);
        // No word count is set for the info and message elements; parseMsg sizes the first by its
        // brackets and the second by the end of the line.
        LogDefElement logInfoEle = new LogDefElement(true, 3);
        elements_.addElement(logInfoEle);
        LogDefElement markEle = new LogDefElement(true, 5);
        markEle.setWordCnt(1);
        elements_.addElement(markEle);
        LogDefElement logMsgEle = new LogDefElement(false, 4);
        elements_.addElement(logMsgEle);
    }

    /**
     * Joins the element's word count of tokens starting at posi, each followed by a blank, so a
     * single token 'srv' yields 'srv '. Returns null when the last token ends with a colon,
     * because such a token is a user id rather than a server name. posi plus the word count must
     * stay within the vector.
     */
    protected String readAhead(Vector tokens, LogDefElement ele, int posi)
    {

        String lastToken = null;
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < ele.getWordCnt(); i++)
        {
            lastToken = (String) tokens.elementAt(posi + i);
            buffer.append(lastToken);
            buffer.append(' ');
        }
        if (lastToken.endsWith(":"))
        {// invalid
            return null;
        }
        return buffer.toString();
    }

    /**
     * Opens the log read-only, picks a start offset, aligns it to the start of a line unless only
     * scanning, reads every line to the end, and stores the final file pointer as the end offset.
     * I/O failures are logged and reported through a status trap instead of being thrown.
     */
    public void readFile()
    {
        m_logger.debug("LogFileParser.readFile().... firstTimeMessParsing: " + firstTimeMessParsing
                + " .....startLineInBytes: " + startLineInBytes);
        RandomAccessFile raf = null;
        try
        {
            raf = new RandomAccessFile(logFile_, "r");
            if (raf.length() == 0)
            {
                m_logger.info("LogFileParser.readFile() Messages log is empty");
                raf.close();
                return;
            }
            // With no saved offset, only the last 100 bytes of a longer file are read; a 5000-byte
            // file, for example, starts at byte 4900. A file of 100 bytes or less is read from its
            // start.
            if (startLineInBytes == 0 && raf.length() > 100)
            {
                startLineInBytes = raf.length() - 100;
            }
            // A saved offset past the end means the log was truncated or rotated: read it whole.
            if (startLineInBytes > raf.length())
            {
                startLineInBytes = 0;
            }
            byte lastByte;
            String line = null;
            raf.seek(startLineInBytes);
            //Checking whether startLine is on message boundary
            //since messages won't start at that point alwyas
            //if failed tries back to check correct starting point of message 
            if (!firstTimeMessParsing)
            {
                // Reading one byte and then stepping back two each time tests the byte just before
                // the pointer, so the loop stops right after the nearest newline before the
                // offset. With a newline at byte 45 and offset 50, reading restarts at 46, the
                // start of the line that holds byte 50. An offset equal to the file length makes
                // the first readByte throw EOFException, which is swallowed, so the pointer stays
                // at the end and no line is read.
                try
                {
                    //Works fine even if it is '\r\n'
                    lastByte = raf.readByte();

                    int counter = 0;
                    while (true)
                    {
                        // Fewer than two bytes before the pointer means no newline lies before the
                        // offset, so reading starts at the top of the file.
                        if (raf.getFilePointer() < 2)
                        {
                            raf.seek(0);
                            break;
                        }
                        //moving back 2 bytes 
                        raf.seek(raf.getFilePointer() - 2);
                        lastByte = raf.readByte();
                        counter++;
                        if (lastByte == 0x0A)
                        {
                            break;
                        }
                    }
                } catch (EOFException eofexp)
                {

                }
            }
            int lineCounter = 0;
            // RandomAccessFile.readLine maps each byte to one char and strips the line terminator,
            // so a multi-byte character comes out as several chars. In scan-only mode the lines
            // are read but not parsed.
            while ((line = raf.readLine()) != null)
            {
                lineCounter++;
                if (!firstTimeMessParsing)
                {
                    parseInputLine(line);
                }
            }
            m_logger.debug("LogFileParser.readFile() Finished parsing....");
            // The pointer after the last line becomes the end offset; despite the setter's name it
            // is a byte position, usable as the next start offset.
            setMsgEndLineNumber(raf.getFilePointer());
            raf.close();
        } // end of try
        catch (FileNotFoundException exception)
        {
            m_logger.info("LogFileParser.readFile() FileNotFoundException caught--> " + exception.getMessage());
            m_logger.error(exception);
            BackupUtil
                    .sendBackupModuleDeviceStatusTrap("LogFileParser.readFile() FileNotFoundException caught");
        } catch (IOException exception)
        {
            m_logger.info("LogFileParser.readFile() IOException caught -->" + exception.getMessage());
            m_logger.error(exception);
            BackupUtil
                    .sendBackupModuleDeviceStatusTrap("LogFileParser.readFile() IOException caught");
        } finally 
		{
			// On the normal path the file is already closed; closing it again in finally covers
			// the exception paths, and a second close has no effect.
			if (raf != null)
			{
				try 
				{
					raf.close();
				} catch (IOException e) {}
			}
		}
    }

    /**
     * Builds the trap from the current contents of the shared message, so it has to run before
     * resetState, as parseMsg does. Send failures are logged and not rethrown.
     */
    public void sendTrap()
    {
        LegatoTrap trap = new LegatoTrap(LegatoMessage.getInstance());
    	try
    	{     	
    		LegatoTrap.sendATrap(trap);
        }
        catch (Exception exception)
        {
        	m_logger.error(exception);       	
        }    
    }

    /**
     * Byte offset, not a line number: readFile stores the file pointer here.
     */
    public void setMsgEndLineNumber(long lineNumber)
    {
        endLineInBytes = lineNumber;
    }

    public long getMsgEndLineNumber()
    {
        return endLineInBytes;
    }

    /**
     * Subtracts the message's extra lines from lineNumber_; with lineNumber_ 10 and a line span of
     * 3 the result is 8.
     */
    public int getEndLineNumber()
    {
        return lineNumber_
                - ((LegatoMessage.getInstance()).getLineSpan() - 1);
    }

    // The most critical routine...
    // Return -1, means not found, otherwise, it will be next non-blank
    // possition after 19's digit index..
    public int findTimeField(String inputStr, Vector outputBuffer)
    {
        // Mar 6 2003 11:34:10
        // Mar 3 2003 8:23:54
        // Mar 23 03 08:34:00
        // Jul 23 04 04:54:00
        // Nov 3 08:23:54

        String targetStr = inputStr.trim();
        Stack stack = new Stack();
        int posi = 0;
        char curChar;
        // Each call resets the machine and appends up to six strings to outputBuffer in the order
        // month, day, year, hour, minute, second; printOutDate reads them back by position.
        parsingState_ = _PS_0;

        StringBuffer mnSb = new StringBuffer();
        StringBuffer daSb = new StringBuffer();
        StringBuffer yrSb = new StringBuffer();
        StringBuffer hrSb = new StringBuffer();
        StringBuffer miSb = new StringBuffer();
        StringBuffer seSb = new StringBuffer();

        // After trimming, the text never ends in a blank or tab, which keeps eatBlankspace from
        // running off the end.
        if (targetStr.equals(""))
            return -1;
        // The first character is read twice: _PS_0 only moves to _PS_1, and the read at the bottom
        // of the loop fetches index 0 again.
        curChar = targetStr.charAt(posi);
        while (posi <= targetStr.length())
        {
            switch (parsingState_)
            {
            case _PS_0:
                parsingState_ = _PS_1;
                break;
            // A leading digit starts the MM/DD/YY form. Anything else backs posi up so the
            // month-name states see the first character again.
            case _PS_1:
                if (Character.isDigit(curChar))
                {
                    parsingState_ = _PS_2;
                    mnSb.append(curChar);
                } else
                { // Ok, assume non-digit at day position
                    posi--;
                    parsingState_ = _PS_30;
                }
                break;
            // Month, day, hour, minute and second must each be exactly two digits in this form; a
            // single-digit month or day returns -1.
            case _PS_2:
                if (Character.isDigit(curChar))
                {
                    parsingState_ = _PS_3;
                    mnSb.append(curChar);
                    outputBuffer.addElement(mnSb.toString());

                } else
                {
                    parsingState_ = _PS_100;
                }
                break;
            case _PS_3:
                if (curChar == '/')
                    parsingState_ = _PS_4;
                else
                    parsingState_ = _PS_100;
                break;
            case _PS_4:
                if (Character.isDigit(curChar))
                {
                    parsingState_ = _PS_5;
                    daSb.append(curChar);
                } else
                {
                    parsingState_ = _PS_100;
                }
                break;
            case _PS_5:
                if (Character.isDigit(curChar))
                {
                    parsingState_ = _PS_6;
                    daSb.append(curChar);
                    outputBuffer.addElement(daSb.toString());
                } else
                {
                    parsingState_ = _PS_100;
                }
                break;

            case _PS_6:
                if (curChar == '/')
                    parsingState_ = _PS_7;
                else
                    parsingState_ = _PS_100;
                break;

            case _PS_7:
                if (Character.isDigit(curChar))
                {
                    parsingState_ = _PS_8;
                    yrSb.append(curChar);
                } else
                {
                    parsingState_ = _PS_100;
                }
                break;
            case _PS_8:
                // for this version, we don't consider 0.3 yr.
                if (Character.isDigit(curChar))
                {
                    parsingState_ = _PS_9;
                    yrSb.append(curChar);
                } else
                {
                    parsingState_ = _PS_100;
                }
                break;
            // After two year digits, a blank means a two-digit year, which gets '2' and '0' put in
            // front, so xy becomes 20xy. A third digit leads instead to the four-digit form.
            case _PS_9:
                if (Character.isDigit(curChar))
                {
                    parsingState_ = _PS_10;
                    yrSb.append(curChar);
                } else if (isSpace(curChar))
                {
                    parsingState_ = _PS_11;
                    yrSb.insert(0, '0');
                    yrSb.insert(0, '2');
                    outputBuffer.addElement(yrSb.toString());
                    // Here posi already points past the blank, so eatBlankspace only skips any
                    // further blanks, and the bottom of the loop reads the first hour digit.
                    posi = eatBlankspace(targetStr, posi);
                } else
                {
                    parsingState_ = _PS_100;
                }
                break;

            case _PS_10:
                if (Character.isDigit(curChar))
                {
                    parsingState_ = _PS_11;
                    yrSb.append(curChar);
                    outputBuffer.addElement(yrSb.toString());
                    // Here posi points at the blank after the year, so eatBlankspace skips it and
                    // any blanks that follow.
                    posi = eatBlankspace(targetStr, posi);
                } else
                {
                    parsingState_ = _PS_100;
                }
                break;
            case _PS_11:
                if (Character.isDigit(curChar))
                {
                    parsingState_ = _PS_12;
                    hrSb.append(curChar);
                } else
                {
                    parsingState_ = _PS_100;
                }
                break;

            // The hour must have two digits, so a time such as 8:23:54 returns -1.
            case _PS_12:
                if (Character.isDigit(curChar))
                {
                    parsingState_ = _PS_13;
                    hrSb.append(curChar);
                    outputBuffer.addElement(hrSb.toString());
                } else
                {
                    parsingState_ = _PS_100;
                }
                break;
            case _PS_13:
                if (curChar == ':')
                    parsingState_ = _PS_14;
                else
                    parsingState_ = _PS_100;
                break;
            case _PS_14:
                if (Character.isDigit(curChar))
                {
                    parsingState_ = _PS_15;
                    miSb.append(curChar);
                } else
                {
                    parsingState_ = _PS_100;
                }
                break;
            case _PS_15:
                if (Character.isDigit(curChar))
                {
                    parsingState_ = _PS_16;
                    miSb.append(curChar);
                    outputBuffer.addElement(miSb.toString());
                } else
                {
                    parsingState_ = _PS_100;
                }
                break;
            case _PS_16:
                if (curChar == ':')
                    parsingState_ = _PS_17;
                else
                    parsingState_ = _PS_100;
                break;
            case _PS_17:
                if (Character.isDigit(curChar))
                {
                    parsingState_ = _PS_18;
                    seSb.append(curChar);
                } else
                {
                    parsingState_ = _PS_100;
                }
                break;
            // A non-digit in place of the second seconds digit leads to _PS_20, which has no case
            // and so returns -1.
            case _PS_18:
                if (Character.isDigit(curChar))
                {
                    parsingState_ = _PS_19;
                    seSb.append(curChar);
                    outputBuffer.addElement(seSb.toString());
                }

                else
                {
                    parsingState_ = _PS_20;
                }
                break;
            // A blank after the seconds ends the match; for text '... HH:MM:SS rest' the value
            // returned is the index of the character after that blank. If the text ends right
            // after the seconds, the loop exits and the text length is returned.
            case _PS_19:
                if (isSpace(curChar))
                {
                    posi--;
                    parsingState_ = _PS_FINAL;
                } else
                    parsingState_ = _PS_100;
                break;

            // Month names are matched case-sensitively, a capital first letter and then two
            // lower-case letters; 'M', 'a', 'r' lead through states 33 and 42 and store 03.
            case _PS_30:
                switch (curChar)
                {
                case 'J':
                    parsingState_ = _PS_31;
                    break;
                case 'F':
                    parsingState_ = _PS_32;
                    break;
                case 'M':
                    parsingState_ = _PS_33;
                    break;
                case 'A':
                    parsingState_ = _PS_34;
                    break;
                case 'S':
                    parsingState_ = _PS_35;
                    break;
                case 'O':
                    parsingState_ = _PS_36;
                    break;
                case 'N':
                    parsingState_ = _PS_37;
                    break;
                case 'D':
                    parsingState_ = _PS_38;
                    break;
                default:
                    parsingState_ = _PS_100;
                }
                break;

            case _PS_31:// Ja/Ju
                if (curChar == 'a')
                    parsingState_ = _PS_39;
                else if (curChar == 'u')
                    parsingState_ = _PS_40;
                else
                    parsingState_ = _PS_100;
                break;
            case _PS_32:// FEB
                if (curChar == 'e')
                    parsingState_ = _PS_41;
                else
                    parsingState_ = _PS_100;
                break;
            case _PS_33:// MAR
                if (curChar == 'a')
                    parsingState_ = _PS_42;
                else
                    parsingState_ = _PS_100;
                break;
            case _PS_34:// AP/AU
                if (curChar == 'p')
                    parsingState_ = _PS_43;
                else if (curChar == 'u')
                    parsingState_ = _PS_44;
                else
                    parsingState_ = _PS_100;
                break;
            case _PS_35:// SE
                if (curChar == 'e')
                    parsingState_ = _PS_45;
                else
                    parsingState_ = _PS_100;
                break;
            case _PS_36:// OC
                if (curChar == 'c')
                    parsingState_ = _PS_46;
                else
                    parsingState_ = _PS_100;
                break;
            case _PS_37:// NO
                if (curChar == 'o')
                    parsingState_ = _PS_47;
                else
                    parsingState_ = _PS_100;
                break;
            case _PS_38:// DE
                if (curChar == 'e')
                    parsingState_ = _PS_48;
                else
                    parsingState_ = _PS_100;
                break;

            case _PS_39:// Ja(n)
                if (curChar == 'n')
                {
                    parsingState_ = _PS_50;
                    mnSb.append("01");
                    outputBuffer.addElement(mnSb.toString());
                } else
                    parsingState_ = _PS_100;
                break;

            case _PS_40:// Ju(n/l)
                if (curChar == 'n')
                {
                    parsingState_ = _PS_50;
                    mnSb.append("06");
                    outputBuffer.addElement(mnSb.toString());
                } else if (curChar == 'l')
                {
                    parsingState_ = _PS_50;
                    mnSb.append("07");
                    outputBuffer.addElement(mnSb.toString());
                } else
                    parsingState_ = _PS_100;
                break;

            case _PS_41:// FEB(
                if (curChar == 'b')
                {
                    parsingState_ = _PS_50;
                    mnSb.append("02");
                    outputBuffer.addElement(mnSb.toString());
                } else
                    parsingState_ = _PS_100;
                break;
            // Ma followed by y stores 05, and Ma followed by r stores 03.
            case _PS_42:
                if (curChar == 'y')
                {
                    parsingState_ = _PS_50;
                    mnSb.append("05");
                    outputBuffer.addElement(mnSb.toString());
                } else if (curChar == 'r')
                {
                    parsingState_ = _PS_50;
                    mnSb.append("03");
                    outputBuffer.addElement(mnSb.toString());
                } else
                    parsingState_ = _PS_100;
                break;
            case _PS_43:// APR
                if (curChar == 'r')
                {
                    parsingState_ = _PS_50;
                    mnSb.append("04");
                    outputBuffer.addElement(mnSb.toString());
                } else
                    parsingState_ = _PS_100;
                break;
            case _PS_44:// AU(g)
                if (curChar == 'g')
                {
                    parsingState_ = _PS_50;
                    mnSb.append("08");
                    outputBuffer.addElement(mnSb.toString());
                } else
                    parsingState_ = _PS_100;
                break;
            case _PS_45:// SE
                if (curChar == 'p')
                {
                    parsingState_ = _PS_50;
                    mnSb.append("09");
                    outputBuffer.addElement(mnSb.toString());
                } else
                    parsingState_ = _PS_100;
                break;
            case _PS_46:// OC
                if (curChar == 't')
                {
                    parsingState_ = _PS_50;
                    mnSb.append("10");
                    outputBuffer.addElement(mnSb.toString());
                } else
                    parsingState_ = _PS_100;
                break;
            case _PS_47:// NO
                if (curChar == 'v')
                {
                    parsingState_ = _PS_50;
                    mnSb.append("11");
                    outputBuffer.addElement(mnSb.toString());
                } else
                    parsingState_ = _PS_100;
                break;
            case _PS_48:// DE
                if (curChar == 'c')
                {
                    parsingState_ = _PS_50;
                    mnSb.append("12");
                    outputBuffer.addElement(mnSb.toString());
                } else
                    parsingState_ = _PS_100;
                break;
            // At least one blank must follow the month name.
            case _PS_50:
                if (isSpace(curChar))
                {
                    posi = eatBlankspace(targetStr, posi);
                    parsingState_ = _PS_51;
                } else
                    parsingState_ = _PS_100;
                break;
            // The day may have any number of digits. The blank after it stores the day and then
            // the current year from Calendar, since this form carries no year, and moves on to the
            // hour.
            case _PS_51:
                if (Character.isDigit(curChar))
                {
                    parsingState_ = _PS_51;
                    daSb.append(curChar);
                } else if (isSpace(curChar))
                {
                    outputBuffer.addElement(daSb.toString());
                    Calendar cal = Calendar.getInstance();
                    outputBuffer.addElement(String.valueOf(cal.get(Calendar.YEAR)));
                    posi = eatBlankspace(targetStr, posi);
                    parsingState_ = _PS_11;
                } else
                {
                    parsingState_ = _PS_100;
                }
                break;
            // Failure and every state without a case of its own return -1; outputBuffer keeps
            // whatever fields were appended before the failure.
            case _PS_100:
            default:
                return -1;
            case _PS_FINAL:
                return posi;
            }

            // Text that ends before reaching a failing state exits here and returns the current
            // position rather than -1, so a month and day alone still give a non-negative result;
            // the number of collected fields tells such cases apart.
            if (posi >= targetStr.length())
                break;
            curChar = targetStr.charAt(posi++);
        }
        return posi;
    }

    /**
     * Only a blank and a tab count; other whitespace does not.
     */
    public static boolean isSpace(char ch)
    {
        return (ch == ' ' || ch == '\t');
    }

    // given a string and cure posi, eat blank and return the non-blank posi
    public static int eatBlankspace(String str, int curPosi)
    {
        // Reads from curPosi while the character is a blank or tab and returns the index of the
        // first other character; a non-blank must exist at or after curPosi, or charAt throws
        // StringIndexOutOfBoundsException.
        char ch = str.charAt(curPosi++);
        while (ch == ' ' || ch == '\t')
        {
            ch = str.charAt(curPosi++);
        }
        curPosi--; // Get back to last char
        return curPosi;
    }

    public static boolean isMonthHead(char ch)
    {
        // True for the same capital initials that state _PS_30 accepts.
        return (ch == 'J' || ch == 'F' || ch == 'M' || ch == 'A' || ch == 'S'
                || ch == 'O' || ch == 'N' || ch == 'D');
    }

    public static String printOutDate(Vector in, int mode)
    {
        // Mode 3 returns a debug string of whatever fields were collected, each followed by a
        // colon, so fields 'a' and 'b' give '>> a:b:'. Other modes need all six fields and return
        // an empty string with fewer; a non-numeric field throws NumberFormatException.
        if (mode == 3)
        { // Let's see the collected date string
            Enumeration enumeration = in.elements();
            StringBuffer sb = new StringBuffer();
            sb.append(">> ");
            while (enumeration.hasMoreElements())
            {
                sb.append(enumeration.nextElement());
                sb.append(':');
            }
            return sb.toString();
        }
        if (in.size() < 6)
            return "";
        String mnStr = (String) in.elementAt(0);
        String daStr = (String) in.elementAt(1);
        String yrStr = (String) in.elementAt(2);
        String hrStr = (String) in.elementAt(3);
        String miStr = (String) in.elementAt(4);
        String seStr = (String) in.elementAt(5);

        int mn = Integer.parseInt(mnStr);
        int da = Integer.parseInt(daStr);
        int yr = Integer.parseInt(yrStr);
        int hr = Integer.parseInt(hrStr);
        int mi = Integer.parseInt(miStr);
        int se = Integer.parseInt(seStr);

        Calendar ch = Calendar.getInstance();
        // Calendar months are zero-based while the parsed month is 1 to 12, so one is subtracted;
        // the other fields keep the current milliseconds.
        ch.set(yr, mn - 1, da, hr, mi, se);

        // Mode 0 gives Date.toString in the default time zone; any other mode gives milliseconds
        // since the epoch as text.
        if (mode == 0)
            return ch.getTime().toString();
        else
            return String.valueOf(ch.getTime().getTime());
    }

    public static void main(String[] argv) throws Exception
    {
        // Runs a scan-only pass (third argument true) over a fixed local file; with offset 0 only
        // the last 100 bytes are read through, the end offset is recorded, and nothing is parsed.
        LogFileParser parser = new LogFileParser(new File(
                "C:\\Documents and Settings\\someuser\\Desktop\\messages.1"), 0,true);
        parser.readFile();
    }

}
