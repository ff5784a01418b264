import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.util.Vector;

/**
 * Command line tool to change the text of a file: insert a text string
 * before or after each match of a search string, replace the matches,
 * or remove them.
 *
 */
public class FileTextChg
{
   File fsrc = null;
   File fout = null;
   /**
    * This is static because main sets it before any instance exists, and the edit methods read it.
    */
   static boolean bdup = false; // allow duplicate insert?

   private static String s_USAGE =  
   "<USAGE>: FileTextChg -sourceFile filename -destFile filename -searchString text [-insertString text [-insertBefore] | -delete | -replace ] \n" +
   "\t -sourceFile: the source file path name \n" +
   "\t -destFile: the destination file path name \n" +
   "\t -searchString: text as search match base string \n" +
   "\t -insertString: text string to beinserted \n" +
   "\t -insertBefore: flag to insert text before search match text\n" +
   "\t -delete: flag to delet search text \n" +
   "\t -replace: flag to replace search text with insert text \n" +
   "\t -duplicate: flag to allow duplicate insert \n";

public FileTextChg() { }

/**
 * Public constructor
 * @param sourceName:
 * String, source file name
 */
public FileTextChg(String sourceName)
{
   setSrcFile(sourceName);
}

/**
 * Set the source file to read from
 * @param sourceName:
 * String, source file name
 */
private void setSrcFile(String sourceName)
{
	try
	{
   	fsrc = new File(sourceName);
		// A missing source leaves fsrc null, so every edit method returns without writing.
		if (!fsrc.exists())
		{
			fsrc = null;
			System.out.println(sourceName + " does not exist!");
		}
	}
	catch (Exception e)
	{
		e.printStackTrace();
		fsrc = null;
	}
}

/**
 * Set the destination file that points to source file.
 * The destination file may be same as source file.
 * @param destName:
 * String, destination file name
 */
private void setDestFile(String destName)
{
	try
	{
   	fout = new File(destName);
	}
	catch (Exception e)
	{
		e.printStackTrace();
		fout = null;
	}
}

/** 
 * Insert a text string at search text string
 * @param insertString
 * String, text string to insert to file
 * @param searchString
 * String, text string to search for matching to base on for inserting
 * the insertString
 * @param insertBefore
 * boolean, flag to indicate whether insert text before search text,
 * default is insert after
 */
private void insertTextAt(String insertString, String searchString, boolean insertBefore)
{
   // A null or empty insert or search string makes this a no-op, and the destination is left
   // untouched.
   if (fsrc == null || insertString == null || searchString == null ||
       insertString.length() == 0 || searchString.length() == 0) return;

   try
   {
      String src = fileRead(fsrc);
      if (src == null || src.length() <= 0) return;

      StringBuffer sb = new StringBuffer();
      int pos = 0;
      boolean bins = true;
      int indx = src.indexOf(searchString, pos);
      while (indx >= 0)
      {
         bins = true; // assume to insert text

         if (insertBefore)
         {
            sb.append(src.substring(pos, indx));
            // if insertString not exist, insert
            if (!bdup)
            {
               // Without -duplicate, this looks back over the insert length plus two characters
               // before the match and skips the insert if the text is already there. For example,
               // inserting "abc" before a match at index 10 checks src[5..10).
               int istart = indx - insertString.length() - 2;
               if (istart < 0) istart = 0;
               int itmp = src.substring(istart, indx).indexOf(insertString);
               if (itmp >= 0) // already exist before
               {
                  bins = false;
               }
            }
            if (bins) sb.append(insertString);
            pos = indx + searchString.length();
            // When the match ends a line, a newline goes between the inserted text and the match,
            // so the insert sits on its own line above it.
            if (bins && pos < src.length() && '\n' == src.charAt(pos)) sb.append("\n"); // append new line?
            sb.append(searchString);
         }
         else
         {
            sb.append(src.substring(pos, indx + searchString.length()));
            pos = indx + searchString.length();
            // if insertString not exist, insert
            if (!bdup)
            {
               // This mirrors the before case: it checks a window of the insert length plus two
               // characters after the match, clipped to the end of the text. A match ending at 20
               // with insert "abc" checks src[20..25).
               int iend = pos + insertString.length() + 2;
               if (iend > src.length()) iend = src.length();
               int itmp = src.substring(pos, iend).indexOf(insertString);
               if (itmp >= 0) // already exist after
               {
                  bins = false;
               }
            }
            // When the match ends a line, the insert goes on a new line after it; the original
            // newline stays in the rest of the text.
            if (bins && pos < src.length() && '\n' == src.charAt(pos)) sb.append("\n"); // append new line?
            if (bins) sb.append(insertString);
         }
         // Searching src rather than sb means inserted text is never scanned again, even if it
         // contains the search string.
         indx = src.indexOf(searchString, pos);
      }
      sb.append(src.substring(pos));

      fileWrite(fout, sb.toString());
   }
   catch (Exception e)
   {
      e.printStackTrace();
   }
}

/** 
 * Replace a text string at search text string
 * @param insertString
 * String text string to replace the search text string with
 * @param searchString String search text string
 */
private void replaceText(String insertString, String searchString)
{
   if (fsrc == null || insertString == null || searchString == null ||
       insertString.length() == 0 || searchString.length() == 0) return;

   try
   {
      String src = fileRead(fsrc);
      if (src == null || src.length() <= 0) return;

      StringBuffer sb = replaceString(src, searchString, insertString);

      fileWrite(fout, sb.toString());
   }
   catch (Exception e)
   {
      e.printStackTrace();
   }
}

/** 
 * String substitution
 * @param src String, source string to be modified
 * @param searchString String search text string
 * @param replaceString String text string to put in place of each match
 * @return StringBuffer destination string after substitution
 */
private static StringBuffer replaceString(String src, String searchString, String replaceString)
{
   StringBuffer sb = new StringBuffer();
   int pos = 0;
   int indx = src.indexOf(searchString, pos);
   while (indx >= 0)
   {
      sb.append(src.substring(pos, indx));
      sb.append(replaceString);
      // Matches never overlap: the scan resumes after the whole match, so "aa" in "aaa" is
      // replaced once.
      pos = indx + searchString.length();
      indx = src.indexOf(searchString, pos);
   }
   sb.append(src.substring(pos));

   return sb;
}

/** 
 * Remove a text string at search text string
 * @param searchString String, the text string to be removed
 */
private void removeText(String searchString)
{
   if (fsrc == null || searchString == null || searchString.length() == 0) return;
   
   try
   {
      String src = fileRead(fsrc);
      if (src == null || src.length() <= 0) return;

      StringBuffer sb = new StringBuffer();
      int pos = 0;
      int indx = src.indexOf(searchString, pos);
      while (indx >= 0)
      {
         sb.append(src.substring(pos, indx));
         pos = indx + searchString.length();
         indx = src.indexOf(searchString, pos);
      }
      sb.append(src.substring(pos));
      fileWrite(fout, sb.toString());
   }
   catch (Exception e)
   {
      e.printStackTrace();
   }
}

/** 
 * Read text from a file
 * @param file File, to read from
 * @return String the text string read from the file
 */
private String fileRead(File file)
{
   if (file == null) return "";

   int size = (int) file.length();
   // An empty file yields "", and every edit method then returns without writing the destination.
   if (size <= 0) return "";

   try
   {
      FileInputStream fis = new FileInputStream(file);
      byte[] bdata = new byte[size];
      int offs = 0;
      while (offs < size)
      {
         // A read may return fewer bytes than asked, so this loops until size bytes are filled.
         offs += fis.read(bdata, offs, size - offs);
      }
      // Bytes are decoded with the platform default charset, the same one the OutputStreamWriter
      // in fileWrite encodes with.
      String src = new String(bdata);
      fis.close();

      return src;
   }
   catch (Exception e)
   {
      e.printStackTrace();
   }

   return "";
}

/** 
 * Write a text string to a file
 * @param file File, out put file
 * @param text String the text string write to the output file
 */
private void fileWrite(File file, String text)
{
   if (file == null || text == null) return;

   try
   {
      // The destination may be the source file itself; opening it here truncates it, which works
      // only because the whole text was already read into memory.
      FileOutputStream fos = new FileOutputStream(file);
      OutputStreamWriter osw = new OutputStreamWriter(fos);
      osw.write(text);
      osw.close();
      fos.close();
   }
   catch (Exception e)
   {
      // An unwritable destination ends the run with status 1 instead of reporting "end.".
      e.printStackTrace();
      System.exit(1);
   }
}

/** 
 * Read text from a file and return string array
 * @param file File, to read from
 * @return String[] the text string read from the file
 */
private String[] fileReadToArray(File file)
{
   String[] results = new String[0];
   if (file == null) return results;

   try
   {
      BufferedReader fd = new BufferedReader(new FileReader(file));
      Vector vdata = new Vector();

      while (true)
      {
         String line = fd.readLine();
         if (line == null) // normal end-of-file
         {
            break;
         }
         vdata.addElement(line);
      }
      fd.close();

      results = new String[vdata.size()];
      vdata.copyInto(results);
   }
   catch (Exception e)
   {
      e.printStackTrace();
   }
   return results;
}

/**
 * Copy a file byte by byte
 * 
 */
private boolean fileCopy(File fsrc, File fdest)
{
   if (fsrc == null || fdest == null) return false;
   boolean bret = true;
   try
   {
      FileInputStream fis = new FileInputStream(fsrc);
      FileOutputStream fos = new FileOutputStream(fdest);
      int i;
      try
      {
         while (true)
         {
            i = fis.read();
            if (i != -1) fos.write(i);
            else break;
         }
      }
      catch (Exception e)
      {
         bret = false;
      }
      fos.close();
      fis.close();
   }
   catch (Exception e)
   {
      bret = false;
   }
   return bret;
}

/**
 * A null message exits with status 0. Any other message, even an empty one, is printed and the
 * exit status is 1.
 */
private static void exit(String errMsg)
{
   int status = 0;
   if (errMsg != null)
   {
      System.out.println(errMsg);
      status = 1;
   }
   System.out.println(s_USAGE);
   System.exit(status);
}

public static void main(String[] args)
{
   String sourceName = null;
   String destName = null;
   String insertString = null;
   String searchString = null;
   boolean binsert = false;
   boolean binsertBefore = false;
   boolean bdelete = false;
   boolean breplace = false;

   // exit("") prints an empty line and the usage, then exits with status 1.
   if (args.length == 0) exit("");

   for (int i = 0; i < args.length; i++) // parse cmd line options
   {
      if (args[i].equals("-sourceFile"))
      {
         // The value is the next argument; one starting with "-" counts as missing, so a value
         // cannot begin with a dash.
         sourceName = (i + 1 < args.length) ? args[i + 1] : null;
         if (sourceName != null && sourceName.startsWith("-"))
         {
            sourceName = null;
            exit("Error: sourceFile name is missing!");
         }
         else i++;
      }
      else if (args[i].equals("-destFile"))
      {
         destName = (i + 1 < args.length) ? args[i + 1] : null;
         if (destName != null && destName.startsWith("-"))
         {
            destName = null;
            exit("Error: destFile name is missing!");
         }
         else i++;
      }
      else if (args[i].equals("-insertString"))
      {
         binsert = true;
         insertString = (i + 1 < args.length) ? args[i + 1] : null;
         if (insertString != null && insertString.startsWith("-"))
         {
            insertString = null;
            exit("Error: insertString is missing!");
         }
         else i++;
      }
      else if (args[i].equals("-searchString"))
      {
         searchString = (i + 1 < args.length) ? args[i + 1] : null;
         if (searchString != null && searchString.startsWith("-"))
         {
            searchString = null;
            exit("Error: searchString is missing!");
         }
         else i++;
      }
      else if (args[i].equals("-insertBefore"))
      {
         // -insertBefore implies insert mode and clears an earlier -delete or -replace; a later
         // one then exits with an error.
         binsert = true;
         binsertBefore = true;
         bdelete = false;
         breplace = false;
      }
      else if (args[i].equals("-delete"))
      {
         // binsert is also set by -insertString, so -delete after -insertString is rejected.
         if (!binsert && !breplace) bdelete = true;
         else exit("Error: Cannot delete string with other option!");
      }
      else if (args[i].equals("-replace"))
      {
         if (!binsertBefore && !bdelete) breplace = true;
         else exit("Error: Cannot replace string with other option!");
      }
      else if (args[i].equals("-duplicate"))
      {
         bdup = true;
      }
      else exit("Error: wrong argument!");
   }

   if (sourceName == null || destName == null) exit("");

   // Two single quotes stand for a double quote, e.g. a''b becomes a"b.
   if (searchString != null && searchString.indexOf("''") >= 0)
      searchString = replaceString(searchString, "''", "\"").toString();

   if (insertString != null && insertString.indexOf("''") >= 0)
      insertString = replaceString(insertString, "''", "\"").toString();

   FileTextChg theFileChg = new FileTextChg();
   theFileChg.setSrcFile(sourceName);
   theFileChg.setDestFile(destName);

   // Only one mode runs: replace, which takes the insert string, else insert, else delete.
   // With no mode flag nothing is written.
   if (binsert && !breplace) // got insert
   {
      System.out.println("inserting ...");
      theFileChg.insertTextAt(insertString, searchString, binsertBefore);
   }
   else if (bdelete) // need delete?
   {
      System.out.println("removing ...");
      theFileChg.removeText(searchString);
   }
   else if (breplace) // replace?
   {
      System.out.println("replacing ...");
      theFileChg.replaceText(insertString, searchString);
   }
   System.out.println("end.");
   System.exit(0);
}

}
