// Stand-in for the agent platform: parses a log file from an offset, line by line, by its definition.
package com.tektools.agent.parser.log;

import com.tektools.agent.parser.Parser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

public class LogParser extends Parser
{
   private String m_FileName;
   private long m_StartOffset;
   private boolean m_MemorizeOffset;
   private long m_Offset;

   /** Parses the file from its start. */
   public void setFileName(String file)
   {
      setFileName(file, 0, false);
   }

   /** Parses the file from the offset; when memorizeOffset, each later parse goes on where the last one stopped. */
   public void setFileName(String file, long offset, boolean memorizeOffset)
   {
      m_FileName = file;
      m_StartOffset = offset;
      m_MemorizeOffset = memorizeOffset;
   }

   public String getFileName()
   {
      return m_FileName;
   }

   /** The offset where the last parse stopped. */
   public long getOffset()
   {
      return m_Offset;
   }

   /** Reads the lines from the offset to the end of the file; a file shorter than the offset is read from its start. */
   public void run(Consumer<String> lines) throws IOException
   {
      File f = new File(m_FileName);
      try (RandomAccessFile in = new RandomAccessFile(f, "r"))
      {
         long pos = m_StartOffset > in.length() ? 0 : m_StartOffset;
         in.seek(pos);
         byte[] buf = new byte[8192];
         ByteArrayOutputStream line = new ByteArrayOutputStream();
         int n;
         while ((n = in.read(buf)) > 0)
         {
            for (int i = 0; i < n; i++)
            {
               pos++;
               if (buf[i] == '\n')
                  lines.accept(text(line));
               else
                  line.write(buf[i]);
            }
         }
         if (line.size() > 0)
            lines.accept(text(line));
         m_Offset = pos;
      }
      if (m_MemorizeOffset)
         m_StartOffset = m_Offset;
   }

   private static String text(ByteArrayOutputStream line)
   {
      String s = new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
      line.reset();
      return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
   }
}
